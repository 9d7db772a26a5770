/*
 * Reads image and thumbnail rows from the device MediaStore through a ContentResolver and turns
 * them into ImageItem maps and per-folder ImageFolder groups. The thumbnail map, keyed by image
 * id, is built lazily. Both image-building methods call getmMapThumbnail first, so each image can
 * carry its thumbnail's id, path and size, or "" where it has none. Image rows come from
 * getImageCursor(), which keeps only JPEG and PNG files on external storage, ordered by
 * modification date. getFolderList fills mMapImageFolder and returns its values as a list.
 */
package com.zalneno.community.photoalbum.datasource;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.zalneno.community.photoalbum.entity.ImageFolder;
import com.zalneno.community.photoalbum.entity.ImageItem;
import com.zalneno.community.photoalbum.entity.Thumbnail;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 获取相册数据
 * 
 *
 */
public class PhotoAlbumData {

	private final Uri URI_EXTERNAL_IMAGE = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
	private final Uri URI_INTERNAL_IMAGE = MediaStore.Images.Media.INTERNAL_CONTENT_URI;
	private final Uri URI_EXTERNAL_THUMBNAILS = MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI;
	private final Uri URI_INTERNAL_THUMBNAILS = MediaStore.Images.Thumbnails.INTERNAL_CONTENT_URI;

	private Map<String, ImageItem> mMapImages;

	/**
	 * Folders keyed by bucket_id. The map is created with the object and filled in place by
	 * getmMapImageFolder.
	 */
	private Map<String, ImageFolder> mMapImageFolder = new HashMap<String, ImageFolder>();

	private Map<String, Thumbnail> mMapThumbnail;

	private Context mCtx;

	private ContentResolver mCr;

	public PhotoAlbumData(Context pCtx) {
		this.mCtx = pCtx;
		this.mCr = mCtx.getContentResolver();
	}

	public Map<String, Thumbnail> getmMapThumbnail() {

		// Built on the first call and reused afterwards, so rows added to MediaStore later are not
		// seen by this instance.
		if (mMapThumbnail == null) {
			Cursor lCs = getThumbnailCursor(URI_EXTERNAL_THUMBNAILS);
			mMapThumbnail = new HashMap<String, Thumbnail>();

			if (lCs.moveToFirst()) {
				do {
					// Keyed by image_id, so if several thumbnail rows point at one image, the last
					// row read wins.
					mMapThumbnail.put(
							lCs.getString(lCs.getColumnIndex("image_id")),
							new Thumbnail(lCs.getString(lCs.getColumnIndex("_id")), lCs.getString(lCs
									.getColumnIndex("_data")), lCs.getString(lCs.getColumnIndex("image_id")), lCs
									.getString(lCs.getColumnIndex("kind")), lCs.getString(lCs.getColumnIndex("width")),
									lCs.getString(lCs.getColumnIndex("height"))));
				} while (lCs.moveToNext());
			}
			closeCursor(lCs);
		}
		return mMapThumbnail;
	}

	public Map<String, ImageItem> getmMapImages() {

		if (mMapImages == null) {

			// Makes sure mMapThumbnail is non-null before the per-row lookups below, which use ""
			// for the id and path when no thumbnail matches.
			getmMapThumbnail();
			Cursor lCs = getImageCursor();

			mMapImages = new HashMap<String, ImageItem>();
			if (lCs.moveToFirst()) {
				do {
					String imageId = lCs.getString(lCs.getColumnIndex("_id"));

					mMapImages.put(
							imageId,
							new ImageItem(lCs.getString(lCs.getColumnIndex("_id")), lCs.getString(lCs
									.getColumnIndex("_data")), lCs.getString(lCs.getColumnIndex("_size")), lCs
									.getString(lCs.getColumnIndex("_display_name")), lCs.getString(lCs
									.getColumnIndex("mime_type")), lCs.getString(lCs.getColumnIndex("date_added")), lCs
									.getString(lCs.getColumnIndex("date_modified")), lCs.getString(lCs
									.getColumnIndex("orientation")), lCs.getString(lCs.getColumnIndex("bucket_id")), lCs
									.getString(lCs.getColumnIndex("bucket_display_name")), lCs.getString(lCs
									.getColumnIndex("width")), lCs.getString(lCs.getColumnIndex("height")),
									mMapThumbnail.get(imageId) != null ? mMapThumbnail.get(imageId).getId() : "",
									mMapThumbnail.get(imageId) != null ? mMapThumbnail.get(imageId).getData() : "", false));
				} while (lCs.moveToNext());
			}
			closeCursor(lCs);
		}
		return mMapImages;
	}

