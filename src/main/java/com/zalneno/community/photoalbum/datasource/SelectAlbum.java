package com.zalneno.community.photoalbum.datasource;

import java.util.ArrayList;
import java.util.List;

/**
 * 动态数据
 * 
 * 
 */
public class SelectAlbum {

	// 选择相册
	public static List<String> albums = new ArrayList<String>();
	// 选择缩略图
	public static List<String> isShowingAlbums = new ArrayList<String>();
	// 删除的position
	public static List<Integer> deletePosition = new ArrayList<Integer>();

}
