/*
 * Holds one album picture as a serializable set of string fields, so it can be put in an Intent or
 * Bundle. Every field is fixed at construction; only the path, the added date and the thumbnail
 * path can be read.
 */
package com.zalneno.community.photoalbum.entity;

import java.io.Serializable;

/**
 * 相册中的一张图片
 *
 */
public class ImageItem implements Serializable {
	/**
	 * Kept at 1 so that serialized items read back as the same class version.
	 */
	private static final long serialVersionUID = 1L;
	private String id;
	private String data;
	private String size;
	private String displayName;
	private String mimeType;
	private String addedDate;
	private String modifiedDate;
	private String orientation;
	private String bucketId;
	private String bucketDisplayName;
	private String width;
	private String height;
	private String thumbnailId;
	private String thumbnailData;
	private boolean selected;

	/**
	 * Takes every field as a string, numbers and dates included, in this exact order; with fifteen
	 * arguments of mostly one type, a swapped pair still compiles.
	 */
	public ImageItem(String id, String data, String size, String displayName, String mimeType,
			String addedDate, String modifiedDate, String orientation, String bucketId,
			String bucketDisplayName, String width, String height, String thumbnailId,
			String thumbnailData, boolean selected) {
		this.id = id;
		this.data = data;
		this.size = size;
		this.displayName = displayName;
		this.mimeType = mimeType;
		this.addedDate = addedDate;
		this.modifiedDate = modifiedDate;
		this.orientation = orientation;
		this.bucketId = bucketId;
		this.bucketDisplayName = bucketDisplayName;
		this.width = width;
		this.height = height;
		this.thumbnailId = thumbnailId;
		this.thumbnailData = thumbnailData;
		this.selected = selected;
	}

	/** 图片文件路径 */
	public String getData() {
		return data;
	}

	public String getAddedDate() {
		return addedDate;
	}

	/** 缩略图文件路径，没有缩略图时为"" */
	public String getThumbnailData() {
		return thumbnailData;
	}

}
