/*
 * Indexes files of the native folder getPath(2) by type 0–8 and parent directory. Each type keeps
 * a bucketId→FolderEntry map and a list of the same entries. The loader replays History when it
 * was closed cleanly, otherwise rebuilds it from MediaCore.getPreviewFile, then appends map values
 * to the lists. getOrCreateFolder adds to both structures, and save rewrites History from the
 * lists.
 */
package com.quatetix.api;

import android.content.Context;
import android.util.SparseArray;

import com.quatetix.api.lib.async.LoadingTask;
import com.aurorasm.model.FolderEntry;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class SafeApi {

	static SafeApi instance;

	final LoadingTask loader;

	public static final Object lock = new Object();

	SparseArray<HashMap<String, FolderEntry>> mapsByType = new SparseArray<HashMap<String, FolderEntry>>();
	SparseArray<ArrayList<FolderEntry>> foldersByType = new SparseArray<ArrayList<FolderEntry>>();

	private SafeApi(Context c) {
		loader = new LoadingTask() {
			@Override
			protected void loadInBackground() {
				// Holds the shared static lock while History and the maps are read and written.
				synchronized (lock) {
					History.WalkHistory callback = new History.WalkHistory() {
						public void onEntry(int type, String path) {
							// type must be 0–8; any other value finds no map, and the exception
							// ends walk with false or is caught per file below.
							HashMap<String, FolderEntry> fEntriesMap = mapsByType.get(type);
							String bucketId = path.substring(0, path.lastIndexOf('/'));
							FolderEntry fEntry = fEntriesMap.get(bucketId);
							if (fEntry == null) {
								fEntry = new FolderEntry();
								fEntry.path = bucketId;
								fEntry.name = bucketId.substring(bucketId.lastIndexOf('/') + 1);
								fEntry.type = type;
								fEntriesMap.put(bucketId, fEntry);
							}
							fEntry.addFile(path);
						}
					};

					// use the cached history only if it was closed cleanly
					boolean load_cached = History.wasClosedCleanly();
					// A rebuild runs when the header byte is not 1 or a record fails to parse.
					if (!load_cached || !History.walk(callback)) {

						// build tree
						String path;
						path = MediaCore.getPath(2);

						File dEntries[] = new File(path).listFiles();
						if (dEntries != null) {
							History.reset();
							History.open();
							for (File f : dEntries) {
								try {
									String fileName = MediaCore.getPreviewFile(f.getAbsolutePath());
									// The name's first char is the type, with 127 read as 0, and
									// the rest is the path.
									int type = fileName.charAt(0);
									if (type == 127) {
										type = 0;
									}
									String bucketId = fileName.substring(1);
									History.writeEntry(type, bucketId);
									callback.onEntry(type, bucketId);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							// Header byte 1 is set only after every file is written; an
							// interrupted rebuild leaves 2 and forces another rebuild next time.
							History.close();
						}
					}

					// copy data
					for (int i = 0; i < 9; i++) {
						foldersByType.get(i).addAll(mapsByType.get(i).values());
					}
				}
			}
		};

		for (int i = 0; i < 9; i++) {
			foldersByType.put(i, new ArrayList<FolderEntry>());
			mapsByType.put(i, new HashMap<String, FolderEntry>());
		}

	}

	public static synchronized SafeApi getInstance(Context context) {
		if (instance == null) {
			instance = new SafeApi(context.getApplicationContext());
		}
		return instance;
	}

	public FolderEntry getFolder(int type, int i) {
		ArrayList<FolderEntry> folders = foldersByType.get(type);
		// Returns null rather than throwing when i is past the end.
		return folders.size() <= i ? null : folders.get(i);
	}

	public FolderEntry getOrCreateFolder(int mediaType, String bucketId) {
		FolderEntry fEntry = mapsByType.get(mediaType).get(bucketId);
		if (fEntry == null) {
			fEntry = new FolderEntry();
			fEntry.path = bucketId;
			fEntry.name = bucketId.substring(bucketId.lastIndexOf('/') + 1);
			fEntry.type = mediaType;
			mapsByType.get(mediaType).put(bucketId, fEntry);
			foldersByType.get(mediaType).add(fEntry);
		}
		return fEntry;
	}

	public ArrayList<FolderEntry> getFolders(int type) {
		return foldersByType.get(type);
	}

	public void save() {
		History.reset();
		History.open();
		for (int i = 0; i < 9; i++) {
			ArrayList<FolderEntry> folders = foldersByType.get(i);
			HashMap<String, FolderEntry> fmap = mapsByType.get(i);
			// Walks backwards so remove(j) shifts only visited indices; empty folders leave both
			// the list and the map.
			for (int j = folders.size() - 1; j >= 0; j--) {
				FolderEntry fEnt = folders.get(j);
				if (fEnt.getFileCount() == 0) {
					folders.remove(j);
					fmap.remove(fEnt.path);
				} else {
					// write entries
					History.writeEntries(i, fEnt.getFilePaths());
				}
			}
		}
		History.close();
	}

	public void load(Runnable r) {
		loader.attachOrRun(r);
	}
}
