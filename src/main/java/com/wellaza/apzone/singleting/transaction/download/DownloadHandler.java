/*
 * Manages the app's download queue. A shared instance keeps an in-memory list of DownloadTask
 * objects, mirrored in a DownloadTableHandler, and runs the tasks one at a time on a single-thread
 * executor. Inserts, deletes and resumes set each task's status and isRunning flag, write the
 * record and submit the task. Pausing and cancelling clear the flag and cancel the task's Future.
 * Status changes go to a UI Handler as messages, and listeners receive the count of unfinished
 * tasks. listLock guards list changes in insert, delete and reload, while the other methods read
 * the list without it.
 */
package com.wellaza.apzone.singleting.transaction.download;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.wellaza.apzone.singleting.AppConstants;
import com.wellaza.apzone.singleting.constants.DownloadConstants;
import com.wellaza.apzone.singleting.database.DownloadTableHandler;
import com.wellaza.apzone.singleting.model.download.DownloadTask;
import com.wellaza.apzone.singleting.model.download.PercentUpdatePacket;
import com.wellaza.apzone.singleting.util.DefaultThreadFactory;
import com.wellaza.apzone.singleting.util.FileUtils;
import com.wellaza.apzone.singleting.util.Logger;
import com.wellaza.apzone.singleting.util.ToolUtil;
import com.wellaza.apzone.singleting.util.Utilities;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class DownloadHandler {
	/**
	 * One worker thread, so submitted tasks queue and run one after another. start(), resume mode
	 * and delAllDownloadTask build it, and shutdownAndAwaitTermination sets it to null.
	 */
	private static volatile ExecutorService downloadPool;
	private static final Object listLock = new Object();
	private static volatile DownloadHandler instance = null;
	/**
	 * Changed under listLock in insert and delete, but iterated by the other methods without the
	 * lock.
	 */
	public ArrayList<DownloadTask> downloadList;// 下载列表，包括下载中、已停止、已完成。
	public DownloadTableHandler downloadTableHandler = null;
	public Context appContext = null;
	public static final int RESUME_DOWNLOAD = 0xa1;
	/**
	 * Set by the get...List(Handler) methods. When it is null, informUI sends no messages.
	 */
	public Handler uiHandler;
	/**
	 * A plain list. A listener added twice is notified twice, and one remove call drops one of the
	 * copies.
	 */
	private List<DownloadSoundsListener> downloadListeners = new ArrayList<DownloadSoundsListener>();

	/**
	 * The instance check is repeated inside the lock, so two threads racing here build one
	 * instance and one pool.
	 */
	public static DownloadHandler getInstance(Context context) {

		if (instance == null) {
			synchronized (DownloadHandler.class) {
				if (instance == null) {
					// The app directory is prepared before the handler and its table helper are
					// built.
					ToolUtil.createAppDirectory();

					instance = new DownloadHandler(context);
					// start() builds the pool and loads the saved list, so the first caller gets a
					// ready instance.
					instance.start();
				}
			}
		}

		return instance;
	}

	/**
	 * 
	 * @param context
	 * @param mode
	 *            resume 时要用RESUME_DOWNLOAD标识，不然downloadList取不到数据
	 */
	public static DownloadHandler getInstance(Context context, int mode) {
		// Any other mode returns the current instance, which may be null, without building one. In
		// resume mode an existing instance resubmits its paused and failed tasks instead of
		// reloading.
		if (mode == RESUME_DOWNLOAD) {
			if (instance == null) {
				synchronized (DownloadHandler.class) {
					if (instance == null) {
						ToolUtil.createAppDirectory();

						instance = new DownloadHandler(context);

						// Resume mode builds its own pool here instead of calling start(), and
						// loads the list with the mode passed on.
						downloadPool = Executors
								.newSingleThreadExecutor(new DefaultThreadFactory(
										"DownloadHandler-ThreadPool-02"));

						if (instance.downloadTableHandler != null)
							instance.downloadList = instance.downloadTableHandler
									.readDownloadList(downloadPool, mode);
					}
				}
			} else
				instance.resumeAllIncomplete();
		}
		return instance;
	}

	public static DownloadHandler getCurrentInstance() {

		return instance;
	}

	/**
	 * Only the reference is cleared. The pool and any running task are not stopped here, unlike
	 * releaseOnExit.
	 */
	public static void releaseCurrentInstance() {

		instance = null;
	}

	private DownloadHandler(Context context) {
		appContext = context;
		downloadTableHandler = new DownloadTableHandler(context);

		downloadList = new ArrayList<DownloadTask>();

	}

	public void start() {
		downloadPool = Executors
				.newSingleThreadExecutor(new DefaultThreadFactory(
						"DownloadHandler-ThreadPool-01"));

		// The list is swapped in under listLock so that it is not replaced in the middle of an
		// insert or delete.
		synchronized (listLock) {
			downloadList = downloadTableHandler.readDownloadList(downloadPool);
		}

	}

	public void stop() {
		cancelAll();// 将所有下载任务暂停。
	}

	/**
	 * The following method shutdown the pool gracefully.
	 */
	private final void shutdownAndAwaitTermination() {
		if (downloadPool != null) {
			downloadPool.shutdown(); // Disable new tasks from being submitted.
			try {
				// Wait a while for existing tasks to terminate.
				if (!downloadPool.awaitTermination(1000,
						TimeUnit.MILLISECONDS)) {
					downloadPool.shutdownNow(); // Cancel currently executing
											// tasks.
					// Wait a while for tasks to respond to being cancelled.
					if (!downloadPool.awaitTermination(1000,
							TimeUnit.MILLISECONDS))
						System.err.println("Pool did not terminate");
				}
			} catch (InterruptedException ie) {
				// (Re-)Cancel if current thread also interrupted.
				downloadPool.shutdownNow();
				// Preserve interrupt status.
				Thread.currentThread().interrupt();
			}
			// After this the pool is null. delAllDownloadTask builds a new one, but releaseOnExit
			// does not.
			downloadPool = null;
		}

	}

	/**
	 * to release the private static persistance variables on exit.
	 */
	public final static void releaseOnExit() {
		if (instance != null) {
			// Futures are cancelled before shutdown, so the running task is interrupted before the
			// pool waits up to about two seconds for it.
			instance.stop();

			instance.shutdownAndAwaitTermination();

			
			// The list is set to null after clearing, so getters that return it give null after
			// exit.
			instance.downloadList.clear();
			
			instance.downloadList = null;
			
			instance = null;
		}
	}

	/**
	 * Duplicate trackIds are checked before and again inside the lock, so concurrent inserts of
	 * one track save only one. A duplicate or a missing table handler still reports ENUM_SUCCESS.
	 * An exception reports ENUM_SAVE_FAILED, as the task may not be queued.
	 */
	public DownloadConstants.InsertResult insert(DownloadTask task) {
		DownloadConstants.InsertResult insertResult = DownloadConstants.InsertResult.ENUM_SUCCESS;

		try {
			if (downloadTableHandler == null
					|| downloadTableHandler.contains(task.trackId)) {
				return insertResult;
			}

			synchronized (listLock) {
				if (downloadTableHandler == null
						|| downloadTableHandler.contains(task.trackId)) {
					return insertResult;
				}

				// Status is DOWNLOAD_TODO when save is called, and is changed to WAITING only
				// after save succeeds.
				task.downloadStatus = DownloadConstants.DOWNLOAD_TODO;

				// add download task to download list
				if (downloadTableHandler.save(task)) {
					task.isRunning = true;
					downloadList.add(task);
					task.downloadStatus = DownloadConstants.DOWNLOAD_WAITING;
					informUI(DownloadConstants.DOWNLOAD_WAITING, task);
					Logger.log("download_debug",
							"[insert]---[updateSoundRecord]", true);
					downloadTableHandler.updateSoundRecord(task);

					// The task queues behind any running one on the single worker. The Future kept
					// here is what pause, delete and cancelAll cancel.
					task.future = downloadPool
							.submit(task);

					// Listeners receive the new unfinished count, which now includes this task.
					gotoUpdateUI();

				} else

					insertResult = DownloadConstants.InsertResult.ENUM_SAVE_FAILED;

			}
		} catch (Exception e) {
			insertResult = DownloadConstants.InsertResult.ENUM_SAVE_FAILED;
		}
		return insertResult;
	}

	public final int getIncompleteTaskCount() {
		int count = 0;
		if (downloadList != null)
			for (DownloadTask task : downloadList) {

				switch (task.downloadStatus) {
				case DownloadConstants.DOWNLOAD_TODO:
				case DownloadConstants.DOWNLOAD_WAITING:
				case DownloadConstants.DOWNLOADING:
				case DownloadConstants.DOWNLOAD_PAUSE:
				case DownloadConstants.DOWNLOAD_FAILED:
					count++;
					break;
				}
			}
		return count;
	}

	/**
	 * Returns null when the list is null, otherwise a new list, possibly empty, with the same
	 * statuses that getIncompleteTaskCount counts.
	 */
	public final ArrayList<DownloadTask> getIncompleteTask() {
		ArrayList<DownloadTask> list = null;
		if (downloadList != null) {
			list = new ArrayList<DownloadTask>();
			for (DownloadTask task : downloadList) {
				switch (task.downloadStatus) {
				case DownloadConstants.DOWNLOAD_TODO:
				case DownloadConstants.DOWNLOAD_WAITING:
				case DownloadConstants.DOWNLOADING:
				case DownloadConstants.DOWNLOAD_PAUSE:
				case DownloadConstants.DOWNLOAD_FAILED:
					list.add(task);

					break;
				}
			}
		}

		return list;
	}

	/**
	 * Keeps only DOWNLOAD_FINISH tasks, and returns null when the list is null.
	 */
	public final ArrayList<DownloadTask> getCompleteTask() {
		ArrayList<DownloadTask> list = null;
		if (downloadList != null) {
			list = new ArrayList<DownloadTask>();
			for (DownloadTask task : downloadList) {
				switch (task.downloadStatus) {

				case DownloadConstants.DOWNLOAD_FINISH:

					list.add(task);

					break;
				}
			}
		}

		return list;
	}

	

	/**
	 * The count is recomputed on each call. Nothing is sent when the list is null.
	 */
	public void gotoUpdateUI() {
		if (downloadList != null) {
			int count = getIncompleteTaskCount();
			for (DownloadSoundsListener listener : downloadListeners)
				if (listener != null)
					listener.updateDownloadInfo(count);
		}

	}

	/**
	 * Deletes the database row and both files under DOWNLOAD_DIR, each named by the md5 of one
	 * play URL (32 and 64), then refreshes the listeners.
	 */
	private void delLocalData(DownloadTask task) {
		downloadTableHandler.deleteRecord(task.trackId);
		FileUtils.deleteFile(new File(AppConstants.DOWNLOAD_DIR, ToolUtil
				.md5(task.playUrl32)));
		FileUtils.deleteFile(new File(AppConstants.DOWNLOAD_DIR, ToolUtil
				.md5(task.playUrl64)));
		gotoUpdateUI();
	}
	
	/**
	 * Returns 0 when the task was removed from the list and -1 otherwise. Local data is deleted in
	 * both cases.
	 */
	public int delDownloadTask(DownloadTask task) {
		int resultCode = -1;

		int index = -1;
		CONTAIN_RET containRET = containsTask(task);
		index = containRET.getIndex();
		if (containRET.isContained())
			synchronized (listLock) {
				// The lookup is repeated inside the lock because another thread may have removed
				// or shifted the task since the first check.
				CONTAIN_RET containRET2 = containsTask(task);

				index = containRET2.getIndex();
				if (containRET2.isContained()) {
					DownloadTask task_2 = downloadList.get(index);
					task_2.isRunning = false;
					if (task_2.future != null) {
						// cancel(true) interrupts the worker if this task is running now.
						task_2.future.cancel(true);
					}

					downloadList.remove(index);
					resultCode = 0;
				}
			}

		delLocalData(task);
		return resultCode;
	}

	/**
	 * The emptiness check is repeated inside listLock. In order, the method cancels every task,
	 * shuts the pool, clears the list and table, deletes the whole download directory and builds a
	 * new pool.
	 */
	public void delAllDownloadTask() {
		if (instance != null && downloadList != null && !downloadList.isEmpty()) {
			synchronized (listLock) {
				if (instance != null && downloadList != null
						&& !downloadList.isEmpty()) {

					cancelAll();

					instance.shutdownAndAwaitTermination();

					instance.downloadList.clear();

					if (instance.downloadTableHandler != null)
						instance.downloadTableHandler.deleteAllRows();
					// 删除下载目录下所有的文件。
					FileUtils.deleteFile(new File(
							AppConstants.DOWNLOAD_DIR));

					// A shut-down executor refuses new tasks, so later inserts need this fresh
					// pool.
					downloadPool = Executors
							.newSingleThreadExecutor(new DefaultThreadFactory(
									"DownloadHandler-ThreadPool-01"));

				}
			}
			// Runs outside the lock and reports a count of 0 to the listeners.
			gotoUpdateUI();
		}

	}

	/**
	 * The task must have been submitted before, because its Future is cancelled without a null
	 * check. Its status is not changed here.
	 */
	public void pauseDownload(DownloadTask task) {
		Logger.log("dl_download",
				"[Action: pause]==================, Status0:"
						+ task.downloadStatus + "==============", true);
		Logger.log("download_debug", "=====================[pauseDownload]=================="
				+  task.trackId, true);
		task.isRunning = false;

		task.future.cancel(true);

	}

	/**
	 * Unlike cancelAll, no Future is cancelled. Only DOWNLOADING and WAITING tasks lose their
	 * isRunning flag.
	 */
	public void pauseAllDownload() {
		Logger.log("dl_download", "[pauseAllDownload]==================", true);

		for (DownloadTask downloaTask : downloadList) {
			if (downloaTask.downloadStatus == DownloadConstants.DOWNLOADING
					|| downloaTask.downloadStatus == DownloadConstants.DOWNLOAD_WAITING) {
				downloaTask.isRunning = false;
			}
		}
	}

	/**
	 * Every task is affected whatever its status. is_playing is cleared as well, and statuses stay
	 * as they are.
	 */
	public void cancelAll() {
		Logger.log("dl_download", "[pauseAllAndExit]==================", true);

		for (DownloadTask downloaTask : downloadList) {
			downloaTask.isRunning = false;
			downloaTask.is_playing = false;

			if (downloaTask.future != null) {
				downloaTask.future.cancel(true);
			}
		}
	}

	/**
	 * Follows the same steps as resumeFromFailed: flag, WAITING status, UI message, record update,
	 * then the task is queued again.
	 */
	public void resumeFromPause(DownloadTask task) {
		task.isRunning = true;
		task.downloadStatus = DownloadConstants.DOWNLOAD_WAITING;
		informUI(DownloadConstants.DOWNLOAD_WAITING, task);
		downloadTableHandler.updateSoundRecord(task);
		task.future = downloadPool.submit(task);
		

	}

	/**
	 * Unlike the single-task resumes, this sends no per-task UI message and writes no record. One
	 * RESUME message follows the loop.
	 */
	public void resumeAllIncomplete() {
		try {
			for (DownloadTask downloaTask : downloadList) {
				if (downloaTask.downloadStatus == DownloadConstants.DOWNLOAD_PAUSE
						|| downloaTask.downloadStatus == DownloadConstants.DOWNLOAD_FAILED) {

					downloaTask.isRunning = true;
					downloaTask.downloadStatus = DownloadConstants.DOWNLOAD_WAITING;
					downloaTask.future = downloadPool
							.submit(downloaTask);
				}
			}

			// Any exception earlier in the loop skips this message and any later tasks, without
			// notice.
			if (uiHandler != null) {
				Message message = new Message();
				message.what = DownloadConstants.MESSAGE_TYPE_RESUME_DOWNLOAD_STATUS;
				uiHandler.sendMessage(message);
			}

		} catch (Exception e) {
		}

	}
	public void resumeFromFailed(DownloadTask task) {
		Logger.log("dl_download",
				"[Action: resumeFromFailed]==================, Status0:"
						+ task.downloadStatus + "==============", true);
		task.isRunning = true;
		task.downloadStatus = DownloadConstants.DOWNLOAD_WAITING;
		informUI(DownloadConstants.DOWNLOAD_WAITING, task);
		downloadTableHandler.updateSoundRecord(task);
		task.future = downloadPool.submit(task);
		
	}
	
	
	
	/**
	 * Keeps the handler for later informUI calls. It returns the live list, not a copy, so callers
	 * see later changes.
	 */
	public ArrayList<DownloadTask> getDownloadPageList(Handler uiHandler) {
		Logger.log("download_test", "===getDownloadPageList:", true);
		this.uiHandler = uiHandler;
		gotoUpdateUI();

		return downloadList;
	}

	public ArrayList<DownloadTask> getIncompleteList(Handler uiHandler) {
		Logger.log("download_test", "===getDownloadPageList:", true);
		this.uiHandler = uiHandler;
		return getIncompleteTask();
	}

	public ArrayList<DownloadTask> getCompleteList(Handler uiHandler) {
		Logger.log("download_test", "===getDownloadPageList:", true);
		this.uiHandler = uiHandler;
		return getCompleteTask();
	}

	public ArrayList<DownloadTask> getDownloadPageList() {
		Logger.log("download_test", "===getDownloadPageList:", true);

		return downloadList;
	}

	public List<DownloadTask> getDownloadList() {

		return downloadList;
	}

	/**
	 * The list is replaced without listLock.
	 */
	public void setDownloadList(ArrayList<DownloadTask> downloadList) {
		this.downloadList = downloadList;
	}

	public void informUI(int downloadStatus, DownloadTask task) {

		if (instance == null) {
			return;
		}

		// The handler is read from the shared instance, not from this object.
		Handler uiHandler = getCurrentInstance().uiHandler;
		// With no list showing, a finished task still updates the listeners (the tab badge).
		if (uiHandler == null) {
			if (DownloadConstants.DOWNLOAD_FINISH == task.downloadStatus)
				gotoUpdateUI();
			return;
		}

		Logger.log(
				"dl_download",
				"[Action: informUI]--" + downloadStatus + ", " + task.title
						+ "--" + task.getDownloadPercent() + "%");

		// status 4 means finished
		if (DownloadConstants.DOWNLOAD_FINISH != task.downloadStatus
				&& (task.downloaded != task.filesize || task.filesize == 0)) {
			// Progress branch: the task is not finished and the sizes differ, or the size is
			// unknown (0). For example, 400 of 1000 bytes sends a packet with the task's
			// percentage and the given action.
			PercentUpdatePacket percent = new PercentUpdatePacket();
			percent.percentage = task.getDownloadPercent();
			percent.trackId = task.trackId;
			percent.action = downloadStatus;

			Message message = new Message();
			message.what = DownloadConstants.MESSAGE_TYPE_UPDATE_DOWNLOAD_STATUS;
			message.obj = percent;
			uiHandler.sendMessage(message);

		} else {

			PercentUpdatePacket packet = new PercentUpdatePacket();
			// Reached when the status is already FINISH or downloaded equals a non-zero filesize.
			// For example, 1000 of 1000 bytes while DOWNLOADING marks the task finished here and
			// sends ACTION_COMPLETE.
			task.downloadStatus = DownloadConstants.DOWNLOAD_FINISH;
			packet.trackId = task.trackId;
			packet.action = DownloadConstants.ACTION_COMPLETE;

			Message message = new Message();
			message.what = DownloadConstants.MESSAGE_TYPE_UPDATE_DOWNLOAD_STATUS;
			message.obj = packet;
			uiHandler.sendMessage(message);
			gotoUpdateUI();

		}
	}

	/**
	 * 是否下载完毕
	 * 
	 * @param url
	 */

	public boolean isDownloadCompleted(String url) {
		// Matches only playUrl64, ignoring case, and only for a finished task. A blank URL gives
		// false.
		boolean isCompleted = false;
		if (Utilities.isNotBlank(url)) {
			for (DownloadTask task : downloadList) {

				if (url.equalsIgnoreCase(task.playUrl64)
						&& task.downloadStatus == DownloadConstants.DOWNLOAD_FINISH) {
					isCompleted = true;
					break;
				}

			}
		}

		return isCompleted;
	}

	/**
	 * 是否曾下载过
	 * 
	 * @param url
	 */

	public static boolean hasDownloaded(final String url, Context context) {
		// A URL that contains DOWNLOAD_DIR counts as downloaded without any check. An http URL
		// needs a file named by its md5 and a finished task in the list. This may create the
		// handler and load its list. Any other URL gives false.
		boolean isCompleted = false;
		if (Utilities.isBlank(url))
			return false;
		else if (url.contains(AppConstants.DOWNLOAD_DIR))
			return true;
		else if (url.contains("http")) {
			File fileLocal = new File(AppConstants.DOWNLOAD_DIR
					+ "/" + ToolUtil.md5(url));
			if (fileLocal.exists()) {
				DownloadHandler downloadHandler = DownloadHandler
						.getInstance(context);
				if (downloadHandler != null
						&& downloadHandler.isDownloadCompleted(url))

					isCompleted = true;
			}
			return isCompleted;
		}

		return false;
	}

	/**
	 * Returns the first task with the same trackId and its position in the list.
	 */
	private CONTAIN_RET containsTask(DownloadTask task) {
		int index = 0;
		for (DownloadTask downloaTask : downloadList) {
			if (downloaTask.trackId == task.trackId) {
				return new CONTAIN_RET(true, index);
			}

			index++;
		}

		return new CONTAIN_RET(false, -1);
	}

	public boolean containsTask(long trackId) {

		for (DownloadTask downloaTask : downloadList) {
			if (downloaTask.trackId == trackId) {
				return true;
			}

		}

		return false;
	}

	/**
	 * When not contained, the index passed in is ignored and getIndex returns 0, so callers must
	 * check isContained first.
	 */
	private class CONTAIN_RET {
		private boolean isContained = false;
		private int index;

		public CONTAIN_RET(boolean isContained, int index) {
			this.isContained = isContained;
			if (isContained)
				this.index = index;

		}

		public boolean isContained() {
			return isContained;
		}

		public int getIndex() {
			return index;
		}
	}

	

	/**
	 * Receives the number of unfinished tasks each time gotoUpdateUI runs.
	 */
	public static interface DownloadSoundsListener {
		void updateDownloadInfo(int downloadSumInfo);
	}

	
	
	public DownloadTableHandler getDownloadTableHandler() {
		return downloadTableHandler;
	}

	public void setDownloadTableHandler(
			DownloadTableHandler downloadTableHandler) {
		this.downloadTableHandler = downloadTableHandler;
	}

	public Context getAppContext() {
		return appContext;
	}

	public void setAppContext(Context appContext) {
		this.appContext = appContext;
	}

	public void removeDownloadListeners(
			DownloadSoundsListener listener) {
		downloadListeners.remove(listener);
	}

	public void addDownloadListeners(DownloadSoundsListener listener) {
		downloadListeners.add(listener);
	}

	

	
}
