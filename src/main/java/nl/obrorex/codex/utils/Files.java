/*
 * Gets the extension of a file's name, or a fallback when there is none.
 */
package nl.obrorex.codex.utils;

import java.io.File;

public final class Files {
	public static String getExtension(File file, String defaultExtension) {
		String name = file.getName();
		int lastDotPosition = name.lastIndexOf('.');
		if (lastDotPosition != -1) {
			// A dot before the last slash belongs to a folder, so "a.b/c" yields the default,
			// while "x.tar.gz" yields "gz".
			int lastSlashPosition = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
			if (lastDotPosition > lastSlashPosition) {
				return name.substring(lastDotPosition + 1);
			}
		}

		return defaultExtension;
	}
}
