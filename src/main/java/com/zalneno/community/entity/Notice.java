/*
 * Holds one notice: the constructor copies each field out of the map once, as the string form of
 * whatever value it finds, and the getters return those copies, so later changes to the map do not
 * show here.
 */
package com.zalneno.community.entity;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

/**
 * 物业通知. Built from a notice as the server sends it (and CacheDBAdapter keeps it): noticeNo,
 * noticeTitle, noticeContent, typeName, sendDate, commName, readStatus, isTop, image1..image8.
 */
public class Notice implements Serializable {
	private static final long serialVersionUID = 1L;

	private String noticeId;
	private String title;
	private String content;
	private String type;
	private String time;
	private String commName;
	private String readStatus;
	private String isTop;
	private ArrayList<String> imageList = new ArrayList<String>();

	/**
	 * Keys missing from obj leave their field null; obj itself must not be null.
	 */
	public Notice(Map<String, ?> obj) {
		this.noticeId = get(obj, "noticeNo");
		this.title = get(obj, "noticeTitle");
		this.content = get(obj, "noticeContent");
		this.type = get(obj, "typeName");
		this.time = get(obj, "sendDate");
		this.commName = get(obj, "commName");
		this.readStatus = get(obj, "readStatus");
		this.isTop = get(obj, "isTop");
		// Gaps are skipped, not kept: with image1 and image3 set and image2 empty, the list holds
		// two paths, image1's then image3's.
		for (int i = 1; i <= 8; i++) {
			String img = get(obj, "image" + i);
			if (!TextUtils.isEmpty(img)) {
				imageList.add(img);
			}
		}
	}

	private static String get(Map<String, ?> obj, String key) {
		Object value = obj.get(key);
		return value == null ? null : value.toString();
	}

	public String getNoticeId() {
		return noticeId;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getType() {
		return type;
	}

	public String getTime() {
		return time;
	}

	public String getCommName() {
		return commName;
	}

	public String getReadStatus() {
		return readStatus;
	}

	public String getIsTop() {
		return isTop;
	}

	/**
	 * Returns the list itself, so a caller that changes it changes this notice.
	 */
	public ArrayList<String> getImageList() {
		return imageList;
	}
}
