/*
 * Static helpers for the downloader. They check storage state, build the download directory and
 * file paths, create and delete files, and read file sizes locally or through an HTTP HEAD
 * request. Network type detection feeds getCurrentApn, and getCurrentApn feeds getProxy: on wifi
 * no APN is queried, so getProxy returns null. On a mobile network the preferred APN's proxy and
 * port become an HTTP Proxy, which getFileSizeFromUrl uses when it opens its connection. Failures
 * are logged and turned into sentinel values (null, -1, 0, "") rather than thrown.
 */
package com.evtatro.android_independent_video_sdk.download.service.core.util;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.evtatro.android_independent_video_sdk.download.ui.service.entity.DownloadTask;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

/**
 * 存放下载器的基础工具类方法.
 */
public class DownloadUtils {

    /**
     * 判断当前sd卡是否处于挂载状态.
     *
     * @return boolean
     */
    public static boolean isSdCardMounted() {
        // Only the exact MEDIA_MOUNTED state counts, so read-only or shared media is treated as
        // unmounted.
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

    /**
     * 获取存储根目录. 外部存储或手机内部存储路径
     *
     * @return String
     */
    public static String getStorageRoot(Context context) {
        String path;
        if (isSdCardMounted()) {
            // 外部存储已挂载
            path = Environment.getExternalStorageDirectory() + File.separator;
        } else {
            // Falls back to the app's private files directory, so a path is returned even with no
            // SD card.
            path = context.getFilesDir().getAbsolutePath() + File.separator;
        }
        return path;
    }

    /**
     * 判断本地文件是否存在.
     *
     * @param path
     * @return boolean
     */
    public static boolean fileExists(String path) {
        File f = new File(path);
        return f.exists();
    }

    /**
     * 创建本地文件路径
     *
     * @param dirs
     * @return boolean
     */
    public static boolean makeDirs(String dirs) {
        File f = new File(dirs);
        // An existing directory returns true without touching it; otherwise the result of mkdirs
        // is returned, which also creates any missing parent directories.
        if (!f.exists()) { // 不存在,则创建
            return f.mkdirs();
        } else {
            return true;
        }
    }

    /**
     * 删除指定名称的文件
     *
     * @param path
     * @return boolean
     */
    public static boolean deleteFile(String path) {
        File f = new File(path);
        if (f.exists()) {
            return f.delete();
        } else {
            // A missing file gives false, the same result as a failed delete, so callers cannot
            // tell the two apart.
            return false;
        }
    }

    /**
     * 获取当前的网络类型(需要检查网络类型权限---android.permission.ACCESS_NETWORK_STATE).
     *
     * @param context
     *            应用上下文
     * @return 网络类型:移动2G 3G等、无线wifi、无网络""
     */
    public static String getNetworkType(Context context) {
        // Without the permission the network is reported as "", the same value as having no
        // network.
        if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE) == PackageManager.PERMISSION_DENIED) {
            return "";
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        if (info != null) { // 判断是否有网络
            if (info.getType() == ConnectivityManager.TYPE_MOBILE) { // 移动网络中
                String strSubTypeName = info.getSubtypeName();
                // On mobile, returns the subtype name (for example "LTE"), or "GPRS" when the
                // subtype name is null. Network types other than mobile and wifi fall through to
                // "".
                return (strSubTypeName != null ? strSubTypeName : "GPRS");
            } else if (info.getType() == ConnectivityManager.TYPE_WIFI) { // 无线网络中
                return "wifi";
            }
        }
        return "";
    }

