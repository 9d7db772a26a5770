/*
 * One thumbnail of an album picture, serializable and fixed at construction. imageId links it to
 * its picture but cannot be read; id, path and size can be, the size as strings.
 */
package com.zalneno.community.photoalbum.entity;

import java.io.Serializable;

/**
 * 相册图片的缩略图
 *
 */
public class Thumbnail implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String data;
	private String imageId;
	private String kind;
	private String width;
	private String height;

	public Thumbnail(String id, String data, String imageId, String kind, String width, String height) {
		this.id = id;
		this.data = data;
		this.imageId = imageId;
		this.kind = kind;
		this.width = width;
		this.height = height;
	}

	public String getId() {
		return id;
	}

	/** 缩略图文件路径 */
	public String getData() {
		return data;
	}

	public String getWidth() {
		return width;
	}

	public String getHeight() {
		return height;
	}

}
