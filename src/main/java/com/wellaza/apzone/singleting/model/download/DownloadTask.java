/*
 * Downloads one track's 64 URL into a file under the download directory, named by the MD5 of that
 * URL, so a later run resumes into the same file with an HTTP Range request starting at its
 * length. The constructors copy track metadata from several model types. run() is meant for an
 * executor whose handle is stored in future, since the pause and failure paths call
 * future.cancel(true). Each state change is sent to DownloadHandler.informUI and saved through
 * DownloadTableHandler.updateSoundRecord. A connect or socket timeout hands over to retryDownload,
 * which repeats the request once from the file's current length. Clearing isRunning from another
 * thread stops the copy loop after the current chunk.
 */
package com.wellaza.apzone.singleting.model.download;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import com.wellaza.apzone.singleting.AppConstants;
import com.wellaza.apzone.singleting.MyApplication;
import com.wellaza.apzone.singleting.communication.RequestBean;
import com.wellaza.apzone.singleting.constants.DownloadConstants;
import com.wellaza.apzone.singleting.constants.NotificationConstants;
import com.wellaza.apzone.singleting.database.DownloadTableHandler;
import com.wellaza.apzone.singleting.model.feed.ChildFeedModel;
import com.wellaza.apzone.singleting.model.sound.HotSoundModel;
import com.wellaza.apzone.singleting.model.sound.SoundInfo;
import com.wellaza.apzone.singleting.model.sound.SoundModel;
import com.wellaza.apzone.singleting.transaction.download.DownloadHandler;
import com.wellaza.apzone.singleting.util.MemorySpaceUtil;
import com.wellaza.apzone.singleting.util.ToolUtil;
import com.wellaza.apzone.singleting.util.Utilities;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.SocketTimeoutException;
import java.util.concurrent.Future;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;

public class DownloadTask  extends SoundInfo implements Runnable {

    /**
     * One of the DownloadConstants states; volatile so threads other than the worker see each
     * change.
     */
    public volatile int downloadStatus;
    private DownloadHandler downloadHandler = null;
    private DownloadTableHandler downloadTableHandler = null;
    private HttpClient httpclient = null;
    /**
     * Opened lazily in run, closed and nulled after the copy loop, and passed to retryDownload on
     * a timeout so the retry reuses an already open file.
     */
    private RandomAccessFile saveFile = null;
    /**
     * Bytes present in the local file, counting the resume offset, not only bytes from the current
     * response.
     */
    public long downloaded;
    public int downloadId;
    /**
     * Constructors set it true. When another thread clears it, run stops at its next check or
     * chunk and the task ends as paused.
     */
    public volatile boolean isRunning;
    /**
     * Keeps getDownloadPercent from starting a second size lookup while one is still running.
     */
    private boolean isGetFileSize = false;

    /**
     * Must be assigned before run reaches a pause or failure path, because those call cancel(true)
     * on it.
     */
    public volatile Future future;

    public DownloadTask() {
    }

    /**
     * A new task starts at zero bytes with isRunning true. The duration is cast to long.
     */
    public DownloadTask(HotSoundModel hotSoundModel) {
        this.trackId = hotSoundModel.id;
        this.title = hotSoundModel.title;
        this.playUrl32 = hotSoundModel.play_path_32;
        this.playUrl64 = hotSoundModel.play_path_64;
        this.duration = (long) hotSoundModel.duration;
        this.create_at = hotSoundModel.createdAt;
        this.plays_counts = hotSoundModel.plays_counts;
        this.favorites_counts = hotSoundModel.favorites_counts;
        this.nickname = hotSoundModel.nickname;
        this.orderNum = hotSoundModel.order_num;
        this.albumId = hotSoundModel.album_id;
        this.albumName = hotSoundModel.album_title;
        this.uid = hotSoundModel.uid;
        this.downloaded = 0;
        this.comments_counts = hotSoundModel.comments_counts;
        this.coverSmall = hotSoundModel.coverSmall;
        this.albumCoverPath = hotSoundModel.album_cover_path_86;
        this.userCoverPath = hotSoundModel.avatar_path;
        this.is_playing = false;
        this.isRunning = true;
    }

