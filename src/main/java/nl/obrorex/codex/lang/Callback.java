package nl.obrorex.codex.lang;

/**
 * Receives the outcome of an asynchronous operation: exactly one of the two methods is called.
 */
public interface Callback<T> {
    void onSuccess(T object);

    void onFailure(Throwable throwable);
}
