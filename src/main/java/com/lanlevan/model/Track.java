/*
 * Plain mutable record for one song, filled from a MediaStore row and shared by the list, the
 * service and the favorites store.
 */
package com.lanlevan.model;

/**
 * 音轨：本地音轨的id为"local_"加MediaStore的_ID，streamUrl是服务播放的地址
 */
public class Track {
	public String id = null;
	public String title = null;
	public String artist = null;
	public long duration = 0L; // 毫秒
	public String artworkUrl = null;
	public long albumId = 0L;
	public String favoriteTime = null; // 未收藏时为null
	public String streamUrl = null;
}