    /**
     * 获取当前apn的网络代理.
     *
     * @return 当前的网络代理;无可用代理时返回null
     */
    public static Proxy getProxy(Context context) {
        Cursor c = null;
        Proxy proxy = null;
        try {
            c = getCurrentApn(context);
            // A null cursor (wifi or a query error) and an empty cursor both end at the return
            // null below, and finally still closes any non-null cursor.
            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
                String proxyStr = c.getString(c.getColumnIndexOrThrow("proxy")); // 获取代理IP字符串
                int port = c.getInt(c.getColumnIndexOrThrow("port")); // 获取端口号
                String apn = c.getString(c.getColumnIndexOrThrow("apn"));// 获取apn名称

                if (proxyStr != null && !proxyStr.equals("")) {
                    // A proxy is built only when the proxy string is non-empty, the port is
                    // non-zero and the APN name is not "ctwap"; otherwise proxy stays null.
                    if (port != 0 && !apn.equalsIgnoreCase("ctwap")) { // 代理字符串和端口有效且apn不是ctwap时建立代理
                        proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyStr, port));
                    }
                }
            } else { // 没有数据
                return null;
            }
        } catch (Exception e) {
            // Any Exception or Error while reading the cursor is logged, and the method returns
            // whatever proxy was set, usually null.
            Log.e("----->DUtils", "getProxy:" + e.getMessage());
        } catch (java.lang.Error er) {
            Log.e("----->DUtils", "getProxy:" + er.getMessage());
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return proxy;
    }

    /**
     * 获取当前apn的列表数据.
     *
     * @param context
     * @return Cursor;wifi时或出错时返回<code>null</code>
     */
    private static Cursor getCurrentApn(Context context) {
        try {
            String type = getNetworkType(context);
            // Checked first so that wifi connections never query the telephony provider.
            if (type != null && type.equals("wifi")) { /* wifi时直接返回null */
                return null;
            }

            final Uri PREFERRED_APN_URI = Uri.parse("content://telephony/carriers/preferapn");
            ContentResolver cr = context.getContentResolver();
            return cr.query(PREFERRED_APN_URI, null, null, null, null);
        } catch (Exception e) {
            Log.e("----->DUtils", "getCurrentApn:" + e.getMessage());
            return null;
        }
    }

    /**
     * 获取当前版本号.
     *
     * @param context
     * @param packageName
     *            当前应用包名
     */
    public static int getApkVersionCode(Context context, String packageName) {
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(packageName, 0);
            if (pi != null) {
                return pi.versionCode;
            }
        } catch (Exception e) {
            Log.e("----->DUtils", "getAPKVersionCode:通过包名获取版本号出错:" + e.getMessage());
        }
        // -1 is returned when the package is not installed or its info cannot be read.
        return -1;
    }

    /**
     * 文件大小.
     *
     * @param apkpath
     * @return long(单位:byte)
     */
    public static long getFileSize(String apkpath) {
        try {
            File f = new File(apkpath);
            // File.length gives 0 for a missing file, so 0 means either an empty or an absent
            // file.
            return f.length();
        } catch (Exception e) {
            Log.e("----->DUtils", "getFileSize:" + e.getMessage());
        }
        return 0;
    }

    /**
     * 根据 url 连接获取文件大小.
     *
     * @param url
     * @param context
     * @return long
     */
    public static long getFileSizeFromUrl(String url, Context context) {
        try {
            URL target = new URL(url);
            HttpURLConnection urlConn;
            // Uses the APN proxy when one exists, so the size check goes through the same route a
            // mobile download would.
            Proxy proxy = getProxy(context);
            if (proxy != null) {
                urlConn = (HttpURLConnection) target.openConnection(proxy);
            } else {
                urlConn = (HttpURLConnection) target.openConnection();
            }
            if (urlConn instanceof HttpsURLConnection) {

                Log.e("----->DUtils", "true");
            }
            // A HEAD request fetches only the headers, so the body is never transferred.
            urlConn.setRequestMethod("HEAD"); /*
												 * 不下载内容，只要头部信息
												 */
            int responseCode = urlConn.getResponseCode(); /* 尝试连接 */
            int size;
            // Any 2xx status takes Content-Length, which is itself -1 when the header is absent.
            // Any other status, such as 404, gives DownloadConfig.invalidValue (-1).
            if (responseCode >= 200 && responseCode < 300) {
                size = urlConn.getContentLength();
            } else {
                size = DownloadConfig.invalidValue; // 若不是则说明异常,尺寸为-1
            }
            return size;
        } catch (Exception e) {
            Log.e("----->DUtils", "getFileSizeFromUrl:" + e.getMessage());
        }
        return DownloadConfig.invalidValue;
    }

    /**
     * 创建生成apk的完整文件路径: 下载目录 + 任务名称 + ".apk"
     *
     * @param task
     *            下载任务
     * @return String
     */
    public static String getApkPath(Context context, DownloadTask task) {
        // For a task named "demo", the result is the download directory followed by "demo.apk".
        return getDownloadDir(context) + task.getName() + ".apk";
    }

    /**
     * 获取下载指定根目录.
     *
     * @param context
     * @return 带文件分隔符的目录,如/mnt/sdcard/DMDownload/
     */
    public static String getDownloadDir(Context context) {
        // The result always ends with a separator, so callers can append a file name directly. For
        // example, with no SD card it is the files directory followed by "DMDownload/".
        return getStorageRoot(context) + DownloadConfig.rootDirName + File.separator;
    }

}
