/*
 * Moves media files into or out of an encrypted safe on the IntentService worker thread, driven by
 * the extras that startHandling or startFileTask put on the intent. onHandleIntent picks one of
 * three paths: a directory root with selection flags (processFileRoot, processSelected,
 * scanDirectory, addEntries), encrypting gallery folders (processFolders, moveEntryFiles), or
 * decrypting safe folders (processSafeFolders, restoreEntryFiles), where a ScannerCallback tracks
 * media rescans. Progress goes to a notification and, through Messenger, to a bound client, which
 * registers with MSG_START_SERVICE and can set cancelled with MSG_CANCEL_JOB. The fields
 * processed, total, selects and folderIndex are shared progress state that each folder pass resets
 * or advances.
 */
package com.quatetix.lock;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.quatetix.api.History;
import com.quatetix.api.MediaCore;
import com.quatetix.api.NormalApi;
import com.quatetix.api.SafeApi;
import com.quatetix.api.lib.BaseApp;
import com.quatetix.api.lib.Utils;
import com.quatetix.api.lib.io.ImageMaster;
import com.quatetix.lock.utiles.MCommonFile;
import com.aurorasm.model.FolderEntry;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HandleFilesService extends IntentService {
	
	/**
	 * Set by createNotification, which each processing path calls before the first updateProgress;
	 * updateProgress and finishService both use them.
	 */
	private NotificationManager notificationManager;  
	private NotificationCompat.Builder notificationBuilder;
	
	/**
	 * Set on the main looper by HandleHandler; item loops check it after each item and folder
	 * loops after each folder, and sendCompletion reports NOTIFY_FORCE_QUIT when it is set.
	 */
	boolean cancelled = false;
	
	/**
	 * processed is reset to 0 at the start of each folder or root pass; total comes from the
	 * intent or from each folder's file count.
	 */
	public int processed, total;
	
	HandleHandler handler;
	/**
	 * serviceMessenger wraps the handler and is handed out by onBind; clientMessenger is the
	 * replyTo of MSG_START_SERVICE, cleared in onUnbind, and every send checks it for null.
	 */
	Messenger serviceMessenger, clientMessenger;

	/**
	 * MSG_* codes arrive from the client; NOTIFY_* codes are sent back to it.
	 */
	public final static int MSG_START_SERVICE = 1;
	public final static int MSG_CANCEL_JOB = 2;
	
	public final static int NOTIFY_FORCE_QUIT = 3;
	public final static int NOTIFY_COMPLETE = 4;
	public final static int NOTIFY_PROGRESS = 5;
	public final static int NOTIFY_SCANNED = 6;
	
	/**
	 * Set when the client sends MSG_START_SERVICE; finishService polls it.
	 */
	boolean connected = false;
	
	boolean encrypting;
	/**
	 * Only created on the decrypt path; scanning stays true until the listener's onComplete clears
	 * it, and waitForScanner spins on it.
	 */
	ScannerCallback scannerCallback;
	boolean scanning = false;
	
	/**
	 * One flag per index of the folder's file list or the root directory listing, so its order
	 * must match that list.
	 */
	boolean [] selects;
	
	/**
	 * Count of folders handled in this job, packed into the high byte of progress messages; it is
	 * set to 1 for a single folder and incremented before each folder or subdirectory.
	 */
	int folderIndex = 0;
	
	/**
	 * Defaults to 0 when the extra is absent; used for safe-folder lookups, and saveThumbnail
	 * treats 0 as image and 1 as video.
	 */
	int fileType;

	public HandleFilesService() {
		super("worker");
	}
	
	/**
	 * getSha(path, true) is the same path saveThumbnail writes to, so this removes the thumbnail
	 * stored when the file was encrypted.
	 */
	private void deleteFile(final ContentResolver resolver, String path, long id) {
		// removes the stored thumbnail of the file
		File file = new File(MediaCore.getSha(path, true));
		file.delete();
	}
	
	/**
	 * Returns the MINI_KIND thumbnail the media store holds for this row id, or null;
	 * saveThumbnail uses it as the fallback for type 0.
	 */
	public static Bitmap getImageThumbnail(ContentResolver cr, long id) {
		return MediaStore.Images.Thumbnails.getThumbnail(cr, id,
				MediaStore.Images.Thumbnails.MINI_KIND, null);
	}
	
	private int getTitleResId() {
		return encrypting?R.string.encrypt_title:R.string.decrypt_title;
	}
	
	public static Bitmap getVideoThumbnail(ContentResolver cr, long id) {
		return MediaStore.Video.Thumbnails.getThumbnail(cr, id,
				MediaStore.Video.Thumbnails.MINI_KIND, null);
	}
	
	/**
	 * All indices are resolved to entries before any file moves, since moveEntryFiles can remove
	 * an emptied folder from NormalApi's folder list. Each folder is moved with completed false,
	 * so completion is sent once, after the last folder or on cancel.
	 */
	private void processFolders(ArrayList<Integer> entries) {
		ArrayList<FolderEntry> folders = new ArrayList<>();
		for (int folderIndex : entries) {
			folders.add(NormalApi.getInstance(this).getFolder(folderIndex));
		}
		
		for (FolderEntry folder : folders) {
			folderIndex ++;
			total = folder.getFilePaths().size();
			selects = new boolean[total];
			Arrays.fill(selects, true);
			moveEntryFiles(folder, false);
			if (cancelled) {
				break;
			}
		}
		
		sendCompletion();
		finishService();
	}
	
	/**
	 * Walks the listing from last to first and stops at the first directory met, so only files
	 * after the last directory in the listing are handled and no subdirectory is descended.
	 * Example: [dirA, x.jpg, y.mp4] encrypts y.mp4, then x.jpg, then stops. processed counts every
	 * file tried, successful or not.
	 */
	private void scanDirectory(File directory) throws Exception {
		List<File> files = MCommonFile.listFiles(directory);
		List<String> paths = new ArrayList<>();
		for (int i = files.size() - 1; i >= 0; i--) {
			File file = files.get(i);
			if (file.isDirectory()) {
				break;
			}
			String fileName = file.getAbsolutePath();
			if (MediaCore.encryptChecked(fileName, 2)) {
				paths.add(fileName);
			}
			processed ++;
			updateProgress();
		}
		
		addEntries(directory, paths);
	}
	
	/**
	 * selects is indexed against this fresh listing, so the caller must have built it from the
	 * same order. Selected directories go to scanDirectory and are recorded under their own path;
	 * selected files are encrypted as type 2 and recorded under the root. A failing subdirectory
	 * is logged and skipped.
	 */
	private void processSelected(File rootDirectory, boolean [] selects) {
		List<File> files = MCommonFile.listFiles(rootDirectory);
		List<String> paths = new ArrayList<>();
		for (int i = 0; i < selects.length; i++) {
			if (selects[i]) {
				File file = files.get(i);
				if (file.isDirectory()) {
					folderIndex ++;
					try {
						scanDirectory(file);
					} catch (Exception e) {
						e.printStackTrace();
					}
					continue;
				}
				String fileName = file.getAbsolutePath();
				if (MediaCore.encryptChecked(fileName, 2)) {
					paths.add(fileName);
				}
				processed ++;
				updateProgress();
			}
		}
	
		try {
			addEntries(rootDirectory, paths);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Decrypts the selected files, dropping each success from the safe folder's list and deleting
	 * its thumbnail; failures go to failedPaths. Restored paths are scanned in batches, and
	 * addExpected runs before each scanFile so the callback's expected count covers them. Example:
	 * 10 restored files give two scans of 4 in the loop and one of 2 afterwards. With completed
	 * true, the finally block waits for scanning even after an exception.
	 */
	private void restoreEntryFiles(FolderEntry folder, boolean completed) {
		try {
			processed = 0;
			createNotification();
			
			final ContentResolver resolver = getContentResolver();
			final ArrayList<String> selections = new ArrayList<>();
			ArrayList<String> fileList = folder.getFilePaths();
			
			// make sure the target folder exists
			new File(folder.path).mkdirs();
			
			History.open();
			
			// iterate backwards so removing an item keeps the remaining indices valid
			for (int i = (selects.length - 1); i >= 0; i--) {

				if (selects[i]) {
					String fileName = fileList.get(i);
					if (MediaCore.decryptChecked(fileName)) {
						fileList.remove(i);
						deleteFile(resolver, fileName, 0);
						selections.add(fileName);
						// scan restored files in batches of 4
						if (selections.size() == 4) {
							scannerCallback.addExpected(4);
							MediaScannerConnection.scanFile(BaseApp.getAppContext(), selections.toArray(new String[selections.size()]), null, scannerCallback);
							selections.clear();
						}
					} else {
						failedPaths.add(fileName);
					}

					processed ++;

					updateProgress();
				}
				
				if ( cancelled ) {
					break;
				}
			}

			History.close();
			SafeApi.getInstance(this).save();
			
			NormalApi.getInstance(this).resetMediaType();

			// scan the remaining files
			if (selections.size() > 0) {
				scannerCallback.addExpected(selections.size());
				MediaScannerConnection.scanFile(BaseApp.getAppContext(), selections.toArray(new String[selections.size()]), null, scannerCallback);
				selections.clear();
			}
			
			stopForeground(true);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (completed) {
				scannerCallback.markFinished();
				waitForScanner();
			}
		}
	}
	
	/**
	 * Each folder runs with completed false, then one markFinished and waitForScanner follow the
	 * last folder; completion reaches the client through the listener set up in onHandleIntent
	 * rather than directly here.
	 */
	private void processSafeFolders(ArrayList<Integer> entries) {
		ArrayList<FolderEntry> folders = new ArrayList<>();
		for (int folderIndex : entries) {
			folders.add(SafeApi.getInstance(this).getFolder(fileType, folderIndex));
		}
		
		for (FolderEntry folder : folders) {
			folderIndex ++;
			total = folder.getFilePaths().size();
			selects = new boolean[total];
			Arrays.fill(selects, true);
			restoreEntryFiles(folder, false);
			if (cancelled) {
				break;
			}
		}
		scannerCallback.markFinished();
		waitForScanner();
	}
	
	/**
	 * Single-file encrypt used outside the job queue. The thumbnail is saved before
	 * encryptChecked, as in moveEntryFiles. On success the file joins the safe folder, is written
	 * to history, leaves the entry (an emptied entry leaves NormalApi's list), and its media-store
	 * row is deleted by id; on failure a toast is shown and nothing changes.
	 */
	static boolean hideFile(FolderEntry entry, String fileName, long id) {
		ContentResolver resolver = BaseApp.getAppContext().getContentResolver();
		saveThumbnail(resolver, entry.type, fileName, id);
		boolean hide = MediaCore.encryptChecked(fileName, entry.type);
		if (hide) {
			SafeApi.getInstance(BaseApp.getAppContext()).getOrCreateFolder(entry.type, entry.path).addFile(fileName);
			History.open();
			// 写入历史
			History.writeEntry(entry.type, fileName);
			History.close();
			entry.removeFile(fileName);
			if (entry.getFileCount() == 0) {
				NormalApi.getInstance(BaseApp.getAppContext()).getFolders().remove(entry);
			}
			resolver.delete(NormalApi.getContentUri(entry.type), "_id = " + id, null);
		} else {
			Toast.makeText(BaseApp.getAppContext(), R.string.hide_fail, Toast.LENGTH_SHORT).show();
		}
		return hide;
	}

	/**
	 * On a failed decrypt it returns false before touching the entry; on success it deletes the
	 * thumbnail, rescans the one file, resets the media type, then removes the file from the entry
	 * and saves.
	 */
	static boolean unhideFile(FolderEntry entry, String fileName, long id) {
		if (MediaCore.decryptChecked(fileName)) {
			File file = new File(MediaCore.getSha(fileName, true));
			file.delete();
			MediaScannerConnection.scanFile(BaseApp.getAppContext(),
					new String[] {fileName}, null, null);
			NormalApi.getInstance(BaseApp.getAppContext()).resetMediaType();
		} else {
			return false;
		}

		entry.removeFile(fileName);
			
		SafeApi.getInstance(BaseApp.getAppContext()).save();

		return true;
	}
	
	/**
	 * The extra keys must match those read in onHandleIntent; "normal" carries encrypting. When
	 * folder is false only the first entry index is used.
	 */
	public static void startHandling(int fileType, int total, boolean[] selects, boolean encrypting, boolean folder, ArrayList<Integer> entries) {
		BaseApp.getAppContext().startService(new Intent(BaseApp.getAppContext(), HandleFilesService.class)
				.putExtra("fileType", fileType)
				.putExtra("total", total)
				.putExtra("selects", selects)
				.putExtra("normal", encrypting)
				.putExtra("folder", folder)
				.putExtra("entries", entries));
	}
	
	/**
	 * Setting "file" makes onHandleIntent take the root-directory path whatever the other extras
	 * hold.
	 */
	public static void startFileTask(int total, boolean[] selects, File root) {
		BaseApp.getAppContext().startService(new Intent(BaseApp.getAppContext(), HandleFilesService.class)
				.putExtra("total", total)
				.putExtra("selects", selects)
				.putExtra("file", root));
	}
	
	/**
	 * Does nothing for an empty list; otherwise appends the paths to the type-2 safe folder keyed
	 * by the root's absolute path and saves.
	 */
	private void addEntries(File root, List<String> paths) throws Exception {
		if (paths.size() > 0) {
			FolderEntry safeFolder = SafeApi.getInstance(this).getOrCreateFolder(2, root.getAbsolutePath());
			Log.e("chfq","==root.getAbsolutePath()="+root.getAbsolutePath());
			
			safeFolder.getFilePaths().addAll(paths);
			
			SafeApi.getInstance(this).save();
		}
	}
	
	/**
	 * Walks the selected indices backwards, reading each file id before removing index i, and
	 * removes the same index from fileList and getFileIds so the two lists stay aligned. On
	 * success the id is queued for media-store deletion and the file joins the safe folder;
	 * lastError 1 removes and queues it without adding it to the safe folder; lastError 2 records
	 * a failure; any other error leaves the file in place.
	 */
	void moveEntryFiles(FolderEntry folder, boolean completed) {
		try {
			
			processed = 0;
			createNotification();

			final ContentResolver resolver = getContentResolver();
			final ArrayList<Long> selections = new ArrayList<>();
			ArrayList<String> fileList = folder.getFilePaths();
			
			FolderEntry safeFolder = SafeApi.getInstance(this).getOrCreateFolder(fileType, folder.path);
			Log.e("chfq", "== entry.path=="+folder.path);
			
			History.open();
				
			// iterate backwards so removing an item keeps the remaining indices valid
			for (int i = (selects.length - 1); i >= 0; i--) {
				
				if (selects[i]) {
					String fileName = fileList.get(i);
					
					// 加密前先储存缩略图到安全文件夹
					
					long id = folder.getFileId(i);
					
					saveThumbnail(resolver, folder.type, fileName, id);
					
					boolean encrypted = MediaCore.encryptChecked(fileName, folder.type);
					
					if (encrypted) {
						selections.add(id);
						safeFolder.addFile(fileName);
						fileList.remove(i);
						folder.getFileIds().remove(i);
					} else {
						int error = MediaCore.lastError();
						if (error == 1) {
							selections.add(id);
							fileList.remove(i);
							folder.getFileIds().remove(i);
						} else if (error == 2) {
							failedPaths.add(fileName);
						}
					}
					
					processed ++;

					updateProgress();
				}
				
				if ( cancelled ) {
					break;
				}
			}
			History.close();
			
			SafeApi.getInstance(this).save();

			if (folder.getFileCount() == 0) {
				NormalApi.getInstance(this).getFolders().remove(folder);
			}
			
			// delete the moved items from the media store, 20 ids per query
			int total = selections.size();
			int loops = (int) Math.ceil(selections.size() / 20.0);
			Uri base = NormalApi.getContentUri(folder.type);
			if (base != null) {
				for (int i = 0; i < loops; i++) {
					int left = i * 20;
					int right = (i+1) * 20;
					if (right > total) {
						right = total;
					}
					StringBuilder deleteSelections = new StringBuilder(" ( ");
					for (int j = left; j < right - 1; j++) {
						deleteSelections.append(selections.get(j)).append(", ");
					}
					deleteSelections.append(selections.get(right - 1)).append(" ) ");
					resolver.delete(base, "_id in " + deleteSelections.toString(), null);
				}
			}
			stopForeground(true);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (completed) {
				sendCompletion();
				finishService();
			}
		}
		
	}
	
	/**
	 * The finally block sends completion and finishes even if processing throws.
	 */
	void processFileRoot(File rootDirectory, boolean [] selects) {
		try {
			processed = 0;
			createNotification();
			processSelected(rootDirectory, selects);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			sendCompletion();
			finishService();
		}
	}
	
	/**
	 * Collects failures across every folder of one job; sendCompletion ships it under "fails".
	 */
	ArrayList<String> failedPaths = new ArrayList<>();
	
	/**
	 * Sends nothing when no client is bound; the failure bundle is attached only when the list is
	 * non-empty.
	 */
	private void sendCompletion() {
		if (clientMessenger != null) {
			try {
				Message msg = Message.obtain();
				
				if (cancelled) {
					msg.what = NOTIFY_FORCE_QUIT;
				} else {
					msg.what = NOTIFY_COMPLETE;
				}

				if (failedPaths.size() > 0) {
					Bundle data = new Bundle();
					data.putStringArrayList("fails", failedPaths);
					msg.setData(data);
				}

				clientMessenger.send(msg);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * PNG is lossless, so the quality argument 50 has no effect; errors are only logged.
	 */
	public static void saveBitmap(String fileName, Bitmap bitmap) {
		try {
			Log.e("chfq","==fileName=2="+fileName);
			File file = new File(fileName);
			FileOutputStream fileOutputStream = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 50,
					fileOutputStream);
			fileOutputStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * First tries a bitmap decoded from the file itself; only if that fails does it ask the media
	 * store, and only for types 0 and 1, so other types with an undecodable file just log. Only
	 * the media-store bitmap is recycled here.
	 */
	public static void saveThumbnail(ContentResolver resolver, int type, String fileName, long id) {
		
		Bitmap thumbnail = ImageMaster.loadBitmap(fileName);
		
		if (thumbnail != null && !thumbnail.isRecycled()) {
			
			saveBitmap(MediaCore.getSha(fileName, true), thumbnail);
			
		} else {
			
			if (type == 0) {
				thumbnail = getImageThumbnail(resolver, id);
			} else if (type == 1) {
				thumbnail = getVideoThumbnail(resolver, id);
			}
			
			if (thumbnail != null) {
				saveBitmap(MediaCore.getSha(fileName, true), thumbnail);
				thumbnail.recycle();
			} else {
				Utils.logInfo("fails save thumbnail " + fileName);
			}
		}
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return serviceMessenger.getBinder();
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// start handler
		handler = new HandleHandler(getMainLooper(), this);
        serviceMessenger = new Messenger(handler);
	}
	
	/**
	 * Holds the service weakly so queued messages do not keep a destroyed service alive; messages
	 * arriving after that are dropped.
	 */
	static class HandleHandler extends Handler {
		WeakReference<HandleFilesService> serviceRef;
		public HandleHandler(Looper looper, HandleFilesService service) {
			super(looper);
			serviceRef = new WeakReference<>(service);
		}
		
		@Override
		public void handleMessage(Message msg) {
			HandleFilesService service = serviceRef.get();
			if (service == null) {
				return;
			}
			switch (msg.what) {
			case MSG_START_SERVICE:
				service.clientMessenger = msg.replyTo;
				service.connected = true;
				break;
		 	case MSG_CANCEL_JOB: 
		 		service.cancelled = true;
		 		break;
			}
		}
		
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		
		selects = intent.getBooleanArrayExtra("selects");
		total = intent.getIntExtra("total", 0);
		ArrayList<Integer> entries = intent.getIntegerArrayListExtra("entries");
		final boolean folder = intent.getBooleanExtra("folder", false);
		File rootDirectory = (File) intent.getSerializableExtra("file");
		
		fileType = intent.getIntExtra("fileType", 0);
		
		if (rootDirectory != null) {
			encrypting = true;
			processFileRoot(rootDirectory, selects);
		} else {
			boolean encrypt = intent.getBooleanExtra("normal", false);
			
			if (encrypt) {
				
				encrypting = true;

				if (folder) {
					processFolders(entries);
				} else {
					folderIndex = 1;
					moveEntryFiles(NormalApi.getInstance(this).getFolder(entries.get(0)), true);
				}
			} else {
				encrypting = false;
				scanning = true;
				// onItemScanned reports scannedCount and expectedCount as arg1 and arg2 of
				// NOTIFY_SCANNED; onComplete ends the job.
				scannerCallback = new ScannerCallback(new ScannerCallback.ScannerListener() {

					@Override
					public void onComplete() {
						scanning = false;
						sendCompletion();
						finishService();
					}

					@Override
					public void onItemScanned() {
						try {
							if (clientMessenger != null) {
								Message msg = Message.obtain();

								msg.what = NOTIFY_SCANNED;
								msg.arg1 = scannerCallback.scannedCount;
								msg.arg2 = scannerCallback.expectedCount;

								clientMessenger.send(msg);

							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				
				if (folder) {
					processSafeFolders(entries);
				} else {
					folderIndex = 1;
					restoreEntryFiles(SafeApi.getInstance(this).getFolder(fileType, entries.get(0)), true);
				}
			}
		}
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	public boolean onUnbind(Intent intent) {
		// client already quit, its msger should be set to null
		clientMessenger = null;
		return super.onUnbind(intent);
	}
	
	/**
	 * A fresh builder is made for each folder pass; nothing is shown until updateProgress posts id
	 * 1.
	 */
	void createNotification() {
		
		Bitmap icon = ((BitmapDrawable)getResources().getDrawable(R.drawable.icon)).getBitmap();
		
		notificationBuilder = new NotificationCompat.Builder(this);
		notificationBuilder.setSmallIcon(R.drawable.ic_action_secure);
		notificationBuilder.setLargeIcon(icon);
		notificationBuilder.setOngoing(true);
		notificationBuilder.setContentTitle(getString(getTitleResId()));
		notificationBuilder.setTicker(getString(getTitleResId()));
		
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);  
	}
	
	/**
	 * Sleeps in steps of 100 ms while no client has connected; the break comes after the 11th
	 * sleep, so the wait is at most about 1.1 s.
	 */
	public void finishService() {
		int sleeps = 0;
		// wait up to about a second for a client to connect
		while (!connected) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if(++sleeps > 10) {
				break;
			}
		}
		
		// Id 1 matches the progress notification posted in updateProgress. The service stops
		// itself after its last queued job.
		notificationManager.cancel(1);
	}
	
	void updateProgress() {
	    notificationBuilder.setContentText(processed + "/" + total);
	    notificationBuilder.setProgress(total, processed, false);
	    notificationManager.notify(1, notificationBuilder.build());
		try {
			if (clientMessenger != null) {
				Message msg = Message.obtain();
				
				msg.what = NOTIFY_PROGRESS;
				msg.arg1 = processed;
				// folder index in the high byte, total in the lower bits
				msg.arg2 = (folderIndex << 24) | total;
				
				clientMessenger.send(msg);
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Blocks the worker thread, and so onHandleIntent, until the scanner listener's onComplete
	 * clears scanning.
	 */
	public void waitForScanner() {
		while(scanning) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
}
