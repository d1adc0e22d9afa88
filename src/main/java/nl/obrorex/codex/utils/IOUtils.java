package nl.obrorex.codex.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IOUtils {
	public static long copy(InputStream input, OutputStream output) throws IOException {
		return copy(input, output, 1024);
	}

	/**
	 * Returns the total number of bytes copied. Both streams are closed once the input reaches its
	 * end or the copy fails.
	 */
	public static long copy(InputStream input, OutputStream output, int bufferSize) throws IOException {
		byte[] buffer = new byte[bufferSize];

		long count = 0;

		int n = 0;
		try {
			while ((n = input.read(buffer)) != -1) {
				output.write(buffer, 0, n);
				count += n;
			}
		} finally {
			input.close();
			output.close();
		}

		return count;
	}
}
