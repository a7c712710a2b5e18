package wfr.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * Joins text files (scripts, style sheets) of one folder into one file of that folder.
 */
public class MergeFiles {

	/** Writes the files named in files (relative to dir), one after the other, into dir/target. */
	public static void merge(String dir, List<String> files, String target) throws IOException {
		// This creates dir/target or truncates it if it exists.
		OutputStream out = new FileOutputStream(new File(dir, target));
		try {
			byte[] buf = new byte[8192];
			for (String name : files) {
				InputStream in = new FileInputStream(new File(dir, name));
				try {
					for (int n; (n = in.read(buf)) > 0;)
						out.write(buf, 0, n);
				} finally {
					in.close();
				}
				// The newline keeps a file's last line from joining the next file's first line
				// when a file lacks a final newline.
				out.write('\n');
			}
		} finally {
			out.close();
		}
	}
}
