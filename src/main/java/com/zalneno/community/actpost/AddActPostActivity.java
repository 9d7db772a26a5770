/*
 * Collects an activity post (category, participant limit, start and end time, address,
 * description, photos and voice recordings) and publishes it. The grid shows the bitmaps in
 * moList: photo thumbnails, a voice tile drawn with the voice count, and the add tile bmp. plImgs
 * holds the matching file paths. Camera and album results arrive in onActivityResult, and a
 * pending picturePath is turned into a tile in onResume. Publishing runs as a chain of mHandler
 * messages: voice upload, then image upload, then addActPost, then a refresh of neighbor posts
 * that is cached before the screen closes.
 */
package com.zalneno.community.actpost;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalneno.community.BaseActivity;
import com.zalneno.community.R;
import com.zalneno.community.TakeVoiceActivity;
import com.zalneno.community.adapter.MyAdapter;
import com.zalneno.community.adapter.VoicesAdapter;
import com.zalneno.community.common.Business;
import com.zalneno.community.common.Consts;
import com.zalneno.community.common.CustomToast;
import com.zalneno.community.common.ImageTools;
import com.zalneno.community.common.MsgTypes;
import com.zalneno.community.common.Utils;
import com.zalneno.community.db.CacheDBAdapter;
import com.zalneno.community.listeners.CanVoiceDialogPlayVoice;
import com.zalneno.community.photoalbum.biz.activity.ImageFolderActivity;
import com.zalneno.community.widget.AddressView;
import com.zalneno.community.widget.HmPicker;
import com.zalneno.community.widget.YmdPicker;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddActPostActivity extends BaseActivity {
	
	/**
	 * The activity itself, set in onCreate and passed to the Utils, Business and toast helpers.
	 */
	private Context mContext;
	
	/**
	 * messageHandler
	 */
	private Handler mHandler;
	
	/**
	 * Request code for TakeVoiceActivity; its result appends the recorded voices to
	 * moVoiceAdapter.
	 */
	private static final int REQUEST_CODE_TAKE_VOICE = 100;
	/**
	 * The album picker's request code. The camera uses request code 1.
	 */
	private static final int REQUEST_CODE_MULTI_PHOTO = 200;
	
	/**
	 * If the limit is blank or 0 when publishing, it is sent as "-1".
	 */
	private EditText mEtType,mEtLimit,mEtContent;
	/**
	 * Character counter kept by Utils.setTextWatcher for the 500-character description.
	 */
	private TextView mTvCount;
	/**
	 * Its height is recomputed in the -100 message as the item count changes.
	 */
	private GridView mGvPicture;
	/**
	 * Disabled while a publish is in flight; every failure message enables it again.
	 */
	private Button mBtnOk;
	
	//开始时间
	private TextView mTvStartTime;
	private YmdPicker ymdStartPicker;
	private HmPicker hmStartPicker;
	
	//结束时间
	private TextView mTvEndTime;
	private YmdPicker ymdEndPicker;
	private HmPicker hmEndPicker;
	//地点 
	private AddressView mAvAddress;
	//图片 GridView 的适配器
	private MyAdapter adapter;
	/**
	 * Builds the thumbnail bitmaps from image files for the grid.
	 */
	private ImageTools imageTools;
	private ArrayList<Bitmap> moList;  //4种状态，只有空图片，只有语音，只有图片。多张图片加语音
	/**
	 * Local image paths in the order they were added, plus one "" entry added with the voice tile;
	 * getImagePaths drops that entry before upload.
	 */
	private List<String> plImgs;
	
	/**
	 * bmp is the add tile decoded from R.drawable.kong and is located by identity with indexOf,
	 * contains and remove; moVoiceBmp is the current voice tile and is replaced each time the
	 * count is redrawn.
	 */
	private Bitmap bmp,moVoiceBmp;
	/**
	 * Path of a photo waiting to become a tile; onResume consumes it and sets it back to null.
	 */
	private String picturePath;
	
	/**
	 * Voice list dialog opened from the voice tile, kept so it can be dismissed when the last
	 * voice is removed.
	 */
	private AlertDialog moVoiceDialog;
	/**
	 * Created lazily on the first voice result, so it stays null until then; that is why its uses
	 * are null-checked.
	 */
	private VoicesAdapter moVoiceAdapter;
	/**
	 * Uploaded voices with their server "path" added, built after the voice upload succeeds; reset
	 * to null on every failure so the next publish starts over.
	 */
	private List<Map<String, String>> mVoiceList;
	
	private ProgressDialog moProgressLoading;
	/**
	 * Item count seen by the last -100 message; the grid height is only reset when the count
	 * changes.
	 */
	private int lastDataListSize;
	
    /** (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: the handler must exist before initMembers hands it to MyAdapter, and the
        // views must be found before the adapter and listeners are attached.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_act_post);
    	mContext = this;
        setHandler();
        initView();
        initMembers();
        setListener();
        // Only the two time labels are restored here, from the keys written in
        // onSaveInstanceState.
        if(savedInstanceState!=null){
        	String actStartTime = savedInstanceState.getString("actStartTime");
        	String actEndTime = savedInstanceState.getString("actEndTime");
        	if(!TextUtils.isEmpty(actStartTime)){
        		mTvStartTime.setText(actStartTime);
        	}
        	if(!TextUtils.isEmpty(actEndTime)){
        		mTvEndTime.setText(actEndTime);
        	}
        	
        }
    }
    
	/**
	 * 停止音频播放 
	 */
	@Override
	protected void onStop() {
		if(moVoiceAdapter != null){
			moVoiceAdapter.stopPlaying();
		}
		super.onStop();
	}

	/**
	 * 释放音频播放资源
	 */
	@Override
	protected void onDestroy() {
		if(moVoiceAdapter != null){
			moVoiceAdapter.onDestroy();
		}
		super.onDestroy();
		progressDialogFinish();
	}
	
	/**
	 * Dismisses only a dialog that is showing, and drops the reference so the next
	 * showProgressDialog creates a new one.
	 */
	private void progressDialogFinish() {
		if(moProgressLoading!=null && moProgressLoading.isShowing()){
			moProgressLoading.dismiss();
			moProgressLoading = null;
		}
	}
	
	private void showProgressDialog() {
		moProgressLoading = ProgressDialog.show(this, null, "正在加载...");
	}
    
    @SuppressLint("HandlerLeak")
	private void setHandler(){
    	// All UI updates and network callbacks come through this handler on the main thread, keyed
    	// by msg.what.
    	mHandler = new Handler(){
			public void handleMessage(Message msg) {
				switch(msg.what){
				//关闭dialog
				case -1:
					AddActPostActivity.this.finish();
					break;
				// If voices remain, the voice tile is redrawn with the new count. Otherwise the
				// voice tile and the plImgs entry at that same index are removed, and the voice
				// dialog is closed.
				case -1004:
					if(moVoiceAdapter.getCount()>0){
						setVoiceBitmap();
						adapter.notifyDataSetChanged();
					}else{
						int liIndex = moList.indexOf(moVoiceBmp);
						if(moList.size()>0)moList.remove(liIndex);
						if(plImgs.size()>0)plImgs.remove(liIndex);
						moVoiceBmp = null;
						adapter.notifyDataSetChanged();
						if(moVoiceDialog != null){
							moVoiceDialog.dismiss();
							moVoiceDialog = null;
						}
					}
					break;
				// The map carries "high", one row height in px, and "size", the item count. Up to
				// 4 items gives one row, 5 to 8 gives two, and more than 8 gives three, with a
				// 10dp gap between rows. Example: size 6, high 100 and dip2px(10)=20 give
				// 100*2+20=220.
				case -100:
					Map<String, String> sendMap = (Map<String, String>) msg.obj;
					int oneHigh = Integer.parseInt(sendMap.get("high"));
					int dataListSize = Integer.parseInt(sendMap.get("size"));
					if(dataListSize!= lastDataListSize){
						LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams)mGvPicture.getLayoutParams(); //取 GridView 当前的布局参数
						if(dataListSize <=4){
							linearParams.height = oneHigh;// 一行的高度
						}else if(dataListSize >8){
							linearParams. height = oneHigh * 3 + Utils.dip2px(mContext, 10)*2;
						}else{
							linearParams. height = oneHigh * 2 + Utils.dip2px(mContext, 10);
						}
						mGvPicture.setLayoutParams(linearParams); //使设置好的布局参数应用到 GridView
					}
					lastDataListSize = dataListSize;
					break;
				// Counts include the add tile: without a voice tile, 9 entries means 8 photos plus
				// the add tile; with one, 10 entries means 8 photos, the voice tile and the add
				// tile. Either way no ninth photo is allowed.
				case -1001:
					if((moVoiceBmp==null && moList.size()==9)||(moList.contains(moVoiceBmp) && moList.size()==10)){
						CustomToast.showToast(mContext, "最多可以添加8张图片哦~~", 1000);
					}else{
						onTakePhoto();
					}
					break;
				// Same 8-photo check as for the camera, before the album picker opens.
				case -1002:
					if((moVoiceBmp==null && moList.size()==9)||(moList.contains(moVoiceBmp) && moList.size()==10)){
						CustomToast.showToast(mContext, "最多可以添加8张图片哦~~", 1000);
					}else{
						onShowAlbumn();
					}
					break;
				// Passes the remaining voice slots as "limit". Example: 3 voices recorded gives
				// 10-3=7.
				case -1000:
					if(moVoiceAdapter != null && moVoiceAdapter.getCount()==10){
						CustomToast.showToast(mContext, "最多可以添加10条语音哦~~", 1000);
					}else{
						int liLimit = 10;
						if(moVoiceAdapter!=null)liLimit-=moVoiceAdapter.getCount();
						Map<String,String> lmExtra = new HashMap<String,String>();
						lmExtra.put("limit", String.valueOf(liLimit));
						Utils.gotoActivityForResult(AddActPostActivity.this,TakeVoiceActivity.class, lmExtra, REQUEST_CODE_TAKE_VOICE);
					}
					break;
				// Broadcasts "post_onrefresh" so listeners reload, passes the address to
				// Utils.saveActAddress, then fetches the newest 10 neighbor posts; the progress
				// dialog stays until that answer arrives.
				case MsgTypes.ADD_ACT_POST_SUCCESS:
					Intent intent = new Intent();
					intent.setAction("post_onrefresh");
					intent.putExtra("type", "onrefresh");
					sendBroadcast(intent);
					Utils.saveActAddress(mContext, mAvAddress.getAddressText());
					Business.getNeighborPosts(mContext, mHandler,Utils.getCommNo(mContext), "", 10);
					break;
				// Post failed: hide progress, allow another try, and drop the uploaded voice list.
				case MsgTypes.ADD_ACT_POST_FAIL:
					progressDialogFinish();
					mBtnOk.setEnabled(true);
					CustomToast.showToast(AddActPostActivity.this, (String)msg.obj, 1000);
					mVoiceList = null;
					break;
				// Replaces the cached neighbor posts with the fresh list before closing the form.
				case MsgTypes.GET_NEW_NEIGHBOR_POSTS_SUCCESS:
					progressDialogFinish();
					List<Map<String, String>> llNewData = (List<Map<String, String>>)msg.obj;
					CacheDBAdapter dbAdapter = new CacheDBAdapter(mContext);
					dbAdapter.deleteNeighbor();
					dbAdapter.addNeighbor(llNewData);
					finish();
					break;
				// The post itself already succeeded, so a failed refresh still closes the form.
				case MsgTypes.GET_NEW_NEIGHBOR_POSTS_FAILED:
					progressDialogFinish();
					finish();
					break;
				// Reads the server "path" of each uploaded image in response order and creates the
				// post with them and mVoiceList, which stays null when no voices were uploaded.
				case MsgTypes.UPLOAD_IMAGE_FILE_SUCCESS:
					try {
						JSONObject jsonObj = (JSONObject)msg.obj;
						if(jsonObj!=null){
							JSONArray array = jsonObj.getJSONArray("dataList");
							if(array!=null && array.length()>0){
								List<String> list = new ArrayList<String>();
								for(int i=0;i<array.length();i++){
									list.add(array.getJSONObject(i).getString("path"));
								}
								String type = mEtType.getText().toString();
								String limit = mEtLimit.getText().toString();
								String startTime = mTvStartTime.getText().toString();
								String endTime = mTvEndTime.getText().toString();
								String address = mAvAddress.getAddressText();
								String content = mEtContent.getText().toString();
								Business.addActPost(mContext, mHandler, Utils.getUserNo(mContext),Utils.getCommNo(mContext),
										type, startTime, endTime, limit, address, content,list,mVoiceList);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						progressDialogFinish();
						mBtnOk.setEnabled(true);
						CustomToast.showToast(AddActPostActivity.this, "网络不给力", 1000);
						mVoiceList = null;
					}
					break;
				case MsgTypes.UPLOAD_IMAGE_FILE_FAILED:
					progressDialogFinish();
					mBtnOk.setEnabled(true);
					CustomToast.showToast(AddActPostActivity.this, (String)msg.obj, 1000);
					mVoiceList = null;
					break;
				// The i-th server path is written into a copy of the i-th recorded voice, so the
				// response is matched to the voices by position. Images are uploaded next if there
				// are any; otherwise the post is created now.
				case MsgTypes.UPLOAD_VOICE_FILE_SUCCESS:
					try {
						JSONObject jsonObj = (JSONObject)msg.obj;
						if(jsonObj!=null){
							JSONArray array = jsonObj.getJSONArray("dataList");
							if(array!=null && array.length()>0){
								mVoiceList = new ArrayList<Map<String,String>>();
								List<Map<String, String>> llVoices = moVoiceAdapter.getVoices();
								for(int i=0;i<llVoices.size();i++){
									Map<String, String> itemMap = llVoices.get(i);
									Map<String, String> map = new HashMap<String,String>();
									map.putAll(itemMap);
									map.put("path", array.getJSONObject(i).getString("path"));
									mVoiceList.add(map);
								}
								List<String> llImgs = getImagePaths();
								if(llImgs!=null && llImgs.size()>0){
									Business.uploadImageFiles(mContext, mHandler,llImgs,1);
								}else{
									String type = mEtType.getText().toString();
									String limit = mEtLimit.getText().toString();
									String startTime = mTvStartTime.getText().toString();
									String endTime = mTvEndTime.getText().toString();
									String address = mAvAddress.getAddressText();
									String content = mEtContent.getText().toString();
									Business.addActPost(mContext, mHandler, Utils.getUserNo(mContext),Utils.getCommNo(mContext),
											type, startTime, endTime, limit, address, content,llImgs,mVoiceList);
								}
							}
						}
					} catch (JSONException e) {
						progressDialogFinish();
						mBtnOk.setEnabled(true);
						CustomToast.showToast(AddActPostActivity.this, "网络不给力", 1000);
						mVoiceList = null;
					}
					break;
				case MsgTypes.UPLOAD_VOICE_FILE_FAILED:
					progressDialogFinish();
					mBtnOk.setEnabled(true);
					CustomToast.showToast(AddActPostActivity.this, (String)msg.obj, 1000);
					mVoiceList = null;
					break;
				// 998 and 999 carry the time strings chosen in the pickers opened from the start
				// and end labels; an empty string leaves the label unchanged.
				case 998:
					String startTimeHmStr = (String)msg.obj;
					if(!TextUtils.isEmpty(startTimeHmStr))mTvStartTime.setText(startTimeHmStr);
					break;
				case 999:
					String endTimeHmStr = (String)msg.obj;
					if(!TextUtils.isEmpty(endTimeHmStr))mTvEndTime.setText(endTimeHmStr);
					break;
			}
		}
		};
    }
    
    /**
     * Wires the counter, the grid taps, the publish button, the picker widgets and the time
     * labels.
     */
    private void setListener(){
    	Utils.setTextWatcher(mContext, mEtContent, mTvCount,500);
    	mGvPicture.setOnItemClickListener(new OnAddImg());
    	mBtnOk.setOnClickListener(new OnPublish());
    	ymdStartPicker.setOnSelectedListener(new YmdPicker.onSelectedListener() {
			
			@Override
			public void onSelected(String year, String month, String day) {
				
			}
		});
    	hmStartPicker.setOnSelectedTimeListener(new HmPicker.onSelectedTimeListener() {
			
			@Override
			public void onSelected(String hour,String minute) {
				
			}
		});
    	ymdEndPicker.setOnSelectedListener(new YmdPicker.onSelectedListener() {
			
			@Override
			public void onSelected(String year, String month, String day) {
				
			}
		});
    	hmEndPicker.setOnSelectedTimeListener(new HmPicker.onSelectedTimeListener() {
			
			@Override
			public void onSelected(String hour,String minute) {
				
			}
		});
    	
    	mTvStartTime.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The double-click guard stops two pickers from opening at once; the current label
				// text is the picker's starting value, and the choice comes back as message 998.
				if(!Utils.isFastDoubleClick())
     				{
                		Utils.alertTimePickerDialog(AddActPostActivity.this, mHandler, 998, mTvStartTime.getText().toString());
     				}
			}
		});
    	mTvEndTime.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!Utils.isFastDoubleClick())
				{
					// Same as the start label, but the chosen time comes back as message 999.
					Utils.alertTimePickerDialog(AddActPostActivity.this, mHandler, 999, mTvEndTime.getText().toString());
				}
			}
		});
    }
    
    /**
     * 初始化成员
     */
    private void initMembers() {
    	// moList starts with only the add tile, so the grid first shows a single "add" item; the
    	// adapter gets mHandler so it can post back to this activity.
    	imageTools = new ImageTools(this);
    	plImgs = new ArrayList<String>();
		bmp = BitmapFactory.decodeResource(getResources(), R.drawable.kong);
		moList = new ArrayList<Bitmap>();
		moList.add(bmp);
    	adapter = new MyAdapter(this,moList,mHandler);
    	mGvPicture.setAdapter(adapter);
	}
    
    /**
     * 初始化界面
     */
	private void initView() {
    	//类别
    	mEtType = (EditText)findViewById(R.id.add_act_post_et_type);
    	//人数
    	mEtLimit = (EditText)findViewById(R.id.add_act_post_et_limit);
    	//内容   
    	mEtContent = (EditText)findViewById(R.id.add_act_post_et_content);
    	//字数
    	mTvCount = (TextView)findViewById(R.id.add_act_post_tv_count);
    	//照片
    	mGvPicture = (GridView)findViewById(R.id.add_act_post_gv_picture);
    	//发布按钮
    	mBtnOk = (Button)findViewById(R.id.add_act_post_btn_ok);
    	//开始时间
    	mTvStartTime = (TextView)findViewById(R.id.add_act_post_tv_start_time);
    	ymdStartPicker = (YmdPicker)findViewById(R.id.add_act_post_start_ymdpicker);
    	hmStartPicker = (HmPicker)findViewById(R.id.add_act_post_start_hmpicker);
    	//结束时间
    	mTvEndTime = (TextView)findViewById(R.id.add_act_post_tv_end_time);
    	ymdEndPicker = (YmdPicker)findViewById(R.id.add_act_post_end_ymdpicker);
    	hmEndPicker = (HmPicker)findViewById(R.id.add_act_post_end_hmpicker);
    	//地点
    	mAvAddress = (AddressView)findViewById(R.id.add_act_post_av_address);
	}
    /**
     * 拍照
     */
    private void onTakePhoto() {
        // Requests a full-size capture into a file named from the 24-hour time with kkmmss;
        // example: 14:05:09 gives pic140509.jpg. Request code 1 is handled in onActivityResult.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);  
        intent.addCategory(Intent.CATEGORY_DEFAULT);  
        picturePath = Consts.SD_CARD_FOLDER_PATH+"/"+"pic"+DateFormat.format("kkmmss",new Date()).toString()+".jpg";
        File file = new File(picturePath);
        Uri uri = Uri.fromFile(file);

        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri); 
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        startActivityForResult(intent, 1);
    }
    private void onShowAlbumn() {
    	//四种状态：moList包含bmp，有没有moVoiceBmp
    	Intent intent = new Intent(this,ImageFolderActivity.class);
		// liMaxCount is the photo slots left: 8 minus the photos already added. Each branch
		// subtracts the add and voice tiles counted in moList.size(). Example: 3 photos, an add
		// tile and no voice tile gives 9-4=5.
		int liMaxCount = 8;
		
		if(moVoiceBmp==null && moList.contains(bmp)){
			liMaxCount=9;
			liMaxCount-= ((moList!=null)?moList.size():0);
		}else if(moVoiceBmp ==null && !moList.contains(bmp)){
			liMaxCount=8;
			liMaxCount-= ((moList!=null)?moList.size():0);
		}else if(moVoiceBmp !=null && moList.contains(bmp)){
			liMaxCount=10;
			liMaxCount-= ((moList!=null)?moList.size():0);
		}else if(moVoiceBmp !=null && !moList.contains(bmp)){
			liMaxCount=9;
			liMaxCount-= ((moList!=null)?moList.size():0);
		}
    	intent.putExtra("maxCount", liMaxCount);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        startActivityForResult(intent, REQUEST_CODE_MULTI_PHOTO);
	}
    /**
     * Works on a copy; List.remove(Object) drops only the first "" entry.
     */
    private List<String> getImagePaths(){
    	List<String> llImgs = new ArrayList<String>(plImgs);
    	llImgs.remove("");
    	return llImgs;
    }
    /**
     * Draws the voice count onto a mutable copy of the voice background, because Canvas needs a
     * mutable bitmap. Text size is 2/3 of the height and the baseline is at height/4*3 in integer
     * arithmetic; example: a 90px height gives size 60 and baseline 22*3=66.
     */
    private void setVoiceBitmap(){
		Bitmap loNewBmp = BitmapFactory.decodeResource(getResources(), R.drawable.bg_item_voice).copy(Bitmap.Config.ARGB_8888, true);
    	Canvas loCanvas = new Canvas(loNewBmp);
    	Paint loPaint = new Paint();
    	loPaint.setColor(getResources().getColor(R.color.white));
    	loPaint.setTextSize(loNewBmp.getHeight()*2/3);
    	loPaint.setTextAlign(Paint.Align.CENTER);
    	loCanvas.drawText(String.valueOf(moVoiceAdapter.getCount()), 
    			loNewBmp.getWidth()/2, 
    			loNewBmp.getHeight()/4*3, 
    			loPaint);
    	// The first voice tile goes just before the last tile and adds a "" path. Later redraws
    	// replace the tile at its current index so its grid position stays the same.
    	if(moVoiceBmp == null || !moList.contains(moVoiceBmp)){
    		moList.add(moList.size()-1,loNewBmp);
    		plImgs.add("");
    	}else{
    		int liIndex = moList.indexOf(moVoiceBmp);
    		moList.remove(liIndex);
    		moList.add(liIndex,loNewBmp);
    	}
    	moVoiceBmp = loNewBmp;
    }
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		//requestcode用于标识请求源，而resultCode用于标识结果返回的响应码，回传数据。 
		if (requestCode == 1 && resultCode == RESULT_OK && data != null && data.getExtras() != null) {// 当requestCode、resultCode同时满足相应条件时  
			Bitmap bitmap = (Bitmap) data.getExtras().get("data");
			if (!Utils.mkWorkDir()) {
				return;
			}
			picturePath = Consts.SD_CARD_FOLDER_PATH + "/"+"pic"+DateFormat.format("kkmmss", new Date()).toString() + ".jpg";
			File file = new File(picturePath);
			FileOutputStream out = null;
			try {
				out = new FileOutputStream(file);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				picturePath = null;
			} finally {
				if (out != null) {
					try {
						out.flush();
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		} else if (requestCode == 1 && resultCode == RESULT_CANCELED) {
			// Clearing the path stops onResume from adding a tile.
			picturePath = null;// 相机选项页面返回时不加载图片
		} else if (requestCode == 2 && resultCode == RESULT_OK && data != null) {// 当选择的图片不为空的话，在获取到图片的途径  
			Uri uri = data.getData();// 获得图片的uri   
			String[] pojo = { MediaStore.Images.Media.DATA };// 将图片URI转换成存储路径   
			Cursor cursor = this.getContentResolver().query(uri, pojo, null,
					null, null);// 返回一个cursor   
			if (cursor.moveToFirst()) {//返回cursor顶部  
				int columnIndex = cursor.getColumnIndex(pojo[0]);//获得图片存储路径  
				picturePath = cursor.getString(columnIndex);
			}
			cursor.close();
		}else if(requestCode == REQUEST_CODE_TAKE_VOICE && resultCode == RESULT_OK){
			// The playback callback always allows playing.
			if(moVoiceAdapter == null){
				moVoiceAdapter = new VoicesAdapter(this,new CanVoiceDialogPlayVoice() {
					
					@Override
					public boolean canPlayVoice() {
						return true;
					}
				});
			}
			List<Map<String,String>> llVoices = (List<Map<String,String>>)data.getSerializableExtra("voices");

			moVoiceAdapter.appendVoices(llVoices);
			setVoiceBitmap();
			// With all 10 voices recorded and more than 9 tiles, the add tile is removed.
			if(moList.size()>9 && moVoiceAdapter.getCount()==10)
				moList.remove(bmp);
			adapter.notifyDataSetChanged();
		}else if(requestCode == REQUEST_CODE_MULTI_PHOTO && resultCode == RESULT_OK){
			// Cleared first so onResume does not also add a stale camera path.
			picturePath=null;
			List<String> dataList = (List<String>)data.getSerializableExtra("data");
			// 更新ui
			for (int i = 0; i < dataList.size(); i++) {
				// For each picked file, the add tile is taken out, a thumbnail is appended and the
				// path is added; the add tile is put back at the end once, if anything was picked.
				// Example: 2 picks on [bmp] give [t1, t2, bmp].
				moList.remove(bmp);
				moList.add(imageTools.getThumb(new File(dataList.get(i))));
				adapter.setDate(moList);
				adapter.notifyDataSetChanged();
				plImgs.add(dataList.get(i));
			}
			if(dataList.size() != 0){
				moList.add(bmp);
			}
		}
	}

	@Override
    protected void onResume() {
        super.onResume();
        mAvAddress.setListViewGone();
		// Runs on every return to the screen, with the tile list, the voice tile and the adapter.
		Utils.deletePhoto(moList,moVoiceBmp,adapter);
		ImageTools imageTools = new ImageTools(this);
		// A pending photo becomes a thumbnail tile, and the add tile is moved to the end;
		// picturePath is cleared so the photo is added only once.
		if (!TextUtils.isEmpty(picturePath)) {
			Bitmap addbmp = imageTools.getThumb(new File(picturePath));
			moList.add(addbmp);
			moList.remove(bmp);
			if(moList.size()<9 ||moVoiceAdapter.getCount()<10){
				moList.add(bmp);
			}
			adapter.setDate(moList);
			adapter.notifyDataSetChanged();
			plImgs.add(picturePath);
			picturePath = null;
		}
    }
    
    /**
     * 返回键监听事件
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Closes at once if every field is empty and moList holds at most the add tile; otherwise
    	// asks for confirmation, which answers with message -1.
    	if(keyCode==KeyEvent.KEYCODE_BACK){
    		String type = mEtType.getText().toString();
			String limit = mEtLimit.getText().toString();
			String startTime = mTvStartTime.getText().toString();
			String endTime = mTvEndTime.getText().toString();
			String address = mAvAddress.getAddressText();
			String content = mEtContent.getText().toString();
			if(Utils.isStrEmpty(type) &&Utils.isStrEmpty(startTime) &&Utils.isStrEmpty(endTime)&&
					Utils.isStrEmpty(address)&&Utils.isStrEmpty(limit)&&Utils.isStrEmpty(content)&&moList.size()<=1){
				finish();
			}else{
				Utils.alertConfirmDialog(AddActPostActivity.this, mHandler, "是否放弃\n放弃就什么都没有咯", -1, "", "");
			}
					
    	}
    	return false;
    }
    
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saves the two time labels that onCreate restores.
		outState.putString("actStartTime", mTvStartTime.getText().toString());
		outState.putString("actEndTime", mTvEndTime.getText().toString());
		super.onSaveInstanceState(outState);
	}
    /**
      * 图片点击事件监听器
      */
     private class OnAddImg implements AdapterView.OnItemClickListener {

 		@Override
 		public void onItemClick(AdapterView<?> parent, View view, int position,
 				long id) {
 			// Tapping the add tile opens the chooser dialog, and tapping the voice tile opens the
 			// voice list. Any other tile opens the image viewer on plImgs, with positions after
 			// the voice tile shifted down by one; example: voice tile at 2 and a tap on 3 gives
 			// plImgs index 2.
 			if (moList.indexOf(bmp) == position) {
 				Utils.alertAddVoicPicDialog(AddActPostActivity.this, mHandler);
 			}else if(moVoiceBmp!=null && position == moList.indexOf(moVoiceBmp)){
 				moVoiceDialog = Utils.alertVoicesDialog(AddActPostActivity.this, mHandler, moVoiceAdapter,true);
 			}else{
 				int pos=position;
 				if(moVoiceBmp != null && position>moList.indexOf(moVoiceBmp)){
 					pos = position-1;
 				}
 				Utils.ScanImage(AddActPostActivity.this, plImgs,pos,"file://");
 			}
 		}
 	}
    /**
     * 点击发布按钮
     *
     */
   private class OnPublish implements View.OnClickListener {
    	public void onClick(View v) {
    		// Checks fields in a fixed order and stops at the first missing one with its own
    		// toast.
    		if(Utils.isFastDoubleClick())
				return;
    		String type = mEtType.getText().toString();
			String limit = mEtLimit.getText().toString();
			String startTime = mTvStartTime.getText().toString();
			String endTime = mTvEndTime.getText().toString();
			String address = mAvAddress.getAddressText();
			String content = mEtContent.getText().toString();
			
			if(TextUtils.isEmpty(type)){
				CustomToast.showToast(mContext, "请填写活动类别", 1000);
				return;
			}
			if(TextUtils.isEmpty(startTime)){
				CustomToast.showToast(mContext, "请填写活动开始时间", 1000);
				return;
			}
			if(TextUtils.isEmpty(endTime)){
				CustomToast.showToast(mContext, "请填写活动结束时间", 1000);
				return;
			}
			if(TextUtils.isEmpty(address)){
				CustomToast.showToast(mContext, "请填写活动地点", 1000);
				return;
			}
			if(TextUtils.isEmpty(content)){
				CustomToast.showToast(mContext, "请填写活动描述", 1000);
				return;
			}
			
    		// ":00" is appended as seconds before conversion. The start may not be earlier than
    		// now, and the end must be strictly after the start: an equal time and an earlier time
    		// get the same toast.
    		long myStartTime = Utils.dateToTimeMillis(startTime+":00"); //活动开始时间
    		long myEndTime = Utils.dateToTimeMillis(endTime+":00"); //活动结束时间  
    		long nowTime = System.currentTimeMillis();  //当前时间
    		if(nowTime > myStartTime){
    			CustomToast.showToast(mContext, "活动开始时间不能早于当前时间", 1000);
    		}else{
    			if(myStartTime == myEndTime){
					CustomToast.showToast(mContext, "活动结束时间不能早于开始时间", 1000);
				}else if(myStartTime > myEndTime){
					CustomToast.showToast(mContext, "活动结束时间不能早于开始时间", 1000);
				}else{
					if(TextUtils.isEmpty(limit)||Integer.parseInt(limit)==0)limit="-1";

					showProgressDialog();
					// Copies plImgs without the empty voice placeholder, so only image paths are
					// uploaded. plImgs itself stays lined up with the tiles.
					List<String> llImgs = getImagePaths();
					List<Map<String,String>> llVoices = null;
					if(moVoiceAdapter!=null)llVoices=moVoiceAdapter.getVoices();
					// Stays disabled on the success path, which ends by closing the screen.
					mBtnOk.setEnabled(false);
					// When voices exist, they are uploaded first and this method returns; the
					// chain continues in UPLOAD_VOICE_FILE_SUCCESS. Otherwise images are uploaded,
					// or with no media the post is created at once with no voices.
					if(llVoices!=null && llVoices.size()>0){
						List<String> list = new ArrayList<String>();
						for(int i=0;i<llVoices.size();i++){
							list.add(llVoices.get(i).get("path"));
						}
						Business.uploadVoiceFiles(mContext, mHandler, list);
						return;
					}
					
					if(llImgs!=null && llImgs.size()>0){
						Business.uploadImageFiles(mContext, mHandler,llImgs,1);
					}else{
						Business.addActPost(mContext, mHandler, Utils.getUserNo(mContext),Utils.getCommNo(mContext),
								type, startTime, endTime, limit, address, content,llImgs,null);
					}
				}
    		}
				
    	}
    }
    
}