    /**
     * No cover paths are copied here, so they keep their defaults.
     */
    public DownloadTask(SoundModel soundModel) {
        this.trackId = soundModel.trackId;
        this.title = soundModel.title;
        this.playUrl32 = soundModel.playUrl32;
        this.playUrl64 = soundModel.playUrl64;
        this.duration = soundModel.duration;
        this.create_at = soundModel.createdAt;
        this.plays_counts = soundModel.playtimes;
        this.favorites_counts = soundModel.likes;
        this.nickname = soundModel.nickname;
        this.orderNum = soundModel.orderNum;
        this.albumId = soundModel.albumId;
        this.albumName = soundModel.albumTitle;
        this.uid = soundModel.uid;
        this.downloaded = 0;
        this.comments_counts = soundModel.comments;
        this.is_playing = false;
        this.isRunning = true;
    }

    public DownloadTask(ChildFeedModel childFeedModel) {
        // Blank toTid gives trackId 0, which equals treats as never matching. Non-numeric text
        // makes Long.valueOf throw NumberFormatException.
        this.trackId = Utilities.isBlank(childFeedModel.toTid) ? 0 : Long.valueOf(childFeedModel.toTid);
        this.title = childFeedModel.title;
        // mUrl feeds the 32 URL and url feeds the 64 URL, the one that is downloaded. create_at
        // and orderNum are not set.
        this.playUrl32 = childFeedModel.mUrl;
        this.playUrl64 = childFeedModel.url;
        this.duration = childFeedModel.duration;
        this.plays_counts = childFeedModel.playtimes;
        this.favorites_counts = childFeedModel.likes;
        this.nickname = childFeedModel.toNickName;
        this.albumId = childFeedModel.albumID == null ? 0 : childFeedModel.albumID;
        this.albumName = childFeedModel.albumName;
        this.uid = childFeedModel.toUid;
        this.downloaded = 0;
        this.comments_counts = childFeedModel.comments;
        this.is_playing = false;
        this.isRunning = true;
    }

    /**
     * filesize is not copied and downloaded is reset to 0, so run measures the file again.
     */
    public DownloadTask(SoundInfo soundInfo) {
        this.trackId = soundInfo.trackId;
        this.title = soundInfo.title;
        this.playUrl32 = soundInfo.playUrl32;
        this.playUrl64 = soundInfo.playUrl64;
        this.duration = soundInfo.duration;
        this.create_at = soundInfo.create_at;
        this.plays_counts = soundInfo.plays_counts;
        this.favorites_counts = soundInfo.favorites_counts;
        this.nickname = soundInfo.nickname;
        this.orderNum = soundInfo.orderNum;
        this.albumId = soundInfo.albumId;
        this.albumName = soundInfo.albumName;
        this.uid = soundInfo.uid;
        this.downloaded = 0;
        this.comments_counts = soundInfo.comments_counts;
        this.albumCoverPath = soundInfo.albumCoverPath;
        this.coverSmall = soundInfo.coverSmall;
        this.userCoverPath = soundInfo.userCoverPath;
        this.is_playing = false;
        this.isRunning = true;
    }

