package com.wellaza.apzone.singleting.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.wellaza.apzone.singleting.AppConstants;
import com.wellaza.apzone.singleting.constants.DownloadConstants;

/**
 * Process-wide helper for the app database (AppConstants.DATABASE_NAME), which holds the download
 * table. Every DownloadTableHandler goes through getInstance, so all of them share one connection.
 */
public class DataBaseHelper extends SQLiteOpenHelper {
	/**
	 * Any increase runs onUpgrade, which drops the download table with all its rows.
	 */
	private static final int DATABASE_VERSION = 1;
	public static final String TABLE_DOWNLOAD = "download_task";

	private static DataBaseHelper instance = null;

	private DataBaseHelper(Context context) {
		super(context, AppConstants.DATABASE_NAME, null, DATABASE_VERSION);
	}

	public static synchronized DataBaseHelper getInstance(Context context) {
		if (instance == null) {
			// Holding the application context keeps this process-wide instance from retaining an
			// activity.
			Context appContext = context.getApplicationContext();
			instance = new DataBaseHelper(appContext != null ? appContext
					: context);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// trackId is UNIQUE, so saving a track that is already stored fails instead of adding a
		// second row.
		db.execSQL("CREATE TABLE " + TABLE_DOWNLOAD + " ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "trackId INTEGER UNIQUE, title TEXT, "
				+ "playUrl32 TEXT, playUrl64 TEXT, duration REAL, "
				+ "create_at INTEGER, plays_counts INTEGER, "
				+ "favorites_counts INTEGER, comments_counts INTEGER, "
				+ "is_favorited INTEGER, nickname TEXT, orderNum INTEGER, "
				+ "albumId INTEGER, albumName TEXT, uid INTEGER, "
				+ "coverSmall TEXT, albumCoverPath TEXT, userCoverPath TEXT, "
				+ "filesize INTEGER, downloaded INTEGER, "
				+ "downloadStatus INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Upgrading discards every download record. Files on disk are not touched here.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_DOWNLOAD);
		onCreate(db);
	}

	/**
	 * Tasks that were queued or running when the process ended cannot be running now, so they are
	 * stored as paused: the download list shows them resumable and a later resume
	 * (DownloadHandler.RESUME_DOWNLOAD or the user) restarts them from the bytes on disk.
	 */
	public static void cleanOnAppStart(Context context) {
		ContentValues values = new ContentValues();
		values.put("downloadStatus", DownloadConstants.DOWNLOAD_PAUSE);
		// Run this before readDownloadList in a new process. Otherwise rows left queued or running
		// would be resubmitted automatically.
		getInstance(context).getWritableDatabase().update(
				TABLE_DOWNLOAD,
				values,
				"downloadStatus IN (?, ?, ?)",
				new String[] { String.valueOf(DownloadConstants.DOWNLOAD_TODO),
						String.valueOf(DownloadConstants.DOWNLOAD_WAITING),
						String.valueOf(DownloadConstants.DOWNLOADING) });
	}

	/**
	 * Closes the database; a later getInstance opens it again.
	 */
	public static synchronized void releaseOnExit() {
		// A second call does nothing. Handlers created earlier reach a fresh instance through
		// getInstance.
		if (instance != null) {
			instance.close();
			instance = null;
		}
	}
}
