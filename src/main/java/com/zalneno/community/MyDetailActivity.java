/*
 * Shows and edits the signed-in user's profile. It first fills the rows from locally stored user
 * info, then requests fresh info from the server, and repaints and re-saves it when the reply
 * reaches the handler. Each row opens an editor screen, and onActivityResult writes the returned
 * value back into that row. A new avatar comes from the camera plus the system crop screen, or
 * from the album picker. It is copied to a fixed local file, shown at once and uploaded; upload
 * success triggers a photo update request, whose success stores the local path in the user info.
 */
package com.zalneno.community;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalneno.community.common.Business;
import com.zalneno.community.common.Consts;
import com.zalneno.community.common.CustomToast;
import com.zalneno.community.common.MsgTypes;
import com.zalneno.community.common.Utils;
import com.zalneno.community.entity.FileUtil;
import com.zalneno.community.photoalbum.biz.activity.ImageFolderActivity;
import com.zalneno.community.widget.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * [我的信息修改]
 */

public class MyDetailActivity extends BaseActivity {
	private ImageView moImgPhoto;								// 用户头像
	private TextView moTextNickName;							// 昵称
	private TextView moTextSex;									// 性别
	private TextView moTextAge;									// 年龄段
	private TextView moTextPhoneNum;							// 手机号
	private TextView moTextRoom;								// 房屋
	private RelativeLayout moLayoutPhoto;						// 头像
	private RelativeLayout moLayoutNickName;					// 昵称
	private RelativeLayout moLayoutSex;							// 性别
	private RelativeLayout moLayoutAge;							// 年龄段
	private RelativeLayout moLayoutPhoneNum;					// 手机号
	private RelativeLayout moLayoutChangePwd;					// 修改密码
	private RelativeLayout moLayoutChangeRoom;					// 修改房屋信息
	private RelativeLayout moLayoutMyAddress;					// 我的收获地址
	/**
	 * Built in setHandler on the main thread and passed to every Business call here, so all server
	 * replies are handled in its handleMessage.
	 */
	private Handler moHandler;
	
	/**
	 * 请求CODE
	 * */
	private static final int PHOTO_REQUEST_CAMERA = 1;			// 拍照
	private static final int PHOTO_REQUEST_GALLERY = 2;			// 从相册中选择
	private static final int PHOTO_REQUEST_CUT = 3;				// 结果
	public static final int ACTIVITY_RESULT_MODIFY_NICKNAME = 10;  // 修改昵称
	public static final int ACTIVITY_RESULT_MODIFY_SEX = 11;	// 修改性别
	public static final int ACTIVITY_RESULT_MODIFY_AGE = 12;	// 修改年龄段
	public static final int ACTIVITY_RESULT_MODIFY_MOBILE = 13;	// 修改手机号
	public static final int ACTIVITY_RESULT_MODIFY_ROOM = 14;	// 修改房屋地址
	
	/**
	 * The camera output and the crop both use this name in the external storage root, and the crop
	 * branch of onActivityResult reads it back to copy and upload.
	 */
	private static final String PHOTO_FILE_NAME = "temp_photo.jpg";//获取照片的临时文件名
	private DisplayImageOptions options;
	/**
	 * Set only after a camera result; the crop branch builds the same path again on its own.
	 */
	private File tempFile;
	/**
	 * Passed to the album picker as its "maxCount" extra.
	 */
	private final int MAXPHOTOCOUNT = 1;
	
	private Context mCtx;
	/**
	 * Keeps the activity as a Context for the inner listeners and the handler, which use it to
	 * start the picker and the photo update request.
	 */
	public MyDetailActivity() {
		mCtx = this;
	}
	
