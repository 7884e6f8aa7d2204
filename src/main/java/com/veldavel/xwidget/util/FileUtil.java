/*
 * Deletes folder trees and copies streams into files; download closes the URL stream it opens,
 * while copy closes only the file it writes.
 */
package com.veldavel.xwidget.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class FileUtil {
	public static void deleteDir(File dir) {
		// listFiles gives null for a plain file, which ends the recursion; children go first
		// because delete fails on a folder that still has entries.
		File[] files = dir.listFiles();
		if (files != null)
			for (File f : files)
				deleteDir(f);
		dir.delete();
	}

	/** Writes what url serves to file; nothing is written when it can't be opened. */
	public static void download(String url, File file) throws IOException {
		InputStream in = new URL(url).openStream();
		try {
			copy(in, file);
		} finally {
			in.close();
		}
	}

	/** Copies the rest of in to file, creating its folder; in stays open. */
	public static void copy(InputStream in, File file) throws IOException {
		file.getParentFile().mkdirs();
		OutputStream out = new FileOutputStream(file);
		try {
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;)
				out.write(buf, 0, n);
		} finally {
			out.close();
		}
	}
}
