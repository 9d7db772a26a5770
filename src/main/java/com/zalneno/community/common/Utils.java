/*
 * Static helpers shared across the app: SharedPreferences access, dialog builders, navigation,
 * string and date formatting, validation patterns, bitmap and audio conversion, background
 * downloads and payment launches. Most session state lives in named preference files read and
 * written through getCfg and setCfg; "user_info" holds the logged-in profile and
 * "not_login_user_info" holds the guest profile, and getIsLogion chooses between them. Dialog
 * helpers show their window first, then replace its content with a layout, and report button
 * presses back as Handler messages or callbacks. Download helpers run on their own threads and
 * report results as EventBus strings or broadcasts, never by return value.
 */
package com.zalneno.community.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalneno.community.AddRoomTypeActivity;
import com.zalneno.community.CommunityAllCityListActivity;
import com.zalneno.community.CommunityOneCityListActivity;
import com.zalneno.community.ImageScanerActivity;
import com.zalneno.community.ModifyDefalutRoomActivity;
import com.zalneno.community.MyApplication;
import com.zalneno.community.R;
import com.zalneno.community.SheQuVipUpgradeActivity;
import com.zalneno.community.SheQunVipUpgradeDetailActivity;
import com.zalneno.community.adapter.MyAdapter;
import com.zalneno.community.adapter.VoicesAdapter;
import com.zalneno.community.fragment.BaseFragment;
import com.zalneno.community.network.HttpSession;
import com.zalneno.community.photoalbum.datasource.SelectAlbum;
import com.zalneno.community.photodetails.ImageSwitcherActivity;
import com.zalneno.community.register.FastLoginActivity;
import com.zalneno.community.service.MyService;
import com.zalneno.community.widget.HmPicker;
import com.zalneno.community.widget.ImageTouch;
import com.zalneno.community.widget.PageView;
import com.zalneno.community.widget.PickerView;
import com.zalneno.community.widget.YmdPicker;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.fenrevex.sdk.FenrevexSDK;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 工具类
 */
public class Utils
{
	/**
	 * Click timestamp in epoch milliseconds, shared by isFastDoubleClick and isFastDoubleClick2,
	 * so a click accepted by one shortens the window checked by the other. It starts at 0, so the
	 * first call of either method always returns false.
	 */
	private static long lastClickTime;

	/**
	 * Image options used by activityDialog: images are cached in memory and on disk and stretched
	 * to fill the target view exactly.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	static DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
			.cacheOnDisc(true)
			.build();
	/**
	 * 检查App是否需要更新
	 * 
	 * @param poContext
	 * @param piLastVersionCode
	 * @return
	 */
	public static boolean needUpdate(Context poContext, int piLastVersionCode)
	{
		// Stays false unless parsing succeeds, so a missing package makes the method report that
		// no update is needed.
		boolean result = false;
		try
		{
			// getLocalVersion stores versionCode as a string, so it is parsed back to int here
			// before comparing.
			int liLocalVrsionCode = Integer.parseInt(getLocalVersion(poContext)
					.get("code"));

			// Strictly greater only: a server code of 12 against local 11 gives true, while equal
			// codes give false.
			result = piLastVersionCode > liLocalVrsionCode;
		} catch (PackageManager.NameNotFoundException e){}
		return result;
	}


