/*
 * Recovers the previous run's log output. onError reads the process id saved by the last call,
 * dumps logcat and keeps the lines containing that id, then saves the current process id for next
 * time. init must run first, because both SharedPreferences helpers use the stored Context.
 */
package com.wellaza.apzone.singleting.util;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class AppCrashLogUtil {

    private static final String LINE_SEPARATOR = System.getProperty("line.separator");

    private static final String APP_LAST_PID_KEY = "APP_LAST_PID_KEY";

    private final static String TAG = AppCrashLogUtil.class.getName();

    private static Context sOutContext;

    public static void init(Context context) {
        sOutContext = context;
    }

    /**
     * 异常
     */
    public static String onError() {
        String log = null;
        // This is null on the first call after install, in which case no logcat dump happens and
        // onError returns null.
        String lastPid = getOutAppLastPid();
        if (null != lastPid) {
            log = getCrashLog(lastPid);
        }
        // The id is saved only after the lookup above, so that lookup still sees the previous
        // process's id.
        setOutAppCurrentPid("" + android.os.Process.myPid());
        return log;
    }


    private static String getOutAppLastPid() {
        SharedPreferencesUtil commonUse = SharedPreferencesUtil.getInstance(sOutContext);
        return commonUse.getString(APP_LAST_PID_KEY);
    }

    private static void setOutAppCurrentPid(String pid) {
        SharedPreferencesUtil commonUse = SharedPreferencesUtil.getInstance(sOutContext);
        commonUse.saveString(APP_LAST_PID_KEY, pid);
    }


    private static String getCrashLog(String pid) {

        ArrayList<String> commandLine = new ArrayList<String>();
        commandLine.add("logcat");
        // The -d option dumps the current buffer and exits, which lets the read loop below reach
        // end of stream.
        commandLine.add("-d");

        StringBuilder result = new StringBuilder();
        Process logcatProc = null;
        BufferedReader reader = null;
        try {
            logcatProc = Runtime.getRuntime().exec(commandLine.toArray(new String[commandLine.size()]));

            reader = new BufferedReader(new InputStreamReader(logcatProc.getInputStream()));

            String line;
            while ((line = reader.readLine()) != null) {
                // This is a plain substring test, so any line that contains these digits anywhere
                // also matches.
                if (line.contains(pid)) {
                    // Keeps the text after the first ") ". If that marker is absent, indexOf gives
                    // -1 and the line loses only its first character.
                    result.append(line.substring(line.indexOf(") ") + 2, line.length()));
                    result.append(LINE_SEPARATOR);
                }
            }
        } catch (Exception e) {
            // On failure, the lines gathered so far are still returned.
            Log.e(TAG, String.valueOf(e));
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (Exception ignore) {
            }
            if (logcatProc != null)
                logcatProc.destroy();
        }
        return result.toString();
    }
}
