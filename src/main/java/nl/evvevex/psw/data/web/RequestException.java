/*
 * Checked exception that carries a numeric server error code beside its message. The code starts
 * at -1, both constructors overwrite it, and setCode may change it later.
 */
package nl.evvevex.psw.data.web;

public class RequestException extends Exception {

    private int mCode = -1;

    public RequestException(String detailMessage, int code) {
        super(detailMessage);

        this.mCode = code;
    }

    public RequestException(String detailMessage, int code, Exception e) {
        super(detailMessage, e);

        this.mCode = code;
    }

    public void setCode(int code) {
        this.mCode = code;
    }

    public int getCode() {
        return this.mCode;
    }
}
