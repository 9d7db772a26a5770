/*
 * Serializable value holder for one local image folder: its bucket id and display name, the path
 * of its first image and that image's thumbnail, an image count, and the list of ImageItem
 * entries. Its getters and setters read and write the fields with no checks.
 */
package com.zalneno.community.photoalbum.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 本地相册
 *
 */
public class ImageFolder implements Serializable{
	/**
	 * A fixed UID keeps instances that were serialized before compatible; changing it makes those
	 * stored instances fail to deserialize.
	 */
	private static final long serialVersionUID = 7143987596146744936L;
	private String firstImageThumbnail;
	private String firstImage;
	private String bucketId;
	private String bucketDisplayName;
	private List<ImageItem> imagesInFolder;

	/**
	 * This field is public and set apart from imagesInFolder, and nothing in this class keeps it
	 * equal to that list's size.
	 */
	public int count;
	
	public ImageFolder(){
		
	}
	
	/**
	 * The count comes between bucketId and bucketDisplayName in the argument order, and the given
	 * list is stored as is, not copied.
	 */
	public ImageFolder(String firstImageThumbnail, String firstImage,
			String bucketId, int count,String bucketDisplayName,List<ImageItem> imagesInFolder) {
		super();
		this.firstImageThumbnail = firstImageThumbnail;
		this.firstImage = firstImage;
		this.bucketId = bucketId;
		this.count = count;
		this.bucketDisplayName = bucketDisplayName;
		this.imagesInFolder = imagesInFolder;
	}


	

	
	public String getFirstImageThumbnail() {
		return firstImageThumbnail;
	}

	public void setFirstImageThumbnail(String firstImageThumbnail) {
		this.firstImageThumbnail = firstImageThumbnail;
	}

	public String getFirstImage() {
		return firstImage;
	}

	public void setFirstImage(String firstImage) {
		this.firstImage = firstImage;
	}

	public String getBucketId() {
		return bucketId;
	}

	public void setBucketId(String bucketId) {
		this.bucketId = bucketId;
	}

	public String getBucketDisplayName() {
		return bucketDisplayName;
	}

	public void setBucketDisplayName(String bucketDisplayName) {
		this.bucketDisplayName = bucketDisplayName;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}


	public List<ImageItem> getImagesInFolder() {
		return imagesInFolder;
	}


	public void setImagesInFolder(List<ImageItem> imagesInFolder) {
		this.imagesInFolder = imagesInFolder;
	}



	
	
}
