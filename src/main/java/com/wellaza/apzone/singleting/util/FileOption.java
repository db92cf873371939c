/*
 * Reads an asset file or a res/raw resource fully into a UTF-8 string. Both readers open the
 * stream, pass it to inputStream2String and close it in finally. Failures during the read are
 * logged and become an empty string, so callers never get null.
 */
package com.wellaza.apzone.singleting.util;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.util.EncodingUtils;

public class FileOption {

    /**
     * 资源文件配置
     **/
    private static final String ENCODE = "UTF-8";


    /**
     * <p>Description: 读取assets目录下文件 <br></p>
     *
     * @param fileName assets里面文件的文件名
     * @return 读取到的文件转变成的字符串
     */
    public static String readAssetFileData(Context context, String fileName) {
        // A null context returns "" without logging.
        if (context == null) {
            return "";
        }
        AssetManager assetManager = context.getResources().getAssets();
        InputStream in = null;
        String result = null;
        // Opening and reading share one try, so a missing file and a read error are both logged
        // and reported as "".
        try {
            in = assetManager.open(fileName);
            result = inputStream2String(in, ENCODE);
        } catch (Exception e) {
            Logger.log("readCategoryTagMenuData getAssets 发生异常:" + e.toString());
        } finally {
            // The stream is closed here because inputStream2String leaves it open.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    Logger.log("readCategoryTagMenuData close getAssets 发生异常:" + e.toString());
                }
            }
        }
        // result stays null when the open or the read threw.
        if (result == null) {
            result = "";
        }
        return result;
    }


    /**
     * <p>Description: 读取res/raw目录下的文件 <br></p>
     *
     * @param resId 资源的id，R.raw.xx
     * @return 读取到的文件转变成的字符串
     */
    public static String readRawFileData(Context context, int resId) {
        if (context == null) {
            return "";
        }
        InputStream in = null;
        String result = null;
        try {
            in = context.getResources().openRawResource(resId);
            result = inputStream2String(in, ENCODE);
        } catch (Exception e) {
            Logger.log("readRawFileData 发生异常:" + e.toString());
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    Logger.log("readRawFileData close 发生异常:" + e.toString());
                }
            }
        }
        // This gives the same null-to-empty guarantee as readAssetFileData.
        if (result == null) {
            result = "";
        }
        return result;
    }


    /**
     * <p>Description: 将输入流按指定编码转变成字符串 <br></p>
     */
    public static String inputStream2String(InputStream in, String encode) {
        // Buffers the whole stream in memory 4096 bytes at a time and decodes it once, so
        // multi-byte characters split across chunks still decode correctly.
        String res = "";
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            res = EncodingUtils.getString(out.toByteArray(), encode);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (res == null) {
            return "";
        } else {
            return res;
        }
    }

}
