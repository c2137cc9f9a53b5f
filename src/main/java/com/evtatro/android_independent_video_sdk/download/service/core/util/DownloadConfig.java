package com.evtatro.android_independent_video_sdk.download.service.core.util;

/**
 * 存储下载器相关配置信息.
 *
 */
public class DownloadConfig {

    /** 下载的最大线程数 **/
    public static int maxThreads = 2;

    /** 网络无效值 **/
    public static int invalidValue = -1;

    /** 临时后缀 **/
    public static String tempSuffix = ".temp";

    /** 根目录名称 **/
    public static String rootDirName = "DMDownload";

}
