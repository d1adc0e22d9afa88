/*
 * Supplies a Request's payload: its length, its content type and its bytes, written to a stream.
 */
package nl.obrorex.services.rest;

import java.io.IOException;
import java.io.OutputStream;

public interface RequestBody
{
	long getSize();

	String getContentType();

	void writeTo(OutputStream output)
	  throws IOException;
}
