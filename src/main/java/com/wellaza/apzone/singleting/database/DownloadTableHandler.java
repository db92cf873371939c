/*
 * Maps DownloadTask objects to rows of the download table and back, using the shared
 * DataBaseHelper connection for every call. Updates and deletes match rows by trackId, which the
 * schema makes unique. readDownloadList loads all rows in insertion order. When given a thread
 * pool, it also marks eligible tasks as waiting, saves that status and submits them.
 */
package com.wellaza.apzone.singleting.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.wellaza.apzone.singleting.constants.DownloadConstants;
import com.wellaza.apzone.singleting.model.download.DownloadTask;
import com.wellaza.apzone.singleting.transaction.download.DownloadHandler;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;

/**
 * Reads and writes the download table, one row per DownloadTask keyed by trackId.
 */
public class DownloadTableHandler {
	private static final String TABLE = DataBaseHelper.TABLE_DOWNLOAD;
	private Context context;

	public DownloadTableHandler(Context context) {
		this.context = context;
	}

	/**
	 * Fetched on every call rather than cached, so it picks up a reopened helper after
	 * releaseOnExit and getInstance.
	 */
	private SQLiteDatabase getDatabase() {
		return DataBaseHelper.getInstance(context).getWritableDatabase();
	}

	/**
	 * Inserts a new row; returns false when it could not be stored (for example a trackId already
	 * in the table). On success downloadId is the row id.
	 */
	public boolean save(DownloadTask task) {
		// insert returns -1 on failure, for example a duplicate trackId that breaks the UNIQUE
		// constraint. In that case the task is left unchanged.
		long rowId = getDatabase().insert(TABLE, null, toValues(task));
		if (rowId == -1)
			return false;
		task.downloadId = (int) rowId;
		return true;
	}

	public void updateSoundRecord(DownloadTask task) {
		// Rewrites every stored column of the row with this trackId. If no row matches, nothing
		// changes and nothing is inserted.
		getDatabase().update(TABLE, toValues(task), "trackId = ?",
				new String[] { String.valueOf(task.trackId) });
	}

	public boolean contains(long trackId) {
		Cursor cursor = getDatabase().query(TABLE, new String[] { "_id" },
				"trackId = ?", new String[] { String.valueOf(trackId) }, null,
				null, null);
		try {
			// True when at least one row matches. The cursor is closed either way.
			return cursor.moveToFirst();
		} finally {
			cursor.close();
		}
	}

	public void deleteRecord(long trackId) {
		getDatabase().delete(TABLE, "trackId = ?",
				new String[] { String.valueOf(trackId) });
	}

	public void deleteAllRows() {
		getDatabase().delete(TABLE, null, null);
	}

	public ArrayList<DownloadTask> readDownloadList(ExecutorService pool) {
		// Mode 0 resubmits only tasks still stored as waiting or downloading.
		return readDownloadList(pool, 0);
	}

	/**
	 * Returns every stored task in the order they were added. Tasks that still count as queued or
	 * running (status 0 or 1) are submitted to the pool again; with DownloadHandler.RESUME_DOWNLOAD
	 * every unfinished task (paused and failed too) is set waiting and submitted.
	 */
	public ArrayList<DownloadTask> readDownloadList(ExecutorService pool,
			int mode) {
		ArrayList<DownloadTask> list = new ArrayList<DownloadTask>();
		Cursor cursor = getDatabase().query(TABLE, null, null, null, null,
				null, "_id ASC");
		try {
			while (cursor.moveToNext()) {
				list.add(fromCursor(cursor));
			}
		} finally {
			cursor.close();
		}

		// A null pool only reads the list and changes nothing.
		if (pool != null) {
			for (DownloadTask task : list) {
				int status = task.downloadStatus;
				// Resume mode takes every status numerically below DOWNLOAD_FINISH, so the order
				// of the status constants decides what counts as unfinished.
				boolean resume = (mode == DownloadHandler.RESUME_DOWNLOAD) ? status < DownloadConstants.DOWNLOAD_FINISH
						: (status == DownloadConstants.DOWNLOAD_WAITING || status == DownloadConstants.DOWNLOADING);
				if (resume) {
					// The waiting status is saved before submit, so the table shows the task as
					// queued before the pool runs it. The returned future is kept on the task.
					task.isRunning = true;
					task.downloadStatus = DownloadConstants.DOWNLOAD_WAITING;
					updateSoundRecord(task);
					task.future = pool.submit(task);
				}
			}
		}
		return list;
	}

	private ContentValues toValues(DownloadTask task) {
		// _id is left out so each insert gets a new id. The boolean is stored as 1 or 0 to fit the
		// INTEGER column.
		ContentValues values = new ContentValues();
		values.put("trackId", task.trackId);
		values.put("title", task.title);
		values.put("playUrl32", task.playUrl32);
		values.put("playUrl64", task.playUrl64);
		values.put("duration", task.duration);
		values.put("create_at", task.create_at);
		values.put("plays_counts", task.plays_counts);
		values.put("favorites_counts", task.favorites_counts);
		values.put("comments_counts", task.comments_counts);
		values.put("is_favorited", task.is_favorited ? 1 : 0);
		values.put("nickname", task.nickname);
		values.put("orderNum", task.orderNum);
		values.put("albumId", task.albumId);
		values.put("albumName", task.albumName);
		values.put("uid", task.uid);
		values.put("coverSmall", task.coverSmall);
		values.put("albumCoverPath", task.albumCoverPath);
		values.put("userCoverPath", task.userCoverPath);
		values.put("filesize", task.filesize);
		values.put("downloaded", task.downloaded);
		values.put("downloadStatus", task.downloadStatus);
		return values;
	}

	private DownloadTask fromCursor(Cursor c) {
		DownloadTask task = new DownloadTask();
		task.downloadId = c.getInt(c.getColumnIndex("_id"));
		task.trackId = c.getLong(c.getColumnIndex("trackId"));
		task.title = c.getString(c.getColumnIndex("title"));
		task.playUrl32 = c.getString(c.getColumnIndex("playUrl32"));
		task.playUrl64 = c.getString(c.getColumnIndex("playUrl64"));
		task.duration = c.getDouble(c.getColumnIndex("duration"));
		task.create_at = c.getLong(c.getColumnIndex("create_at"));
		task.plays_counts = c.getInt(c.getColumnIndex("plays_counts"));
		task.favorites_counts = c.getInt(c.getColumnIndex("favorites_counts"));
		task.comments_counts = c.getInt(c.getColumnIndex("comments_counts"));
		task.is_favorited = c.getInt(c.getColumnIndex("is_favorited")) == 1;
		task.nickname = c.getString(c.getColumnIndex("nickname"));
		task.orderNum = c.getInt(c.getColumnIndex("orderNum"));
		task.albumId = c.getLong(c.getColumnIndex("albumId"));
		task.albumName = c.getString(c.getColumnIndex("albumName"));
		task.uid = c.getLong(c.getColumnIndex("uid"));
		task.coverSmall = c.getString(c.getColumnIndex("coverSmall"));
		task.albumCoverPath = c.getString(c.getColumnIndex("albumCoverPath"));
		task.userCoverPath = c.getString(c.getColumnIndex("userCoverPath"));
		task.filesize = c.getLong(c.getColumnIndex("filesize"));
		task.downloaded = c.getLong(c.getColumnIndex("downloaded"));
		task.downloadStatus = c.getInt(c.getColumnIndex("downloadStatus"));
		// A freshly read task is not running; readDownloadList sets isRunning only for tasks it
		// submits.
		task.isRunning = false;
		return task;
	}
}
