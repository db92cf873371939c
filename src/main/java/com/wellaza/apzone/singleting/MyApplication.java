/*
 * Sets up process-wide state when Android creates the application: onCreate stores itself in the
 * static instance and runs initApp. initApp fills the cached identity strings, builds the shared
 * HTTP client, prepares the storage folder, cleans the database and starts LocalMediaService.
 * getInstance hands out the stored object, and getHttpClient lends one HttpClient whose
 * thread-safe connection manager serves concurrent requests. On low memory or termination the
 * client is torn down on a background thread and rebuilt lazily. exitApp and cleanOnLogout release
 * the static helpers in a fixed order.
 */
package com.wellaza.apzone.singleting;

import android.app.Activity;
import android.app.Application;
import android.os.Environment;

import com.wellaza.apzone.singleting.database.DataBaseHelper;
import com.wellaza.apzone.singleting.modelmanage.AppDataModelManage;
import com.wellaza.apzone.singleting.service.play.LocalMediaService;
import com.wellaza.apzone.singleting.service.play.PlayListControl;
import com.wellaza.apzone.singleting.transaction.download.DownloadHandler;
import com.wellaza.apzone.singleting.util.Logger;

import com.wellaza.apzone.singleting.util.Session;
import com.wellaza.apzone.singleting.util.ToolUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;

public class MyApplication extends Application {

    /**
     * Reset to null on every initApp; no method in this class assigns it any other value.
     */
    public static Activity mTopActivity;

    /**
     * Read and replaced under this object's lock in getHttpClient and shutdownHttpClient; null
     * means not yet built, or already shut down.
     */
    private HttpClient httpClient;
    /**
     * For this and the next two strings, null or empty means not yet computed, and the matching
     * getter fills it on first use.
     */
    private String userAgent;
    private String version;
    private String deviceId;

    public String getUserAgent() {
        // initApp already stores a "ting/..." string here, so this "ting_subapp_" form is built
        // only on an object whose initApp never ran, such as one made by getInstance.
        if (userAgent == null || "".equals(userAgent)) {
            userAgent = "ting_subapp_"
                    + AppDataModelManage.getInstance().getId() + "/"
                    + ToolUtil.getPhoneVersion() + "/"
                    + ToolUtil.getSimpleSystemVersion() + "/"
                    + ToolUtil.getVersionName(this);
        }
        return userAgent;
    }

    public String getVersion() {

        if (version == null || "".equals(version)) {
            version = getString(R.string.version);
        }
        return version;
    }

    public String getDeviceToken() {
        if (deviceId == null || "".equals(deviceId)) {
            deviceId = ToolUtil.getDeviceToken(this);
        }
        return deviceId;
    }

    /**
     * Returns the object stored by onCreate or initApp. If it was never set, or exitApp has
     * cleared it, a new object is built with the constructor and cached instead.
     */
    public static MyApplication getInstance() {
        if (instance == null) {
            instance = new MyApplication();
        }
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        MyApplication.instance = this;
        initApp(this);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Shutdown runs off the calling thread because closing pooled connections can block; once
        // it nulls the field, the next getHttpClient builds a fresh client.
        new Thread(new Runnable() {
            @Override
            public void run() {
                shutdownHttpClient();
            }
        }).start();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Same background teardown as onLowMemory.
        new Thread(new Runnable() {
            @Override
            public void run() {
                shutdownHttpClient();
            }
        }).start();
    }

