/*
 * Plain holder for one server ad with public, mutable fields: its ids, video and expiry, minimum
 * play time, tracking and report URLs, end page and the app offered for download.
 */
package com.evtatro.android_independent_video_sdk.model;

import java.util.List;
import java.util.Map;

/**
 * 广告服务器返回的一条广告
 */
public class AdInfo {
    /** 本地数据库中的记录id **/
    public long id;
    public String adId;
    public String requestId;
    public String placementId;
    /** 视频地址; 缓存完成后为本地文件路径 **/
    public String videoUrl;
    /** 过期时间(秒) **/
    public long expireTime;
    /** 最短播放时长(毫秒), 之后显示关闭按钮 **/
    public double minPlayTime;
    /** 监播地址: "t_<播放毫秒数>" -> 地址列表 **/
    public Map<String, List<String>> trackingUrls;
    /** 展示汇报地址 **/
    public String[] reportUrls;
    /** html 或 url **/
    public String pageType;
    public String pageContent;
    public String endPage;
    public String appName;
    public String packageName;
    public String appId;
    public String downloadUrl;
}
