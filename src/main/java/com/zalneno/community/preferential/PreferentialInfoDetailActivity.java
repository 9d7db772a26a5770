/*
 * Shows one preferential offer: shop name, time range, address, either scrollable text or a row of
 * up to six tappable square thumbnails, and the address placed on a Baidu map. onCreate binds
 * views, the share listener and the handler, then getData renders Intent extras at once through
 * setData with the "native" flag. If a "no" extra is present it asks Business for the server
 * detail. The reply comes back through mHandler and is rendered again with the "net" flag. Only
 * that second pass geocodes the address, and the GeoCoder callback either marks and centres the
 * map or shows a failure text.
 */
package com.zalneno.community.preferential;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.zalneno.community.BaseActivity;
import com.zalneno.community.R;
import com.zalneno.community.common.Business;
import com.zalneno.community.common.Consts;
import com.zalneno.community.common.CustomToast;
import com.zalneno.community.common.MsgTypes;
import com.zalneno.community.common.Utils;
import com.zalneno.community.redenvelope.RedEnvelopeActShareActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PreferentialInfoDetailActivity extends BaseActivity {

	private Context mContext;
	private TextView mTvName;
	private TextView mTvTime;
	private TextView mTvAddress;
	private TextView mTvContent;
	private HorizontalScrollView mHsImgs;
	private LinearLayout mLlImgs;
	private Button mBtnShare;
	private MapView mMapView;
	// 声明GeoCoder检索实例；
	private GeoCoder mSearch;
	private TextView mTvOnmap;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_preferential_info_detail);
		mContext = this;
		initView();
		setListener();
		setHandler();
		getData();
		// Thumbnail side is 85% of the screen width split four ways, e.g. 1080 px gives
		// 1080*85/100/4 = 229 px.
		screenW = mContext.getResources().getDisplayMetrics().widthPixels * 85 / 100 / 4;
		// 正方形的
		screenH = screenW;
	}

	/**
	 * Receives Business results as Messages; success carries a String map in obj, failure carries
	 * a message in obj.
	 */
	private Handler mHandler;
	private int screenW;
	private int screenH;
	/**
	 * Set only when a server request starts, so it stays null when no "no" extra was passed.
	 */
	private ProgressDialog moProgressLoading;
	private void setHandler(){
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MsgTypes.GET_PREFERENTIAL_INFO_DETAIL_SUCCESS:
					// 服务器取特惠详情
					progressDialogFinish();
					// 正常
					@SuppressWarnings("unchecked")
					Map<String, String> dataMap = (Map<String, String>) msg.obj;
					if (dataMap != null) {
						// Renders the screen a second time over the Intent data, and this pass may
						// trigger geocoding.
						setData(dataMap,"net");
					}
					break;
				case MsgTypes.GET_PREFERENTIAL_INFO_DETAIL_FAILED:
					// 异常
					progressDialogFinish();
					CustomToast.showToast(mContext, msg.obj.toString(), 1000);
					// The map is filled only from server data, so a failed request leaves it with
					// this failure text.
					mTvOnmap.setText("地图载入失败");
					break;
				default:
					break;
				}
			}
		};
	}
	
	private void getData(){
		// 从系统取
		Intent intent = this.getIntent();
		String type = intent.getStringExtra("infoSource");// 1：文字
		String name = intent.getStringExtra("shopName");
		String startTime = intent.getStringExtra("beginTime");
		String endTime = intent.getStringExtra("endTime");
		String address = intent.getStringExtra("address");
		String content = intent.getStringExtra("infoContent");// 文字
		// Uses the keys setData reads, but without city, region or image keys, so this pass shows
		// no pictures and skips the map.
		Map<String, String> dataMap = new HashMap<String, String>();
		dataMap.put("infoSource", type);
		dataMap.put("shopName", name);
		dataMap.put("beginTime", startTime);
		dataMap.put("endTime", endTime);
		dataMap.put("address", address);
		dataMap.put("infoContent", content);
		setData(dataMap,"native");
		// 去服务器取
		String dataNo = intent.getStringExtra("no");
		// Without a record number there is no request, and the map label keeps its loading text.
		if(!TextUtils.isEmpty(dataNo)){
			moProgressLoading = ProgressDialog.show(mContext, null, "正在加载数据");
			Business.getPreferentialInfoDetail(mContext, mHandler, dataNo);
		}
	}

	/**
	 * numFlag is "net" for server data and "native" for Intent data; only "net" reaches the map.
	 */
	private void setData(Map<String, String> dataMap,String numFlag) {
		String type = dataMap.get("infoSource");// 1：文字
		String name = dataMap.get("shopName");
		String startTime = dataMap.get("beginTime");
		String endTime = dataMap.get("endTime");
		String time = Utils.setBeginTimeAndEndTime(startTime, endTime);
		String address = dataMap.get("address");// 地址
		String city = dataMap.get("city");// 用于地址在地图展示
		String region = dataMap.get("region");// 用于地址在地图展示
		// Any value other than "1", null included, takes the picture branch.
		if("1".equals(type)){
			// 文字
			mTvContent.setVisibility(View.VISIBLE);
			mHsImgs.setVisibility(View.GONE);
			String content = dataMap.get("infoContent");
			if(TextUtils.isEmpty(content)){
				mTvContent.setText("");
			}else{
				mTvContent.setText(content);
			}
		}else{
			// 图片
			mTvContent.setVisibility(View.GONE);
			mHsImgs.setVisibility(View.VISIBLE);
			// Cleared first because setData can run twice and would otherwise append a second row.
			mLlImgs.removeAllViews();
			ArrayList<String> pathlist = new ArrayList<String>();
			// 先收集全部大图路径
			for (int i = 1; i <= 6; i++) {
				String imagePath = dataMap.get("image"+i);
				if(TextUtils.isEmpty(imagePath)){
					break;
				}
				pathlist.add(Consts.RESOURCES_URL+imagePath);
			}
			// Stops at the same point as the first loop, so each view's index matches its entry in
			// pathlist.
			for (int i = 1; i <= 6; i++) {
				// 图
				String imagePath = dataMap.get("image"+i);
				if(TextUtils.isEmpty(imagePath)){
					break;
				}
				ImageView imageView = new ImageView(mContext);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenW, screenH);
				imageView.setLayoutParams(params);
				ImageLoader.getInstance().displayImage(Utils.getImgUrlByType(Consts.RESOURCES_URL + imagePath, 2), imageView);
				// Passes the zero-based position as a string, so tapping the second thumbnail
				// sends "1" with the full list.
				Utils.clickImageViewSeeBigImage(imageView, mContext, (i-1)+"", pathlist);
				params.setMargins(10, 0, 10, 0);
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				mLlImgs.addView(imageView);
			}
		}
	
		if (TextUtils.isEmpty(name)) {
			mTvName.setText("");
		} else {
			mTvName.setText(name);
		}
		
		if (TextUtils.isEmpty(time)) {
			mTvTime.setText("");
		} else {
			mTvTime.setText(time);
		}

		if (TextUtils.isEmpty(address)) {
			mTvAddress.setText("");
		} else {
			mTvAddress.setText(address);
		}
		
		// City and address are both needed for the geocode query; region is optional.
		if("net".equals(numFlag)){
			// 服务器的地址才显示出来！
			if(TextUtils.isEmpty(city) || TextUtils.isEmpty(address)){
				// 没有地址
				mTvOnmap.setText("地图载入失败");
			}else{
				setAddressOnMap(city,address,region);
			}
		}
		
	}

	private void setAddressOnMap(String city, String address,String region) {
		OnGetGeoCoderResultListener listener = new OnGetGeoCoderResultListener() {
			@Override
			public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
				// 反向地理编码结果不做处理
				if (result != null) {
					if (result.error != SearchResult.ERRORNO.NO_ERROR) {
					}
				}
			}

			@Override
			public void onGetGeoCodeResult(GeoCodeResult result) {
				// On success the returned location gets a marker, the map is centred on it and
				// shown in place of the label.
				if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
					LatLng point = new LatLng(result.getLocation().latitude, result.getLocation().longitude);
					BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.map_marker);
					OverlayOptions option = new MarkerOptions().position(point).icon(bitmap);				
					mMapView.getMap().addOverlay(option);
					MapStatus mMapStatus = new MapStatus.Builder().target(point).build();
					MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);					
					mMapView.getMap().setMapStatus(mMapStatusUpdate);
					mTvOnmap.setVisibility(View.GONE);
					mMapView.setVisibility(View.VISIBLE);
				} else {
					mTvOnmap.setText("地图载入失败");
				}
			}
		};
		// Replaces the previous listener, so only the latest call's callback updates the map.
		mSearch.setOnGetGeoCodeResultListener(listener);
		String tempAddress = "";
		// Builds the query from its parts, e.g. city "A", region "B", address "C" gives "A B C",
		// or "A C" without a region.
		if(TextUtils.isEmpty(region)){
			tempAddress = city + " " + address;
		}else{
			tempAddress = city + " " + region + " " + address;
		}
		mSearch.geocode(new GeoCodeOption().city(city).address(tempAddress));
	}
	
	private void setListener(){
		mBtnShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 获取当前正在浏览的特惠活动的参与网址
				Map<String, String> map = new HashMap<String, String>();
				// Passes the offer URL Intent extra to the share screen under this key; it is null
				// if the extra was not supplied.
				map.put("网址", getIntent().getStringExtra("特惠活动网址"));
				Utils.gotoActivity(PreferentialInfoDetailActivity.this, RedEnvelopeActShareActivity.class, false, map);
			}
		});
	}

	private void initView() {
		mTvName = (TextView) findViewById(R.id.preferential_detail_tv_name);
		mTvTime = (TextView) findViewById(R.id.preferential_detail_tv_time);
		mTvAddress = (TextView) findViewById(R.id.preferential_detail_tv_address);
		mTvContent = (TextView) findViewById(R.id.preferential_detail_tv_content);
		mTvContent.setMovementMethod(ScrollingMovementMethod.getInstance());// 滚动
		mBtnShare = (Button) findViewById(R.id.preferential_detail_btn_share);
		mHsImgs = (HorizontalScrollView) findViewById(R.id.preferential_detail_hs_imgs);
		mLlImgs = (LinearLayout) findViewById(R.id.preferential_detail_ll_imgs);
		mMapView = (MapView) findViewById(R.id.preferential_detail_mv_map);
		mMapView.showScaleControl(false);
		mMapView.showZoomControls(false);
		
		
		mMapView.removeViewAt(1);
		MapStatusUpdate u = MapStatusUpdateFactory.zoomTo(16f);
		mMapView.getMap().animateMapStatus(u);
		// Created once here and released in onDestroy, and setAddressOnMap reuses it.
		mSearch = GeoCoder.newInstance();
		mTvOnmap = (TextView) findViewById(R.id.preferential_detail_tv_onmap);
		mTvOnmap.setText("正在载入地图...");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// MapView needs the host's lifecycle calls forwarded to it.
		mMapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The server request may still be running, so its dialog is dismissed before the Activity
		// goes away.
		progressDialogFinish();
		mMapView.onDestroy();
		mSearch.destroy();
	}
	
	/**
	 * Clearing the reference makes later calls do nothing.
	 */
	private void progressDialogFinish(){
		if (moProgressLoading != null && moProgressLoading.isShowing()) {
			moProgressLoading.dismiss();
			moProgressLoading = null;
		}
	}

}