    private HttpClient createHttpClient() {
        BasicHttpParams params = new BasicHttpParams();

        // Turn off stale checking. Our connections break all the time anyway,
        // and it's not worth it to pay the penalty of checking every time.
        HttpConnectionParams.setStaleCheckingEnabled(params, false);

        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        // Default charset for entity content that declares none.
        HttpProtocolParams.setContentCharset(params, "ISO-8859-1");
        // Waits at most 1000 ms for a free pooled connection from the manager before failing.
        ConnManagerParams.setTimeout(params, 1000L);
        // Requests with a body send Expect: 100-continue and wait for the server's go-ahead before
        // sending it.
        HttpProtocolParams.setUseExpectContinue(params, true);

        // Default connection and socket timeout of 10 seconds.
        HttpConnectionParams.setConnectionTimeout(params, 10 * 1000);
        HttpConnectionParams.setSoTimeout(params, 10 * 1000);
        HttpConnectionParams.setSocketBufferSize(params, 8192);

        HttpClientParams.setRedirecting(params, true);

        // Set the specified user agent and register standard protocols.
        HttpProtocolParams.setUserAgent(params, MyApplication.class.getName());

        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http", PlainSocketFactory
                .getSocketFactory(), 80));
        // If getting the SSL factory throws, only the http scheme is registered, and https
        // requests through this client fail with an unregistered-scheme error.
        try {
            SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
            sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
            schemeRegistry.register(new Scheme("https", sf, 443));
        } catch (Exception e) {
            Logger.log("创建httpclient 发生错误"
                    + Logger.getLineInfo());
        }
        // Create an HTTP client with the above parameters.
        ThreadSafeClientConnManager cm = new ThreadSafeClientConnManager(
                params, schemeRegistry);
        return new DefaultHttpClient(cm, params);
    }

    /**
     * Nulling the field lets getHttpClient build a fresh client after a low-memory shutdown.
     */
    private synchronized void shutdownHttpClient() {
        if (httpClient != null && httpClient.getConnectionManager() != null) {
            httpClient.getConnectionManager().shutdown();
            httpClient = null;
        }
    }

    /**
     * Lazy; synchronized with shutdownHttpClient, so only one client is created at a time.
     */
    public synchronized HttpClient getHttpClient() {
        if (httpClient == null) {
            httpClient = createHttpClient();
        }
        return httpClient;
    }

    private void createDirs() {
        // Without mounted external storage no directory is created, and initApp still carries on.
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED))
            return;
        if (Environment.getExternalStorageDirectory().exists()) {
            // Creates only APP_BASE_DIR and its parents, not the recorder, player or download
            // subfolders under it.
            File app = new File(AppConstants.APP_BASE_DIR);
            if (!app.exists()) {
                app.mkdirs();
            }
        } else {
            Logger.e(MyApplication.this.getClass()
                    .getName(), "sdcard not use!");
        }
    }

    public void initApp(MyApplication app) {
        // Repeats what onCreate did, so a direct call also leaves instance set.
        instance = app;
        mTopActivity = null;
        // Filling these eagerly makes the getters' lazy branches no-ops after startup; this user
        // agent uses the plain "ting" prefix.
        userAgent = "ting" + "/" + ToolUtil.getPhoneVersion()
                + "/" + ToolUtil.getSimpleSystemVersion() + "/"
                + ToolUtil.getVersionName(this);
        version = getString(R.string.version);
        deviceId = ToolUtil.getDeviceToken(this);
        // Built eagerly, so the first getHttpClient call gets a ready client.
        httpClient = createHttpClient();
        createDirs();
        DataBaseHelper.cleanOnAppStart(this);
        this.startService(LocalMediaService.getIntent(app));
        // The analytics event carries the id and the title, joined by " :: ".
        MobclickAgent.onEvent(app, "start_up",  AppDataModelManage.getInstance().getId() + " :: " + AppDataModelManage.getInstance().getTitle());
    }

    /**
     * Clears the static instance first, so a later getInstance constructs a new object. It then
     * releases session, playback, playlist, download and database state, in that order.
     */
    public void exitApp() {

        cleanStaticVars();
        Session.getSession().cleanUpSession();
        LocalMediaService.releaseOnExit();
        PlayListControl.releaseOnExit();
        DownloadHandler.releaseOnExit();
        DataBaseHelper.releaseOnExit();
    }

    private void cleanStaticVars() {
        instance = null;
    }

    /**
     * Narrower than exitApp: it releases only playback and playlist state and leaves the instance,
     * HTTP client, downloads and database in place.
     */
    public final void cleanOnLogout() {

        LocalMediaService.releaseOnLogout();
        PlayListControl.releaseOnLogout();
    }

    private static MyApplication instance;

}
