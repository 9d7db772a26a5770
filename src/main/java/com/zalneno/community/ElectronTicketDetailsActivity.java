/*
 * Loads one electronic ticket by the number passed in the intent and shows its coupon fields, a QR
 * code of the ticket code and a single shop row. Every server reply arrives on mHandler, keyed by
 * MsgTypes, and each case dismisses the progress dialog shown before its request. The ticket reply
 * is a JSON object whose "couponInfo" and "shopInfoVO" parts are flattened into string maps and
 * applied separately. Tapping the shop row requests that shop's details, and the handler then
 * opens ShopDetailActivity with them.
 */
package com.zalneno.community;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalneno.community.common.Business;
import com.zalneno.community.common.Consts;
import com.zalneno.community.common.CustomToast;
import com.zalneno.community.common.MsgTypes;
import com.zalneno.community.common.QRCodeUtil;
import com.zalneno.community.common.Utils;
import com.zalneno.community.entity.Shop;
import com.zalneno.community.widget.StarView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 电子票详情
 */
public class ElectronTicketDetailsActivity extends BaseActivity {

	private TextView ticketNumberTv;       //票券编号
	private TextView validityTimeTv;       //有效期
	private TextView describeTv;           //描述
	private ImageView codeImg;             //二维码
	private LinearLayout shopLL;           //店铺容器
	private TextView useHintTv;            //使用提示	

	private String ticketNo;		   //从上一个界面传过来的电子票编号
	/**
	 * Built once per screen from the current time, so each opening writes a new QR image file
	 * instead of reusing an earlier one.
	 */
	private String filePath = "";		   //电子票二维码图片存放路径