	public Map<String, ImageFolder> getmMapImageFolder() {

		getmMapThumbnail();

		ImageFolder imgFolder;

		Cursor lCs = getImageCursor();
		if (lCs != null) {
			if (lCs.moveToFirst()) {
				do {
					String imageId = lCs.getString(lCs.getColumnIndex("_id"));
					String imageData = lCs.getString(lCs.getColumnIndex("_data"));
					String imageSize = lCs.getString(lCs.getColumnIndex("_size"));
					String imageDisplayName = lCs.getString(lCs.getColumnIndex("_display_name"));
					String imageMimeType = lCs.getString(lCs.getColumnIndex("mime_type"));
					String imageDateAdded = lCs.getString(lCs.getColumnIndex("date_added"));
					String imageDateModified = lCs.getString(lCs.getColumnIndex("date_modified"));
					String imageOrientation = lCs.getString(lCs.getColumnIndex("orientation"));
					String imageBucketId = lCs.getString(lCs.getColumnIndex("bucket_id"));
					String imageBucketName = lCs.getString(lCs.getColumnIndex("bucket_display_name"));
					// Width and height come from the thumbnail row, not the image row, so they
					// describe the thumbnail and are "" when there is none.
					String imageWidth = mMapThumbnail.get(imageId) != null ? mMapThumbnail.get(imageId).getWidth() : "";
					String imageHeight = mMapThumbnail.get(imageId) != null ? mMapThumbnail.get(imageId).getHeight() : ""; 

					String thumbnailId = mMapThumbnail.get(imageId) != null ? mMapThumbnail.get(imageId).getId() : "";
					String thumbnailData = mMapThumbnail.get(imageId) != null ? mMapThumbnail.get(imageId).getData() : "";

					// 当前文件夹是否存在
					imgFolder = mMapImageFolder.get(imageBucketId);

					// The first image of a bucket creates its folder with an empty item list, and
					// later images with the same bucket_id reuse that folder.
					if (imgFolder == null) {
						imgFolder = new ImageFolder();
						imgFolder.setBucketDisplayName(imageBucketName);
						imgFolder.setBucketId(imageBucketId);
						imgFolder.setImagesInFolder(new ArrayList<ImageItem>());
					}

					// Both fields are overwritten on every row, so after the loop they hold the
					// bucket's last row, which under ascending modification order is its most
					// recently modified image. The cover prefers the thumbnail path and falls back
					// to the image path when the thumbnail path is "". Example: rows a (older)
					// then b (newer) in one bucket leave firstImage = b.
					imgFolder.setFirstImageThumbnail(!"".equals(thumbnailData) ? thumbnailData : imageData);
					imgFolder.setFirstImage(imageData);

					mMapImageFolder.put(imageBucketId, imgFolder);

					// 统计数量
					imgFolder.count++;

					ImageItem imageItem = new ImageItem(imageId, imageData, imageSize, imageDisplayName, imageMimeType,
							imageDateAdded, imageDateModified, imageOrientation, imageBucketId, imageBucketName,
							imageWidth, imageHeight, thumbnailId, thumbnailData, false);

					imgFolder.getImagesInFolder().add(imageItem);

				} while (lCs.moveToNext());
			}
		}
		closeCursor(lCs);
		return mMapImageFolder;
	}

	/**
	 * 获取文件夹数据
	 * 
	 * @return
	 */
	public List<ImageFolder> getFolderList() {

		getmMapImageFolder();
		List<ImageFolder> tmpList = new ArrayList<ImageFolder>();

		// Order follows HashMap iteration, not folder names or dates.
		Iterator<Map.Entry<String, ImageFolder>> itr = mMapImageFolder.entrySet().iterator();
		Map.Entry<String, ImageFolder> entry;

		while (itr.hasNext()) {
			entry = itr.next();
			tmpList.add(entry.getValue());
		}

		return tmpList;
	}

	/**
	 * 获取缩略图
	 * 
	 * @param pUri
	 * @return
	 */
	public Cursor getThumbnailCursor(Uri pUri) {
		// Unfiltered query returning every column and row of the given URI, in the provider's
		// default order.
		Cursor cursor = this.mCr.query(pUri, null, null, null, null);
		return cursor;
	}

	/**
	 * 获取图片
	 * 
	 * @param pUri
	 * @return
	 */
	public Cursor getImageCursor(Uri pUri) {
		Cursor cursor = this.mCr.query(pUri, null, null, null, null);
		return cursor;

	}

	/**
	 * 获取图片
	 * 
	 * @return
	 */
	public Cursor getImageCursor() {
		// Keeps only JPEG or PNG rows, sorted by DATE_MODIFIED in SQL's default ascending order,
		// so older images come first.
		Cursor cursor = this.mCr.query(URI_EXTERNAL_IMAGE, null, "mime_type=? or mime_type=?", new String[] {
				"image/jpeg", "image/png" }, MediaStore.Images.Media.DATE_MODIFIED);
		return cursor;
	}

	private void closeCursor(Cursor pCs) {
		// The null check lets callers pass a cursor straight from a query.
		if (pCs != null) {
			pCs.close();
		}
	}

}