    /**
     * Gives whole-percent progress as downloaded*100/filesize. For example, 512000 of 2048000
     * bytes gives 51200000/2048000 = 25. When the size is unknown but bytes exist, it starts one
     * background lookup and returns 0 until filesize is filled in.
     */
    public int getDownloadPercent() {
        if (filesize <= 0) {
            if (downloaded <= 0) return 0;
            else {
                if (!isGetFileSize) {
                    AsyncTask<Void, Void, Void> getFileSize = new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected void onPreExecute() {
                            // Set in onPreExecute, before the lookup runs, so a second call in
                            // between sees the flag and starts nothing.
                            isGetFileSize = true;
                        }

                        @Override
                        protected Void doInBackground(Void... arg0) {
                            // The background thread writes filesize. Later calls then take the
                            // division branch.
                            filesize = RequestBean.netGetFileLength(playUrl64,
                                    MyApplication.getInstance());

                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void result) {
                            isGetFileSize = false;
                        }

                    };
                    getFileSize.execute();
                }
                // Returns 0 while the size is unknown, whether or not a lookup was started.
                return 0;
            }
        } else return (int) (((downloaded * 100) / filesize));
    }

    /**
     * Equality is by trackId alone. A trackId of 0 never matches, so such a task equals only
     * itself.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) return false;
        if (obj == this) return true;
        if (obj instanceof SoundInfo || obj instanceof DownloadTask) {
            SoundInfo o = (SoundInfo) obj;
            if (o.trackId == 0) return false;
            else return o.trackId == trackId;
        } else {
            return false;
        }
    }

    @Override
    public void run() {
        // Without a DownloadHandler there is nothing to report to, and the task ends as failed.
        downloadHandler = DownloadHandler.getCurrentInstance();
        if (downloadHandler == null) {
            handleDownloadFailed();
            return;
        }

        downloadTableHandler = downloadHandler.downloadTableHandler;
        MyApplication application = MyApplication.getInstance();
        if (downloadTableHandler == null || application == null) {
            handleDownloadFailed();
            return;
        }

        // Fetches the remote size only while the task is still meant to run. Otherwise filesize
        // keeps its current value.
        if (isRunning) {
            filesize = RequestBean.netGetFileLength(playUrl64, application);
        }

        httpclient = application.getHttpClient();
        try {
            ToolUtil.createAppDirectory();
            // The name depends only on playUrl64, so every attempt for the same URL uses the same
            // file.
            File f = new File(AppConstants.DOWNLOAD_DIR, ToolUtil.md5(playUrl64));
            long startOffset = 0;
            // The existing file's length becomes the resume offset. If it is already at or past
            // the known size, the file is deleted and the download restarts at 0. For example, a
            // 3000000-byte file with filesize 3000000 is deleted.
            if (f.exists()) {
                startOffset = f.length();
                if (filesize > 0 && f.length() >= filesize) {
                    f.delete();
                    startOffset = 0;
                }

                downloaded = startOffset;
                downloadTableHandler.updateSoundRecord(this);
            }

            // Paused before any request, the task saves its state and stops.
            if (!isRunning) {
                downloadStatus = DownloadConstants.DOWNLOAD_PAUSE;
                DownloadHandler.getCurrentInstance().informUI(DownloadConstants.DOWNLOAD_PAUSE, this);
                downloadTableHandler.updateSoundRecord(this);
                future.cancel(true);
                return;
            }

            // check memory space
            long downloadMemory = MemorySpaceUtil.getAvailableExternalMemorySize();
            // Stops when no external space is reported or the known size does not fit. Every
            // download is paused and a notice is shown. An unknown size (0 or less) passes the
            // size check.
            if (downloadMemory <= 0 || filesize >= downloadMemory) {
                downloadStatus = DownloadConstants.DOWNLOAD_PAUSE;
                DownloadHandler.getCurrentInstance().informUI(DownloadConstants.DOWNLOAD_PAUSE, this);
                downloadTableHandler.updateSoundRecord(this);
                future.cancel(true);
                downloadHandler.pauseAllDownload();
                createNotEnoughSpaceDialog();
                return;
            }

            // DOWNLOADING is reported and saved before the request goes out.
            downloadStatus = DownloadConstants.DOWNLOADING;
            DownloadHandler.getCurrentInstance().informUI(DownloadConstants.DOWNLOADING, this);
            downloadTableHandler.updateSoundRecord(this);

            HttpGet httpget = new HttpGet(playUrl64);
            // Asks for everything from the offset on. An offset of 1048576 gives "bytes=1048576-".
            httpget.addHeader("Range", String.format("bytes=%d-", startOffset));
            httpget.addHeader("Connection", "close");

            // Checks the pause flag again just before the network call. This path does not cancel
            // future.
            if (!isRunning) {
                downloadStatus = DownloadConstants.DOWNLOAD_PAUSE;
                DownloadHandler.getCurrentInstance().informUI(DownloadConstants.DOWNLOAD_PAUSE, this);
                downloadTableHandler.updateSoundRecord(this);
                return;
            }

            HttpResponse resp = httpclient.execute(httpget);
            long respLen = 0;
            // respLen is the whole file's size: Content-Length for 200, the total after "/" in
            // Content-Range for 206. It checks the response is usable and stands in for a size the
            // lookup did not give. Any other status leaves it 0 and fails the task. A missing
            // header makes getFirstHeader return null and lands in the Throwable catch.
            if (resp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                String length = resp.getFirstHeader("Content-Length")
                        .getValue();
                if (length != null
                        && !"".equalsIgnoreCase(length)) {
                    respLen = Long.valueOf(length);
                }
                // A 200 answer ignores the Range and sends the whole file from byte 0.
                startOffset = 0;
            } else if (resp.getStatusLine().getStatusCode() == HttpStatus.SC_PARTIAL_CONTENT) {
                String length = resp.getFirstHeader("Content-Range")
                        .getValue();
                if (length != null
                        && !"".equalsIgnoreCase(length)) {
                    // Takes the total after the last "/". For example, "bytes
                    // 1048576-3145727/3145728" gives 3145728.
                    respLen = Long.valueOf(length.substring(length
                            .lastIndexOf("/") + 1));
                }
            }

            if (respLen > 0) {
                // The size from the response is used only when the earlier lookup gave none.
                if (filesize <= 0)
                    filesize = respLen;
                HttpEntity entity = resp.getEntity();
                if (entity != null) {
                    BufferedInputStream is = new BufferedInputStream(entity.getContent(), 2048);
                    // If the download directory cannot be created, the task fails with nothing
                    // written.
                    if (ToolUtil.createDirectory(AppConstants.DOWNLOAD_DIR)) {
                        if (saveFile == null) {
                            String fileName = new StringBuilder(AppConstants.DOWNLOAD_DIR)
                                    .append("/").append(ToolUtil.md5(playUrl64)).toString();
                            // In "rwd" mode each write of content reaches the storage device
                            // before returning, so the file length after a stop matches the bytes
                            // written and can serve as the next offset.
                            saveFile = new RandomAccessFile(fileName, "rwd");
                        }
                        // Writes from startOffset: the end of the file as measured, or 0 after a 200
                        // answer, whose whole body replaces the partial data.
                        saveFile.setLength(startOffset);
                        saveFile.seek(startOffset);
                        byte[] buffer = new byte[2048];
                        int count = 0;
                        int length = 0;
                        long tmp = 0;
                        // The loop ends when isRunning is cleared or read reports end of stream.
                        while (isRunning && (length = is.read(buffer, 0, buffer.length)) > 0) {
                            saveFile.write(buffer, 0, length);

                            count += length;
                            tmp += length;

                            // Absolute position in the file: the offset plus the bytes copied in
                            // this response.
                            downloaded = startOffset + count;

                            // tmp counts bytes since the last report. A report goes out once tmp
                            // reaches 1% of filesize, or on every chunk at 98% or above. With
                            // filesize 2048000 that is about every 20480 bytes, which is ten
                            // 2048-byte chunks.
                            if (100 * tmp >= filesize
                                    || getDownloadPercent() >= 98) {
                                tmp = 0;
                                DownloadHandler.getCurrentInstance()
                                        .informUI(DownloadConstants.DOWNLOADING, this);
                            }
                        }

                        // Only an exact byte match counts as finished. A cleared flag or a stream
                        // that ends early leaves the task paused, ready to resume.
                        if (downloaded == filesize) {
                            handleDownloadCompleted();
                        } else {
                            handleDownloadPause();
                        }

                        // Nulling the field makes the next run open the file afresh.
                        if (saveFile != null) {
                            saveFile.close();
                            saveFile = null;
                        }
                        is.close();
                        // Releases the connection after the body has been read or abandoned.
                        httpget.abort();
                    } else {
                        handleDownloadFailed();
                    }
                } else {
                    handleDownloadFailed();
                }
            } else {
                // Releases the connection of an unused answer.
                httpget.abort();
                handleDownloadFailed();
            }
        } catch (ClientProtocolException e) {
            // Protocol errors fail the task outright, with no retry.
            handleDownloadFailed();
        } catch (ConnectTimeoutException e1) {
            // ConnectTimeoutException and SocketTimeoutException are IOExceptions, so they must be
            // caught before the IOException clause to reach the retry.
            retryDownload(saveFile);
        } catch (SocketTimeoutException e) {
            retryDownload(saveFile);
        } catch (IOException e) {
            // Any other I/O error fails the task when a network is connected. It is treated as a
            // pause when there is none, so the download can resume after connectivity returns.
            ConnectivityManager connectivityManager = (ConnectivityManager) downloadHandler.appContext
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetInfo = connectivityManager
                    .getActiveNetworkInfo();
            if (activeNetInfo != null && activeNetInfo.isConnected()) {
                handleDownloadFailed();
            } else {
                handleDownloadPause();
            }
        } catch (Throwable t) {
            // Catches runtime errors such as a missing header (null dereference) or an unparsable
            // length, and fails the task.
            t.printStackTrace();
            handleDownloadFailed();
        }

    }

    /**
     * Uses future; the early exits in run() when no handler or no table handler exists also come
     * through here, so the UI and the table are told only when they are there.
     */
    private void handleDownloadFailed() {
        downloadStatus = DownloadConstants.DOWNLOAD_FAILED;
        DownloadHandler handler = DownloadHandler.getCurrentInstance();
        if (handler != null)
            handler.informUI(DownloadConstants.DOWNLOAD_FAILED, this);
        if (downloadTableHandler != null)
            downloadTableHandler.updateSoundRecord(this);
        future.cancel(true);
    }

    /**
     * Unlike the failure path, this uses the handler and table handler without null checks, so it
     * is reached only after run has set both.
     */
    private void handleDownloadPause() {
        downloadStatus = DownloadConstants.DOWNLOAD_PAUSE;
        DownloadHandler.getCurrentInstance().informUI(DownloadConstants.DOWNLOAD_PAUSE, this);
        downloadTableHandler.updateSoundRecord(this);
        future.cancel(true);
    }

    /**
     * Does not cancel future, since the caller returns normally after it.
     */
    private void handleDownloadCompleted() {
        downloadStatus = DownloadConstants.DOWNLOAD_FINISH;
        DownloadHandler.getCurrentInstance()
                .informUI(DownloadConstants.DOWNLOAD_FINISH, this);
        downloadTableHandler.updateSoundRecord(this);
    }

    /**
     * A single further attempt after a timeout, resuming from the file's length on disk. A second
     * timeout here is an IOException and goes to the connectivity check, not to another retry.
     */
    private void retryDownload(RandomAccessFile sFile) {
        // A local copy, so a file opened here is closed below through this variable, not through
        // the field.
        RandomAccessFile saveFile = sFile;

        try {
            if (saveFile == null) {
                String fileName = new StringBuilder(AppConstants.DOWNLOAD_DIR)
                        .append("/").append(ToolUtil.md5(playUrl64)).toString();
                saveFile = new RandomAccessFile(fileName, "rwd");
            }

            // The length on disk decides the offset. Above the known size, the file is truncated
            // to 0. Equal to it, the task completes with no request.
            long fileLength = saveFile.length();
            if (filesize > 0) {
                if (fileLength > filesize) {
                    saveFile.setLength(0);
                    fileLength = 0;
                } else if (fileLength == filesize) {
                    handleDownloadCompleted();
                    return;
                }
            }

            // Saves the measured offset before the request.
            downloaded = fileLength;

            downloadTableHandler.updateSoundRecord(this);

            HttpGet httpget = new HttpGet(playUrl64);
            httpget.addHeader("Range", String.format("bytes=%d-", fileLength));
            httpget.addHeader("Connection", "close");

            if (!isRunning) {
                handleDownloadPause();

                return;
            }

            // Uses the httpclient set by run, which therefore must have run first.
            HttpResponse resp = httpclient.execute(httpget);
            long respLen = 0;
            if (resp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                String length = resp.getFirstHeader("Content-Length")
                        .getValue();
                if (length != null
                        && !"".equalsIgnoreCase(length)) {
                    respLen = Long.valueOf(length);
                }
                // A 200 answer carries the whole file, so writing restarts at 0.
                fileLength = 0;
            } else if (resp.getStatusLine().getStatusCode() == HttpStatus.SC_PARTIAL_CONTENT) {
                String length = resp.getFirstHeader("Content-Range")
                        .getValue();
                if (length != null
                        && !"".equalsIgnoreCase(length)) {
                    respLen = Long.valueOf(length.substring(length
                            .lastIndexOf("/") + 1));
                }
            }

            // The rest mirrors run: the size fallback, the throttled progress reports, and
            // completion only on an exact byte match.
            if (respLen > 0) {
                if (filesize <= 0)
                    filesize = respLen;
                HttpEntity entity = resp.getEntity();
                if (entity != null) {

                    BufferedInputStream is = new BufferedInputStream(entity.getContent(), 2048);

                    if (ToolUtil.createDirectory(AppConstants.DOWNLOAD_DIR)) {

                        // Truncates anything past the offset, so stale bytes cannot follow the new
                        // data.
                        saveFile.setLength(fileLength);
                        saveFile.seek(fileLength);
                        byte[] buffer = new byte[2048];
                        int count = 0;
                        int length = 0;
                        long tmp = 0;
                        while (isRunning && (length = is.read(buffer, 0, buffer.length)) > 0) {
                            saveFile.write(buffer, 0, length);

                            count += length;
                            tmp += length;

                            downloaded = fileLength + count;

                            if (100 * tmp >= filesize
                                    || getDownloadPercent() >= 98) {
                                tmp = 0;
                                DownloadHandler.getCurrentInstance()
                                        .informUI(DownloadConstants.DOWNLOADING, this);
                            }
                        }

                        if (downloaded == filesize) {
                            handleDownloadCompleted();
                        } else {
                            handleDownloadPause();
                        }

                        if (saveFile != null) {
                            saveFile.close();
                            // Clears the field as well, so a later run reopens the file.
                            this.saveFile = null;
                        }
                        is.close();
                        httpget.abort();
                    } else {
                        handleDownloadFailed();
                    }
                }
            } else {
                httpget.abort();
                handleDownloadFailed();
            }
        } catch (ClientProtocolException e) {
            handleDownloadFailed();
        } catch (IOException e) {
            ConnectivityManager connectivityManager = (ConnectivityManager) downloadHandler.appContext
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetInfo = connectivityManager
                    .getActiveNetworkInfo();
            if (activeNetInfo != null && activeNetInfo.isConnected()) {
                handleDownloadFailed();
            } else {
                handleDownloadPause();
            }
        } catch (Throwable t) {
            t.printStackTrace();
            handleDownloadFailed();
        }
    }

    /**
     * Does nothing when there is no top activity. Otherwise it posts to that activity's UI thread,
     * because dialogs must be built there.
     */
    private void createNotEnoughSpaceDialog() {
        if (MyApplication.mTopActivity != null) {
            MyApplication.mTopActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    MyApplication application = MyApplication.getInstance();
                    if (application != null) {
                        // create notification
                        ToolUtil.makeDownloadNotification(application, "提示", "温馨提示",
                                "磁盘空间不足, 请释放空间再继续下载",
                                NotificationConstants.IDENTIFIER_DOWNLOAD_INFORM);

                        // The activity is checked again because it may have gone away between
                        // posting and running.
                        if (MyApplication.mTopActivity != null) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(
                                    MyApplication.mTopActivity);
                            builder.setTitle("温馨提示")
                                    .setMessage("磁盘空间不足, 请释放空间再继续下载")
                                    .setPositiveButton("知道了",
                                            new DialogInterface.OnClickListener() {

                                                @Override
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int which) {
                                                    dialog.dismiss();
                                                }

                                            });

                            builder.create().show();
                        }

                    }
                }
            });

        }

    }
}
