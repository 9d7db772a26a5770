/*
 * Lets the user rate each not-yet-rated item of one order and shows the already-rated items
 * read-only. onCreate reads the order number and asks Business for the order's rating info. The
 * reply reaches mHandler, which stores dataArray and calls fillData to rebuild every row inside
 * listParent. Per-item drafts (text, stars, anonymity, pictures) are kept in maps keyed by goods
 * number, so a rebuild keeps input that was not sent. Submitting either posts the comment directly
 * or first uploads the pictures and posts once the upload reply arrives; a successful post drops
 * that item's draft and reloads the list.
 */
package com.zalneno.community;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalneno.community.common.Business;
import com.zalneno.community.common.Consts;
import com.zalneno.community.common.CustomToast;
import com.zalneno.community.common.MsgTypes;
import com.zalneno.community.common.StringUtils;
import com.zalneno.community.common.Utils;
import com.zalneno.community.widget.HorizontalCustomListView;
import com.zalneno.community.widget.MyEditText;
import com.zalneno.community.widget.PicAddView;
import com.zalneno.community.widget.StarView;
import com.zalneno.community.widget.XListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品评价  类名：CommentGoodsActivity
 * 
 */
public class CommentGoodsActivity extends BaseActivity implements View.OnClickListener {
	private TextView commentText;// 发表评论
	private LinearLayout listParent;// 列表容器

	/**
	 * Item list from the latest rating-info reply; fillData reads goodsNo, isEvaluate and the
	 * display fields of each entry, and closes the screen when this is null or empty.
	 */
	JSONArray dataArray = null;
	// 商品列表
	private XListView goods_list_xlv_list;
	// 当前点击了哪一个评论
	int currentGoodsNo = 0;
	/**
	 * Set with currentGoodsNo when a row's submit button is tapped, and read on submit success to
	 * drop that item's draft entries.
	 */
	int currentPosition = 0;
	

	/**
	 * Shared by the load and submit flows; progressDialogFinish nulls it after dismissing.
	 */
	private ProgressDialog moProgressLoading;
	/**
	 * Holds "goodsNo;content;starLevel;isAnonymous" while images upload; case 2181 reads those
	 * four fields, taking the content as everything between the first ";" and the last two.
	 */
	private String mStr;
	
	/**
	 * Taken from the launching intent; sent with the rating query and written into every submitted
	 * record by getResultArray.
	 */
	private String orderNo="";