	/**
	 * The order matters: views and image options must exist before initWidgets fills them, and the
	 * handler must exist before initWidgets passes it to the user info request.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_detail);			// 当前页面的布局文件
		initMembers();											// 初始化成员变量
		setHandler();											// 数据监听
		initWidgets();											// 初始化控件
		setEventListeners();									// 控件监听
	}
	
	/**
	 * 初始化成员变量
	 * */
	private void initMembers() {
		moImgPhoto = (ImageView) findViewById(R.id.my_detail_img_photo);
		moTextNickName = (TextView) findViewById(R.id.my_detail_text_nickname);
		moTextSex = (TextView) findViewById(R.id.my_detail_text_sex);
		moTextAge = (TextView) findViewById(R.id.my_detail_text_age);
		moTextPhoneNum = (TextView) findViewById(R.id.my_detail_text_phone);
		moTextRoom = (TextView) findViewById(R.id.my_detail_text_room);
		moLayoutPhoto = (RelativeLayout) findViewById(R.id.my_detail_photo);
		moLayoutNickName = (RelativeLayout) findViewById(R.id.my_detail_nickname);
		moLayoutSex = (RelativeLayout) findViewById(R.id.my_detail_sex);
		moLayoutAge = (RelativeLayout) findViewById(R.id.my_detail_age);
		moLayoutPhoneNum = (RelativeLayout) findViewById(R.id.my_detail_phone);
		moLayoutChangePwd = (RelativeLayout) findViewById(R.id.my_detail_changePWD);
		moLayoutChangeRoom = (RelativeLayout) findViewById(R.id.my_detail_changeRoom);
		moLayoutMyAddress = (RelativeLayout) findViewById(R.id.my_detail_myaddress);
		
		// Every avatar display uses these options. The default photo is shown while loading, for
		// an empty URI and on failure, and the circle displayer draws the picture round. Because
		// images are cached in memory and on disc, the crop branch clears both before showing a
		// new photo.
		options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.default_photo)
		.showImageOnLoading(R.drawable.default_photo)
		.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
		.showImageOnFail(R.drawable.default_photo)
		.cacheInMemory(true)
		.displayer(new CircleBitmapDisplayer())
		.cacheOnDisc(true)
		.build();
	}
	
	/**
	 * 初始化控件
	 * */
	private void initWidgets() {
		// Paints the cached profile first so the screen is filled before any server reply; the
		// request at the end later overwrites these values through the handler.
		Map<String, String> lmUserInfo = Utils.getUserInfoLocal(this);
		String lsNickname = lmUserInfo.get("nickName");//昵称
		String lsSex = lmUserInfo.get("sex");//性别：0-男 1-女 2-保密
		String lsAge = lmUserInfo.get("age");//年龄段
		lsAge = getAgeTip(lsAge);
		String lsPhone = lmUserInfo.get("userAccount");
		String lsPhotoUrl = lmUserInfo.get("userImg");
		if (!Utils.isStrEmpty(lsNickname)) {
			moTextNickName.setText(lsNickname);
		}
		// Stored sex code 0, 1 or 2 maps to male, female or secret; any other number leaves the
		// row's text as the layout set it.
		if (!Utils.isStrEmpty(lsSex)) {
			switch(Integer.parseInt(lsSex)) {
			case 0:
				moTextSex.setText("男");
				break;
			case 1:
				moTextSex.setText("女");
				break;
			case 2:
				moTextSex.setText("保密");
				break;
			}
		}
		
		if (!Utils.isStrEmpty(lsAge)) {
			moTextAge.setText(lsAge);
		}
		if (!Utils.isStrEmpty(lsPhone)) {
			moTextPhoneNum.setText(lsPhone);
		}
		// The stored value is shown as given, whereas a server reply is prefixed with
		// Consts.RESOURCES_URL in the handler.
		if (lsPhotoUrl != null) {
			ImageLoader.getInstance().displayImage(lsPhotoUrl,
					moImgPhoto, options);
		}
		Business.getUserInfo(this, moHandler, Utils.getUserNo(getApplicationContext()));
		
	}
	
	/**
	 * 数据监听
	 * */
	@SuppressLint("HandlerLeak")
	private void setHandler() {
		// Dispatches on the message type sent back by Business requests. Each success case updates
		// rows or local storage, and each failure case shows the message string carried in obj.
		moHandler = new Handler()
		{
			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message poMsg)
			{
				switch(poMsg.what)
				{			
					case MsgTypes.GET_USER_INFO_SUCCESS://获取用户信息成功后，保存信息
						Map<String, String> lmUserInfo = (Map<String, String>)poMsg.obj;
						String lsNickname = lmUserInfo.get("nickName");
						if (!Utils.isStrEmpty(lsNickname)) {
							moTextNickName.setText(lsNickname);
						}
						// The room text is the community name, a space, then floorNo, unitNo,
						// floorNum and roomNo joined by dashes; for example, the values Garden, 3,
						// 2, 5 and 501 give "Garden 3—2—5—501".
						StringBuffer sb = new StringBuffer();
						sb.append(lmUserInfo.get("commName")).append(" ");
						sb.append(lmUserInfo.get("floorNo")).append("—");
						sb.append(lmUserInfo.get("unitNo")).append("—");
						sb.append(lmUserInfo.get("floorNum")).append("—");
						sb.append(lmUserInfo.get("roomNo"));
						moTextRoom.setText(sb.toString());
						String sex = "";
						// Sex code 1 shows female and 0 shows male; an empty value or any other
						// code falls back to secret.
						if(!TextUtils.isEmpty(lmUserInfo.get("sex")) && 1 == Integer.parseInt(lmUserInfo.get("sex"))) {//设置女
							sex = "女";
						} else if(!TextUtils.isEmpty(lmUserInfo.get("sex")) && Integer.parseInt(lmUserInfo.get("sex")) == 0) {
							sex = "男";
						} else {
							sex = "保密";
						}
						moTextSex.setText(sex);
						moTextAge.setText(getAgeTip(lmUserInfo.get("age")));
						String lsMobile = lmUserInfo.get("userAccount");
						if (!Utils.isStrEmpty(lsMobile)) {
							moTextPhoneNum.setText(lsMobile);
						}
						
						String lsImg = lmUserInfo.get("userImg");
						if (!Utils.isStrEmpty(lsImg)) {
							ImageLoader.getInstance().displayImage(Consts.RESOURCES_URL + lsImg,
									moImgPhoto, options);
						}
						
						// Community number and name are taken out of the map before saving, so
						// those two keys are not written to local user info by this save.
						lmUserInfo.remove("commNo");
						lmUserInfo.remove("commName");
						Utils.saveUserInfoLocal(MyDetailActivity.this, lmUserInfo,true);//保存到本地
						break;
					case MsgTypes.GET_USER_INFO_FAILED:
						Toast.makeText(MyDetailActivity.this, (String)poMsg.obj, Toast.LENGTH_LONG).show();
						break;
					case MsgTypes.UPDATE_USER_PHOTO_SUCCESS://上传图片成功
						Map<String, String> map = new HashMap<String, String>();
						// Saves the path of the local copy made in the crop branch as the avatar,
						// not the path the server returned.
						map.put("userImg", Consts.SD_CARD_FOLDER_PATH + File.separator + "photo.jpg");
						Utils.saveUserInfoLocal(MyDetailActivity.this, map,false);//保存到本地
						break;
					case MsgTypes.UPDATE_USER_PHOTO_FAILED:
						CustomToast.showToast(MyDetailActivity.this, (String)poMsg.obj, 1000);
						break;
					//上传文件
					case MsgTypes.UPLOAD_IMAGE_FILE_SUCCESS:// 上传文件后
						JSONObject jsonObj = null;
						try {
							jsonObj = (JSONObject) poMsg.obj;
							if(jsonObj != null) {
								JSONArray  array = jsonObj.getJSONArray("dataList");
								if (array != null && array.length() > 0) {
									Business.updateUserPhoto(mCtx, moHandler,array.getJSONObject(0).getString("path"));
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							CustomToast.showToast(MyDetailActivity.this,   "网络不给力", 1000);
						}
						break;
					case MsgTypes.UPLOAD_IMAGE_FILE_FAILED:
						CustomToast.showToast(MyDetailActivity.this, (String)poMsg.obj, 1000);
						break;
				}
			}
		};
	}
	
	/**
	 * 控件监听
	 * */
	private void setEventListeners() {
		// Each row gets its own listener. The nickname, sex, age, phone and room editors are
		// started for a result that onActivityResult handles.
		moLayoutPhoto.setOnClickListener(new OnViewPhoto());
		moLayoutNickName.setOnClickListener(new OnViewNickName());
		moLayoutSex.setOnClickListener(new OnViewSex());
		moLayoutAge.setOnClickListener(new OnViewAge());
		moLayoutPhoneNum.setOnClickListener(new OnViewPhoneNum());
		moLayoutChangePwd.setOnClickListener(new OnViewChangePwd());
		moLayoutChangeRoom.setOnClickListener(new OnViewChangeRoom());
		moTextRoom.setOnClickListener(new OnViewChangeRoom());//点击地址也可以跳到选择房屋界面
		moLayoutMyAddress.setOnClickListener(new OnViewChangeAddress());
	}
	
	/**
	 * 图片选择
	 * */
	private class OnViewPhoto implements View.OnClickListener{
		/**
		 * Shows a bottom dialog offering camera, album or cancel; each button dismisses the dialog
		 * after starting its activity.
		 */
		@Override
		public void onClick(View v) {
			final Dialog dialog = new Dialog(MyDetailActivity.this, R.style.MyDialogStyleBottom);
			View contentview = View.inflate(MyDetailActivity.this, R.layout.select_picture_dialog, null);
			Button takePhotoBtn = (Button) contentview.findViewById(R.id.select_pic_btn_take_photo);
			Button pickPhotoBtn = (Button) contentview.findViewById(R.id.select_pic_btn_pick_photo);
			Button cancelBtn = (Button) contentview.findViewById(R.id.select_pic_btn_cancel);
			dialog.setContentView(contentview);
			takePhotoBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//意图拍照
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// Without external storage no output file is requested, and the camera branch
					// of onActivityResult then shows a no-storage toast instead of cropping.
					if(Utils.isSDCardAvailable()) {
						intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), PHOTO_FILE_NAME)));
					}
					intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
					startActivityForResult(intent, PHOTO_REQUEST_CAMERA);
					dialog.dismiss();
				}
			});
			pickPhotoBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The picker is started under PHOTO_REQUEST_CUT, so its result lands in the
					// crop branch of onActivityResult, which also clears the flag set below.
					Intent intent = new Intent(mCtx, ImageFolderActivity.class);
					intent.putExtra("maxCount", MAXPHOTOCOUNT);
					intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
					startActivityForResult(intent, PHOTO_REQUEST_CUT);
					MyApplication.isSelectPhotoFlag = true;
					
					dialog.dismiss();
				}
			});
			cancelBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			Window diaWindow = dialog.getWindow();
			//对话框基本属性设置
			WindowManager.LayoutParams lp = diaWindow.getAttributes();
			// The dialog window spans the full screen width and the screen height less 35 pixels.
			lp.width = getResources().getDisplayMetrics().widthPixels;
			lp.height = getResources().getDisplayMetrics().heightPixels-35;
			diaWindow.setAttributes(lp);
			dialog.show();
		}
	}
	/**
	 * 昵称
	 * */
	private class OnViewNickName implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			// The editor receives the current row text as its starting value. The sex, age and
			// phone rows follow the same pattern, so sex and age pass the displayed label, not the
			// stored code.
			String nikeName = moTextNickName.getText().toString();
			Map<String, String> map = new HashMap<String, String>();
			map.put("nickName", nikeName);
			Utils.gotoActivityForResult(MyDetailActivity.this, ModifyNicknameActivity.class, map,ACTIVITY_RESULT_MODIFY_NICKNAME);
		}
	}
	/**
	 * 性别
	 * */
	private class OnViewSex implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			String sex = moTextSex.getText().toString();
			Map<String, String> map = new HashMap<String, String>();
			map.put("sex", sex);
			Utils.gotoActivityForResult(MyDetailActivity.this, ModifyGenderActivity.class, map,ACTIVITY_RESULT_MODIFY_SEX);
		}
	}
	/**
	 * 年龄段
	 * */
	private class OnViewAge implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			String age = moTextAge.getText().toString();
			Map<String, String> map = new HashMap<String, String>();
			map.put("age", age);
			Utils.gotoActivityForResult(MyDetailActivity.this, ModifyAgeActivity.class, map,ACTIVITY_RESULT_MODIFY_AGE);
		}
	}
	/**
	 * 手机号码
	 * */
	private class OnViewPhoneNum implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			String phoneNum = moTextPhoneNum.getText().toString();
			Map<String, String> map = new HashMap<String, String>();
			map.put("phoneNum", phoneNum);
			Utils.gotoActivityForResult(MyDetailActivity.this, ModifyPhoneActivity.class, map,ACTIVITY_RESULT_MODIFY_MOBILE);
		}
	}
	
	/**
	 * 修改密码
	 * */
	private class  OnViewChangePwd  implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			String changePwd = moTextNickName.getText().toString();
			Map<String, String> map = new HashMap<String, String>();
			map.put("changePwd", changePwd);
			Utils.gotoActivity(MyDetailActivity.this, ModifyPwdActivity.class,false, map);
		}
	}
	
	/**
	 * 修改房屋信息
	 * */
	private class OnViewChangeRoom implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("whoOpen", "1");//1-从主界面打开界面 2-从注册界面打开界面
			Utils.gotoActivityForResult(MyDetailActivity.this, ModifyDefalutRoomActivity.class, map,ACTIVITY_RESULT_MODIFY_ROOM);
		}
	}
	
	/**
	 * 我的收货地址
	 */
	private class OnViewChangeAddress implements View.OnClickListener
	{
		@Override
		public void onClick(View v) 
		{
			// Opened without a result, so nothing on this screen refreshes when the address screen
			// closes.
			Utils.gotoActivity(MyDetailActivity.this, MyAddressActivity.class, false, null);
		}
	}
	
	/**
	 * 回调事件
	 * */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Each request code updates only its own row. The result code is checked only in the
		// camera branch.
		switch(requestCode) {
		case PHOTO_REQUEST_CAMERA://拍照后回调
			// On a successful shot the photo file goes to crop, which writes its output back over
			// the same file.
			if(Utils.isSDCardAvailable()) {
				if(resultCode == Activity.RESULT_OK) {
					tempFile = new File(Environment.getExternalStorageDirectory(), PHOTO_FILE_NAME);
					crop(Uri.fromFile(tempFile));// 获取到tempFile后裁剪
				}
			} else {
				Toast.makeText(this, "未找到存储卡，无法存储照片！", Toast.LENGTH_SHORT).show();
			}
			break;
		case PHOTO_REQUEST_GALLERY://从相册中选取组合剪切返回回调
			if(data != null) {
				List<String> list = (List<String>)data.getSerializableExtra("data");
				if (list.size() > 0) {
					Uri uri = Uri.parse("file://"+list.get(0));
					crop(uri);// 获取到选中图片后裁剪
				}
			}
			break;
		case PHOTO_REQUEST_CUT://裁剪后回调
			// Cleared first, so the flag drops whether or not data came back.
			MyApplication.isSelectPhotoFlag = false;
			if(data != null) { 
				try {
					// The cropped image is in the temp file. The app folder is created if it is
					// missing, before the copy into it.
					File file = new File(Environment.getExternalStorageDirectory(), PHOTO_FILE_NAME);
					String  lsPhotoPath = Consts.SD_CARD_FOLDER_PATH + File.separator;
		    		File dir = new File(lsPhotoPath);
		    		if(!dir.exists()) {
		    			dir.mkdirs();
		    		}
		    		File filePath = new File(lsPhotoPath, "photo.jpg");//这里直接覆盖原来的头像，就保存一份头像文件。
		    		if(filePath.exists()) {
		    			filePath.delete();
		    		}
		    		FileUtil.copyFile(file.getAbsolutePath(), filePath.getAbsolutePath());
	    		
		    		ImageLoader loImgLoader = ImageLoader.getInstance();
	
		    		// 清除图片缓存
		    		loImgLoader.clearDiscCache();
		    		// Both caches are cleared so the loader cannot show the previous avatar from
		    		// cache; the new one is then shown straight from the temp file before the
		    		// upload.
		    		loImgLoader.clearMemoryCache();
		    		loImgLoader.displayImage("file://" + file.getAbsolutePath(), moImgPhoto,options);
		    		
					// The upload uses the temp file path, and its reply reaches the handler as
					// UPLOAD_IMAGE_FILE_SUCCESS or UPLOAD_IMAGE_FILE_FAILED. Any exception while
					// copying or starting the upload shows the save-failed toast instead.
					List<String> imageFileUrlList = new ArrayList<String>();
					//拿原头像地址
					imageFileUrlList.add(file.getAbsolutePath());
					Business.uploadImageFiles(this,moHandler,imageFileUrlList,1);
				} catch(Exception e) {
					e.printStackTrace();
					CustomToast.showToast(this, "头像保存失败", 1000);
				}
				break;
			} 
			// With no data the method returns at once, before the super call at the end.
			return;
		case ACTIVITY_RESULT_MODIFY_NICKNAME:
			if (data != null) {
				String lsNewNickname =  data.getStringExtra("nickName");
				if (lsNewNickname != null) {
					moTextNickName.setText(lsNewNickname);
				}
			}
			break;
		case ACTIVITY_RESULT_MODIFY_SEX:
			if (data != null) {
				String lsNewSex =  data.getStringExtra("sex");
				if (lsNewSex != null) {
					moTextSex.setText(lsNewSex);
				}
			}
			break;
		case ACTIVITY_RESULT_MODIFY_AGE:
			if(data!=null){
				String age = data.getStringExtra("age");
				if(age!=null){
					// The returned age goes through getAgeTip, so a value that is not a number is
					// shown unchanged.
					moTextAge.setText(getAgeTip(age));
				}
			}
			break;
		case ACTIVITY_RESULT_MODIFY_MOBILE:
			// The phone number is read again from the "userAccount" entry of the "user_info"
			// config rather than from the intent, so this row refreshes even when the editor
			// returns no data.
			String lsMobile = Utils.getCfg(this,"user_info", "userAccount");
			moTextPhoneNum.setText(lsMobile);
			break;
		case ACTIVITY_RESULT_MODIFY_ROOM:
			if(data!=null){
				String roomInfo = data.getStringExtra("roomInfo");
				Utils.isStrEmpty(roomInfo);
			}
			break;
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
     * 调用系统的裁剪
     * @param uri 图片地址
     */
    private void crop(Uri uri) {
    	// Asks the system crop activity for a square 500×500 JPEG written back to the source URI.
    	// With return-data false, the image comes through that file, not through the result
    	// intent. The result returns under PHOTO_REQUEST_CUT, and a null URI starts nothing.
    	if(uri != null) {
    		Intent intent = new Intent("com.android.camera.action.CROP");
        	intent.setDataAndType(uri, "image/*");
        	
			intent.putExtra("crop", "true"); // 剪裁
    		intent.putExtra("aspectX", 1); // 宽高比例
    		intent.putExtra("aspectY", 1);
    		intent.putExtra("outputX", 500); // 裁剪区域宽
    		intent.putExtra("outputY", 500);
			intent.putExtra("scale", true);//是否保持比例不变
			intent.putExtra("output", uri); //output
    		intent.putExtra("return-data", false);//是否直接返回，false将路径
    		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString()); // 设置输出的格式
    		intent.putExtra("noFaceDetection", true); // 不进行人脸识别
    		intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
    		
    		// 打开裁剪意图调用系统裁剪程序进行裁剪
            startActivityForResult(intent, PHOTO_REQUEST_CUT);
    	}
    }
	
	/**
	 * Maps a stored age value to a label in Consts.AGETIPS. Zero or anything above 100 uses index
	 * 0. Values 1 to 10 use index value - 1, so "7" gives AGETIPS[6]. Other values use value / 10
	 * - 1, so "25" gives 25 / 10 - 1 = 1, which is AGETIPS[1]. Input that is not a number,
	 * including null, makes parseInt throw NumberFormatException and is returned unchanged.
	 */
	public String getAgeTip(String psAgeParam){
		String age = "";
		try {
			if(Integer.parseInt(psAgeParam)>100 || Integer.parseInt(psAgeParam)==0){
				psAgeParam="1";
				age=Consts.AGETIPS[Integer.parseInt(psAgeParam)-1];
			}else if(Integer.parseInt(psAgeParam)>0&&Integer.parseInt(psAgeParam)<=10){
				age=Consts.AGETIPS[Integer.parseInt(psAgeParam)-1];
			}else{
				age=Consts.AGETIPS[Integer.parseInt(psAgeParam)/10-1];
			}
		}catch (NumberFormatException e) {
			e.printStackTrace();
			age=psAgeParam;
		}
		return age;
	}
	
	/**
	 * Decodes the image at the URI through the content resolver, and returns null when the stream
	 * cannot be opened.
	 */
	private Bitmap decodeUriAsBitmap(Uri uri){
        Bitmap bitmap = null;
        try {
             bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(uri));
         } catch (FileNotFoundException e) {
              e.printStackTrace();
              return null;
         }
         return bitmap;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cleared here as well, so the flag does not stay set after this screen is destroyed.
		MyApplication.isSelectPhotoFlag = false;
	}
}
