/*
 * Holds one folder's file paths and, in a parallel list at the same indexes, their media ids.
 * Callers add a file and its id in the same order, and removal keeps both lists aligned. The
 * getters hand out the live lists.
 */
package com.aurorasm.model;

import java.util.ArrayList;

/**
 * One folder of files: its directory, name and media type, the file paths and the parallel list of media
 * ids (empty for hidden files, which have no media row).
 */
public class FolderEntry {
	public String path;
	public String name;
	public int type;
	private final ArrayList<String> files = new ArrayList<String>();
	private final ArrayList<Long> ids = new ArrayList<Long>();

	public void addFile(String file) {
		files.add(file);
	}

	public void addId(long id) {
		ids.add(id);
	}

	/**
	 * Drops the file and, where ids are kept, the id at the same index.
	 */
	public void removeFile(String file) {
		// indexOf finds the first equal path; an absent path changes nothing.
		int i = files.indexOf(file);
		if (i < 0) {
			return;
		}
		files.remove(i);
		// ids may be shorter than files, as in a folder of hidden files with no ids.
		if (i < ids.size()) {
			ids.remove(i);
		}
	}

	public ArrayList<String> getFilePaths() {
		return files;
	}

	public String getFileName(int i) {
		return files.get(i);
	}

	public ArrayList<Long> getFileIds() {
		return ids;
	}

	public long getFileId(int i) {
		// Past the end of ids the answer is 0.
		return i < ids.size() ? ids.get(i) : 0;
	}

	public int getFileCount() {
		return files.size();
	}
}
