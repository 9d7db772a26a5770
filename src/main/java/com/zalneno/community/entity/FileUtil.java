/*
 * Copies one file's bytes to another path in 4 KB chunks, creating or overwriting the target.
 */
package com.zalneno.community.entity;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件操作
 */
public class FileUtil {

	/**
	 * 复制文件。A failed copy is only logged.
	 */
	public static void copyFile(String oldPath, String newPath) {
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(oldPath);
			out = new FileOutputStream(newPath);
			byte[] buffer = new byte[4096];
			int len;
			// read returns -1 only at end of file; writing just len bytes keeps a short last chunk
			// from adding stale buffer bytes.
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

}