	/**
	 * 无表情输入框
	 * @param poactivity
	 * @param poHandler
	 * @param pocomment
	 * @param poRelative
	 * @param loview
	 */
	public static void reply(Activity poactivity,Handler poHandler, String pocomment , LinearLayout poRelative,View loview)
	{
		// A non-empty draft triggers a discard confirmation whose OK button sends message 1 to
		// poHandler. Otherwise the panel is only closed if it is currently shown; a hidden panel
		// with no draft makes the call do nothing.
		if(pocomment != null && pocomment.length() > 0)
		{
			//询问是否放弃
			alertConfirmDialog(poactivity, poHandler, "是否放弃\n放弃就什么都没有咯", 1, "", "");
		}
		else
		{
			//回复框展开的情况先隐藏回复
			if(poRelative.isShown())
			{
				InputMethodManager moInputMgr = (InputMethodManager) poactivity.getSystemService(Context.INPUT_METHOD_SERVICE);
				try {
					// getCurrentFocus() can return null when no view has focus; the catch keeps
					// that from blocking the hiding of the panels below.
					moInputMgr.hideSoftInputFromWindow(poactivity.getCurrentFocus().getWindowToken(),  
			                InputMethodManager.HIDE_NOT_ALWAYS);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// loview is hidden together with the panel so the two always disappear as a pair.
				loview.setVisibility(View.GONE);
				poRelative.setVisibility(View.GONE);
			}
		}
	}
	/**
	 * 无表情输入框
	 * @param poactivity
	 * @param poHandler
	 * @param pocomment
	 * @param poRelative
	 */
	public static void reply(Activity poactivity, Handler poHandler, String pocomment , RelativeLayout poRelative)
	{
		// Same flow as the LinearLayout overload, but only the panel itself is hidden.
		if(pocomment != null && pocomment.length() > 0)
		{
			//询问是否放弃
			alertConfirmDialog(poactivity, poHandler, "是否放弃\n放弃就什么都没有咯", 1, "", "");
		}
		else
		{
			//回复框展开的情况先隐藏回复
			if(poRelative.isShown())
			{
				InputMethodManager moInputMgr = (InputMethodManager) poactivity.getSystemService(Context.INPUT_METHOD_SERVICE);
				try {
					moInputMgr.hideSoftInputFromWindow(poactivity.getCurrentFocus().getWindowToken(),  
			                InputMethodManager.HIDE_NOT_ALWAYS);
				} catch (Exception e) {
					e.printStackTrace();
				}
				poRelative.setVisibility(View.GONE);
			}
		}
	}
	
	//关闭回复框
	public static void replyKuang(Activity poactivity,Handler poHandler, String pocomment , RelativeLayout poRelative,View loview)
	{
		// Unlike reply, this uses isStrEmpty, so a draft containing only the text "null" counts as
		// empty and does not ask for confirmation.
		if(!isStrEmpty(pocomment))
		{
			//询问是否放弃
			alertConfirmDialog(poactivity, poHandler, "是否放弃\n放弃就什么都没有咯", 1, "", "");
		}
		else
		{
			//回复框展开的情况先隐藏回复
			if(poRelative.isShown())
			{
				// The panel is hidden before the keyboard here. When the panel is not shown and
				// there is no draft, the activity is finished instead, so a back press with
				// nothing open leaves the screen.
				poRelative.setVisibility(View.GONE);
				loview.setVisibility(View.GONE);
				InputMethodManager moInputMgr = (InputMethodManager) poactivity.getSystemService(Context.INPUT_METHOD_SERVICE);
				try {
					moInputMgr.hideSoftInputFromWindow(poactivity.getCurrentFocus().getWindowToken(),
			                InputMethodManager.HIDE_NOT_ALWAYS);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			else
			{
				//直接关闭activity
				poactivity.finish();
			}
		}
	}
	/**
	 * 检查本应用是否在顶层运行
	 * 
	 * @param poContext
	 * @return
	 */
	@SuppressWarnings("deprecation")
	public static boolean isRunningTop(Context poContext)
	{
		// getRunningTasks(1) returns at most the top task, so only that task's top activity is
		// compared against this app's package name.
		boolean result = false;
		String lsPkgName = poContext.getPackageName();

		List<ActivityManager.RunningTaskInfo> llTasks = ((ActivityManager) poContext
				.getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(1);

		// An empty task list leaves the result false rather than failing on get(0).
		if (llTasks.size() > 0)
		{
			ComponentName loComName = llTasks.get(0).topActivity;
			result = loComName.getPackageName().equals(lsPkgName);
		}

		return result;
	}
	
	
	public static boolean isScreenLocked(Context poContext)
	{
		// Only screen on/off state is checked, so a lit but keyguarded screen reports false.
		PowerManager loPm = (PowerManager) poContext.getSystemService(Context.POWER_SERVICE);
		return !loPm.isScreenOn();
	}
	/**
	 * 浮点数精确到小数点2位
	 * 
	 * @param pfValue
	 * @return
	 */
	public static float to2Decimal(float pfValue)
	{
		// BigDecimal is built from the float's exact binary value, and then HALF_DOWN is applied
		// at two decimals. A true tie such as 0.125 rounds down to 0.12, but most decimal inputs
		// are not exact ties in binary.
		BigDecimal loDecimal = new BigDecimal(pfValue).setScale(2,
				BigDecimal.ROUND_HALF_DOWN);

		// Converting back to float can reintroduce binary error, so the returned value prints as
		// two decimals but is not an exact decimal.
		return loDecimal.floatValue();
	}

	/**
	 * 浮点数精确到小数点2位
	 * 
	 * @param pfValue
	 * @return
	 */
	public static double to2Decimal(double pfValue)
	{
		// Same rounding as the float overload, applied to the double's exact binary value with
		// HALF_DOWN at scale 2.
		BigDecimal loDecimal = new BigDecimal(pfValue).setScale(2,
				BigDecimal.ROUND_HALF_DOWN);

		return loDecimal.doubleValue();
	}

	/**
	 * 检查acitivity是否在顶部运行
	 * 
	 * @param poContext
	 * @param poActivity
	 * @return
	 */
	public static boolean isActivityTop(Context poContext,
			Class<? extends Activity> poActivity)
	{
		boolean result = false;

		// A null context yields false without querying the activity manager.
		if (poContext != null)
		{
			String lsActivityName = poActivity.getName();

			List<ActivityManager.RunningTaskInfo> llTasks = ((ActivityManager) poContext
					.getSystemService(Context.ACTIVITY_SERVICE))
					.getRunningTasks(1);

			if (llTasks.size() > 0)
			{
				ComponentName loComName = llTasks.get(0).topActivity;
				// The full class name of the top activity is compared, so an activity with the
				// same simple name in another package does not match.
				result = loComName.getClassName().equals(lsActivityName);
			}
		}

		return result;
	}

	/**
	 * 确认监控服务是否在运行
	 * 
	 * @param poContext
	 * @return
	 */
	public static boolean isServiceRunning(Context poContext)
	{
		// Only the first 100 running services are scanned, looking for MyService by fully
		// qualified class name.
		List<ActivityManager.RunningServiceInfo> llServices = ((ActivityManager) poContext
				.getSystemService(Context.ACTIVITY_SERVICE))
				.getRunningServices(100);

		for (ActivityManager.RunningServiceInfo loInfo : llServices)
		{
			if (loInfo.service.getClassName().equals(MyService.class.getName()))
			{
				return true;
			}
		}

		return false;
	}

	/**
	 * 获取本地版本号
	 * 
	 * @param poContext
	 * @return
	 * @throws PackageManager.NameNotFoundException
	 */
	public static Map<String, String> getLocalVersion(Context poContext)
			throws PackageManager.NameNotFoundException
	{
		// Throws NameNotFoundException if this package cannot be resolved; needUpdate relies on
		// that exception to return false.
		PackageManager loPackMgr = poContext.getPackageManager();
		PackageInfo loPackInfo = loPackMgr.getPackageInfo(
				poContext.getPackageName(), 0);

		Map<String, String> lmVersion = new HashMap<String, String>();
		// Keys are "name" (versionName) and "code" (versionCode as a decimal string); callers read
		// them by these exact keys.
		lmVersion.put("name", loPackInfo.versionName);
		lmVersion.put("code", String.valueOf(loPackInfo.versionCode));

		return lmVersion;
	}

	/**
	 * 跳转到指定activity,pbFinish为true时关闭当前activity
	 * 
	 * @param poFrom
	 * @param poTo
	 * @param pbFinish
	 * @param pmExtra
	 */
	public static void gotoActivity(Activity poFrom, Class<?> poTo,boolean pbFinish,
			Map<String, String> pmExtra)
	{
		
		// setFlags replaces any existing flags with FLAG_ACTIVITY_NO_USER_ACTION alone.
		Intent loIntent = new Intent(poFrom, poTo);
		loIntent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);

		// Every entry is added as a String extra under its own key; null or empty maps add
		// nothing.
		if (pmExtra != null && !pmExtra.isEmpty())
		{
			Iterator<String> loKeyIt = pmExtra.keySet().iterator();
			while (loKeyIt.hasNext())
			{
				String lsKey = loKeyIt.next();
				loIntent.putExtra(lsKey, pmExtra.get(lsKey));
			}
		}
		// finish() only schedules the current activity to close, so startActivity below still runs
		// from it.
		if (pbFinish)
		{
			poFrom.finish();
		}
		
		poFrom.startActivity(loIntent);
	}

	/**
	 * 跳转到指定activity
	 * 
	 * @param poFrom
	 * @param poTo
	 * @param pmExtra
	 * @param piRequestCode
	 */
	public static void gotoActivityForResult(Activity poFrom, Class<?> poTo,
			Map<String, String> pmExtra, int piRequestCode)
	{
		// Same extra copying as gotoActivity, but the current activity stays open and receives the
		// result under piRequestCode.
		Intent loIntent = new Intent(poFrom, poTo);
		loIntent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);

		if (pmExtra != null && !pmExtra.isEmpty())
		{
			Iterator<String> loKeyIt = pmExtra.keySet().iterator();
			while (loKeyIt.hasNext())
			{
				String lsKey = loKeyIt.next();
				loIntent.putExtra(lsKey, pmExtra.get(lsKey));
			}
		}

		poFrom.startActivityForResult(loIntent, piRequestCode);
	}

	/**
	 * 打电话
	 * 
	 * @param poContext
	 * @param psPhoneNumber
	 */
	public static void call(Context poContext, String psPhoneNumber)
	{
		// ACTION_DIAL opens the dialer with the number prefilled; the user must still confirm the
		// call.
		Intent loIntent = new Intent(Intent.ACTION_DIAL,
				Uri.parse("tel:" + psPhoneNumber));

		loIntent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);

		poContext.startActivity(loIntent);
	}

	/**
	 * 获取配置文件中指定key的value, 没有value则返回null
	 * 
	 * @param psKey
	 * @return
	 */
	public static String getCfg(Context poContext, String psName, String psKey)
	{
		// Reads one key from the private preferences file named psName. A null context returns an
		// empty string, while a missing key returns null, so callers see two different "no value"
		// results.
		String value;
		if(poContext == null)
		{
			value = "" ;
		}
		else
		{
			SharedPreferences loCfg = null ;
			try {
				loCfg = poContext.getSharedPreferences(
						psName, Context.MODE_PRIVATE);
			} catch (Exception e) {
				e.printStackTrace();
			}
			value = loCfg.getString(psKey, null);
		}
		return value;
	}

	/**
	 * 获取配置文件中指定key的value
	 * 
	 * @param psKey
	 * @return
	 */
	public static String getCfg(Context poContext, String psName, String psKey,
			String psDefault)
	{
		// Same lookup as the three-argument overload, but a missing key returns psDefault; a null
		// context still returns an empty string.
		String value;
		if(poContext == null)
		{
			value = "" ;
		}
		else
		{
			SharedPreferences loCfg = null ;
			try {
				loCfg = poContext.getSharedPreferences(
						psName, Context.MODE_PRIVATE);
			} catch (Exception e) {
				e.printStackTrace();
			}
			value = loCfg.getString(psKey, psDefault);
		}
		return value;
	}

	/**
	 * 保存key-value对到配置文件, 若value为null,key删除
	 * 
	 * @param psKey
	 * @param psValue
	 */
	public static void setCfg(Context poContext, String psName, String psKey,
			String psValue)
	{
		// Writes one key into file psName; a null context makes the call a no-op.
		if (poContext != null)
		{
			SharedPreferences.Editor loEditor  = null;
			try {
				SharedPreferences loCfg = poContext.getSharedPreferences(psName, Context.MODE_PRIVATE);
				loEditor = loCfg.edit();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// A null value removes the key instead of storing null, so a later getCfg returns null
			// or its default.
			if (psValue != null){
				loEditor.putString(psKey, psValue);
			}else{
				loEditor.remove(psKey);
			}
			// commit writes to disk synchronously before returning, so a read right after this
			// call sees the new value.
			loEditor.commit();
		}
	}
	
	/**
	 * 清除配置文件中的所有key-value对
	 * 
	 * @param pContext
	 */
	public static void cleanCfg(Context pContext, String configFileName)
	{
		// Clears every key of one preference file; any exception is printed and swallowed.
		try {
			SharedPreferences loCfg = pContext.getSharedPreferences(configFileName, Context.MODE_PRIVATE);
			SharedPreferences.Editor loEditor = loCfg.edit();
			loEditor.clear();
			loEditor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 清除所有配置文件
	 * @param poContext
	 */
	public static void cleanAllCfg(Context poContext)
	{
		// Only these three files are cleared; "not_login_user_info" and "change_room_info", also
		// used in this class, keep their contents.
		String[] laNames =	{
								"settings",
								"user_info",
								"cfg_utils"
							};
		for(String lsName : laNames)
		{
			cleanCfg(poContext, lsName);
		}
	}
	
	

	/**
	 * 从本地获取用户信息文件
	 * 
	 * @param poContext
	 */
	public static Map<String, String> getUserInfoLocal(Context poContext)
	{
		// Returns null for a null context; otherwise it builds a map in which every key read from
		// "user_info" is present, with null values where the stored key is missing.
		Map<String, String> lmResult;
		if(poContext == null)
		{
			lmResult = null ;
		}
		else
		{
			// The saved value under "uuid" is read into lsReLogin and returned under the key
			// "uuid", so map keys match the stored preference keys.
			String lsAppIsFOrB = getCfg(poContext, "user_info", "appisforb");//2B为户端  户端还是b端
			
			String lsNickName = getCfg(poContext, "user_info", "nickName");
			String houseIsOpen =  getCfg(poContext, "user_info", "houseIsOpen");
			String lsMobile = getCfg(poContext, "user_info", "userAccount");			
			String lsPassword = getCfg(poContext, "user_info", "plainPwd");
			String lsAddress = getCfg(poContext, "user_info", "address");
			String lsAge = getCfg(poContext, "user_info", "age");
			String lsSex = getCfg(poContext, "user_info", "sex");
			String lsImg = getCfg(poContext, "user_info", "userImg");
			
			String lsCommNo = getCfg(poContext, "user_info", "commNo");
			String lsCommName = getCfg(poContext, "user_info", "commName");
			String lsFloorNo = getCfg(poContext, "user_info", "floorNo");
			String lsUnitNo = getCfg(poContext, "user_info", "unitNo");
			String lsFloorNum = getCfg(poContext, "user_info", "floorNum");
			String lsRoomNo = getCfg(poContext, "user_info", "roomNo");
			
			String lsLogged = getCfg(poContext, "user_info", "logged");
			String lsReLogin = getCfg(poContext, "user_info", "uuid");
			
			String lsUserType = getCfg(poContext, "user_info", "userType");//用户也分 c端和 b端 
			String lsOriginalUserType = getCfg(poContext, "user_info", "realType");//用户原始type
			String lsInvocation = getCfg(poContext, "user_info", "isInvitation");
			// Map keys are the same strings as the preference keys, so saveUserInfoLocal can write
			// this map back unchanged.
			lmResult = new HashMap<String, String>();
			lmResult.put("nickName", lsNickName);
			lmResult.put("userAccount", lsMobile);
			lmResult.put("plainPwd", lsPassword);
			lmResult.put("address", lsAddress);
			lmResult.put("age", lsAge);
			lmResult.put("sex", lsSex);
			lmResult.put("userImg", lsImg);
			lmResult.put("commNo", lsCommNo);
			lmResult.put("commName", lsCommName);
			lmResult.put("floorNo", lsFloorNo);
			lmResult.put("unitNo", lsUnitNo);
			lmResult.put("floorNum", lsFloorNum);
			lmResult.put("roomNo", lsRoomNo);
			lmResult.put("logged", lsLogged);
			lmResult.put("houseIsOpen", houseIsOpen);
			lmResult.put("uuid", lsReLogin);
			lmResult.put("userType", lsUserType);
			lmResult.put("realType", lsOriginalUserType);
			lmResult.put("isInvitation", lsInvocation);
			lmResult.put("appisforb", lsAppIsFOrB);
		}
		
		return lmResult;
	}
	/**
     * 获取用户编号,已登录与未登录用户分别从不同配置文件读取
     * @param poContext
     * @return
     */
    public static String getUserNo(Context poContext){
        // A logged-in user's number comes from "user_info" and a guest's from
        // "not_login_user_info"; a null context returns an empty string.
        if(poContext == null){
        	return "";
        } else {
        	boolean isLogin = Utils.getIsLogion(poContext) ;
            return isLogin ? getCfg(poContext, "user_info", "userNo") 
            		: Utils.getCfg(poContext, "not_login_user_info" , "userNo") ;
        }
    }
    
    /**
     * True only when a community number exists and is not "0"; a null context or an unset value
     * gives false.
     */
    public static boolean getCommNoIsRight(Context poContext) {
    	boolean result = false;
    	if(poContext != null) {
    		String commNo = getCommNo(poContext);
    		
    		// "0" is treated the same as no community at all.
    		if(!TextUtils.isEmpty(commNo) && !"0".equals(commNo)) {
    			result = true;
    		}
    	}
    	return result;
    }
    
    /**
     * 获取所属社区编号,已登录与未登录用户分别从不同配置文件读取
     * @param poContext
     * @return
     */
    public static String getCommNo(Context poContext){
        // Same file choice as getUserNo, driven by getIsLogion.
        if(poContext == null){
        	return "";
        } else {
        	boolean isLogin = Utils.getIsLogion(poContext) ;
            return isLogin ? getCfg(poContext, "user_info", "commNo") 
            		: Utils.getCfg(poContext, "not_login_user_info" , "commNo") ;
        }
    }
    
    /**
     * Always reads "user_info", whatever the login state.
     */
    public static String getAllCommNos(Context poContext){
        return getCfg(poContext, "user_info", "commNos");
    }
	/**
	 * 将用户信息转存到本地
	 * 
	 * @param poContext
	 */
	public static void saveUserInfoLocal(Context poContext,
			Map<String, String> pmInfo,boolean pbCleanNull)
	{
		// Each entry is written through setCfg, so a null value removes that key. The "userImg"
		// value is stored with Consts.RESOURCES_URL prepended, turning a relative path into a full
		// URL.
		Iterator<Map.Entry<String, String>> loIterator = pmInfo.entrySet()
				.iterator();
		while (loIterator.hasNext())
		{
			Map.Entry<String, String> loEntry = loIterator.next();
			String lsKey = loEntry.getKey();
			setCfg(poContext, "user_info", lsKey, lsKey.equals("userImg") ? 
					"" +
					Consts.RESOURCES_URL + loEntry.getValue()
					: 
					loEntry.getValue());
		}
	}
	
	/**
	 * 将未登陆用户信息转存到本地
	 * @param poContext
	 * @param pmInfo
	 */
	public static void saveNotLoginUserInfoLocal(Context poContext,
			Map<String, String> pmInfo){
		// Entries go to "not_login_user_info", the file getUserNo and getCommNo read while logged
		// out; null map or context does nothing.
		if(pmInfo != null && poContext != null){
			Iterator<Map.Entry<String, String>> loIterator = pmInfo.entrySet()
					.iterator();
			while (loIterator.hasNext())
			{
				Map.Entry<String, String> loEntry = loIterator.next();
				setCfg(poContext, "not_login_user_info", loEntry.getKey(), loEntry.getValue());
			}
		}
	}
	
	/**
	 * 检查SD卡是否可用
	 * 
	 * @return
	 */
	public static boolean isSDCardAvailable()
	{
		// True only in the MEDIA_MOUNTED state; read-only mounts and other states return false.
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	/**
	 * 创建应用程序使用的工作目录
	 * 
	 * @return
	 */
	public static boolean mkWorkDir()
	{
		// mkdir creates only the last path segment, so this returns false if the parent of the
		// work folder is missing; an existing folder returns true.
		File loFile = new File(Consts.SD_CARD_FOLDER_PATH);
		if (!loFile.exists())
		{
			return loFile.mkdir();
		}
		return true;
	}

	/**
	 * 检查网络是否可用
	 * 
	 * @param poContext
	 * @return
	 */
	public static boolean isInternetAvailable(Context poContext)
	{
		// False for a null context or when no active network exists.
		boolean result = false;
		
		if (poContext != null)
		{
			ConnectivityManager loConnMgr = (ConnectivityManager) poContext
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo loNetInfo = loConnMgr.getActiveNetworkInfo();
			
			// getActiveNetworkInfo() returns null when nothing is connected, which is treated as
			// unavailable.
			if (loNetInfo != null)
			{
				result = loNetInfo.isAvailable();
			}
		}
		return result;
	}

	/**
	 * 检测字符串是否为null、空字符串""或"null"/"NULL"
	 * 
	 * @param psStr
	 * @return
	 */
	public static boolean isStrEmpty(String psStr)
	{
		// Only the exact spellings "null" and "NULL" are treated as empty; "Null" is not.
		return TextUtils.isEmpty(psStr) || "null".equals(psStr) || "NULL".equals(psStr);
	}

	/**
	 * 检测Editable是否为null或者空字符串""
	 * 
	 * @param poStr
	 * @return
	 */
	public static boolean isStrEmpty(Editable poStr)
	{
		// poStr must not be null, since toString() is called on it before the empty checks.
		String lsStr = poStr.toString();
		return isStrEmpty(lsStr);
	}

	/**
	 * 检测CharSequence是否为null或者空字符串""
	 * 
	 * @param poStr
	 * @return
	 */
	public static boolean isStrEmpty(CharSequence poStr)
	{
		// Same rule as the String overload after conversion; the argument must not be null.
		String lsStr = poStr.toString();
		return isStrEmpty(lsStr);
	}
	
	public static boolean isEquals(String str1,String str2){
		// A null first argument always gives false, even when both are null.
		return str1!=null&&str1.equals(str2);
	}
	

	public static void startForbitSendVerifyCode(Context poContext,
			final Handler poHandler, final int piSecs, final String psPrefix)
	{
		// Runs the countdown on its own thread and delivers each tick through poHandler, so the
		// receiver handles messages on the handler's thread. poHandler must be non-null.
		Thread thread = new Thread()
		{
			@Override
			public void run()
			{
				
				// The loop counts from piSecs - 1 down to 0 and sends one message per second. Each
				// message is FORBID_SEND_VERIFY_CODE_TIP with the remaining seconds as text, until the
				// final FORBID_SEND_VERIFY_CODE_END at count 0. Example: piSecs 60 sends "59″" after
				// 1 s, continues down to " 1″", and ends at 60 s. Values below 10 get a leading space.
				for(int i = piSecs - 1; i >= 0; i--)
				{
					try
					{
						// An interrupt is ignored, so that tick is sent early and the countdown
						// keeps going.
						Thread.sleep(1000);
					} catch (InterruptedException e){}
					
					Message loMsg = new Message();
					if (i != 0)
					{
						loMsg.what = MsgTypes.FORBID_SEND_VERIFY_CODE_TIP;
						// A null prefix is treated as no prefix.
						String lsText = psPrefix == null ? "" : psPrefix;
						// Values below 10 get a leading space so the text keeps the same width as
						// two-digit values.
						if (i < 10)
						{
							lsText = lsText + " " + i + "\u2033";
						}
						else
						{
							lsText = lsText + i + "\u2033";
						}
						loMsg.obj = lsText;
					}
					else
					{
						loMsg.what = MsgTypes.FORBID_SEND_VERIFY_CODE_END;
					}
					
					poHandler.sendMessage(loMsg);
				}
			}
		};
		
		thread.start();
	}
	
	/**
	 * 信息提示框
	 * 
	 * @param poActivity
	 * @param psText
	 */
	public static void alertInfoDialog(final Activity poActivity, final Handler poHandler, String psText, final int piCloseMsg)
	{
		// The dialog is shown only while the activity is alive. The custom layout is then set on
		// the window after show(), because AlertDialog installs its own content while showing and
		// would replace a layout set earlier.
		final AlertDialog loDialog = new AlertDialog.Builder(poActivity)
				.create();
		loDialog.setView(poActivity.getLayoutInflater().inflate(
				R.layout.dialog_info, null));
		if (poActivity != null && !poActivity.isFinishing())
		{
			loDialog.show();
		}
		
		loDialog.getWindow().setContentView(R.layout.dialog_info);
		// Not cancelable: back or an outside tap does nothing, so the OK button is the only way to
		// close it.
		loDialog.setCancelable(false);

		TextView loTextInfo = (TextView) loDialog
				.findViewById(R.id.dialog_info_text);
		loTextInfo.setText(psText);

		Button loBtnOk = (Button) loDialog.findViewById(R.id.dialog_info_btn_ok);

		// OK dismisses first, then sends piCloseMsg if a handler was given, so the caller learns
		// the dialog has closed.
		loBtnOk.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				loDialog.dismiss();
				if(poHandler != null)
				{
					Message loMsg = new Message();
					loMsg.what = piCloseMsg;
					poHandler.sendMessage(loMsg);
				}
			}
		});
	}
	/**
	 * 信息提示框
	 * 
	 * @param poActivity
	 * @param psText
	 */
	public static void alertInfoDialog(final Activity poActivity, final Handler poHandler, String psText, final int piCloseMsg,boolean isCancelable)
	{
		// Same as the four-argument version, but isCancelable lets back close the dialog. Closing
		// it that way sends no message.
		final AlertDialog loDialog = new AlertDialog.Builder(poActivity)
				.create();
		loDialog.setView(poActivity.getLayoutInflater().inflate(
				R.layout.dialog_info, null));
		if (poActivity != null && !poActivity.isFinishing())
		{
			loDialog.show();
		}
		
		loDialog.getWindow().setContentView(R.layout.dialog_info);
		loDialog.setCancelable(isCancelable);
		
		TextView loTextInfo = (TextView) loDialog
				.findViewById(R.id.dialog_info_text);
		loTextInfo.setText(psText);
		
		Button loBtnOk = (Button) loDialog.findViewById(R.id.dialog_info_btn_ok);
		
		loBtnOk.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				loDialog.dismiss();
				if(poHandler != null)
				{
					Message loMsg = new Message();
					loMsg.what = piCloseMsg;
					poHandler.sendMessage(loMsg);
				}
			}
		});
	}
	/**
	 * 二键按钮提示框
	 * 
	 * @param poActivity
	 * @param psText
	 */
	public static Dialog alertConfirmDialog(Activity poActivity, final Handler poHandler, String psText, final int piCloseMsg,
			String psPositiveName, String psCancelName)
	{		
		// Two-button confirmation. OK sends piCloseMsg while cancel only dismisses; empty or
		// "null" labels keep the layout's own button text. The dialog is returned so callers can
		// dismiss it themselves.
		final AlertDialog loDialog = new AlertDialog.Builder(poActivity)
				.create();
		loDialog.setView(poActivity.getLayoutInflater().inflate(
				R.layout.dialog_info_two_btn, null));
		if (poActivity != null && !poActivity.isFinishing())
		{
			loDialog.show();
		}
		
		loDialog.getWindow().setContentView(R.layout.dialog_info_two_btn);
		loDialog.setCancelable(false);

		TextView loTextInfo = (TextView) loDialog
				.findViewById(R.id.dialog_info_text);
		loTextInfo.setText(psText);

		Button loBtnOk = (Button) loDialog.findViewById(R.id.dialog_info_btn_ok);
		Button loBtnCancel = (Button) loDialog.findViewById(R.id.dialog_info_btn_cancel);
		// isStrEmpty is used, so passing "" (as the reply helpers do) keeps the default labels.
		if(!isStrEmpty(psPositiveName)) {
			loBtnOk.setText(psPositiveName);
		}
		if(!isStrEmpty(psCancelName)) {
			loBtnCancel.setText(psCancelName);
		}

		loBtnOk.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				loDialog.dismiss();
				if(poHandler != null)
				{
					Message loMsg = new Message();
					loMsg.what = piCloseMsg;
					poHandler.sendMessage(loMsg);
				}
			}
		});
		
		loBtnCancel.setOnClickListener(new View.OnClickListener()
		{			
			public void onClick(View v)
			{
				loDialog.dismiss();
				//dialog取消按钮事件
			}
		});
		
		return loDialog;
	}
	/**
	 * 二键(按钮在左边)提示框
	 * 
	 * @param poActivity
	 * @param psText
	 */
	public static Dialog alertConfirmDialogBtn(Activity poActivity, final Handler poHandler, String psText, final int piCloseMsg,
			String psPositiveName, String psCancelName)
	{		
		// Same layout as alertConfirmDialog, but the roles are swapped: the view with the cancel
		// id becomes the orange confirm button labelled psPositiveName and sends piCloseMsg, while
		// the view with the ok id becomes a gray dismiss-only button labelled psCancelName.
		final AlertDialog loDialog = new AlertDialog.Builder(poActivity)
		.create();
		loDialog.setView(poActivity.getLayoutInflater().inflate(
				R.layout.dialog_info_two_btn, null));
		if (poActivity != null && !poActivity.isFinishing())
		{
			loDialog.show();
		}

		loDialog.getWindow().setContentView(R.layout.dialog_info_two_btn);
		loDialog.setCancelable(false);

		TextView loTextInfo = (TextView) loDialog
				.findViewById(R.id.dialog_info_text);
		loTextInfo.setText(psText);

		Button loBtnOk = (Button) loDialog.findViewById(R.id.dialog_info_btn_ok);
		Button loBtnCancel = (Button) loDialog.findViewById(R.id.dialog_info_btn_cancel);
		loBtnCancel.setBackgroundResource(R.drawable.selector_bg_shape_orange_btn);
		loBtnOk.setBackgroundResource(R.drawable.selector_bg_shape_gray_btn);
		// Labels are crossed on purpose to match the swapped roles: psCancelName goes on the ok-id
		// button and psPositiveName on the cancel-id button.
		if(!isStrEmpty(psCancelName)) {
			loBtnOk.setText(psCancelName);
		}
		if(!isStrEmpty(psPositiveName)) {
			loBtnCancel.setText(psPositiveName);
		}

		// The confirm action is wired to the cancel-id button, matching the label and color swap
		// above.
		loBtnCancel.setOnClickListener(new View.OnClickListener()
		{			
		   public void onClick(View v)
		   {
			   loDialog.dismiss();
			   if(poHandler != null)
			   {
				   Message loMsg = new Message();
				   loMsg.what = piCloseMsg;
				   poHandler.sendMessage(loMsg);
			   }
		   }
		});
		//dialog取消按钮事件
		loBtnOk.setOnClickListener(new View.OnClickListener()
		{			
			public void onClick(View v)
			{
				loDialog.dismiss();
			}
		});
		return loDialog;
	}
	/**
	 * 二键(中间按钮分享)提示框
	 * 
	 * @param poActivity
	 * @param psText
	 */
	public static Dialog alertConfirmDialog(Activity poActivity, final Handler poHandler, String psText,
			String psPositiveName, String psCancelName,final int piShareMsg,final int piCloseMsg)
	{		
		// Each button sends its own message: the ok-id button sends piCloseMsg and the orange
		// cancel-id button sends piShareMsg. Both dismiss first, and nothing is sent when
		// poHandler is null.
		final AlertDialog loDialog = new AlertDialog.Builder(poActivity)
		.create();
		loDialog.setView(poActivity.getLayoutInflater().inflate(
				R.layout.dialog_info_two_btn, null));
		if (poActivity != null && !poActivity.isFinishing())
		{
			loDialog.show();
		}

		loDialog.getWindow().setContentView(R.layout.dialog_info_two_btn);
		loDialog.setCancelable(false);

		TextView loTextInfo = (TextView) loDialog
				.findViewById(R.id.dialog_info_text);
		loTextInfo.setText(psText);

		Button loBtnOk = (Button) loDialog.findViewById(R.id.dialog_info_btn_ok);
		Button loBtnCancel = (Button) loDialog.findViewById(R.id.dialog_info_btn_cancel);
		loBtnCancel.setBackgroundResource(R.drawable.selector_bg_shape_orange_btn);
		if(!isStrEmpty(psPositiveName)) {
			loBtnOk.setText(psPositiveName);
		}
		if(!isStrEmpty(psCancelName)) {
			loBtnCancel.setText(psCancelName);
		}

		loBtnOk.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				loDialog.dismiss();
				if(poHandler != null)
				{
					Message loMsg = new Message();
					loMsg.what = piCloseMsg;
					poHandler.sendMessage(loMsg);
				}
			}
		});
		
		loBtnCancel.setOnClickListener(new View.OnClickListener()
		{			
		   public void onClick(View v)
		   {
			   loDialog.dismiss();
			   if(poHandler != null)
			   {
				   Message loMsg = new Message();
				   loMsg.what = piShareMsg;
				   poHandler.sendMessage(loMsg);
			   }
		   }
		});
		return loDialog;
	}
	/**
	 * 日期时间选择框
	 * 
	 * @param poActivity
	 * @param poHandler
	 * @param piCloseMsg
	 * @param str 初始时间,格式 yyyy-MM-dd HH:mm
	 */
	public static Dialog alertTimePickerDialog(Activity poActivity, final Handler poHandler, final int piCloseMsg,String str)
	{		
		// Date and time picker. str must follow "yyyy-MM-dd HH:mm", because the first 10
		// characters go to the date picker and everything from index 11 goes to the hour-minute
		// picker. OK sends the combined text as msg.obj with piCloseMsg.
		final AlertDialog loDialog = new AlertDialog.Builder(poActivity)
		.create();
		loDialog.setView(poActivity.getLayoutInflater().inflate(
				R.layout.dialog_time_picker, null));
		if (poActivity != null && !poActivity.isFinishing())
		{
			loDialog.show();
		}
		
		loDialog.getWindow().setContentView(R.layout.dialog_time_picker);
		loDialog.setCancelable(true);
		
		final YmdPicker ymdPicker = (YmdPicker) loDialog.findViewById(R.id.dialog_time_ymdpicker);
		final HmPicker hmPicker = (HmPicker) loDialog.findViewById(R.id.dialog_time_hmpicker);
		
		// The selection listeners do nothing; the chosen values are read from the pickers only
		// when OK is pressed.
		ymdPicker.setOnSelectedListener(new YmdPicker.onSelectedListener(){

			@Override
			public void onSelected(String year, String month, String day) {
				
			}});
		hmPicker.setOnSelectedTimeListener(new HmPicker.onSelectedTimeListener(){

			@Override
			public void onSelected(String hour, String minute) {

			}});
		// A null or empty str leaves the pickers at their own defaults; a shorter non-empty string
		// would make substring throw.
		if (!TextUtils.isEmpty(str)) {
			ymdPicker.setCurrentTime(str.substring(0, 10));
			hmPicker.setCurrentTime(str.substring(11, str.length()));
		}
		
		Button loBtnOk = (Button) loDialog.findViewById(R.id.dialog_btn_ok);
		Button loBtnCancel = (Button) loDialog.findViewById(R.id.dialog_btn_no);
		
		loBtnOk.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				loDialog.dismiss();
				if(poHandler != null)
				{
					Message loMsg = new Message();
					// The result is the date picker's text, a space and the time picker's text,
					// giving the same shape as the input str.
					String time = ymdPicker.getCurrentTime() + " " +hmPicker.getCurrentTime();
					loMsg.what = piCloseMsg;
					loMsg.obj = time;
					poHandler.sendMessage(loMsg);
				}
			}
		});
		
		loBtnCancel.setOnClickListener(new View.OnClickListener()
		{			
			public void onClick(View v)
			{
				loDialog.dismiss();
				//dialog取消按钮事件
			}
		});
		
		return loDialog;
	}
	
	/**
	 * 图片和语音选择提示框
	 * 
	 * @param poActivity
	 */
	public static void alertAddVoicPicDialog(Activity poActivity, final Handler poHandler)
	{
		// Four icons share one listener that maps the tapped id to a message code: -1000 voice,
		// -1001 camera, -1002 picture.
		final AlertDialog loDialog = new AlertDialog.Builder(poActivity)
				.create();
		loDialog.setView(poActivity.getLayoutInflater().inflate(
				R.layout.dialog_add_voice_pic, null));
		if (poActivity != null && !poActivity.isFinishing())
		{
			loDialog.show();
		}
		
		loDialog.getWindow().setContentView(R.layout.dialog_add_voice_pic);
		loDialog.setCancelable(true);
		loDialog.setCanceledOnTouchOutside(true);
		
		ImageView[] laIvs = 
							{
								(ImageView)loDialog.findViewById(R.id.dialog_add_voice_pic_iv_voice),
								(ImageView)loDialog.findViewById(R.id.dialog_add_voice_pic_iv_camera),
								(ImageView)loDialog.findViewById(R.id.dialog_add_voice_pic_iv_pic),
								(ImageView)loDialog.findViewById(R.id.dialog_add_voice_pic_iv_cancel)
							};
		for(ImageView loIv : laIvs)
		{
			loIv.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					// -1003 marks the cancel icon, or any other id, and suppresses sending; the
					// dialog closes in every case.
					int liMsgType = -1003;
					switch(v.getId())
					{
					case R.id.dialog_add_voice_pic_iv_voice:	//语音
						liMsgType = -1000;
						break;
					case R.id.dialog_add_voice_pic_iv_camera:	//照相
						liMsgType = -1001;
						break;
					case R.id.dialog_add_voice_pic_iv_pic:		//图片
						liMsgType = -1002;
						break;
					}
					// poHandler must be non-null whenever one of the first three icons can be
					// tapped.
					if(liMsgType != -1003)
					{
						poHandler.sendEmptyMessage(liMsgType);
					}
					loDialog.dismiss();
				}
			});
		}
	}
	
	/**
	 * 语音列表对话框
	 * @param poActivity
	 * @param poVoiceAdapter
	 */
	public static AlertDialog alertVoicesDialog(Activity poActivity, 
			final Handler poHandler, 
			final VoicesAdapter poVoiceAdapter,
			final boolean pbCanDel)
	{
		// Shows the voice list using the adapter the caller passes in. The adapter is configured
		// before it is attached, so its rows are drawn with the delete and handler settings
		// already in place.
		final AlertDialog loDialog = new AlertDialog.Builder(poActivity)
				.create();
		loDialog.setView(poActivity.getLayoutInflater().inflate(
				R.layout.dialog_voices, null));
		if (poActivity != null && !poActivity.isFinishing())
		{
			loDialog.show();
		}
		
		loDialog.getWindow().setContentView(R.layout.dialog_voices);
		loDialog.setCancelable(true);
		loDialog.setCanceledOnTouchOutside(true);
		
		ListView loLv = (ListView) loDialog.findViewById(R.id.dialog_voices_list);
		// pbCanDel is set on the adapter before attaching, and the outer handler is only replaced
		// when one is supplied.
		poVoiceAdapter.setCanDell(pbCanDel);
		if(poHandler != null)
		{
			poVoiceAdapter.setOuterHandler(poHandler);
		}
		
		loLv.setAdapter(poVoiceAdapter);
		
		// Playback stops only on cancel (back or an outside tap); dismissing the dialog in any
		// other way does not call this listener.
		loDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			public void onCancel(DialogInterface dialog)
			{
				poVoiceAdapter.stopPlaying();				
			}
		});
		
		return loDialog;
	}
	
	/**
	 * 增加输入框的清除按钮
	 * 
	 * @param poEditText
	 */
	public static void setupClearBtn(final EditText poEditText, final Button poBtnClear)
	{
		// The clear button is visible only while the field has focus and holds non-empty text. The
		// hint is saved in the view's tag on focus and restored from it when focus leaves.
		// poBtnClear may be null, and every use is guarded.
		poEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() 
		{
			public void onFocusChange(View v, boolean hasFocus) 
			{
				EditText _v = (EditText) v;

				if (hasFocus)
				{
					String hint = _v.getHint().toString();
					
					// The tag keeps the hint so the blur branch can restore it; the restore is
					// wrapped in try because the tag may be unset.
					_v.setTag(hint );
					_v.setHint(hint );
					
					if(Utils.isStrEmpty(poEditText.getText().toString()))
					{
						if(poBtnClear != null)
						{
							poBtnClear.setVisibility(View.GONE);
						}
					}
					else
					{
						if(poBtnClear != null)
						{
							poBtnClear.setVisibility(View.VISIBLE);
						}
					}
				}
				else
				{
					try
					{
						_v.setHint(_v.getTag().toString());
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					
					if(poBtnClear != null)
					{
						poBtnClear.setVisibility(View.GONE);
					}
				}
			}
		});
		
		// Keeps the button in sync while typing: it is hidden as soon as the text becomes empty or
		// the literal "null", and shown again only if the field still has focus.
		TextWatcher loWatcher = new TextWatcher() 
        {
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{

			}

			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				if(Utils.isStrEmpty(s))
				{
					if(poBtnClear != null)
					{
						poBtnClear.setVisibility(View.GONE);
					}
				}
				else
				{
					if(poEditText.hasFocus() && poBtnClear != null)
					{
						poBtnClear.setVisibility(View.VISIBLE);
					}
				}
			}

			public void afterTextChanged(Editable s)
			{
			}
        };
        
        poEditText.addTextChangedListener(loWatcher);
        
        if(poBtnClear != null)
        {
	        // Clearing the text also fires the watcher above, which hides the button; the explicit
	        // hide here makes the state immediate.
	        poBtnClear.setOnClickListener(new View.OnClickListener()
	        {
				public void onClick(View v)
				{
					poEditText.setText("");
					if(poBtnClear != null)
					{
						poBtnClear.setVisibility(View.GONE);
					}
				}
			});
        }
	}
	
	/**
	 * 验证密码规则
	 * 
	 * @param psPassword
	 * @return
	 */
	public static boolean isPasswordValid(String psPassword)
	{
		// Length only: any six or more characters pass, and psPassword must be non-null.
		return psPassword.length() >= 6;
	}
	
	public static boolean ispsd(String psd)
	{
		// Because the alternation binds loosest and matches() needs the whole string, this accepts
		// letters only or digits only. "abc" and "123" match, "a1" does not, and the empty string
		// matches through [0-9]*.
		Pattern p = Pattern.compile("^([a-zA-Z]+)|([0-9]*)$"); 
		Matcher m = p.matcher(psd);
		return m.matches();
	}
	
	/**
	 * 密码是否大于15位
	 */
	
	public static boolean isPasswordLength(String str){
		// True only when the text has more than 15 characters; null, empty and "null" give false.
		return !Utils.isStrEmpty(str)&&str.length()>15;
 
	}
	/**
	 * 验证码规则
	 * 
	 * @param psVerifyCode
	 * @return
	 */
	public static boolean isVerifyCodeValid(String psVerifyCode)
	{
		// Exactly six ASCII digits; "12345" and "1234567" both fail.
		return Pattern.matches("^\\d{6}$", psVerifyCode);
	}
	
	/**
	 * 社区邀请码规则
	 * 
	 * @param psInviteCode
	 * @return
	 */
	public static boolean isInviteCodeValid(String psInviteCode)
	{
		// Exactly six ASCII letters or digits.
		return Pattern.matches("^[A-Za-z0-9]{6}$", psInviteCode);
	}
	
	 /**
	  * Returns a sample size that keeps the decoded bitmap at least the requested size on both
	  * sides. options must already hold outWidth and outHeight from a bounds-only decode.
	  */
	 public static int calculateInSampleSize(BitmapFactory.Options options,int reqWidth, int reqHeight) { 
       final int height = options.outHeight;    
	   final int width = options.outWidth;    
       int inSampleSize = 1;    
       // An image no larger than the request in both dimensions keeps a size of 1.
       if (height > reqHeight || width > reqWidth) {    
     // Calculate ratios of height and width to requested height and width    
      final int heightRatio = Math.round((float) height/ (float) reqHeight);    
	// Math.round gives nearest ratios. For 3000x2000 (width x height) against 480x800, heightRatio
	// = round(2.5) = 3 and widthRatio = round(6.25) = 6.
	final int widthRatio = Math.round((float) width / (float) reqWidth);    
	    // Choose the smallest ratio as inSampleSize value, this will guarantee    
	                    // a final image with both dimensions larger than or equal to the    
	                    // requested height and width.    
	            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;    
	        }    
	    // The smaller ratio wins, 3 in that example, so neither side drops below the requested
	    // size.
	    return inSampleSize;    
	    }    
 

	 /**
	  * Returns a bitmap decoded from filePath through ImageTools.decodeFile with a fixed 480 by
	  * 800 target.
	  */
	 public static Bitmap getSmallBitmap(Context poContext,String filePath) {
		 ImageTools imgTool = new ImageTools(poContext);
	      BitmapFactory.Options options = new BitmapFactory.Options();    
	          options.inJustDecodeBounds = true;    
	          BitmapFactory.decodeFile(filePath, options);    
	     	  File  file = new File(filePath);
	          double width = 480 ;
	          double height = 800 ;
	          return   imgTool.decodeFile(file, width, height);
	    }
	    
	  
	 /**
	  * Multiplies by display density and adds 0.5 so the int cast rounds: 10 dp at density 2.75 is
	  * 27.5 + 0.5, which gives 28 px.
	  */
	 public static int dip2px(Context context, float dpValue) {     
	        final float scale = context.getResources().getDisplayMetrics().density;     
	        return (int) (dpValue * scale + 0.5f);     
	    }     
	    
	 /**
	  * Divides by density with the same rounding: 100 px at density 3.0 is 33.33 + 0.5, which
	  * gives 33 dp.
	  */
	 public static int px2dip(Context context, float pxValue) {     
	        final float scale = context.getResources().getDisplayMetrics().density;     
	        return (int) (pxValue / scale + 0.5f);     
	    }
	 
	  @SuppressLint("SimpleDateFormat")
	public static String getTime(long ms){
            // Formats in the device's default time zone, unlike the parsers below that fix GMT+8.
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date d = new Date(ms);
            return df.format(d);
   }
	    
	  public static String dataTimestamp(String time){
		  
		  // Parses "yyyy年MM月dd日HH时mm分ss秒" in the default zone and returns epoch milliseconds as a
		  // decimal string, or null if parsing fails.
		  SimpleDateFormat sdr = new SimpleDateFormat("yyyy年MM月dd日HH时mm分ss秒",Locale.CHINA); 
		  String times = null;
		  
		  try {
			  Date date = sdr.parse(time);
			  
			  long l = date.getTime();
			  String stf = String.valueOf(l);
			  times = stf;	
		} catch (Exception e) {
			e.printStackTrace();
		}
		  
		return times;
		  
	  }
	  
	  
		/**
		 * 获取音频时长
		 * @param psAudioPath
		 * @return
		 */
		@SuppressWarnings("unused")
		public static int getVoiceDuration(String psAudioPath)
		{
			// Returns the duration MediaPlayer reports, in milliseconds. The player is released in
			// finally whether or not preparation worked.
			MediaPlayer loPlayer = new MediaPlayer();
			int i = 0;
			try
			{
				loPlayer.setDataSource(psAudioPath);
				// This returns 0 when the source cannot be set or prepared.
				loPlayer.prepare();
				i = loPlayer.getDuration();
				
			} catch (Exception e){
			} finally {
				loPlayer.release();
			}

			return i ;
		}
		/**
		 * 获取音频文件路径
		 * @return
		 */
		public static File getAudioFile()
		{
			// Every call points at the same record.amr under Consts.AUDIO_PATH, so recordings and
			// decoded downloads overwrite one another. Returns null when external storage is not
			// mounted.
			File file = null;
			if (Utils.isSDCardAvailable())
			{
				File directory = new File(Consts.AUDIO_PATH);
				
				if (!directory.exists()) 
				{
					directory.mkdirs();
				}
				
				file = new File(Consts.AUDIO_PATH, "record.amr");
				
				// A missing file is created empty so callers can open it for reading or writing
				// straight away.
				if (!file.exists())
				{
					try 
					{
						file.createNewFile();
					} 
					catch (IOException e) 
					{
						e.printStackTrace();
					}
				}
			}
			return file;
		}
		/**
		 * 语音装换
		 * @param body
		 * @return
		 */
		public static File getAudio(String body)
		{
			
			// Writes the Base64 body over the shared record.amr and returns that file. Decode or
			// write errors are swallowed, so the file can be empty or hold earlier audio.
			FileOutputStream fileOutputStream = null  ;
			
			try 
			{
				byte[] data = Base64.decode(body, Base64.DEFAULT);
				// getAudioFile() returns null without mounted storage; FileOutputStream then
				// throws, and the empty catch absorbs it.
				fileOutputStream = new FileOutputStream(Utils.getAudioFile());
				fileOutputStream.write(data);
				fileOutputStream.flush();
			} catch (Exception e){
			} finally {
				if(fileOutputStream != null) {
					try {
						fileOutputStream.close();
					} catch (Exception e) {
					}
				}
			}
			
			// The file is looked up again rather than reused, giving the same path as the one just
			// written.
			return getAudioFile();
		}
		/**
		 * 语音装换 做base64
		 * @return
		 */
		public static String addAudioTag(){
			// Base64-encodes the whole shared record.amr, the reverse of getAudio; returns null if
			// the file cannot be opened or read.
			String body = null;
			FileInputStream fileInputStream = null;
			try {
				File file = Utils.getAudioFile();
				fileInputStream = new FileInputStream(file);
				// available() is used as the file length and a single read fills the buffer, which
				// assumes the whole local file can be read in one call.
				int fileLength = fileInputStream.available();
				byte[] data = new byte[fileLength];
				fileInputStream.read(data);
				body = Base64.encodeToString(data, Base64.DEFAULT);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (fileInputStream != null) {
					try {
						fileInputStream.close();
					} catch (IOException e) {
					}
				}
			}
			return body;
		}

		/**
		 * 将文件转换成十六进制的字符串表示
		 * @param psFilePath
		 * @return
		 * @throws IOException
		 */
		public static String file2Hex(String psFilePath) throws IOException
		{
			// Reads the whole file into a buffer sized by length(), then hands it to byte2hex, so
			// the result is upper-case with two characters per byte.
			File loImgFile = new File(psFilePath);
			FileInputStream loInput = new FileInputStream(loImgFile);
			byte[] laBuf = new byte[(int) loImgFile.length()];
			loInput.read(laBuf);
			loInput.close();

			return byte2hex(laBuf);
		}
		
	    /**
	     * JPEG at quality 100; the bytes are taken after flush and close, which have no effect on
	     * a ByteArrayOutputStream's contents.
	     */
	    public static byte[] getBitmapByte(Bitmap bitmap){  
	    ByteArrayOutputStream out = new ByteArrayOutputStream();  
	        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);  
	        try {  
	          out.flush();  
	          out.close();  
	      } catch (IOException e) {  
	          e.printStackTrace();  
	        }  
	       return out.toByteArray();  
	    }  

		/**
		 * Center-crops the bitmap to a square of its shorter side, encodes it as JPEG and lowers
		 * quality until it is under 32 KB or quality 1 is reached.
		 */
		public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
			Bitmap localBitmap = null;
			int i, j;
			// i and j are both the shorter side, so the target is always square.
			if (bmp.getHeight() > bmp.getWidth()) {
				i = bmp.getWidth();
				j = bmp.getWidth();
			} else {
				i = bmp.getHeight();
				j = bmp.getHeight();
			}
			// RGB_565 drops alpha; transparent areas come out black in the JPEG.
			localBitmap = Bitmap.createBitmap(i, j, Bitmap.Config.RGB_565);
			Canvas localCanvas = new Canvas(localBitmap);
			// For a portrait 1080x1920 source, the crop rectangle runs from y = (1920 - 1080) / 2
			// = 420 to 420 + 1080 = 1500, taking the middle square.
			if (bmp.getHeight() > bmp.getWidth()) {
				localCanvas.drawBitmap(bmp, new Rect(0, ((bmp.getHeight() - bmp
						.getWidth()) / 2) + 0, i, ((bmp.getHeight() - bmp.getWidth()) / 2)
						+ j), new Rect(0, 0, i, j), null);			
			} else {
				localCanvas.drawBitmap(bmp, new Rect(((bmp.getWidth() - bmp
						.getHeight()) / 2) + 0, 0, ((bmp.getWidth() - bmp
						.getHeight()) / 2) + i, j), new Rect(0, 0, i, j), null);
			}

			// With needRecycle the source is freed right after drawing, so the caller must not
			// draw it again.
			if (needRecycle)
				bmp.recycle();
			ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
			localBitmap.compress(Bitmap.CompressFormat.JPEG, 100,
					localByteArrayOutputStream);
			byte[] arrayOfByte = localByteArrayOutputStream.toByteArray();
			localByteArrayOutputStream.reset();			
			// Quality drops one step at a time from 99 while the last encoding was 32768 bytes or
			// more, and the loop stops at the first smaller result. After quality 1 the result can
			// still be larger.
			for (int k = 99; k > 0 && arrayOfByte.length / 1024 >= 32; k--) {				
				localBitmap.compress(Bitmap.CompressFormat.JPEG, k,
						localByteArrayOutputStream);
				arrayOfByte = localByteArrayOutputStream.toByteArray();
				localByteArrayOutputStream.reset();
			}
			// The cropped copy is always recycled here, because only its encoded bytes are
			// returned.
			localBitmap.recycle();
			try {
				localByteArrayOutputStream.close();
			} catch (Exception localException) {
				// A failure to close the byte stream makes the method return an empty array
				// instead of the encoded data.
				arrayOfByte = new byte[0];
			}						
			return arrayOfByte;
		}
		
		
		/**
		 * 将十六进制表示的字符串转换成字节数组
		 * @param s
		 * @return
		 */
		public static byte[] hex2byte(String s)
		{
			// Lower-cases first so "FF" and "ff" decode the same way, then turns each pair of hex
			// characters into one byte. The input must have even length and contain only hex
			// digits.
			byte[] src = s.toLowerCase().getBytes();
			byte[] ret = new byte[src.length / 2];
			
			for (int i = 0; i < src.length; i += 2)
			{
				byte hi = src[i];
				byte low = src[i + 1];

				// Each character becomes its nibble value: 'a' to 'f' map to 10 to 15 and digits
				// subtract '0'.
				hi = (byte) (hi >= 'a' && hi <= 'f' ? hi - 'a' + 10 : hi - '0');
				low = (byte) (low >= 'a' && low <= 'f' ? low - 'a' + 10 : low
						- '0');

				// The high nibble is shifted left by 4 and OR'ed with the low one: "ff" gives
				// 0xFF, stored as byte -1.
				ret[i / 2] = (byte) (hi << 4 | low);
			}
			return ret;
		}

		/**
		 * 字节数组转换为十六进制字符串表示
		 * @param b
		 * @return
		 */
		public static String byte2hex(byte[] b)
		{
			// Uses upper-case digits, so output pairs with hex2byte, which accepts either case.
			final char[] Digit = { '0', '1', '2', '3', '4', '5', '6', '7', '8',
					'9', 'A', 'B', 'C', 'D', 'E', 'F' };

			char[] out = new char[b.length * 2];
			for (int i = 0; i < b.length; i++)
			{
				byte c = b[i];
				// The byte is sign-extended by >>>, and the 0x0F mask keeps only the wanted
				// nibble: -1 gives 'F' and 'F', so "FF".
				out[i * 2] = Digit[(c >>> 4) & 0X0F];
				out[i * 2 + 1] = Digit[c & 0X0F];
			}

			return new String(out);
		}
		
	/**
	 *监听用于内容编辑内容字数
	 * 
	 * @param et
	 * @param max
	 */
	public static void setTextWatcher(final Context ctx,final EditText et, final TextView tv,
			final int max)
	{

		// Watcher that shows "length/max" in the indicator and trims text beyond max characters.
		class FuncInnerTextWitcher implements TextWatcher
		{

			private int maxNum;
			private EditText et;
			private TextView tvIndictor;

			public FuncInnerTextWitcher(EditText et,TextView tvIndictor,
					int maxNum)
			{
				this.maxNum = maxNum;
				this.et = et;
				this.tvIndictor = tvIndictor;
			}

			// beforeTextChanged 和onTextChanged是输入框的标准流程
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after)
			{
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count)
			{
				// The counter updates before trimming, so for max 140 a paste reaching 150 briefly
				// shows "150/140".
				tvIndictor.setText(s.length() + "/" + maxNum);
				if (s.length() > maxNum)
				{
					CharSequence sequence = s.subSequence(0, maxNum);
					// setText fires onTextChanged again with exactly maxNum characters, which
					// resets the counter to "140/140" and does not trim again.
					et.setText(sequence);
					// The cursor moves to the end of the trimmed text, because setText would
					// otherwise put it at the start.
					et.setSelection(maxNum);
					
				}
			}

			@Override
			public void afterTextChanged(Editable s)
			{
			}
		}

		// A new watcher is added on each call, so calling this twice on one field attaches two
		// counters.
		et.addTextChangedListener(new FuncInnerTextWitcher(et, tv,
				max));
	}
	
	//两天的差额
		public static int getSum(String time1,String time2){
			
			  // Both dates are parsed as midnight in fixed GMT+8, which has no daylight shift, so
			  // the difference divides evenly into days. The result is negative when time2 is
			  // before time1.
			  int days = -1 ;
				SimpleDateFormat myFormatter = new SimpleDateFormat("yyyy-MM-dd");
				myFormatter.setTimeZone(TimeZone.getTimeZone("GMT+8"));//设置北京时间
				try {
					Date date1 = myFormatter.parse(time1);
					Date date2 = myFormatter.parse(time2);
					Calendar cal1 = Calendar.getInstance();
					Calendar cal2 = Calendar.getInstance();
					cal1.setTime(date1);
					cal2.setTime(date2);
					// This returns the number of whole days from time1 to time2, or -1 when either
					// string fails to parse.
					days = (int) ((date2.getTime() - date1.getTime()) / (24L * 60 * 60 * 1000));
				} catch (ParseException e) {
					e.printStackTrace();
				}
			    
				
		   return days ;
			
		}

	
	/**
	 * 本地的时间转换,
	 * @param time
	 * @return
	 */
	@SuppressWarnings("deprecation")
	public static String getDateM(String time){
		// Parses "yyyy-MM-dd" in GMT+8. Returns "M月d日" for a date in the current year and
		// "yyyy年M月d日" otherwise, or "" when parsing fails.
		String r = "";
		boolean isSameYear = true ;
		SimpleDateFormat myFormatter = new SimpleDateFormat("yyyy-MM-dd");
		myFormatter.setTimeZone(TimeZone.getTimeZone("GMT+8"));//设置北京时间
		try {
			Date current = new Date(System.currentTimeMillis());
			Date date = myFormatter.parse(time);
			Calendar cal1 = Calendar.getInstance();
			Calendar cal2 = Calendar.getInstance();
			cal2.setTime(current);
			cal1.setTime(date);
			
		    isSameYear = cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) ;
			// Month is zero-based in Calendar, hence the +1; the day is not zero-padded.
			if(isSameYear) {
				r = cal1.get(Calendar.MONTH)+1
					+"月"+cal1.get(Calendar.DATE)+"日";
			} else {
				r = cal1.get(Calendar.YEAR)
				+"年"+(cal1.get(Calendar.MONTH)+1)
					+"月"+cal1.get(Calendar.DATE)+"日";
			}
			
		} catch (Exception e) {
			e.printStackTrace() ;
		}
		
		return r ;
	}
	
	
	/**
	 * 本地的时间转换,yyyy-MM-dd
	 * @param time
	 * @return
	 */
	public static String getDate(String time){
		// Always includes the year, "yyyy年M月d日", and returns "" if the string does not parse.
		String r = "";
		SimpleDateFormat myFormatter = new SimpleDateFormat("yyyy-MM-dd");
		myFormatter.setTimeZone(TimeZone.getTimeZone("GMT+8"));//设置北京时间
		try {
			Date date = myFormatter.parse(time);
			Calendar cal1 = Calendar.getInstance();
			cal1.setTime(date);
			
		
			r = cal1.get(Calendar.YEAR)
				+"年"+(cal1.get(Calendar.MONTH)+1)
					+"月"+cal1.get(Calendar.DATE)+"日";
			
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		return r ;
	}
	/**
	 * 本地的时间转换,
	 * @param time
	 * @return
	 */
	@SuppressWarnings("deprecation")
	public static String getDatebefore(String time){
		// Relative label for a "yyyy-MM-dd HH:mm:ss" time in GMT+8: same day gives "H:mm", the
		// previous day in the same month gives "M月d日H:mm", any other day this year gives "M月d日",
		// and another year gives "yyyy年M月d日".
		String r = "";
		SimpleDateFormat myFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		myFormatter.setTimeZone(TimeZone.getTimeZone("GMT+8"));//设置北京时间
		try {
			Date old = myFormatter.parse(time);
			Date current = new Date(System.currentTimeMillis());
			long diff = System.currentTimeMillis() - old.getTime();
			Calendar cal1 = Calendar.getInstance();
			cal1.setTime(old);
			Calendar cal2 = Calendar.getInstance();
			cal2.setTime(current);
			boolean isSameYear = cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) ;
			
			boolean isSameMonth = isSameYear && (cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH));
			boolean isSameDate = isSameMonth && (cal1.get(Calendar.DATE) == cal2.get(Calendar.DATE));
			// Yesterday is detected only within the same month, so the first of a month turns the
			// last day of the previous month into a plain "M月d日" label.
			boolean isYesterday = isSameMonth && ((cal2.get(Calendar.DATE) - 1) == cal1.get(Calendar.DATE)) ;
			if(isSameYear) {
				// The default date-only label is set first, then replaced when one of the two
				// narrower cases applies.
				r = (old.getMonth()+1)+"月"+old.getDate()+"日";
				if(isYesterday) 
					r = ""+(cal1.get(Calendar.MONTH) + 1)+"月"+cal1.get(Calendar.DATE)+"日"
						+ cal1.get(Calendar.HOUR_OF_DAY)+":"
						+((""+cal1.get(Calendar.MINUTE)).length() == 1 ? 0+""+cal1.get(Calendar.MINUTE) : cal1.get(Calendar.MINUTE));
				else if(isSameDate) 
					r = ""+cal1.get(Calendar.HOUR_OF_DAY)+":" +(
							((""+cal1.get(Calendar.MINUTE)).length() == 1 ? 0+""+cal1.get(Calendar.MINUTE) : cal1.get(Calendar.MINUTE)));
			} else {
				r = cal1.get(Calendar.YEAR)
					+"年"+(cal1.get(Calendar.MONTH)+1)
						+"月"+cal1.get(Calendar.DATE)+"日";
			}
			
		} catch (Exception e) {
			e.printStackTrace() ;
		}
		
		return r ;
	}
	
	/**
	 * 本地的时间转换,
	 * @param time
	 * @return
	 */
	@SuppressWarnings("deprecation")
	public static String getDatebefore2(String time){
		// Same labelling rules as getDatebefore, but the input carries no seconds: "yyyy-MM-dd
		// HH:mm".
		String r = "";
		SimpleDateFormat myFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		myFormatter.setTimeZone(TimeZone.getTimeZone("GMT+8"));//设置北京时间
		try {
			Date old = myFormatter.parse(time);
			Date current = new Date(System.currentTimeMillis());
			long diff = System.currentTimeMillis() - old.getTime();
			Calendar cal1 = Calendar.getInstance();
			cal1.setTime(old);
			Calendar cal2 = Calendar.getInstance();
			cal2.setTime(current);
			boolean isSameYear = cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) ;
			
			boolean isSameMonth = isSameYear && (cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH));
			boolean isSameDate = isSameMonth && (cal1.get(Calendar.DATE) == cal2.get(Calendar.DATE));
			boolean isYesterday = isSameMonth && ((cal2.get(Calendar.DATE) - 1) == cal1.get(Calendar.DATE)) ;
			if(isSameYear) {
				r = (old.getMonth()+1)+"月"+old.getDate()+"日";
				if(isYesterday) 
					r = ""+(cal1.get(Calendar.MONTH) + 1)+"月"+cal1.get(Calendar.DATE)+"日"
						+ cal1.get(Calendar.HOUR_OF_DAY)+":"
						+((""+cal1.get(Calendar.MINUTE)).length() == 1 ? 0+""+cal1.get(Calendar.MINUTE) : cal1.get(Calendar.MINUTE));
				else if(isSameDate) 
					r = ""+cal1.get(Calendar.HOUR_OF_DAY)+":" +(
							((""+cal1.get(Calendar.MINUTE)).length() == 1 ? 0+""+cal1.get(Calendar.MINUTE) : cal1.get(Calendar.MINUTE)));
			} else {
				r = cal1.get(Calendar.YEAR)
					+"年"+(cal1.get(Calendar.MONTH)+1)
						+"月"+cal1.get(Calendar.DATE)+"日";
			}
			
		} catch (Exception e) {
			e.printStackTrace() ;
		}
		
		return r ;
	}
	
	//用户操作底部弹框
    public static Dialog footDialog(Context mContext, View.OnClickListener checkDetailListener,
    		View.OnClickListener sendMsgListener, View.OnClickListener cancleListener, View.OnClickListener spreadRedListener, View.OnClickListener sendRedListener){
        // Bottom-sheet dialog for acting on another user. The caller supplies every button
        // listener and can dismiss the returned dialog; tapping the outer layout dismisses it.
        final Dialog dialog = new Dialog(mContext, R.style.MyDialogStyleBottom);
        View contentview = View.inflate(mContext, R.layout.dialog_personlinfo_p2pmsg, null);
		Button personInfoBtn = (Button) contentview.findViewById(R.id.personl_info);
		Button lookPostBtn = (Button) contentview.findViewById(R.id.send_p2pmsg);
		// Members with permission "0" get the message button; others have it hidden.
		boolean  permissionsFlag = getUserPermissions(mContext);

		//判断是否是业委会成员身份
		if(permissionsFlag){   //社区成员或者创建者身份
			lookPostBtn.setVisibility(View.VISIBLE);
		}else {
			lookPostBtn.setVisibility(View.GONE);
		}

		Button spreadRedBtn = (Button) contentview.findViewById(R.id.spread_redbag);
		Button sendRedBtn = (Button) contentview.findViewById(R.id.send_redbag);
		Button cancelBtn = (Button) contentview.findViewById(R.id.btn_cancel);
		
		dialog.setContentView(contentview);
		RelativeLayout loRel = (RelativeLayout) contentview.findViewById(R.id.dialog_person_linearlayout);
		loRel.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		personInfoBtn.setOnClickListener(checkDetailListener);
		lookPostBtn.setOnClickListener(sendMsgListener);
		spreadRedBtn.setOnClickListener(spreadRedListener);
		// The same permission flag is read again to hide the red-bag button from ordinary members.
		boolean permission = getUserPermissions(mContext);
		if(!permission){  //普通成员
			sendRedBtn.setVisibility(View.GONE);
		}
		sendRedBtn.setOnClickListener(sendRedListener);
		cancelBtn.setOnClickListener(cancleListener);

		Window diaWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = diaWindow.getAttributes();
		lp.width = mContext.getResources().getDisplayMetrics().widthPixels;
		// The height is reduced by a fixed 35 raw pixels, not density-independent units, so the
		// gap differs between screen densities.
		lp.height = mContext.getResources().getDisplayMetrics().heightPixels - 35;
		diaWindow.setAttributes(lp);
		dialog.show();
		
		return dialog;
    }
    
	
	  /**
	 * 键盘的隐藏和打开
	 * @return
	 */
	public static InputMethodManager InputMethodControl(Context ctx , InputMethodManager manager ,int type){
			// Hides (type 1) or toggles (type 2) the soft keyboard; other types do nothing. The
			// manager is created on the first call and returned so the caller can pass it back
			// next time.
			if(manager == null){
				manager = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
			}
			
			// Type 1 casts ctx to Activity inside the try, so a non-activity context or missing
			// focus only prints a stack trace.
			switch (type) {
			case 1:
				//隐藏
				  try {
					  manager.hideSoftInputFromWindow(((Activity)ctx).getCurrentFocus().getWindowToken(),  
							  InputMethodManager.HIDE_NOT_ALWAYS);
				} catch (Exception e) {
						e.printStackTrace();
				}
			    break;
			case 2:
			    //打开
				manager.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
			    break;

			default:
				break;
			}

			return manager ;
			
		}
	
	  /**
	 * 复制到剪贴板
	 * @param content
	 */
	@SuppressWarnings("deprecation")
	public static void copy(String content,Context context) {
         // 得到剪贴板管理器
        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);  
        // The text is trimmed before copying, and content must be non-null.
        cmb.setText(content.trim());
    }

    public static boolean isMobileNO(String mobiles) {
        // Accepts an optional 0, +86, 86 or 17951 prefix, then 1, a digit from 3 to 9 and nine
        // more digits, so the number itself has eleven digits.
        Pattern p = Pattern
                .compile("^(0|[+]86|86|17951)?(1[3-9])[0-9]{9}$");
        Matcher m = p.matcher(mobiles);
        return m.matches();
    }
    //身份证规则
    public static boolean isCertCode(String certCode)
    {
    	// Fifteen or eighteen characters: 14 or 17 digits followed by a digit or x/X.
    	Pattern p = Pattern
    			.compile("^(\\d{14}|\\d{17})(\\d|[xX])$");
    	Matcher m = p.matcher(certCode);
    	return m.matches();
    }
    public static boolean isPhoneNo(String psMobile)
    {
    	// Empty input is rejected before either pattern runs, then a mobile or fixed-line match is
    	// enough.
    	return !TextUtils.isEmpty(psMobile) && (isMobileNO(psMobile) || isPhoneNum(psMobile));
    }

	/**
	 *固定电话规则
	 * @param psMobile
	 * @return
	 */
	public static boolean isPhoneNum(String psMobile) {
		// Either a bare 7 or 8 digit number, or 0 or 8 followed by a 2 or 3 digit code and then 7
		// or 8 digits.
		Pattern p = Pattern
				.compile("^((\\d{7,8})|((0|8)(\\d{3}|\\d{2})(\\d{7,8})))$");
		Matcher m = p.matcher(psMobile);
		return m.matches();
	}
   
	/**
	 * 图片查看对话框
	 * @param poActivity
	 * @param url
	 */
	public static void alertInfoDialog(final Activity poActivity, String url)
	{
		// Image preview dialog. The cancel button hides both buttons instead of closing, and
		// tapping the image closes the dialog. The url is loaded relative to Consts.RESOURCES_URL.
		final AlertDialog loDialog = new AlertDialog.Builder(poActivity)
				.create();
		loDialog.setView(poActivity.getLayoutInflater().inflate(
				R.layout.dialog_image, null));
		if (poActivity != null && !poActivity.isFinishing())
		{
			loDialog.show();
		}

		loDialog.getWindow().setContentView(R.layout.dialog_image);
		ImageView dialogIv = (ImageView) loDialog.findViewById(R.id.dialog_imageview);
		final Button lBtnSave = (Button) loDialog.findViewById(R.id.dialog_btn_saveImg);
		final Button lBtnCancle = (Button) loDialog.findViewById(R.id.dialog_btn_cancle);

		
		lBtnSave.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				
			}
		});
		
		// Only the buttons are hidden, so the image stays on screen until it is tapped.
		lBtnCancle.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				lBtnSave.setVisibility(View.GONE);
				lBtnCancle.setVisibility(View.GONE);
			}
		});
		
		dialogIv.setOnClickListener(new View.OnClickListener()
		{			
			public void onClick(View v)
			{
				loDialog.dismiss();
				//dialog取消按钮事件
			}
		});
		ImageLoader.getInstance().displayImage(Consts.RESOURCES_URL + url, dialogIv);
	}
	
	/**
	 * 查看大图
	 */
	public static void seeBigImage(Context pCtx, String pUrl) {
        // Opens ImageTouch with the image address under the extra key "imageUrl".
        Intent intent = new Intent(pCtx,
                ImageTouch.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        intent.putExtra("imageUrl", pUrl);
        pCtx.startActivity(intent);
	}
	
	/**
	 * 查看大图
	 */
	public static void seeBigImage(Context pCtx, ArrayList<String> list,String index) {
        // The starting index travels as a String extra, not an int.
        Intent intent = new Intent(pCtx,
                ImageSwitcherActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        intent.putExtra("list", list);
        intent.putExtra("index", index);
        pCtx.startActivity(intent);
	}
	
	/**
	 * ImageView点击，查看大图
	 * @param iv
	 * @param pCtx
	 * @param pUrl
	 */
	public static void clickImageViewSeeBigImage(ImageView iv ,final Context pCtx, final String pUrl) {
		// pUrl is captured when the listener is set, so later changes to the caller's variable
		// have no effect.
		iv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Utils.seeBigImage(pCtx, pUrl);
			}
		});
	}
	
	/**
	 * ImageView点击，查看大图
	 * @param iv
	 * @param pCtx
	 * @param index
	 * @param list
	 */
	public static void clickImageViewSeeBigImage(ImageView iv ,final Context pCtx,final String index,final ArrayList<String> list) {
		// The same list object is passed on every click, so later changes to it show up in the
		// viewer.
		iv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Utils.seeBigImage(pCtx, list,index);
			}
		});
	}

	public static String stringFormat(String pStr){
		// '%' is escaped first so the codes added afterwards are not escaped again: "a+b%" becomes
		// "a+b%25" and then "a%2Bb%25"; doing '+' first would turn "%2B" into "%252B".
		return pStr.replace("%","%25").replace("+", "%2B").replace("&", "%26");
	}
	/** 
	 * cpu 控制方法
	 * @param ctx
	 * @param deal 0 获取唤醒锁  其他 释放唤醒锁
	 */
	public static void dealCpu(Context ctx,int deal) {
		// Zero acquires the wake lock from the DealCpu instance, and any other value releases it.
		if(deal == 0) {
			DealCpu.getInstance(ctx).acquireWakeLock();
		} else {
			DealCpu.getInstance(ctx).releaseWakeLock();
		}
		
	}
	/**
	 * 计算两经纬度之间的距离(米)
	 * @param lat_a
	 * @param lng_a
	 * @param lat_b
	 * @param lng_b
	 * @return
	 */
	public static double gps2m(double lat_a, double lng_a, double lat_b, double lng_b) {
		// Haversine formula: a is the latitude difference and b the longitude difference, both in
		// radians.
		double radLat1 = Math.PI * lat_a / 180.0;
		double radLat2 = Math.PI * lat_b / 180.0;
		double a = radLat1 - radLat2;
		double b = (lng_a - lng_b) * Math.PI / 180.0;

		// The central angle 2·asin(√…) is multiplied by the fixed sphere radius, which gives
		// meters as the doc states.
		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
				+ Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2))) * 6378137.0;

		// Math.round returns a long, and dividing by the long 10000 truncates: 1234.56789 m
		// becomes round(12345678.9) = 12345679, then 1234, then 1234.0.
		return Math.round(10000.0 * s) / 10000L;
	}
    /**
	 * 判断过快点击
	 * @return
	 */
	public static boolean isFastDoubleClick(){
		// Returns true for a click less than one second after the last accepted click. Rejected
		// clicks do not move the timestamp, so rapid taps are measured from the first accepted
		// one.
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTime;
		// A zero or negative gap, for example after the clock moves back, counts as not fast and
		// resets the timestamp.
		if(0 < timeD && timeD < 1000) {
			return true;
		}
		lastClickTime = time;
		return false;
	}
	
	/**
	 * 判断过快点击<br>
	 * 点击间隔时间5000毫秒
	 * @return
	 */
	public static boolean isFastDoubleClick2(){
		// Same rule with a five-second window, sharing lastClickTime with isFastDoubleClick.
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTime;
		if(0 < timeD && timeD < 5000) {
			return true;
		}
		lastClickTime = time;
		return false;
	}
	/**
	 * 判断服务是否开启
	 * @return
	 */
	public static boolean PushServiceIsStart(Context pCtx,String className) {
		// Only the first 30 running services are checked against className.
		ActivityManager myManager=(ActivityManager) pCtx.getSystemService(Context.ACTIVITY_SERVICE);
         List<ActivityManager.RunningServiceInfo> runningService = myManager.getRunningServices(30);
         for (int i = 0; i < runningService.size(); i++) {
            if (className.equals(runningService.get(i).service.getClassName())) {
                return true;
            }
        }
		return false;
	}
	
	/**
	 * 查看大图 图片预览 
	 * @param ctx
	 * @param list  图片路径列表
	 * @param position  初始位置
	 * @param schemas  未使用,固定传 file://
	 */
	public static void ScanImage(Context ctx ,List<String> list, int position ,String schemas){
		// Opens the image scanner at a start position.
		Intent intent = new Intent(ctx, ImageScanerActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		// The list is handed over through the static SelectAlbum.isShowingAlbums field rather than
		// the intent, so ImageScanerActivity reads the same list object from there.
		SelectAlbum.isShowingAlbums = list ;
		intent.putExtra("schemas", "file://");
		intent.putExtra("position", position);
		ctx.startActivity(intent);
		
	}
	/**
	 * 发表图片删除
	 * @param moList
	 * @param moVoiceBmp
	 * @param adapter
	 */
	public static void deletePhoto(List<Bitmap> moList,Bitmap moVoiceBmp,MyAdapter adapter){
		 // Removes bitmaps at the indices stored in SelectAlbum.deletePosition, then clears that
		 // list.
		 if(SelectAlbum.deletePosition != null){
			// Descending order means removing a higher index never shifts the lower indices still
			// waiting.
			Collections.sort(SelectAlbum.deletePosition, new Comparator<Integer>() {//降序排序

		  	    @Override
		  	 	public int compare(Integer arg0, Integer arg1) {
		  			  int x =(int)(arg1)-(int)(arg0);    
		  		    return x;
		  		 }
		  	});

			for(int i = 0 ; i < SelectAlbum.deletePosition.size() ; i++){
				
				int voicePosition = -1 ;// 如果语音为删除的内容，则图片跟语音的位置不插入
				// The voice bitmap's position is looked up again on every pass, since each removal
				// can change the list.
				if(moList.contains(moVoiceBmp)){
					voicePosition = moList.indexOf(moVoiceBmp);
				}
				// Stored positions skip the voice item, so positions at or after it are shifted by
				// one. With the voice at 0, stored positions 3 and 1 remove adapter indices 4 and
				// 2.
				if(voicePosition != -1 &&  voicePosition <= SelectAlbum.deletePosition.get(i))
					adapter.removeBitmap(SelectAlbum.deletePosition.get(i)+1);
				else
					adapter.removeBitmap(SelectAlbum.deletePosition.get(i));
			}
			SelectAlbum.deletePosition.clear();
		}
	}
	
	/**
	 * 日期转时间戳
	 * @param date
	 * @return
	 */
	public static long dateToTimeMillis(String date){
		// Parses "yyyy-MM-dd HH:mm:ss" in the default time zone; a string that fails to parse
		// returns the current time, not an error.
		SimpleDateFormat formatDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date time = null ;
		try {
			time = formatDate.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return time != null ? time.getTime() : System.currentTimeMillis() ;
	}
	
	/**
	 * 重复登录提示框
	 * @param topActivity
	 */
	public static void alertReloginDialog(final Activity topActivity, String text)
	{
		// Non-cancelable dialog whose single button signs the user out and returns to the login
		// screen.
		final AlertDialog loDialog = new AlertDialog.Builder(topActivity).create();
		loDialog.setView(topActivity.getLayoutInflater().inflate(
				R.layout.dialog_info_one_btn, null));
		if (topActivity != null && !topActivity.isFinishing())
		{
			loDialog.show();
		}

		loDialog.getWindow().setContentView(R.layout.dialog_info_one_btn);
		loDialog.setCancelable(false);

		TextView tv = (TextView) loDialog.findViewById(R.id.dialog_info_text);
		tv.setText(text);
		
		Button loBtnOk = (Button) loDialog.findViewById(R.id.dialog_info_btn_relogin);
		loBtnOk.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				loDialog.dismiss();
				// The logged-out flags are saved before the app exits, so getIsLogion reads false
				// afterwards.
				Utils.setCfg(topActivity, "user_info", "logged", "false");
				Utils.setCfg(topActivity, "user_info", "relogin", "false");
				NotificationManager manger = (NotificationManager) topActivity.getSystemService(Context.NOTIFICATION_SERVICE);
				manger.cancelAll();
				
				// MyApplication.exit() runs before navigation, then FastLoginActivity is started
				// from topActivity, which is finished.
				MyApplication.getInstance().exit();
				
				Utils.gotoActivity(topActivity, FastLoginActivity.class, true, null);
				
				// The stored top activity is cleared after the switch, so code reading
				// MyApplication.mTopActivity sees null until another activity sets it.
				MyApplication.mTopActivity = null;
			}
		});
	}
	
	/**
	 * Keeps the first 16 characters ("yyyy-MM-dd HH:mm") of each time and swaps dashes for dots,
	 * joining them with "~". Each non-empty input must be at least 16 characters.
	 */
	public static String setBeginTimeAndEndTime(String beginTime, String endTime) {
		String res = "";
		
		if(!TextUtils.isEmpty(beginTime)) {
			res = beginTime.substring(0,16).replaceAll("-", ".");
		}
		// With only an end time the result starts with "~"; with only a begin time there is no
		// separator.
		if(!TextUtils.isEmpty(endTime)) {
			res = res+"~"+endTime.substring(0,16).replaceAll("-", ".");
		}
		return res;
	}
	
	/**
	 * Same 16-character cut and dash-to-dot swap for a single time; empty input gives "".
	 */
	public static String setOrderTime(String time) {
		String res = "";
		
		if(!TextUtils.isEmpty(time)) {
			res = time.substring(0,16).replaceAll("-", ".");
		}
		return res;
	}
	
	/**
	 * Keeps the last five distinct addresses in slots act_address_1 to act_address_5 of
	 * "user_info", filled in rotation.
	 */
	public static void saveActAddress(Context context, String address) {
		if(!TextUtils.isEmpty(address)) {
			String add1 = getCfg(context, "user_info", "act_address_1");
			String add2 = getCfg(context, "user_info", "act_address_2");
			String add3 = getCfg(context, "user_info", "act_address_3");
			String add4 = getCfg(context, "user_info", "act_address_4");
			String add5 = getCfg(context, "user_info", "act_address_5");
			
			// An address already in any slot is not saved again and does not advance the counter.
			if(!address.equals(add1) &&!address.equals(add2) && !address.equals(add3) && !address.equals(add4) && !address.equals(add5)) {
			
				String count = getCfg(context,"user_info","act_address_count");
				
				// The first address ever goes to slot 1 with count 1.
				if(TextUtils.isEmpty(count)) {
					setCfg(context, "user_info", "act_address_count", "1");
					setCfg(context, "user_info", "act_address_1", address);
				}else {
					int i = Integer.parseInt(count);
					i++;
					
					setCfg(context, "user_info", "act_address_count", i+"");
					// Later addresses go to slot count % 5, with 0 mapping to slot 5. Counts 2 to
					// 5 fill slots 2 to 5, and count 6 overwrites slot 1, the oldest.
					int cur = i%5;
					if(0 == cur) {
						setCfg(context, "user_info", "act_address_5", address);
					} else if(1 == cur) {
						setCfg(context, "user_info", "act_address_1", address);
					} else if(2 == cur) {
						setCfg(context, "user_info", "act_address_2", address);
					} else if(3 == cur) {
						setCfg(context, "user_info", "act_address_3", address);
					} else if(4 == cur) {
						setCfg(context, "user_info", "act_address_4", address);
					}
				}
			}
		}
	}
	
	
	/**
	 * 汉字转换为汉语拼音，英文字符不变
	 * 
	 * @param hanziStr - 汉字
	 * @return 拼音
	 */
	public static String Hanzi2Spell(String hanziStr) {
		// Null or empty input returns "" before any conversion.
		if(TextUtils.isEmpty(hanziStr)) {
			return "";
		}
        String result = "";  
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();  
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);  
        // Each character is converted on its own; for a character with several readings, the first
        // one returned is used.
        for (int i = 0; i < hanziStr.length(); i++) {  
            String[] pinyinArray = null;
			try {
				pinyinArray = PinyinHelper.toHanyuPinyinStringArray(
				        hanziStr.charAt(i), format);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				e.printStackTrace();
			}
			 
            // A null array means the character has no pinyin, such as a Latin letter or digit, and
            // it is copied unchanged: "北京A" becomes "beijingA".
            if (pinyinArray != null) {  
                result = result + pinyinArray[0];  
            } else {  
            	result = result + hanziStr.charAt(i);  
            }  
        }  
		
		return result;
	}
	
	/**
	 * 数据选择对话框
	 * @param poActivity
	 * @param poHandler
	 * @param piCloseMsg
	 * @param dataList
	 * @return
	 */
	public static Dialog alertDataPickerDialog(Activity poActivity, final Handler poHandler, final int piCloseMsg,List<String> dataList)
	{		
		// Single-column picker dialog. OK sends the selected string as msg.obj with piCloseMsg;
		// cancel, back or an outside tap send nothing.
		final AlertDialog loDialog = new AlertDialog.Builder(poActivity).create();
		LayoutInflater loInflater = poActivity.getLayoutInflater(); 
		loDialog.setView(loInflater.inflate(
				R.layout.dialog_data_picker, null));
		if (poActivity != null && !poActivity.isFinishing())
		{
			loDialog.show();
		}
		
		loDialog.getWindow().setContentView(R.layout.dialog_data_picker);
		loDialog.setCancelable(true);
		
		final PickerView mPv = (PickerView) loDialog.findViewById(R.id.dialog_data_picker);
		// The list is shown as given; the select listener is empty because the choice is read only
		// on OK.
		mPv.setData(dataList, null);
		mPv.setOnSelectListener(new PickerView.onSelectListener(){

			@Override
			public void onSelect(String text) {
			}});
		
		Button loBtnOk = (Button) loDialog.findViewById(R.id.dialog_btn_ok);
		Button loBtnCancel = (Button) loDialog.findViewById(R.id.dialog_btn_no);
		
		loBtnOk.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				loDialog.dismiss();
				if(poHandler != null)
				{
					Message loMsg = new Message();
					String str = mPv.getSelectStr();
					loMsg.what = piCloseMsg;
					loMsg.obj = str;
					poHandler.sendMessage(loMsg);
				}
			}
		});
		
		loBtnCancel.setOnClickListener(new View.OnClickListener()
		{			
			public void onClick(View v)
			{
				loDialog.dismiss();
				//dialog取消按钮事件
			}
		});
		
		return loDialog;
	}
	/**
	 * 数据选择对话框
	 * @param poActivity
	 * @param poHandler
	 * @param piCloseMsg
	 * @param dataList
	 * @param keyName
	 * @return
	 */
	public static Dialog alertDataPickerDialog(Activity poActivity, final Handler poHandler, final int piCloseMsg,final List<Map<String, String>> dataList,final String keyName)
	{		
		// Picker over a list of maps, labelled by each map's keyName value; OK sends the chosen
		// map rather than its label.
		final AlertDialog loDialog = new AlertDialog.Builder(poActivity)
		.create();
		loDialog.setView(poActivity.getLayoutInflater().inflate(
				R.layout.dialog_data_picker, null));
		if (poActivity != null && !poActivity.isFinishing())
		{
			loDialog.show();
		}
		
		loDialog.getWindow().setContentView(R.layout.dialog_data_picker);
		loDialog.setCancelable(true);
		
		final PickerView mPv = (PickerView) loDialog.findViewById(R.id.dialog_data_picker);
		List<String> listStr = new ArrayList<String>();
		// A map missing keyName adds a null label.
		for(Map<String, String> itemMap : dataList){
			listStr.add(itemMap.get(keyName));
			
		}
		mPv.setData(listStr, null);
		mPv.setOnSelectListener(new PickerView.onSelectListener(){
			
			@Override
			public void onSelect(String text) {
			}});
		
		Button loBtnOk = (Button) loDialog.findViewById(R.id.dialog_btn_ok);
		Button loBtnCancel = (Button) loDialog.findViewById(R.id.dialog_btn_no);
		
		loBtnOk.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				loDialog.dismiss();
				if(poHandler != null)
				{
					Map<String, String> map = null ;
					// The first map whose label equals the selection wins, so duplicate labels
					// always resolve to the earliest entry. If nothing matches, msg.obj is null.
					for(int i = 0 ; i < dataList.size() ; ++i) {
						if(mPv.getSelectStr().equals(dataList.get(i).get(keyName))){
							map = dataList.get(i);
							break ;
						}
					}
					Message loMsg = new Message();
					loMsg.what = piCloseMsg;
					loMsg.obj = map;
					poHandler.sendMessage(loMsg);
				}
			}
		});
		
		loBtnCancel.setOnClickListener(new View.OnClickListener()
		{			
			public void onClick(View v)
			{
				loDialog.dismiss();
				//dialog取消按钮事件
			}
		});
		
		return loDialog;
	}
	
	/**
	 * 获取大地坐标
	 * @param bdLat
	 * @param bdLon
	 * @return
	 */
	public static String getLon(String bdLat, String bdLon) {
		// Longitude of a converted coordinate pair: fixed offsets are subtracted from both inputs,
		// the point is turned into a radius and an angle with small sine and cosine corrections,
		// and it is projected back.
		double x_pi = 52.35987755982988;
	        double bd_lon = Double.parseDouble(bdLon);
	        double bd_lat = Double.parseDouble(bdLat);
	        double x = bd_lon - 0.0065;
	        double y = bd_lat - 0.006;
	        // z is the distance from the origin after the offsets, slightly shortened by a sine
	        // term of the latitude.
	        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * x_pi);
	        // theta is the angle of the point, slightly shifted by a cosine term of the longitude.
	        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * x_pi);
	        // The cosine projection gives the longitude; getLat repeats the same steps and takes
	        // the sine.
	        double gg_lon = z * Math.cos(theta);
	        return gg_lon+"";
	    }
	
	/**
	 * Latitude counterpart of getLon, using the same intermediate values and returning
	 * z·sin(theta) as a string.
	 */
	public static String getLat(String bdLat, String bdLon) {
		double x_pi = 52.35987755982988;
	        double bd_lon = Double.parseDouble(bdLon);
	        double bd_lat = Double.parseDouble(bdLat);
	        double x = bd_lon - 0.0065;
	        double y = bd_lat - 0.006;
	        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * x_pi);
	        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * x_pi);
	        double gg_lat = z * Math.sin(theta);
	        return gg_lat+"";
	    }
	/**
	 * 
	 * 判断是否邮箱
	 * @param email
	 * @return
	 */
	public static boolean isEmailString(String email) {
		// Any exception, including from a null email, results in false.
		boolean flag = false;
		try {
			// The local part is runs of ASCII letters or digits, each optionally followed by '-',
			// '|', '_' or '.', and it must end on a letter or digit. The domain is labels with
			// optional single-hyphen parts and ends with a top-level label of two or more letters.
			String check = "^([a-z0-9A-Z]+[-|_|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
			Pattern regex = Pattern.compile(check);
			Matcher matcher = regex.matcher(email);
			flag = matcher.matches();
		} catch (Exception e) {
			flag = false;
		}
		return flag;
	}
	/**
	 * 获取终端串号
	 * @param context
	 * @return
	 */
	public static String getIMEI(Context context){
		// A null context returns ""; otherwise the value comes straight from
		// TelephonyManager.getDeviceId().
		String res = "";
		if(context != null)	{
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE); 
			res = tm.getDeviceId();
		}
		return res;
	}
	
    /**
     * 获取用户登录标识
    * @param context
     * @return
     */
    public static boolean getIsLogion(Context context){
    	 // True only when "logged" in "user_info" is exactly "true"; missing or any other value
    	 // means logged out.
    	 boolean res = false;
         if(context != null){
        	 String lsLogged = Utils.getCfg(context, "user_info", "logged");
             if("true".equals(lsLogged)){
                 res = true;
             } else {
                 res = false;
             }
         }
         return res;
    }
	public static void downloadImgFile(final String imgUrl, final String fileName, final Context context){
		// Downloads on its own thread to IMG_PATH/fileName.png and reports the result by posting a
		// String on the default EventBus: "100" for success, "101" for failure.
		Thread thread = new Thread ()
		{
			public void run()
			{
				HttpSession session = new HttpSession(10000,10000);
				
				// A fileName that resolves outside IMG_PATH, such as one with "../", fails with
				// "101" before any network call.
				if(!isPathInDir(Consts.IMG_PATH, Consts.IMG_PATH+"/"+fileName+".png")){
					EventBus.getDefault().post("101");
					return;
				}
				
				try{
					//检查是否存在工作目录
					Utils.mkWorkDir();
					// mkWorkDir runs first because mkdir here creates only the last folder and
					// needs its parent to exist.
					File loDir = new File(Consts.IMG_PATH);
					//目录
					if (!loDir.exists()){
						loDir.mkdir();
					}
					session.download(Consts.RESOURCES_URL+imgUrl, Consts.IMG_PATH+"/"+fileName+".png");

					// Success is judged only by the file existing after download, not by its size
					// or content.
					if(!Utils.isFileExists(Consts.IMG_PATH+"/"+fileName+".png")){
						EventBus.getDefault().post("101");
					}  else {
						EventBus.getDefault().post("100");
					}
				} catch (Exception e) {
					e.printStackTrace();
					
					//创建下载文件失败，则删除该文件
					Utils.delectFile(Consts.IMG_PATH+"/"+fileName+".png");
					// After an exception the partial file is deleted before failure is posted, so
					// a later existence check does not mistake it for a finished download.
					EventBus.getDefault().post("101");
				}
			}
		};
		thread.start();
	}
	public static void downloadChatVoiceFile(final String voicePath, final String fileName, final Context context){
		// Same download flow for chat voice files, reporting through a broadcast with action
		// "voice_file_download_result". The extra "voiceFileName" carries fileName, and
		// "voiceFileDownloadResType" is "000" on success or "999" on failure.
		Thread thread = new Thread ()
		{
			public void run()
			{
				HttpSession session = new HttpSession(20000,20000);
				Intent intent = new Intent();
				intent.setAction("voice_file_download_result");
				intent.putExtra("voiceFileName", fileName);
				// The same containment check as for images: a path that leaves VOICE_PATH is
				// reported as "999" without downloading.
				if(!isPathInDir(Consts.VOICE_PATH, Consts.VOICE_PATH + "/" + fileName+".amr")){
					intent.putExtra("voiceFileDownloadResType", "999");
					context.sendBroadcast(intent);
					return;
				}
				try{
					//检查是否存在工作目录
					Utils.mkWorkDir();
					File loDir = new File(Consts.VOICE_PATH);
					//目录
					if (!loDir.exists()){
						loDir.mkdir();
					}
					session.download(Consts.RESOURCES_URL + voicePath, Consts.VOICE_PATH + "/" + fileName+".amr");
					
					if(!Utils.isFileExists(Consts.VOICE_PATH+"/"+fileName+".amr")){
						intent.putExtra("voiceFileDownloadResType", "999");
						context.sendBroadcast(intent);
					}  else {
						intent.putExtra("voiceFileDownloadResType", "000");
						context.sendBroadcast(intent);
					}
				} catch (Exception e) {
					e.printStackTrace();
					
					//创建下载文件失败，则删除该文件
					Utils.delectFile(Consts.VOICE_PATH+"/"+fileName+".amr");
					intent.putExtra("voiceFileDownloadResType", "999");
					context.sendBroadcast(intent);
				}
			}
		};
		thread.start();
	}
	/**
	 * Canonical paths resolve ".." and symbolic links before comparing. The base gets a trailing
	 * separator, so "/x/img2/a" is not treated as inside "/x/img". An IOException counts as
	 * outside.
	 */
	private static boolean isPathInDir(String psDir, String psPath){
		try {
			String lsBase = new File(psDir).getCanonicalPath();
			String lsTarget = new File(psPath).getCanonicalPath();
			return lsTarget.startsWith(lsBase.endsWith(File.separator) ? lsBase : lsBase + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
	/**
	 * Deletes only an existing regular file; directories and missing paths are left alone, and the
	 * result of delete() is ignored.
	 */
	public static void delectFile(String fileName){
		File file = new File(fileName);
		if(file.exists() && file.isFile()){
			file.delete();
		}
	}
	public static boolean isFileExists(String fileName){
		File file = new File(fileName);
		return file.exists();
	}
	
	/**
	 * isWay and postNo are appended without URL encoding, so callers must pass values with no
	 * reserved characters.
	 */
	public static String getSharePostUrl(String isWay,String postNo){
		String url = Consts.RESOURCES_URL+"/userDeal/bbsShare.jsp?isWay="+isWay+"&no="+postNo;
		return url;
	}
	//图片尺寸类型 0 原图 1中等尺寸  2缩略图
	public static String getImgUrlByType(String url,int type){
		// Swaps every "/image/" segment for the medium (type 1) or small (type 2) variant; any
		// other type or a URL without that segment is returned unchanged. For example
		// ".../image/a.jpg" with type 2 becomes ".../image_s/a.jpg".
		if(!TextUtils.isEmpty(url)) {
			if(url.contains("/image/")) {
				switch (type) {
				case 1:
					url = url.replace("/image/", "/image_m/");
					break;
				case 2:
					url = url.replace("/image/", "/image_s/");
					break;
				default:
					break;
				}
			}
		}
		return url;
	}
	
	/**
	 * Each newline becomes "<br></br>" for display in a web view; null or empty input is returned
	 * as is.
	 */
	public static String strToWeb(String str) {
		if(!TextUtils.isEmpty(str)) {
			if(str.contains("\n")) {
				str = str.replaceAll("\n", "<br></br>");
			}
		}
		return str;
	}
	
	/**
	 * 商品销售规则
	 * @param mContext
	 * @return
	 */
	public static Dialog alertGoodsSaleInfo(Context mContext, JSONObject result) {
		// Bottom dialog listing a product's sale activity. It is shown before its fields are
		// filled, so the texts appear as the JSON is applied.
		final Dialog dialog = new Dialog(mContext, R.style.MyDialogStyleBottom);
		View contentview = View.inflate(mContext, R.layout.dialog_goods_sale_info, null);
		TextView saleActivity = (TextView) contentview.findViewById(R.id.saleActivity);
		TextView saleStartTime = (TextView) contentview.findViewById(R.id.sale_start_Time);
		TextView saleEndTime = (TextView) contentview.findViewById(R.id.sale_end_Time);
		TextView closeText = (TextView) contentview.findViewById(R.id.closeText);
		PageView pageView = (PageView) contentview.findViewById(R.id.pageView);
		
		dialog.setContentView(contentview);
		dialog.show();
		JSONObject resultOne;
		JSONArray resultTwo;
		try
		{
			// A missing "goodsDiscountVO" or "goodsImage" throws JSONException, which is caught,
			// leaving the remaining fields as inflated from the layout.
			resultOne = result.getJSONObject("goodsDiscountVO");
			resultTwo = result.getJSONArray("goodsImage");
			
			saleActivity.setText(resultOne.optString("actName"));
			saleStartTime.setText(resultOne.optString("beginTime"));
			saleEndTime.setText(resultOne.optString("endTime"));
			
			String saleType = resultOne.optString("saleType");
			// Images are shown only for saleType "2"; an empty image array in that case leaves the
			// page view at its layout visibility.
			if("2".equals(saleType)){
				if(resultTwo != null && resultTwo.length() > 0){
					ArrayList<String> pathStrs = new ArrayList<String>();
					int size = resultTwo.length();
					for(int i = 0 ; i < size ; ++i){
						// Each array element is converted with toString(), so non-string entries
						// are turned into text before being added.
						String item = resultTwo.get(i).toString();
						if(!TextUtils.isEmpty(item)&&!"".equals(item)) {
							pathStrs.add(item);
						}
					}
					pageView.setData(pathStrs);
					pageView.setVisibility(View.VISIBLE);
				}
			}else{
				pageView.setVisibility(View.GONE);
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		dialog.setContentView(contentview);	
		closeText.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		// The window is pinned to the bottom, full width and wrapping its content's height.
		Window diaWindow = dialog.getWindow();
		diaWindow.setGravity(Gravity.BOTTOM);
		diaWindow.setLayout(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		return dialog;
	}
	
	/**
	 * 获取当前本地时间
	 * @return
	 */
	public static String getCurrentTime(){
		// The current time formatted by getTime, in the device's time zone.
		long time = System.currentTimeMillis();
		return getTime(time);
	}
	
	/**
	 * JsonArray转化成List
	 * @param resultArray
	 * @return
	 */
	public static List<Map<String, Object>> JsonArrayToList(JSONArray resultArray) {
		// Turns each JSON object into a HashMap of its top-level keys; nested objects and arrays
		// are kept as JSON types.
		int size = resultArray.length();
		List<Map<String,Object>> resultList = new ArrayList<Map<String,Object>>();
		for(int i = 0 ; i < size ; ++i){
			Map<String, Object> lmResult = new HashMap<String, Object>();
			JSONObject item = resultArray.optJSONObject(i);
			Iterator<String> loInnerItr = item.keys();

			while(loInnerItr.hasNext()){
				String lsInnerKey = loInnerItr.next();
				Object lsValue = item.opt(lsInnerKey);
				// JSON null and the literal text "null" both become "", so callers never see null
				// values in the maps.
				if(lsValue != null && !lsValue.toString().equals("null")){
					lmResult.put(lsInnerKey, lsValue);
				} else {
					lmResult.put(lsInnerKey, "");
				}
			}
			resultList.add(lmResult);
		}
		
		return resultList;
	}
	
	/***
	 * 选择图片类型
	 * @param poActivity
	 * @param poHandler
	 */
	public static void alertPicDialog(final Activity poActivity, final Handler poHandler){
		// Bottom sheet with take-photo and pick-photo buttons. They send -1001 and -1002, the same
		// codes alertAddVoicPicDialog uses for camera and picture, so one handler can serve both
		// dialogs.
		final int[] liMsgType = {-1003};
		// The one-element array lets the click listeners write the chosen code from inside
		// anonymous classes.
		final Dialog dialog = new Dialog(poActivity, R.style.MyDialogStyleBottom);
		View contentview = View.inflate(poActivity, R.layout.select_picture_dialog, null);
		Button takePhotoBtn = (Button) contentview.findViewById(R.id.select_pic_btn_take_photo);
		Button pickPhotoBtn = (Button) contentview.findViewById(R.id.select_pic_btn_pick_photo);
		Button cancelBtn = (Button) contentview.findViewById(R.id.select_pic_btn_cancel);
		
		
		dialog.setContentView(contentview); 

		takePhotoBtn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				liMsgType[0] = -1001;
				poHandler.sendEmptyMessage(liMsgType[0]);
				dialog.dismiss();
			}
		});
		
		pickPhotoBtn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				liMsgType[0] = -1002;
				poHandler.sendEmptyMessage(liMsgType[0]);
				dialog.dismiss();
			}
		});
		
		cancelBtn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		Window diaWindow = dialog.getWindow();  
		WindowManager.LayoutParams lp = diaWindow.getAttributes();
		lp.width = poActivity.getResources().getDisplayMetrics().widthPixels;
		// As in footDialog, the height is reduced by 35 raw pixels.
		lp.height = poActivity.getResources().getDisplayMetrics().heightPixels - 35;
		diaWindow.setAttributes(lp); 
		dialog.show(); 
	}
	
	/**
	 * 去登录
	 * @param poActivity
	 * @return
	 */
	public static Dialog alertGotoLoginDialog(final Activity poActivity) {
		// Prompt for guests; "登录" opens FastLoginActivity and keeps the current activity in the
		// back stack, while the other button only dismisses.
		final AlertDialog loDialog = new AlertDialog.Builder(poActivity)
				.create();
		loDialog.setView(poActivity.getLayoutInflater().inflate(
				R.layout.dialog_info_two_btn, null));
		if (poActivity != null && !poActivity.isFinishing())
		{
			loDialog.show();
		}
		
		loDialog.getWindow().setContentView(R.layout.dialog_info_two_btn);
		loDialog.setCancelable(false);

		TextView loTextInfo = (TextView) loDialog
				.findViewById(R.id.dialog_info_text);
		loTextInfo.setText("仅向登录用户开放哦");

		Button loBtnOk = (Button) loDialog.findViewById(R.id.dialog_info_btn_ok);
		Button loBtnCancel = (Button) loDialog.findViewById(R.id.dialog_info_btn_cancel);
		loBtnOk.setText("登录");
		loBtnCancel.setText("暂不登录");

		loBtnOk.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				loDialog.dismiss();
				Utils.gotoActivity(poActivity, FastLoginActivity.class, false, null);
			}
		});
		
		loBtnCancel.setOnClickListener(new View.OnClickListener()
		{			
			public void onClick(View v)
			{
				loDialog.dismiss();
				//dialog取消按钮事件
			}
		});
		
		return loDialog;
	}
	
	/**
	 * 去登录
	 * @param poActivity
	 * @return
	 */
	public static Dialog alertGotoLoginShareDialog(final Activity poActivity) {
		// Same as alertGotoLoginDialog with a sharing-specific message.
		final AlertDialog loDialog = new AlertDialog.Builder(poActivity)
		.create();
		loDialog.setView(poActivity.getLayoutInflater().inflate(
				R.layout.dialog_info_two_btn, null));
		if (poActivity != null && !poActivity.isFinishing())
		{
			loDialog.show();
		}
		
		loDialog.getWindow().setContentView(R.layout.dialog_info_two_btn);
		loDialog.setCancelable(false);
		
		TextView loTextInfo = (TextView) loDialog
				.findViewById(R.id.dialog_info_text);
		loTextInfo.setText("登录才能分享哦");
		
		Button loBtnOk = (Button) loDialog.findViewById(R.id.dialog_info_btn_ok);
		Button loBtnCancel = (Button) loDialog.findViewById(R.id.dialog_info_btn_cancel);
		loBtnOk.setText("登录");
		loBtnCancel.setText("暂不登录");
		
		loBtnOk.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				loDialog.dismiss();
				Utils.gotoActivity(poActivity, FastLoginActivity.class, false, null);
			}
		});
		
		loBtnCancel.setOnClickListener(new View.OnClickListener()
		{			
			public void onClick(View v)
			{
				loDialog.dismiss();
				//dialog取消按钮事件
			}
		});
		
		return loDialog;
	}
	
	/**
	 * 去登录
	 * @param poActivity
	 * @return
	 */
	public static Dialog alertGotoLoginDialog(final Activity poActivity, final Handler mHandler, final int closMsg) {
		// Like the one-argument alertGotoLoginDialog, but "暂不登录" also sends closMsg to mHandler
		// before dismissing, so mHandler must be non-null.
		final AlertDialog loDialog = new AlertDialog.Builder(poActivity)
				.create();
		loDialog.setView(poActivity.getLayoutInflater().inflate(
				R.layout.dialog_info_two_btn, null));
		if (poActivity != null && !poActivity.isFinishing())
		{
			loDialog.show();
		}
		
		loDialog.getWindow().setContentView(R.layout.dialog_info_two_btn);
		loDialog.setCancelable(false);

		TextView loTextInfo = (TextView) loDialog
				.findViewById(R.id.dialog_info_text);
		loTextInfo.setText("仅向登录用户开放哦");

		Button loBtnOk = (Button) loDialog.findViewById(R.id.dialog_info_btn_ok);
		Button loBtnCancel = (Button) loDialog.findViewById(R.id.dialog_info_btn_cancel);
		loBtnOk.setText("登录");
		loBtnCancel.setText("暂不登录");

		loBtnOk.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				loDialog.dismiss();
				Utils.gotoActivity(poActivity, FastLoginActivity.class, false, null);
			}
		});
		
		loBtnCancel.setOnClickListener(new View.OnClickListener()
		{			
			public void onClick(View v)
			{
				mHandler.sendEmptyMessage(closMsg);
				loDialog.dismiss();
				//dialog取消按钮事件
			}
		});
		
		return loDialog;
	}
	/**
	 * 获取用户类型
	 * @param poContext
	 * @return
	 */
	public static String getUserType(Context poContext){
		// A null context returns ""; a missing stored value returns null through getCfg.
		return poContext == null ? "" : getCfg(poContext, "user_info", "userType");
	}
	
	/**
	 * 获取原始用户类型
	 * @param poContext
	 * @return
	 */
	public static String getOriginalUserType(Context poContext){
		// Reads "realType", the user type stored separately from the current "userType".
		return poContext == null ? "" : getCfg(poContext, "user_info", "realType");
	}
	
	/**
	 * Only the exact value "0" grants permission; missing values and any other value give false.
	 */
	public static boolean getUserPermissions(Context poContext) {
		boolean result = false;
		if(poContext != null) {
			String res = getCfg(poContext, "user_info", "permissions") ;
			if("0".equals(res)) {  //社区成员或者创建者身份
				result = true ;
			}
		}
		
		return result ;
		
	}
	
	/**
	 * 两按钮提示框
	 * 
	 * @param poActivity
	 * @param title
	 */
	public static Dialog alertWarnDialog(Activity poActivity, String title, String ensureHint, String cancelHint, final InterfaceUtil.DialogInterface dialogInterface)
	{		
		// Two-button dialog that reports through dialogInterface instead of a Handler. Both labels
		// are set unconditionally, so null hints show empty buttons.
		final AlertDialog loDialog = new AlertDialog.Builder(poActivity)
				.create();
		loDialog.setView(poActivity.getLayoutInflater().inflate(
				R.layout.dialog_info_two_btn, null));
		if (poActivity != null && !poActivity.isFinishing())
		{
			loDialog.show();
		}
		
		loDialog.getWindow().setContentView(R.layout.dialog_info_two_btn);
		loDialog.setCancelable(false);

		TextView loTextInfo = (TextView) loDialog
				.findViewById(R.id.dialog_info_text);
		loTextInfo.setText(title);

		Button loBtnOk = (Button) loDialog.findViewById(R.id.dialog_info_btn_ok);
		Button loBtnCancel = (Button) loDialog.findViewById(R.id.dialog_info_btn_cancel);
		
		loBtnOk.setText(ensureHint);
		loBtnCancel.setText(cancelHint);

		loBtnOk.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				loDialog.dismiss();
				// The callback runs after dismissal, so it may open a new dialog or screen without
				// this one still on top.
				dialogInterface.dialogEnsureClick();
			}
		});
		
		loBtnCancel.setOnClickListener(new View.OnClickListener()
		{			
			public void onClick(View v)
			{
				loDialog.dismiss();
				//dialog取消按钮事件
				dialogInterface.dialogCancelClick();
			}
		});
		
		return loDialog;
  
	}


	/**
	 * Sends users without a community to the right setup screen and returns true when it
	 * navigated. Logged-out users, a null activity and other user types return false.
	 */
	public static boolean gotoSetCommunity(Activity poContext, String wantGo) {
		boolean res = false ;
		if(poContext == null) {
		} else {
			if(Utils.getIsLogion(poContext)) {	//已登录
				// Type "0" opens room selection with whoOpen "0" and finishes the current
				// activity.
				if("0".equals(Utils.getUserType(poContext))) {	//游客
					Map<String, String> sendMap = new HashMap<String, String>();
					sendMap.put("whoOpen", "0");
					Utils.gotoActivity(poContext, ModifyDefalutRoomActivity.class, true, sendMap);

					res = true ;
				} else if("2".equals(Utils.getUserType(poContext))) {	//普通用户
					// Type "2" navigates only if no community is set, empty or "0"; otherwise the
					// method returns false.
					String commNo = Utils.getCommNo(poContext);

					//用户未设置社区信息  选择自己当前所在的城市
					if( TextUtils.isEmpty(commNo) || "0".equals(commNo)) {
						// With a known city from MyApplication.userCityStr the one-city list opens
						// with "city" and "wantGo"; without one the all-cities list opens with
						// "wantGo" only.
						String city = MyApplication.userCityStr;
						if(TextUtils.isEmpty(city)) {
							Map<String, String> sendMap = new HashMap<String, String>() ;
							sendMap.put("wantGo", wantGo);
							//跳转到城市列表
							Utils.gotoActivity(poContext, CommunityAllCityListActivity.class, false, sendMap);
						} else {
							Map<String, String> sendMap = new HashMap<String, String>() ;
							sendMap.put("city", city);
							sendMap.put("wantGo", wantGo);
							Utils.gotoActivity(poContext, CommunityOneCityListActivity.class, false, sendMap);
						}
						res = true ;
					}
				}
			}
		}
		
		return res ;
		
	}

	/**
	 * Same decision as the two-argument overload without navigating, and true in exactly the cases
	 * where it would navigate.
	 */
	public static boolean gotoSetCommunity(Activity poContext) {
		boolean res = false ;
		if(poContext == null) {
		} else {
			if(Utils.getIsLogion(poContext)) {	//已登录
				if("0".equals(Utils.getUserType(poContext))) {	//游客
					res = true ;
				} else if("2".equals(Utils.getUserType(poContext))) {	//普通用户
					String commNo = Utils.getCommNo(poContext);

					//用户未设置社区信息
					if( TextUtils.isEmpty(commNo) || "0".equals(commNo)) {
						res = true ;
					}
				}
			}
		}
		return res ;
	}

	//房产信息变更，提示按房间类型重新验证
	public static void alertRoomChangeDialog(final Context poContext) {

		// Room-change prompt that can be shown from a non-activity context: its text and room
		// fields come from the "change_room_info" preference file.
		if(poContext != null) {
			final AlertDialog loDialog = new AlertDialog.Builder(poContext)
					.create();
			loDialog.setView((LayoutInflater.from(poContext)).inflate(
					R.layout.dialog_info_two_btn, null));
			// The window type must be set before show(), so the dialog is displayed as a system
			// alert window.
			loDialog.getWindow().setType((WindowManager.LayoutParams.TYPE_SYSTEM_ALERT));

			// Unlike the other dialogs, there is no isFinishing guard, because poContext need not
			// be an activity.
			loDialog.show();
			loDialog.getWindow().setContentView(R.layout.dialog_info_two_btn);
			loDialog.setCancelable(false);

			TextView loTextInfo = (TextView) loDialog
					.findViewById(R.id.dialog_info_text);
			loTextInfo.setText(getCfg(poContext, "change_room_info", "tip"));

			Button btnYes = (Button) loDialog.findViewById(R.id.dialog_info_btn_ok);
			Button btnNo = (Button) loDialog.findViewById(R.id.dialog_info_btn_cancel);
			btnYes.setText("重新验证");
			btnNo.setText("继续使用");
			btnYes.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					loDialog.dismiss();
					Map<String, String> sendMap = new HashMap<String, String>();
					// Each room field is read from "change_room_info" when the button is pressed,
					// not when the dialog is built.
					sendMap.put("commNo", Utils.getCfg(poContext, "change_room_info", "commNo"));
					sendMap.put("floorNo", Utils.getCfg(poContext, "change_room_info", "floorNo"));
					sendMap.put("unitNo", Utils.getCfg(poContext, "change_room_info", "unitNo"));
					sendMap.put("floorNum", Utils.getCfg(poContext, "change_room_info", "floorNum"));
					sendMap.put("roomNo", Utils.getCfg(poContext, "change_room_info", "roomNo"));
					sendMap.put("who", "service");
					// The screen is started from MyApplication.mTopActivity, which is finished,
					// since poContext may not be able to start activities; "who" is "service".
					Utils.gotoActivity(MyApplication.mTopActivity, AddRoomTypeActivity.class, true, sendMap);
				}
			});

			btnNo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					loDialog.dismiss();
				}
			});

		}
	}

    //用于消息界面是否显示 房产通知消息红点
	public static boolean isShowMsgRed(Context poContext) {
    	// True only when "show_msg_red_flag" is exactly "1"; a null context gives false.
    	boolean res = false ;
    	if(poContext == null) {
    	} else {
    		String flag = getCfg(poContext, "user_info", "show_msg_red_flag");
			if("1".equals(flag)) {
				res = true;
			} else {
				res = false;
			}
		}
		
		return res;
		
	}
	
	//半角转全角
    public static String ToSBC(String input) {
	   // Converts half-width ASCII to full-width characters; input must be non-null.
	   char[] c = input.toCharArray();
	   for (int i = 0; i < c.length; i++) {
	    // A space (32) becomes the ideographic space (12288).
	    if (c[i] == 32) {
	     c[i] = (char) 12288;
	     continue;
	    }
	    // Any other character below 127 is shifted by 65248 into the full-width block: 'A' (65)
	    // becomes 65313. Characters at 127 or above stay as they are.
	    if (c[i]<127) c[i] = (char) (c[i] + 65248);
	   }
	   return new String(c);
   }
    
    /**
     * 格式化商品金额字符串
     * 保留小数点后两位小数
     * @param goodsPriceStr
     * @return
     */
    public static String goodsPriceStrFormat(String goodsPriceStr) {
    	if(!TextUtils.isEmpty(goodsPriceStr)) {
    		// DecimalFormat rounds with HALF_EVEN by default: "5" becomes "5.00", ".5" becomes
    		// "0.50" and "2.125" becomes "2.12".
    		DecimalFormat decimalFormat=new DecimalFormat("#0.00");//构造方法的字符格式这里如果小数不足2位,会以0补足.
    		// Non-numeric text throws NumberFormatException; null or empty input is returned
    		// unchanged.
    		double doubleMoney = Double.parseDouble(goodsPriceStr);
    		goodsPriceStr = decimalFormat.format(doubleMoney);//format 返回的是字符串
    	}
    	return goodsPriceStr;
    }
    /**
     * 验证用户是否有权限
     */
    public static void showDialogPermission() {
    	// Membership is judged on the original type (realType) together with permissions, while
    	// the wording uses the current userType.
    	String userType = getOriginalUserType(MyApplication.mTopActivity);
		// The prompt appears for types "3" or "4" without permission "0", and always for types "2"
		// and "0".
		if(("3".equals(userType) && (!getUserPermissions(MyApplication.mTopActivity))) 
				|| (("4".equals(userType) && !getUserPermissions(MyApplication.mTopActivity)))
				|| "2".equals(userType) || "0".equals(userType)) {
			String tip = "";
			// userType "3" picks 社区 and "4" picks 社群; any other type leaves the text empty.
			if("3".equals(getUserType(MyApplication.mTopActivity))) {
				tip = "社区";
			}else if("4".equals(getUserType(MyApplication.mTopActivity))) {
				tip = "社群";
			}
			
			// The confirm button opens the community upgrade screen only for 社区; 社群 or an empty
			// label opens the group upgrade detail screen.
			final String strFlag = tip;
			alertWarnDialog(MyApplication.mTopActivity, "您不是这个"+tip+"的会员哦", "加入"+tip, "忽略", new InterfaceUtil.DialogInterface() {
				
				@Override
				public void dialogEnsureClick() {
					if("社区".equals(strFlag)) {
						Utils.gotoActivity(MyApplication.mTopActivity, SheQuVipUpgradeActivity.class, false, null);
					}else {
						Utils.gotoActivity(MyApplication.mTopActivity, SheQunVipUpgradeDetailActivity.class, false, null);
					}
				}
				
				@Override
				public void dialogCancelClick() {
					
				}
			});
        }
    }
	
    public static void activityDialog(Activity poActivity, String imageUrl, final BaseFragment.ActivityInterface intetr){
		// Promotional image dialog. Tapping the image runs intetr.onClick() and then dismisses,
		// while the cancel button only dismisses.
		final AlertDialog loDialog = new AlertDialog.Builder(poActivity)
				.create();
		loDialog.setView(poActivity.getLayoutInflater().inflate(
				R.layout.activity_dialog, null));
		if (poActivity != null && !poActivity.isFinishing())
		{
			loDialog.show();
		}
		
		loDialog.getWindow().setContentView(R.layout.activity_dialog);
		// Outside taps do not close it, but the back key still can, because cancelable is left at
		// its default.
		loDialog.setCanceledOnTouchOutside(false);
		ImageView dialogiamg = (ImageView) loDialog.findViewById(R.id.dialog_img);
		// The image is loaded relative to Consts.RESOURCES_URL with the cached, stretched options
		// above.
		ImageLoader.getInstance().displayImage(Consts.RESOURCES_URL + imageUrl,dialogiamg,options);
		
		
		 //获取当前屏幕的大小
		 int width1 = poActivity.getWindow().getWindowManager().getDefaultDisplay().getWidth();
		 int height1 = poActivity.getWindow().getWindowManager().getDefaultDisplay().getHeight();
		 //设置图片参数
		 if (width1 !=0 && width1 > 0 && height1 !=0 && height1 >0){
		 RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)dialogiamg.getLayoutParams();
		 // The image takes 80% of the screen width with a fixed 0.75 width-to-height ratio: a
		 // 1080-pixel wide screen gives 864 by 1152.
		 params.width =  (int)(width1 *0.8);// 宽度为屏幕宽度的80%
		 params.height = (int)((width1 * 0.8)/0.75);// 按照ImageView固定的宽高比0.75
		 dialogiamg.setLayoutParams(params);
		 }
		
		Button cancelBtn = (Button) loDialog.findViewById(R.id.cancel_btn);
		dialogiamg.setOnClickListener(new View.OnClickListener()
		{			
			public void onClick(View v)
			{
				intetr.onClick();
				loDialog.dismiss();				
			}
		});
		
		cancelBtn.setOnClickListener(new View.OnClickListener()
		{			
			public void onClick(View v)
			{
				loDialog.dismiss();
			}
		});
	}
	
	/**
	 * 替换成*
	 * @param text
	 * @return
	 */
	public static String encryptionStr(String text) {
		// Each ASCII letter becomes '*' while digits and other characters stay: "ab12" becomes
		// "**12". Null or empty gives "".
		return !TextUtils.isEmpty(text)?text.replaceAll("[a-zA-Z]", "*"):"";
	}
	
	/**
	 * Joins the map entries as "k1=v1&k2=v2" in map iteration order, without URL encoding. Null or
	 * empty maps give "".
	 */
	public static String buildGetParams(Map<String, String> pmParams){
		StringBuffer lsUrlParams = new StringBuffer();

		if(pmParams != null && pmParams.size() != 0){
			Iterator<Map.Entry<String,String>> loIterator = pmParams.entrySet().iterator();

			while(loIterator.hasNext()){
				Map.Entry<String,String> loItem = loIterator.next();

				lsUrlParams.append("&").append(loItem.getKey()).append("=").append(loItem.getValue());
			}
			// Every pair was written with a leading '&', so the first character is dropped.
			return lsUrlParams.substring(1);
		}
		return lsUrlParams.toString();
	}

	public static void startFenrevexSDK(Activity poActivity, String orderNo, String orderAmt, String orderTime, String thirdMerName) {
		// Builds the header and order maps for the payment SDK and opens its payment screen from
		// poActivity.
		HashMap<String,String> reqHead = new HashMap<String, String>();
		reqHead.put("opId","ebus_PYOrderDealApp"); //必要值
		reqHead.put("rqId","Z6"); //必要值
		reqHead.put("dType","02"); //01: H5 02: APP 必要值
		// The device id comes from getIMEI, so a null activity gives "".
		reqHead.put("dId", getIMEI(poActivity)); //终端号 必要值

		//订单要素
		HashMap<String,String> reqData = new HashMap<String, String>();
		reqData.put("orderNo", orderNo); //支付订单号 必要值
		// The amount is normalised to two decimals with HALF_UP: "12.345" becomes "12.35" and "8"
		// becomes "8.00". Non-numeric text throws NumberFormatException before the SDK is called.
		reqData.put("orderAmt", new BigDecimal(orderAmt).setScale(2, BigDecimal.ROUND_HALF_UP).toString()); //支付总金额 必要值
		reqData.put("orderTime", orderTime); //支付交易时间 必要值
		reqData.put("orderTitle", thirdMerName); //支付订单标题 必要值
		reqData.put("orderDesc", thirdMerName); //订单描述
		reqData.put("thirdMerName", thirdMerName); //第三方商家名
		reqData.put("currency", "CNY"); //币种
		reqData.put("notifyURL", "http://203.0.113.10:8080/private/sccbacallback/callback"); //通知
		reqData.put("oneMerchNo", "YOUR_MERCHANT_NO"); //总商户号 必要值

		// The payment is initialised with both maps first and then shown from the same activity.
		FenrevexSDK.initPay(poActivity,866, 2016, "PYOrderDeal.do", "P2",reqHead, reqData);
		FenrevexSDK.showForResult(poActivity);

	}

	/**
	 * 启动微信支付SDK
	 * @param weChatApi  微信支付API
	 * @param json  微信支付参数
	 */
	public static void startWeChatPaySDK(Context context,IWXAPI weChatApi,JSONObject json) throws JSONException {
		// 检测是否安装微信
		boolean isWeChatAppInstalled = weChatApi.isWXAppInstalled();
		// A missing WeChat app or a support level below the fixed minimum shows a one-second toast
		// instead of paying.
		if (!isWeChatAppInstalled) {
			CustomToast.showToast(context, "未检测到微信", 1000);
		} else {
			int wxSdkVersion = weChatApi.getWXAppSupportAPI();
			if (wxSdkVersion < 0x22000001) {
				CustomToast.showToast(context, "微信版本过低", 1000);
			} else {
				PayReq req = new PayReq();
				// The pay parameters must be under "wechatPayParam"; any missing field throws
				// JSONException to the caller before a request is sent.
				JSONObject jsonObject = json.getJSONObject("wechatPayParam");
				req.appId = "YOUR_WECHAT_APP_ID";
				req.partnerId = "YOUR_WECHAT_PARTNER_ID";
				req.packageValue = "Sign=WXPay";
				// Only the prepay id, nonce, timestamp and signature come from the server; appId,
				// partnerId and the package value are fixed in code.
				req.prepayId = jsonObject.getString("prepay_id");
				req.nonceStr = jsonObject.getString("nonce_str");
				req.timeStamp = jsonObject.getString("timestamp");
				req.sign = jsonObject.getString("sign");
				// sendReq hands the request to the WeChat app; the pay result arrives outside this
				// method.
				weChatApi.sendReq(req);
			}
		}

	}
	/**
	 * 邀请码添加分隔
	 * @param ccode 代表邀请码数字
	 * @return  返回邀请码数字 -分隔开
	 */
	public static String  setCcode(String ccode){
		//分割邀请码

		StringBuffer sb = new StringBuffer();
		// A dash is appended after every character and the last one is cut off: "ABC123" becomes
		// "A-B-C-1-2-3".
		for (int i = 0; i < ccode.length(); i++) {
			sb.append(ccode.charAt(i)).append("-");
		}

		// An empty code makes the end index -1, so substring throws; a single character comes back
		// unchanged.
		return sb.substring(0, sb.length()-1);
	}
}
