/*
 * Keeps an on-disk history of media entries in rootPath + "_history_". The file starts with a
 * two-byte header whose first byte is 2 while a writer is open and 1 after close. Records follow,
 * each a type byte, a writeUTF path and a '\n'. Call open before writeEntry or writeEntries and
 * close afterwards; walk replays the records and wasClosedCleanly checks the header byte.
 */
package com.quatetix.api;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.util.ArrayList;

public class History {

	/**
	 * Resolved once at class initialization, so MediaCore.rootPath must already be set; a null
	 * root gives a file named "null_history_".
	 */
	public static final File historyFile = new File(MediaCore.rootPath + "_history_");

	private static RandomAccessFile writer;

	static interface WalkHistory {
		public void onEntry(int type, String path);
	}

	/**
	 * Appends one record per path; a failing write is printed and the loop goes on to the next
	 * path.
	 */
	public static void writeEntries(int type, ArrayList<String> paths) {
		RandomAccessFile writer = History.writer;
		for (String path : paths) {
			try {
				writer.write(type);
				writer.writeUTF(path);
				writer.write('\n');
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public static void writeEntry(int type, String path) {
		try {
			RandomAccessFile writer = History.writer;
			writer.write(type);
			writer.writeUTF(path);
			writer.write('\n');
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes header byte 2 before seeking to the end, so earlier records are kept and a crash
	 * before close leaves 2 for wasClosedCleanly to see.
	 */
	public static boolean open() {
		try {
			writer = new RandomAccessFile(historyFile, "rw");
			writer.seek(0);
			writer.write(2);
			writer.write('\n');
			writer.seek(writer.length());
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public static boolean reset() {
		try {
			// delete returns false when no file exists, and && then skips createNewFile, so a
			// missing file reports false.
			return historyFile.delete() && historyFile.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	public static void close() {
		try {
			writer.seek(0);
			writer.write(1);
			writer.close();
			writer = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static boolean wasClosedCleanly() {
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(historyFile)))) {
			return 1 == reader.read();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public static boolean walk(WalkHistory walker) {
		try (RandomAccessFile reader = new RandomAccessFile(historyFile, "r")) {
			// Skips the header; end of file at a type byte returns true, while a record cut short
			// makes readUTF throw, giving false.
			reader.skipBytes(2);

			int type;
			while (true) {
				type = reader.read();
				if (type == -1) {
					return true;
				} else if (type == 127) {
					type = 0;
				}
				String path = reader.readUTF();
				reader.skipBytes(1);
				walker.onEntry(type, path);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

}
