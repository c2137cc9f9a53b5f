/*
 * Lists the kinds of download failure. Each constant pairs a short code string with a Chinese
 * description of its cause, covering storage, URL, server, timeout, I/O, rename and undefined
 * errors. TaskController.notifyError and TaskStateListener.onTaskError both take these constants.
 */
package com.evtatro.android_independent_video_sdk.download.service.core.error;

/**
 * 错误码定义.
 */
public enum DownloadErrorCode {

    SdCard_Unmounted(1, "SdCard_Unmounted", "SDCard没有挂载"),
    Url_Error(2, "Url_Error", "Url地址异常"),
    StorageSpace_Lack(3, "StorageSpace_Lack", "Sd卡剩余空间不足"),
    CreateFile_Error(4, "CreateFile_Error", "本地下载的目标文件创建失败"),
    Service_Error(5, "Service_Error", "服务器端错误"),
    SocketTimeout_Error(6, "SocketTimeout_Error", "网络连接超时"),
    IO_Error(7, "IO_Error", "读取文件流异常或网络中断"),
    RenameFile_Error(8, "RenameFile_Error", "重命名失败"),
    Undefined_Error(9, "Undefined_Error", "未定义错误"),
    Downloading_Undefined_Error(10, "Downloading_Undefined_Error", "下载过程中未定义错误");

    private DownloadErrorCode(int id, String code, String description) {
        this.description = description;
        this.code = code;
    }

    private String description;

    private String code;

}