	// 商品图片显示配置
	DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.bg_img_default)
			.showImageOnLoading(R.drawable.bg_img_default)
			.showImageOnFail(R.drawable.bg_img_default)
			.cacheInMemory(true).cacheOnDisc(true).build();

	// 是否第一次加载数据
	private boolean isFirstLoad = true;

	// 所有的商品项
	private HashMap<Integer, Integer> goodsNoMap = null;
	// 匿名按钮的切换状态,默认为匿名
	private HashMap<Integer, Boolean> switchMap = null;
	// 评论详情
	private HashMap<Integer, String> commentContentMap = null;
	// 星级
	private HashMap<Integer, String> starLevelMap = null;
	// 图片List
	private HashMap<Integer, ArrayList<Bitmap>> picListMap = null;
	// 图片Url List
	private HashMap<Integer, List<String>> picPathListMap = null;

	/** 当前点击的图片控件 */
	PicAddView currentView;

	/**
	 * setContentView must come before initView so findViewById finds the widgets, and initView
	 * must create the draft maps before initData's reply leads to fillData.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		orderNo=this.getIntent().getStringExtra("orderNo");
		setContentView(R.layout.activity_comment_goods);
		initView();// 获取UI组件
		initData();// 获取数据
	}

	/*
	 * 获取UI组件
	 */
	@SuppressLint("UseSparseArrays")
	private void initView() {
		commentText = (TextView) findViewById(R.id.commentText);
		listParent = (LinearLayout) findViewById(R.id.listParent);
		goods_list_xlv_list = (XListView) findViewById(R.id.goods_list_xlv_list);
		// Pull-to-load and pull-to-refresh are turned off; this screen adds its rows directly to
		// listParent.
		goods_list_xlv_list.setPullLoadEnable(false);
		goods_list_xlv_list.setPullRefreshEnable(false);
		commentText.setOnClickListener(this);

		// The maps are created once here; fillData seeds them only on the first load, so
		// rebuilding the list keeps their contents.
		goodsNoMap = new HashMap<Integer, Integer>();
		switchMap = new HashMap<Integer, Boolean>();
		commentContentMap = new HashMap<Integer, String>();
		starLevelMap = new HashMap<Integer, String>();
		picListMap = new HashMap<Integer, ArrayList<Bitmap>>();
		picPathListMap = new HashMap<Integer, List<String>>();
	}

	/*
	 * 获取数据
	 */
	private void initData() {
		// 显示进度条
		progressDialogShow("加载数据中...");
		// The result arrives on mHandler as GOODS_EVALUATE_DETAIL_MSG_SUCCESS or _FAILED.
		Business.queryOrderGoodsEvaluateInfo(CommentGoodsActivity.this, mHandler,orderNo);
	}

	/**
	 * Rebuilds all rows from dataArray: rated items get a read-only detail row, and unrated items
	 * get an editable row whose widgets are filled from, and write back into, the draft maps.
	 */
	private void fillData() {
		LayoutInflater inflater = LayoutInflater.from(this);
		if (dataArray != null && dataArray.length() > 0) {
			// Old rows are cleared because fillData runs again after each successful submit.
			listParent.removeAllViews();
			int length = dataArray.length();
			// 第一次加载数据，需要初始化默认数据
			if (isFirstLoad) {
				// Defaults are set only on the first load: anonymous on, empty text, no pictures,
				// five stars; goodsNoMap maps the row index to the goods number. Later reloads
				// skip this, so the drafts of items still unrated survive.
				for (int i = 0; i < length; i++) {
					// 商品编号
					int goodsNo = Integer.parseInt(dataArray.optJSONObject(i)
							.optString("goodsNo"));
					// 添加商品编号
					goodsNoMap.put(i, goodsNo);
					// 1. 添加匿名按钮
					switchMap.put(goodsNo, true);
					// 2. 添加评论详情
					commentContentMap.put(goodsNo, "");
					// 3. 添加图片List
					picListMap.put(goodsNo, null);
					// 4. 添加图片URL List
					picPathListMap.put(goodsNo, null);
					// 5. 默认星级是5星
					starLevelMap.put(goodsNo, "5");
				}
			}
			// 第一个已评价的商品
			boolean isFirstEvaulated=true;
			// Second pass: one inflated row per entry, chosen by isEvaluate.
			for (int i = 0; i < length; i++) {
				final JSONObject currentData = dataArray.optJSONObject(i);
				// 商品编号
				final int goodsNo = Integer.parseInt(currentData
						.optString("goodsNo"));
				// 是否评价
				String isEvaulate = currentData
						.optString("isEvaluate");
				
				//已评价
				if ("1".equals(isEvaulate)) {
					// isEvaluate "1" means already rated: display only, with the stars made
					// unclickable.
					final View mView = inflater.inflate(
							R.layout.activity_comment_goods_detail_item, null);
					
					//分隔
					RelativeLayout dividerView=(RelativeLayout) mView.findViewById(R.id.dividerView);
					// 商品图片
					ImageView goodsImg = (ImageView) mView
							.findViewById(R.id.goodsImg);
					// 商品名称
					TextView goodsName = (TextView) mView
							.findViewById(R.id.goodsName);
					//评价时间
					TextView publishTimeText = (TextView) mView
							.findViewById(R.id.publishTimeText);
					//评价内容
					TextView commentDetail = (TextView) mView
							.findViewById(R.id.commentDetail);
					//回复时间
					TextView returnTimeText = (TextView) mView
							.findViewById(R.id.returnTimeText);
					//回复内容
					TextView returnContentText = (TextView) mView
							.findViewById(R.id.returnContentText);
					//回复
					LinearLayout returnLinear = (LinearLayout) mView
							.findViewById(R.id.returnLinear);
					//星级
					StarView starView = (StarView) mView
							.findViewById(R.id.starView);
					//图片
					HorizontalCustomListView horizontalCustomListView = (HorizontalCustomListView) mView
							.findViewById(R.id.horizontalCustomListView);
					//不可点击
					starView.setClick(false);
					// Only the first rated row shows the divider; e.g. with rated items at indexes
					// 1 and 3, row 1 shows it and row 3 hides it.
					if(isFirstEvaulated){
						dividerView.setVisibility(View.VISIBLE);
					}else{
						dividerView.setVisibility(View.GONE);
					}
					isFirstEvaulated=false;
					//评论星级
					int starLevel =currentData.optInt("starLevel");
					starView.setStarData(starLevel);
					//商品名称
					goodsName.setText(currentData
							.optString("goodsName").toString());
					//评论时间
					publishTimeText.setText(currentData
							.optString("createTime").toString());
					//评论内容
				    String  content=currentData.optString("content").toString();
				    commentDetail.setText(content);
				    if(TextUtils.isEmpty(content)){
				    	commentDetail.setVisibility(View.GONE);
				    }else{
				    	commentDetail.setVisibility(View.VISIBLE);
				    }
					//图片数据
					ArrayList<String> picList= new ArrayList<String>();
					// Reads keys image1 to image8 and skips blank values and the literal string
					// "null"; e.g. image1="a.jpg", image2="null" yields one picture.
					for (int j = 1; j <=8; j++) {
						String image=currentData.optString("image"+j);
						if (!TextUtils.isEmpty(image)&&!"".equals(image)&& !"null".equals(image)) {
							picList.add(image);
						}
					}
					// With no pictures the strip is hidden, but it still receives the empty list.
					if(picList.size()==0){
						horizontalCustomListView.setVisibility(View.GONE);
					}
					horizontalCustomListView.setPicUrlList(picList);
					//设置图片
					ImageLoader
					.getInstance()
					.displayImage(Utils.getImgUrlByType(Consts.RESOURCES_URL
							+ currentData.optString("goodsPicture"),
							1), goodsImg, options);
					//回复时间
					String replyTime= currentData.optString("replyTime");
					// The seller reply block is shown only when replyTime is non-blank and not the
					// string "null".
					if(!TextUtils.isEmpty(replyTime)&&!"".equals(replyTime)&& !"null".equals(replyTime)){
						returnLinear.setVisibility(View.VISIBLE);
						returnTimeText.setText(replyTime);
						returnContentText.setText(currentData.optString("replyContent"));
					}else{
						returnLinear.setVisibility(View.GONE);
					}
					listParent.addView(mView, new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));
				//未评价
				} else {
					// Unrated item: an editable row whose state is kept in the maps under goodsNo.
					final View mView = inflater.inflate(
							R.layout.cooment_goods_item, null);
					// 切换匿名评价Image
					final ImageView goodsSwitchImg = (ImageView) mView
							.findViewById(R.id.goodsSwitchImg);
					// 商品图片
					ImageView goodsImg = (ImageView) mView
							.findViewById(R.id.goodsImg);
					// 商品名称
					TextView goodsName = (TextView) mView
							.findViewById(R.id.goodsName);
					// 发表评论按钮
					TextView commentText = (TextView) mView
							.findViewById(R.id.commentText);
					// 星级
					StarView starView = (StarView) mView
							.findViewById(R.id.starView);
					// 详细评价
					final MyEditText goodsCommentEdit = (MyEditText) mView
							.findViewById(R.id.goodsCommentEdit);
					// 图片View
					final PicAddView picAddView = (PicAddView) mView
							.findViewById(R.id.picAddView);
					// Each item accepts at most four pictures, while the submitted record has
					// eight image slots.
					picAddView.setMaxPicCount(4);
					// 商品名称
					goodsName.setText(currentData.optString("goodsName")
							.toString());
					// 初始化原来的评论的数据
					if (!StringUtils.isEmpty(commentContentMap.get(goodsNo))) {
						// Restores draft text after a rebuild, e.g. after another item was
						// submitted.
						goodsCommentEdit.setText(commentContentMap
								.get(goodsNo));
					}
					goodsCommentEdit
							.addTextChangedListener(new TextWatcher() {
								@Override
								public void onTextChanged(CharSequence s,
										int start, int before, int count) {
								}

								@Override
								public void beforeTextChanged(CharSequence s,
										int start, int count, int after) {
								}

								@Override
								public void afterTextChanged(Editable s) {
									// Text longer than 500 characters is cut back to its first 500
									// by resetting the field.
									if (!StringUtils.isEmpty(s.toString())
											&& s.toString().length() > 500) {
										goodsCommentEdit.setText(s.toString()
												.substring(0, 500));
									}
									// Every change is mirrored into the draft map, so it survives
									// rebuilds and is seen by isEditComment.
									commentContentMap
											.put(goodsNo, s.toString());
								}
							});
					ImageLoader
							.getInstance()
							.displayImage(
									Utils.getImgUrlByType(
											Consts.RESOURCES_URL
													+ currentData
															.optString("goodsPicture"),
											1), goodsImg,
									options);
					// 图标编号,默认为匿名
					if (switchMap.get(goodsNo)) {
						goodsSwitchImg
								.setImageResource(R.drawable.anonymous_open);
					} else {
						goodsSwitchImg
								.setImageResource(R.drawable.anonymous_close);
					}
					// 记录位置，评论成功后据此移除该商品项
					final int finalI = i;
					// 匿名状态，true为匿名
					final boolean[] isSwitch = { switchMap.get(goodsNo) };
					// isSwitch is a one-element array so the listener can change it and the submit
					// click can read it; switchMap keeps the same state across rebuilds.
					goodsSwitchImg.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Each tap flips the flag, swaps the icon and stores the new state.
							isSwitch[0] = !isSwitch[0];
							if (!isSwitch[0]) {
								goodsSwitchImg
										.setImageResource(R.drawable.anonymous_close);
								switchMap.put(goodsNo, false);
							} else {
								goodsSwitchImg
										.setImageResource(R.drawable.anonymous_open);
								switchMap.put(goodsNo, true);
							}
						}
					});
					/** 星级 */
					final int[] starLevel = { Integer.parseInt(starLevelMap
							.get(goodsNo)) };
					// The star widget starts from the stored level (5 on first load); the listener
					// below updates both the local array read at submit and starLevelMap.
					starView.setStarData(Integer.parseInt(starLevelMap
							.get(goodsNo)));
					starView.setLevelInterface(new StarView.LevelInterface() {
						@Override
						public void getLevel(int level) {
							starLevel[0] = level;
							starLevelMap.put(goodsNo, "" + level);
						}
					});
					// 恢复之前选择的图片
					if (picListMap.get(goodsNo) != null) {
						// Re-attaches the pictures chosen before the rebuild, both bitmaps and
						// paths.
						picAddView.setMoList(picListMap.get(goodsNo),
								picPathListMap.get(goodsNo));
					}
					// onFinish saves this row's pictures into the maps; onClick marks this row's
					// PicAddView as the target for onActivityResult and onResume.
					picAddView.setOnClickInterface(new PicAddView.OnClickInterface() {
						@Override
						public void onFinish() {
							picListMap.put(goodsNo, picAddView.getMoList());
							picPathListMap
									.put(goodsNo, picAddView.getPlImgs());
						}

						@Override
						public void onClick() {
							currentView = picAddView;
						}
					});
					listParent.addView(mView, new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));
					// Each unrated row has its own submit button bound to that row's data and
					// widgets.
					commentText.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Rapid repeat taps are ignored.
							if (Utils.isFastDoubleClick2()) {
								return;
							}
							// Saved for the success handler, which removes this index from
							// goodsNoMap.
							currentPosition = finalI;
							// 当前点击的商品编号
							currentGoodsNo = Integer.parseInt(currentData
									.optString("goodsNo"));
							// 当前点击的评论信息
							String content = goodsCommentEdit.getText()
									.toString();
							// 进行上传操作
							progressDialogShow("发布评论中...");
							List<String> imageFileUrlList = picAddView
									.getPlImgs();
							// With pictures, the fields are packed into mStr and the upload runs
							// first; the UPLOAD_IMAGE_FILE_SUCCESS case finishes the post. Without
							// pictures the comment is posted at once.
							if (imageFileUrlList != null
									&& imageFileUrlList.size() > 0) {
								// 先上传图片
								mStr = currentData.optString("goodsNo") + ";"
										+ content + ";" + starLevel[0] + ";"
										+ isSwitch[0];
								Business.uploadImageFiles(
										CommentGoodsActivity.this, mHandler,
										imageFileUrlList, 1);
							} else {
								// 直接评论
								try {
									// Passing null for plImgs leaves all eight image fields as
									// empty strings.
									String resultData = getResultArray(
											currentData.optString("goodsNo"),
											content, starLevel[0] + "",
											isSwitch[0], null).toString();
									// 提交评论
									Business.submitComment(
											CommentGoodsActivity.this,
											mHandler, resultData);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					});
				}
			}
		} else {
			// Null or empty data closes the screen.
			this.finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}

	/**
	 * 拼接提交字符串
	 * 
	 * @param goodsNo
	 *            商品编号
	 * @param content评论详情
	 * @param starLevel星级
	 * @param isHide是否匿名
	 * @param plImgs
	 *            图片地址
	 */
	public JSONArray getResultArray(String goodsNo, String content,
			String starLevel, boolean isHide, List<String> plImgs)
			throws JSONException {
		// Builds a one-element array holding a single record with goodsNo, orderNo, starLevel,
		// content, isHide ("1" or "0"), userNo and image1 to image8. All eight slots are first set
		// to "" and then filled by position; e.g. two paths fill image1 and image2, and image3 to
		// image8 stay "". A null path leaves its slot empty.
		JSONArray resultArray = new JSONArray();
		String userNo = Utils.getUserNo(CommentGoodsActivity.this);
		JSONObject object = new JSONObject();
		String orderNo = this.orderNo;
		object.put("goodsNo", goodsNo);
		object.put("orderNo", orderNo);
		object.put("starLevel", starLevel);
		object.put("content", content);
		object.put("isHide", isHide ? "1" : "0"); // 0时候为否，1的时候为是
		object.put("userNo", userNo);
		String lsFileName = "image";
		for (int j = 0; j < 8; j++) {
			object.put(lsFileName + (j + 1), "");
		}
		if (plImgs != null) {
			for (int j = 0; j < plImgs.size(); j++) {
				if (plImgs.get(j) != null) {
					object.put(lsFileName + (j + 1), plImgs.get(j));
				}
			}
		}
		resultArray.put(object);
		return resultArray;
	}

	/*
	 * 关闭进度条
	 */
	private void progressDialogFinish() {
		// Does nothing when no dialog exists or it is already hidden, so extra calls have no
		// effect.
		if (moProgressLoading != null && moProgressLoading.isShowing()) {
			moProgressLoading.dismiss();
			moProgressLoading = null;
		}
	}

	/*
	 * 显示进度条
	 */
	private void progressDialogShow(String mess) {
		// Creates and shows a new dialog, replacing the stored reference.
		moProgressLoading = ProgressDialog
				.show(CommentGoodsActivity.this, null, mess);
	}

	/**
	 * Receives every reply posted by Business and the leave-confirm dialog.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// 返回
			case -1:
				// -1 is posted by the leave-confirm dialog from onKeyDown.
				finish();
				break;
			// 商品评价信息
			case MsgTypes.GOODS_EVALUATE_DETAIL_MSG_SUCCESS:
				progressDialogFinish();
				JSONObject resultObject = (JSONObject) msg.obj;
				try {
					// A reply without dataList throws here, which skips fillData and leaves the
					// rows as they were.
					dataArray =resultObject.getJSONArray("dataList");
					fillData();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case MsgTypes.GOODS_EVALUATE_DETAIL_MSG_FAILED:
				progressDialogFinish();
				CustomToast.showToast(CommentGoodsActivity.this,
						(String) msg.obj, 1000);
				finish();
				break;
			// 提交评论
			case MsgTypes.SUBMIT_COMMENT_MSG_SUCCESS:
				progressDialogFinish();
				CustomToast.showToast(CommentGoodsActivity.this, "评论成功", 3000);
				// Later reloads keep the drafts of the items not yet submitted.
				isFirstLoad = false;
				// 根据goodsNo删除已评价的
				goodsNoMap.remove(currentPosition);
				commentContentMap.remove(currentGoodsNo);
				picListMap.remove(currentGoodsNo);
				picPathListMap.remove(currentGoodsNo);
				switchMap.remove(currentGoodsNo);
				starLevelMap.remove(currentGoodsNo);
				// Reloads so that the submitted item comes back as a rated row.
				initData();
				break;
			case MsgTypes.SUBMIT_COMMENT_MSG_FAILED:
				progressDialogFinish();
				CustomToast.showToast(CommentGoodsActivity.this,
						(String) msg.obj, 1000);
				finish();
				break;
			// 图片上传成功
			case MsgTypes.UPLOAD_IMAGE_FILE_SUCCESS:
				try {
					JSONObject jsonObj = (JSONObject) msg.obj;
					if (jsonObj != null) {
						// The returned paths, in order, become image1, image2 and so on in the
						// record.
						JSONArray array = jsonObj.getJSONArray("dataList");
						if (array != null && array.length() > 0) {
							// 图片Url路径
							List<String> ls = new ArrayList<String>();
							for (int i = 0; i < array.length(); i++) {
								ls.add(array.getJSONObject(i).getString("path"));
							}
							// 切割字符串
							int first = mStr.indexOf(';');
							int last = mStr.lastIndexOf(';');
							int second = mStr.lastIndexOf(';', last - 1);
							String resultData = getResultArray(mStr.substring(0, first),
									mStr.substring(first + 1, second), mStr.substring(second + 1, last),
									Boolean.parseBoolean(mStr.substring(last + 1)), ls)
									.toString();
							Business.submitComment(CommentGoodsActivity.this,
									mHandler, resultData);
						}
					}
				} catch (JSONException e) {
					// A malformed upload reply ends the flow: the dialog closes, a toast is shown
					// and the screen closes.
					e.printStackTrace();
					progressDialogFinish();
					CustomToast.showToast(CommentGoodsActivity.this, "网络不给力", 1000);
					finish();
				}
				break;
			case MsgTypes.UPLOAD_IMAGE_FILE_FAILED:
				progressDialogFinish();
				CustomToast.showToast(CommentGoodsActivity.this,
						(String) msg.obj, 1000);
				finish();
				break;
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// currentView is the last tapped PicAddView, which gets a chance to refresh on resume.
		if (currentView != null) {
			currentView.detailOnResume();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Each result is routed by request code to the active PicAddView; request code 1 also
		// handles a cancel.
		if (requestCode == 1
				&& resultCode == RESULT_OK && null != data) {
			currentView.dealTakedPhoto(data);
			return;
		}
		if (requestCode == 2
				&& resultCode == RESULT_OK && null != data) {
			currentView.dealTakedPhoto1(data);
			return;
		}
		if (requestCode == 200
				&& resultCode == RESULT_OK) {
			currentView.dealSelectedPhoto(data);
			return;
		}
		if (requestCode == 1
				&& resultCode == RESULT_CANCELED) {
			currentView.cancelSelectPhoto();
			return;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// An unsaved draft brings up a confirm dialog whose "是" posts -1 to mHandler.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			// Returning true consumes the back press so the dialog decides; with no draft, finish
			// runs and the press still goes on to super.
			if(isEditComment()){
				 Utils.alertConfirmDialog(CommentGoodsActivity.this,mHandler,"评价还没有保存\n是否要离开",-1,"是","否");
				 return true;
			 }else{
				 finish();
			 }
		}
		return super.onKeyDown(keyCode, event);
	}

	/*
	 * 判断是否有未保存的评论
	 * @return
	 */
	private boolean isEditComment() {
		// Returns true when any item still in goodsNoMap has non-empty draft text or at least one
		// picture path; items already submitted are skipped because their index was removed.
		if (commentContentMap.size() > 0) {
			for (Integer goodsNo : goodsNoMap.values()) {
				String contentStr=commentContentMap.get(goodsNo);
				if(!StringUtils.isEmpty(contentStr)){
					return true;
				}
			}
		}
		if(picPathListMap.size()>0){
			for (Integer goodsNo : goodsNoMap.values()) {
				List<String> picUrls=picPathListMap.get(goodsNo);
				if(picUrls!= null && picUrls.size() > 0){
					return true;
				}
			}
		}
		return false;
	}
}
