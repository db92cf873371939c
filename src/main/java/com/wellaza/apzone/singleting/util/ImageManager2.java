/*
 * Keeps one instance, with a memory cache and a three-thread pool shared by all callers.
 * displayImage answers from memory on the calling thread; otherwise it shows the placeholder and
 * queues loadBitmap. loadBitmap tries the disk file named by the md5 of the URL, then downloads,
 * saving the bytes to disk only if they decode. The loaded picture goes into the memory cache and
 * is set on the main thread only if the view's tag still equals the URL.
 */
package com.wellaza.apzone.singleting.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import com.wellaza.apzone.singleting.AppConstants;
import com.wellaza.apzone.singleting.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

/**
 * Loads network images into ImageViews: memory cache first, then the image folder on external
 * storage (AppConstants.CACHE_DIR), then the network. The view's tag holds the URL it wants, so a
 * recycled list row never shows a picture that arrives for its previous URL.
 */
public class ImageManager2 {
	private static ImageManager2 instance = null;

	private final LruCache<String, Bitmap> memoryCache;
	private final ExecutorService loadPool;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	private ImageManager2() {
		// Capacity is an eighth of the heap limit in bytes, e.g. 64 MB gives 8 MB, and sizeOf
		// counts each bitmap in bytes so both use the same unit.
		memoryCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime()
				.maxMemory() / 8)) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getRowBytes() * value.getHeight();
			}
		};
		loadPool = Executors.newFixedThreadPool(3, new DefaultThreadFactory(
				"ImageManager2"));
	}

	/**
	 * context is not used; the first call creates the single instance.
	 */
	public static synchronized ImageManager2 from(Context context) {
		if (instance == null) {
			instance = new ImageManager2();
		}
		return instance;
	}

	/**
	 * Shows url in view. Until the picture is there the view shows defaultRes; -1 keeps what the
	 * view already shows.
	 */
	public void displayImage(final ImageView view, final String url,
			int defaultRes) {
		if (view == null)
			return;
		// Set before any early return, so a pending load for an older URL will not overwrite this
		// view.
		view.setTag(url);
		// Blank URLs skip the lookup, since LruCache rejects null keys.
		Bitmap bitmap = Utilities.isBlank(url) ? null : memoryCache.get(url);
		if (bitmap != null) {
			view.setImageBitmap(bitmap);
			return;
		}
		// Only positive resource ids are applied, so -1 or 0 keep the current picture.
		if (defaultRes > 0)
			view.setImageResource(defaultRes);
		if (Utilities.isBlank(url))
			return;

		loadPool.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap loaded = loadBitmap(url);
				if (loaded == null)
					return;
				// Cached even if the view has moved on, so the next request for this URL is
				// answered from memory.
				memoryCache.put(url, loaded);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (url.equals(view.getTag()))
							view.setImageBitmap(loaded);
					}
				});
			}
		});
	}

	private File getDiskFile(String url) {
		// Without available external storage, or when the folder cannot be created, there is no
		// disk cache and loading goes straight to the network.
		if (!MemorySpaceUtil.isExternalMemoryAvailable())
			return null;
		String dir = Environment.getExternalStorageDirectory() + AppConstants.CACHE_DIR;
		if (!ToolUtil.createDirectory(dir))
			return null;
		return new File(dir, ToolUtil.md5(url));
	}

	private Bitmap loadBitmap(String url) {
		File file = getDiskFile(url);
		if (file != null && file.exists()) {
			Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
			if (bitmap != null)
				return bitmap;
		}

		HttpGet get = null;
		try {
			get = new HttpGet(url);
			HttpResponse response = MyApplication.getInstance().getHttpClient()
					.execute(get);
			HttpEntity entity = response.getEntity();
			if (entity == null)
				return null;
			// Reading the whole entity also hands the connection back to the pool.
			byte[] data = EntityUtils.toByteArray(entity);
			// The status is checked after the body is read, so the connection is released on error
			// responses too.
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK)
				return null;
			Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			// Only data that decodes is stored, so the disk cache holds no undecodable files.
			if (bitmap != null && file != null)
				saveToDisk(file, data);
			return bitmap;
		} catch (Exception e) {
			if (get != null)
				get.abort();
			Logger.log("image load failed: " + url + " " + e);
			return null;
		}
	}

	private void saveToDisk(File file, byte[] data) {
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				out.write(data);
			} finally {
				out.close();
			}
		} catch (Exception e) {
			// A partly written file is removed so a later load does not find it.
			file.delete();
			Logger.log("image cache write failed: " + file + " " + e);
		}
	}
}