	private Handler mHandler;      
	private ProgressDialog moProgressLoading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_electron_ticket_details);
		ticketNo = getIntent().getStringExtra("ticketNo");
		// Views and handler must exist before getData, because the request reports through
		// mHandler and its results are written into these views.
		initView();
		setHandler();
		getData();
	}

	/**
	 * 初始化组件
	 */
	@SuppressLint("SdCardPath")
	private void initView() {
		filePath = Consts.SD_CARD_FOLDER_PATH + File.separator
				+ "qr_" + System.currentTimeMillis() + ".jpg";

		ticketNumberTv = (TextView) findViewById(R.id.ticket_number_tv);
		validityTimeTv = (TextView) findViewById(R.id.validity_time_tv);
		describeTv = (TextView) findViewById(R.id.describe_tv);
		useHintTv = (TextView) findViewById(R.id.use_hint_tv);

		codeImg = (ImageView) findViewById(R.id.code_img);
		shopLL = (LinearLayout) findViewById(R.id.shop_ll);
	}

	/**
	 * 请求数据
	 */
	private void getData() {
		showProgressDialog("正在加载...");
		Business.getElectronTicketDetail(this, mHandler, ticketNo);
	}

	/**
	 * 设置mHandler接收后台返回的数据
	 */
	private void setHandler() {
		mHandler = new Handler() {

			@SuppressWarnings("unchecked")
			@SuppressLint("HandlerLeak")
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MsgTypes.GET_ELECTRON_TICKET_SUCCESS:           // 获取电子票详情信息
					progressDialogFinish();
					JSONObject dataMap = (JSONObject) msg.obj;
					Map<String, String> shopMap = parseSingle(dataMap,"shopInfoVO");
					Map<String, String> couponMap = parseSingle(dataMap,"couponInfo");
					// parseSingle returns null when a part is missing, so either part can be
					// absent without blocking the other.
					if(couponMap != null) {
						setCouponData(couponMap);
					}
					if(shopMap != null) {
						setShopData(shopMap);
					}
					break;
				case MsgTypes.GET_ELECTRON_TICKET_FAILED:     
					progressDialogFinish();
					CustomToast.showToast(ElectronTicketDetailsActivity.this, (String)msg.obj, 1000);
					break;
				case MsgTypes.GET_ONE_SHOP_INFO_SUCCESS:           // 获取店铺信息，跳转到店铺详情页面
					progressDialogFinish();
					Map<String,String> shopMap2 = (Map<String, String>) msg.obj;
					if(shopMap2 != null) {
						Intent intent = new Intent(ElectronTicketDetailsActivity.this, ShopDetailActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
						// The reply map is wrapped in a Shop and passed as the "shop" extra.
						intent.putExtra("shop", new Shop(shopMap2));
						startActivity(intent);
					}
					break;
				case MsgTypes.GET_ONE_SHOP_INFO_FAILED:    
					progressDialogFinish();
					CustomToast.showToast(ElectronTicketDetailsActivity.this, (String)msg.obj, 1000);
					break;

				default:
					break;
				}
			}
		};
	}

	/**
	 * 解析JSON对象信息，返回map
	 * @param jsonObject
	 * @param name           JSON对象名字
	 * @return
	 */
	private Map<String, String> parseSingle(JSONObject jsonObject, String name) {
		// Every key of the named inner object is copied as a string. Example:
		// {"shopInfoVO":{"shopName":"A","tel":null}} gives {shopName=A, tel=""}, because
		// org.json's getString turns a JSON null into the text "null", which is mapped to "". A
		// missing key or a non-object value throws JSONException and the method returns null
		// rather than an empty map.
		Map<String, String> lmResult = new HashMap<String, String>();
		try {
			JSONObject loJson = jsonObject.getJSONObject(name);
			Iterator<String> loInnerItr = loJson.keys();
			while (loInnerItr.hasNext()) {
				String lsInnerKey = loInnerItr.next();
				String lsValue = loJson.getString(lsInnerKey);
				if(lsValue != null && !lsValue.equals("null")) {
					lmResult.put(lsInnerKey, lsValue);
				} else {
					lmResult.put(lsInnerKey, "");
				}

			}
			return lmResult;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 设置电子票信息
	 * @param data
	 */
	private void setCouponData(Map<String,String> data) {
		ticketNumberTv.setText("票券号:" + getField("couponCode", data));            // 票券号
		validityTimeTv.setText(getField("beginTime", data) + "\t 至 \t" + getField("endTime", data));      // 有效期
		describeTv.setText(getField("actDesc", data));                               // 描述
		
		// The same coupon code shown in the label is what the QR image encodes.
		createQRCode(getField("couponCode", data));                                      // 创建二维码;
	}

	/**
	 * 设置店铺信息
	 * @param data
	 */
	private void setShopData(Map<String,String> data) {
		// Captured as final so the row's click listener can use it.
		final String shopNo = getField("shopNo", data);
		// Clearing first keeps repeated replies from stacking rows; the loop below adds exactly
		// one row.
		shopLL.removeAllViews();
		for(int i = 0; i<1; i++) {

			View view = LayoutInflater.from(this).inflate(
					R.layout.item_electron_ticket_shop, null);
			LinearLayout itemLL = (LinearLayout) view.findViewById(R.id.item_ll);
			ImageView shopImg = (ImageView) view.findViewById(R.id.shopItem_iv_shopImg);
			ImageView supportSendImg = (ImageView) view.findViewById(R.id.shopItem_iv_issupportsend);
			TextView shopName = (TextView) view.findViewById(R.id.shopItem_tv_shopName);
			TextView distanceTv = (TextView) view.findViewById(R.id.shopItem_tv_distance);
			TextView typeTv = (TextView) view.findViewById(R.id.shopItem_tv_shop_type);
			TextView onlinePayTv = (TextView) view.findViewById(R.id.is_online_pay_tv);
			StarView starView = (StarView) view.findViewById(R.id.shopItem_tv_starView);
			TextView starText = (TextView) view.findViewById(R.id.shopItem_tv_starText);

			ImageLoader.getInstance().displayImage(Utils.getImgUrlByType(Consts.RESOURCES_URL + getField("shopImg", data), 1), shopImg, options);

			shopName.setText(getField("shopName", data));
			
			// Type "12" gets an electronic-ticket tag and onlinePay "1" gets an online-payment
			// tag; any other value hides the tag.
			if("12".equals(getField("typeNo", data))) {
				typeTv.setVisibility(View.VISIBLE);
				typeTv.setText("电子票务");
			} else {
				typeTv.setVisibility(View.GONE);
			}
			
			if("1".equals(getField("onlinePay", data))) {
				onlinePayTv.setVisibility(View.VISIBLE);
				onlinePayTv.setText("在线支付");
			} else {
				onlinePayTv.setVisibility(View.GONE);
			}


			// 计算店铺距离
			if(!TextUtils.isEmpty(getField("gpsAddress", data))){
				try{
					if(Integer.parseInt(getField("gpsAddress", data)) == 0){
						distanceTv.setText("");
					}else if(Integer.parseInt(getField("gpsAddress", data)) > 0 && Integer.parseInt(getField("gpsAddress", data)) <= 100){
						distanceTv.setText(getField("commName", data)+"\t\t"+"100米之内");
					}else if(Integer.parseInt(getField("gpsAddress", data)) > 100 && Integer.parseInt(getField("gpsAddress", data)) <= 1000){
						distanceTv.setText(getField("commName", data)+"\t\t"+getField("gpsAddress", data)+"米");
					}else if(Integer.parseInt(getField("gpsAddress", data)) > 1000 && Integer.parseInt(getField("gpsAddress", data)) < Integer.MAX_VALUE){
						int distance = Integer.parseInt(getField("gpsAddress", data));
						int km = distance / 1000;
						int m = (distance % 1000) / 100;
						if(km > 10000){
							distanceTv.setText("");
						}else{
							distanceTv.setText(getField("commName", data)+"\t\t"+km + (m == 0 ? "" : "." + m) + "公里");
						}
					}else if(Integer.parseInt(getField("gpsAddress", data)) == Integer.MAX_VALUE){
						distanceTv.setText("");
					}
				}catch(Exception e){
				}
			}

			// An empty level leaves 0, which shows as "0分" instead of "0.0分"; 4.5 shows as "4.5分".
			float shopLevel = 0.0f;
			if(!TextUtils.isEmpty(getField("shopLevel", data))){
				shopLevel = Float.parseFloat(getField("shopLevel", data));
			}
			// Click is turned off so the stars only display the rating.
			starView.setClick(false);
			starView.setStarData(shopLevel);
			if(0.0f == shopLevel){
				starText.setText("0" + "分");
			}else{
				starText.setText(shopLevel + "分");
			}

			itemLL.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// 根据店铺编号获取店铺信息
					showProgressDialog("正在加载...");
					Business.getOneShopInfo(ElectronTicketDetailsActivity.this, mHandler, shopNo);
				}
			});

			shopLL.addView(view);

		}

	}

	/**
	 * 通过票券号创建二维码
	 * @param ticketNumber     //票券号
	 */
	private void createQRCode(final String ticketNumber) {
		// Runs off the main thread and writes the image to filePath. The side is 40% of the screen
		// width, so 1080 px gives a 432 px square. Only a successful write is decoded back and
		// shown, and that happens on the UI thread.
		new Thread(new Runnable() {

			@Override
			public void run() {

				//动态获取屏幕的大小
				WindowManager wm1= getWindowManager();
				int width = wm1.getDefaultDisplay().getWidth();

				boolean isCreatSuccess = QRCodeUtil.createQRImage(ticketNumber, (int)(width * 0.4), (int)(width * 0.4), null, filePath);    //将票券号转为二维码
				if(isCreatSuccess) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {

							codeImg.setImageBitmap(BitmapFactory.decodeFile(filePath));

						}
					});
				}
			}
		}).start();
	}


	/**
	 * Every URL, whether empty, loading or failed, falls back to the default background image, and
	 * loaded images are cached in memory and on disk.
	 */
	DisplayImageOptions options = new DisplayImageOptions.Builder()
	.showImageForEmptyUri(R.drawable.bg_img_default)
	.showImageOnLoading(R.drawable.bg_img_default)
	.showImageOnFail(R.drawable.bg_img_default)
	.cacheInMemory(true)
	.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
	.cacheOnDisc(true)
	.build();


	/**
	 * A missing key, an empty value and the literal "null" all come back as "", so callers can
	 * concatenate without null checks.
	 */
	private String getField(String field, Map<String, String> map) {
		String fields = map.get(field);
		if (TextUtils.isEmpty(fields) || "null".equals(fields)) {
			fields = "";
		}
		return fields;
	}


	private void progressDialogFinish() {
		if ((moProgressLoading != null) && (moProgressLoading.isShowing())) {
			moProgressLoading.dismiss();
			moProgressLoading = null;
		}
	}

	/**
	 * Each call replaces the stored dialog, which progressDialogFinish later dismisses.
	 */
	private void showProgressDialog(String message) {
		moProgressLoading = ProgressDialog.show(this, null, message);
	}
}
