/*
 * Static helpers that list a directory, save or load a whole file as one byte array, and split a
 * slash-separated path into its file name and dotted extension. Save failures come back as TError
 * codes and load failures as null. The two I/O methods open and close their own streams, so calls
 * share no state. StripExtension and GetExtension both run StripDirectory first, so dots in
 * directory names are ignored.
 */
package com.welranor.mydyned.utils;

import android.util.Log;

import com.welranor.mydyned.common.TError;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class NFileUtils {
	private static final String mLogTag = "NFileUtils";

	public static File[] ListDir(String aPath) {
		File l_path = new File(aPath);
		return l_path.listFiles();
	}

	public static TError SaveToFile(byte[] aBuf, String aFName) {
		FileOutputStream fos;
		try {
			fos = new FileOutputStream(aFName);
		} catch (FileNotFoundException l_err) {
			// The open fails before any stream exists, so there is nothing to close here.
			return TError.EErrNotFound;
		}
		OutputStream bos = new BufferedOutputStream(fos);
		try {
			bos.write(aBuf);
		} catch (IOException l_err) {
			try {
				bos.close(); 
			} catch (IOException l_err_ignored) {}
			try {
				fos.close();
			} catch (IOException ll_err_ignored) {}
			return TError.EErrIo;
		}
		// Closing the buffered stream flushes the written bytes to the file; a failed flush is a
		// failed save.
		try {
			// If the final flush fails, only the raw stream is still closed before reporting
			// EErrIo.
			bos.close();
		} catch (IOException l_err){
			try {
				fos.close();
			} catch (IOException ll_err_ignored) {}
			return TError.EErrIo;
		}
		try {
			fos.close();
		} catch (IOException l_err_ignored) {}
		return TError.EErrNone;
	}

	public static byte[] ReadFromFile(String aFName) {
		FileInputStream fis;
		try {
			fis = new FileInputStream(aFName);
		} catch (FileNotFoundException l_err) {
			Log.d(mLogTag, "file not found");
			return null;
		}
		long l_file_size;
		try {
			l_file_size = fis.getChannel().size(); 
		} catch (IOException l_err) {
			try {
				fis.close();	
			} catch (IOException l_err_ignored) {}
			return null;
		}
		Log.d(mLogTag, "file size identified: " + l_file_size);
		// The buffer is sized from the file length measured right after opening.
		byte[] l_buf = new byte[(int)l_file_size];
		int l_read = 0;
		// read may return fewer bytes than asked, so this loops until the buffer is full.
		while (l_read < l_file_size) {
			int l_read_now;
			try {
				l_read_now = fis.read(l_buf, l_read, (int)(l_file_size - l_read));	
			}
			catch (IOException l_err) {
				try {
					fis.close();	
				} catch (IOException l_err_ignored) {}
				return null;
			}
			// End of stream before the expected size means the file shrank, and the buffer's tail
			// stays zero-filled.
			if (l_read_now == -1) break;
			l_read += l_read_now;
		}
		try {
			fis.close();
		} catch (IOException err) {}
		return l_buf;
	}

	/**
	 * Scans backwards to the last '/': "a/b/c.txt" gives "c.txt", "dir/" gives "", a name without
	 * a slash is returned whole, and empty input gives null.
	 */
	public static String StripDirectory(String aFileName) {
		String l_result;
		if (aFileName.length() == 0) {
			l_result = null;
		}
		else {
			int i;
			for (i = aFileName.length() - 1; 
					i >= 0 && aFileName.charAt(i) != '/'; --i);
			if (i < 0) {
				l_result = aFileName;
			}
			else {
				l_result = aFileName.substring(i + 1);
			}
		}
		return l_result;
	}

	public static String StripExtension(String aFileName) {
		String l_file_name = null;
		if (aFileName.length() == 0)
			return l_file_name;
		l_file_name = StripDirectory(aFileName);
		// if no dot ->finish
		int dotpos = l_file_name.indexOf('.');
		if (dotpos < 0) return l_file_name;
		// if there are no chars before
		// the dot -> filename is null
		if ((dotpos == 0)) {
			l_file_name = null;
		}
		else {
			l_file_name = l_file_name.substring(0, dotpos);
		}
		return l_file_name;
	}

	public static String GetExtension(String aFileName) {
		String l_ext = null;
		if (aFileName.length() == 0)
			return l_ext;
		String l_file_name = StripDirectory(aFileName);
		Log.d(mLogTag, "GetExtension - stripped file: " + l_file_name);
		// The extension keeps its dot and starts at the first dot, so "a/b.tar.gz" yields
		// ".tar.gz", while "name." yields null.
		int dotpos = l_file_name.indexOf('.');
		if (dotpos < 0) {
			Log.d(mLogTag, "GetExtension - no dot found");
		}
		else if (dotpos == l_file_name.length() - 1) {
			Log.d(mLogTag, "GetExtension - not enough space for extension");
		}
		else {
			Log.d(mLogTag, "GetExtension - ext: " + l_file_name.substring(dotpos));
			l_ext = l_file_name.substring(dotpos);
		}
		return l_ext;
	}
}
