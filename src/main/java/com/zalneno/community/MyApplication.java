/*
 * Sets up the app process when it starts: crash reporting, push, the map SDK, the image loader, a
 * shared OkHttp client and the Kepler SDK are started in onCreate. It also holds static flags and
 * values that screens read and write to pass state to each other. It keeps a list of open
 * activities so exit can finish them, and a map of push-message tips that setMessageTips merges
 * into and getMessageTips hands over once. The OkHttp interceptor reads login state and stored
 * tokens on each request to add auth and signature headers.
 */
package com.zalneno.community;

import android.app.Activity;
import android.app.Application;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;

import com.baidu.mapapi.SDKInitializer;
import com.zalneno.community.common.Consts;
import com.zalneno.community.common.JPushUtils;
import com.zalneno.community.common.Utils;
import com.zalneno.community.security.SecurityEncryptingUtils;
import com.zalneno.httprequesttools.OkHttpCommon;
import com.kepler.jd.Listener.AsyncInitListener;
import com.kepler.jd.login.KeplerApiManager;
import com.nostra13.universalimageloader.cache.disc.impl.FileCountLimitedDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class MyApplication extends Application {

	/**
	 * 从首页进入选择社区刷新
	 */
	public static boolean isMyFlag = false;

	/**
	 * 是否从店铺进入 付款成功页
	 */
	public static boolean isShopFlag = false;
	/**
	 * 赚取红包页面标志
	 */
	public static boolean isRedBagFlag = false;
	/**
	 * 从服务类型来页面标志
	 */
	public static boolean isServiceFlag = false;

	/**
	 * 定义变量判断是否样是会首页弹出框标志
	 */
	public static boolean isActivityDialogHome = false;

	/**
	 * 判断店铺首页弹出框标志
	 */
	public static boolean isActivityDialogShop = false;

	/**
	 * 判断是内邻或社区在a
	 */
	public static boolean isActivityDialogNei = false;

	/**
	 * 从用户中心跳到商店我的点评页标志
	 */
	public static boolean subShopFlag = false;

	/**
	 * 从相册返回
	 */
	public static boolean isSelectPhotoFlag = false;

	/**
	 * 启动生活圈页面标志
	 */
	public static boolean startWebFlag = false;

	/**
	 * 删除的post flag
	 */
	public static boolean isDeletePostFlag = false;

	public static boolean isConfimOrderOkFlag = false;

	/**
	 * 当前城市
	 */
	public static String userCityStr;

	public static int whoOpenLoanInfo = 0;

	/**
	 * 主页面
	 */
	private static MainFragmentActivity mainFragment;

	public static MainFragmentActivity getMainFragment() {
		return mainFragment;
	}

	public static void setMainFragment(MainFragmentActivity mainFragment) {
		MyApplication.mainFragment = mainFragment;
	}

	/** 实例 */
	private static MyApplication instance;

	/**
	 * Filled by addActivity and emptied by removeActivity; setActivityList swaps in another list,
	 * so activities added to the old one are no longer finished by exit.
	 */
	private List<Activity> activityList = new LinkedList<Activity>();

	/**
	 * 同一个组件, 主页面
	 */
	private ViewPager gVp;

	/**
	 * 推送消息分类提醒cfg
	 */
	public Map<String, Map<String, String>> mmMessageTips;

	/**
	 * 上一个页面
	 */
	public static Activity mTopActivity = null;

	public List<Activity> getActivityList() {
		return activityList;
	}

	public void setActivityList(List<Activity> activityList) {
		this.activityList = activityList;
	}

	public ViewPager getgVp() {
		return gVp;
	}

	public void setgVp(ViewPager gVp) {
		this.gVp = gVp;
	}

	/**
	 * 将所有提示信息存放在application中
	 * 
	 * @param pmTips
	 */
	public void setAllMessageTips(Map<String, Map<String, String>> pmTips) {
		// Stores the caller's map itself, so later merges by setMessageTips change that same map.
		mmMessageTips = pmTips;
	}

	/**
	 * 不断存放修改当前提示信息
	 * 
	 * @param psRedirect
	 * @param pmData
	 */
	public void setMessageTips(String psRedirect, Map<String, String> pmData) {
		// Marks every stored entry last=false, then stores pmData under psRedirect or merges it
		// into the old entry, and finally marks that entry last=true. A new pmData is kept as the
		// entry, so it must be a mutable map.
		Map<String, String> lmOldData;
		String lsKey;
		int liCancelled;
		int liConfirmed;
		if(mmMessageTips == null) {
			mmMessageTips = new HashMap<String, Map<String,String>>();
		}
		
		// Clearing last on all entries means only the entry touched by this call ends up with
		// last=true.
		if (!mmMessageTips.isEmpty()) {
			// 如果已经存在消息提示 则遍历所有设置为last：false
			Iterator loIterator = mmMessageTips.entrySet().iterator();
			while (loIterator.hasNext()) {
				Map.Entry<String, Map<String, String>> loEntry = (Map.Entry<String, Map<String, String>>) loIterator
						.next();
				loEntry.getValue().put("last", String.valueOf(false));
			}
		}
		lmOldData = mmMessageTips.get(psRedirect);
		if (lmOldData == null) {
			// 如果key为null 则添加
			mmMessageTips.put(psRedirect, pmData);
		} else {
			// 存在key的情况 如果order类型则叠加 否则合并为1的提示
			if ("order".equals(psRedirect)) {
				// For "order", both maps must hold numeric cancelled and confirmed strings or
				// parseInt throws; e.g. old cancelled "2" plus new "1" stores "3".
				liCancelled = Integer.parseInt(lmOldData.get("cancelled"))+ Integer.parseInt(pmData.get("cancelled"));
				liConfirmed = Integer.parseInt(lmOldData.get("confirmed"))+ Integer.parseInt(pmData.get("confirmed"));
				lmOldData.put("cancelled", String.valueOf(liCancelled));
				lmOldData.put("confirmed", String.valueOf(liConfirmed));
			} else {
				// Only keys already in the old entry are walked; a key present only in pmData is
				// not added. A key becomes "1" if either side has "1", so {a:"0"} merged with
				// {a:"1"} gives {a:"1"}.
				Iterator loInnerItor = lmOldData.keySet().iterator();
				while (loInnerItor.hasNext()) {
					lsKey = (String) loInnerItor.next();
					if (lmOldData.get(lsKey).equals("1")
							|| (pmData != null && "1".equals(pmData.get(lsKey)))) {
						lmOldData.put(lsKey, "1");
					}
				}
			}
		}
		// 将处理好的提示数据放入mmMessageTips中 并添加last：true
		mmMessageTips.get(psRedirect).put("last", String.valueOf("true"));
	}

	/**
	 * 获取所有提示信息
	 * 
	 * @return
	 */
	public Map<String, Map<String, String>> getMessageTips() {
		// Hands over the map and clears the field, so a second call returns null until
		// setMessageTips (which recreates the map) or setAllMessageTips runs again.
		Map<String, Map<String, String>> lmTmpMessageTips = mmMessageTips;
		mmMessageTips = null;
		return lmTmpMessageTips;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Lets getInstance return the framework-created application object instead of building
		// one.
		instance = this;

		// Writes "0" under appisforb in the user_info config on every start.
		Utils.setCfg(this, "user_info", "appisforb", "0");							//appisforB

		//crash日志收集
        CrashReport.initCrashReport(getApplicationContext(),
                "YOUR_BUGLY_APP_ID",
                false);
        // The scene tag comes from an integer resource; logged-in users are reported under isId
        // with their account, others under unId, with "000" when no account is stored.
        CrashReport.setUserSceneTag(getApplicationContext(), getResources().getInteger(R.integer.bugly_config));          						//上报后的Crash会显示该标签
        if(Utils.getIsLogion(getApplicationContext())){
        	CrashReport.putUserData(getApplicationContext(), "isId", "" + Utils.getCfg(getApplicationContext(), "user_info", "userAccount", "000"));
        } else {
        	CrashReport.putUserData(getApplicationContext(), "unId", "" + Utils.getCfg(getApplicationContext(), "not_login_user_info", "userAccount", "000"));
        }

        JPushUtils.JPushInit(this);

		// 初始化百度地图
		SDKInitializer.initialize(getApplicationContext());

		// 加载图片
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.bg_img_default).bitmapConfig(Bitmap.Config.RGB_565)
				.showImageOnFail(R.drawable.bg_img_default).cacheInMemory(true)
				.cacheOnDisc(true).build();

		// Disk cache lives in img_cache under Consts.SD_CARD_FOLDER_PATH and is capped at 500
		// files; one loader thread means images load one at a time, and RGB_565 uses two bytes per
		// pixel.
		final FileCountLimitedDiscCache f = new FileCountLimitedDiscCache(new File(Consts.SD_CARD_FOLDER_PATH + "/img_cache"), 500);
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext()).threadPoolSize(1).discCache(f).defaultDisplayImageOptions(defaultOptions)
				.memoryCache(new WeakMemoryCache()).discCacheSize(5 * 1024 * 1024).discCacheFileCount(500).writeDebugLogs().build();

		// Must run before any ImageLoader display call.
		ImageLoader.getInstance().init(config);
		// Each start begins with an empty tips map, dropping anything set before onCreate.
		mmMessageTips = new HashMap<String, Map<String, String>>();

		startWebFlag = true;

		// 网络框架
		initOkHttp();

		//初始化KeplerSDK
		KeplerApiManager.asyncInitSdk(
				this, "YOUR_KEPLER_APP_KEY", "YOUR_KEPLER_APP_SECRET",
				new AsyncInitListener()
				{
					@Override
					public void onSuccess()
					{
						System.out.println("Kepler asyncInitSdk onSuccess");
					}

					@Override
					public void onFailure()
					{
						System.out.println("Kepler asyncInitSdk 授权失败，请检查lib 工程资源引用；包名,签名证书是否和注册一致");
					}
				}
		);


	}

	/**
	 * 获取实例
	 */
	public static MyApplication getInstance() {
		// After onCreate this returns the framework's object; before it, a plain instance is made
		// with new.
		if (instance == null) {
			instance = new MyApplication();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	public void removeActivity(Activity activity) {
		activityList.remove(activity);
	}

	// 关闭所有activity
	public void exit() {
		// Finishes each listed activity but leaves the list as is; entries leave it only through
		// removeActivity.
		for (Activity activity : activityList) {
			activity.finish();
		}
	}

	/**
	 * 活动号
	 */
	public static String actNo = "";

	public static void setActNo(String poActNo) {
		// Null or empty input keeps the previous activity number.
		if (!TextUtils.isEmpty(poActNo)) {
			actNo = poActNo;
		}
	}

	public static String getActNo() {
		return actNo;
	}

	/**
	 * Streams the asset to des/filename in 1024-byte chunks; des must already exist. Any exception
	 * prints its stack trace and yields false.
	 */
	private Boolean CopyAssetsFile(String filename, String des) {
		Boolean isSuccess = true;
		AssetManager assets = getAssets();
		try {
			InputStream in = assets.open(filename);
			String newFileName = des + "/" + filename;
			OutputStream out = new FileOutputStream(newFileName);
			byte[] buffer = new byte[1024];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			in.close();
			out.flush();
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
			isSuccess = false;
		}
		return isSuccess;
	}

	/**
	 * An asset path that lists no children is copied as a file; otherwise des/src is created and
	 * each child is copied recursively as src/child, stopping at the first failure. E.g. "a" with
	 * child "b" copies to des/a/b. If des/src already exists, the children are skipped and the
	 * result is true.
	 */
	private Boolean CopyAssetsDir(String src, String des) {
		Boolean isSuccess = true;
		String[] files;
		try {
			files = getResources().getAssets().list(src);
		} catch (IOException e1) {
			isSuccess = false;
			return isSuccess;
		}
		if (files.length == 0) {
			isSuccess = CopyAssetsFile(src, des);
			if (!isSuccess)
				;
		} else {
			File srcfile = new File(des + "/" + src);
			if (!srcfile.exists()) {
				if (srcfile.mkdirs()) {
					for (int i = 0; i < files.length; i++) {
						isSuccess = CopyAssetsDir(src + "/" + files[i], des);
						if (!isSuccess) {
							return isSuccess;
						}
					}
				} else {
					isSuccess = false;
					return isSuccess;
				}
			}
		}
		return isSuccess;
	}

	private static Interceptor REWRITE_CACHE_CONTROL_INTERCEPTOR = null;

	/**
	 * Applied separately to connect, read and write, so each phase may take up to 10 seconds.
	 */
	private static final int TIMEOUT = 10;		//单位秒

	private void initOkHttp() {

		// Runs on every request sent through the shared client and picks the config file from
		// login state: user_info when logged in, not_login_user_info otherwise.
		REWRITE_CACHE_CONTROL_INTERCEPTOR = new Interceptor() {
			@Override
			public Response intercept(Chain chain) throws IOException {
				Request.Builder builder = chain.request().newBuilder();

				boolean isLogion = false;
				String fileName = "";
				if(com.zalneno.community.common.Utils.getIsLogion(getApplicationContext())){
					isLogion = true;
					fileName = "user_info";
				} else {
					fileName = "not_login_user_info";
				}

				//动态添加header
				if(chain.request().url().uri().getPath().contains("/api/")){
					//系统征信请求
					String nowClitimestmap = SecurityEncryptingUtils.getClitimestmap();
					// The path must have at least three slashes; e.g. "/a/api/credit/x" splits to
					// ["", "a", "api", "credit", "x"], giving xName "credit" and header name
					// "credit-Access-Token".
					String xName = chain.request().url().uri().getPath().split("/")[3];
					String tokenName = xName + "-Access-Token";
					String tokenKey_Key = xName + "-Access-Key";

					String token = Utils.getCfg(getApplicationContext(), fileName, tokenName);
					String tokenKey = Utils.getCfg(getApplicationContext(), fileName, tokenKey_Key);
					String queryStr = "";
					// GET signs the encoded query string; other methods sign the body text the
					// caller put in the myRequestBodyStr header.
					if("GET".equals(chain.request().method())){
						queryStr = chain.request().url().encodedQuery();
					} else {
						queryStr = chain.request().header("myRequestBodyStr");
					}

					builder.addHeader("auth-type","SQJR_SUBSYSTEM_AUTH");
					builder.addHeader("sqjr-timestamp", nowClitimestmap);
					builder.addHeader(tokenName, token);
					// The signature is HMAC-SHA256 keyed by the stored access key over path +
					// query + timestamp, and the same timestamp goes in sqjr-timestamp so both
					// sides sign identical input.
					builder.addHeader("sig", "hmac-sha256;HEX;" + SecurityEncryptingUtils.encrytHmacSHA256(tokenKey,chain.request().url().uri().getPath() + queryStr + nowClitimestmap));
					builder.addHeader("userId", Utils.getCfg(getApplicationContext(), fileName, "userId"));

				}

				// loginUuid carries the stored uuid only when logged in; authorityVersion is sent
				// empty in both branches.
				if(isLogion){
					builder.addHeader("loginUuid", Utils.getCfg(getApplicationContext(), "user_info", "uuid", ""));
					builder.addHeader("authorityVersion", "");
				} else {
					builder.addHeader("loginUuid", "");
					builder.addHeader("authorityVersion", "");
				}
				// addHeader appends a value alongside any existing one, while header replaces any
				// existing Accept value.
				builder.addHeader("Content-Type", "application/json;charset=utf-8");
				builder.header("Accept", "application/json;charset=utf-8");
				Request request = builder.build();
				return chain.proceed(request);
			}
		};

		//初始化okhttp客户端
		OkHttpClient okHttpClient = new OkHttpClient.Builder()
				.connectTimeout(TIMEOUT, TimeUnit.SECONDS)       //设置连接超时时间
				.readTimeout(TIMEOUT, TimeUnit.SECONDS)        //设置读取超时时间
				.writeTimeout(TIMEOUT, TimeUnit.SECONDS)       //设置写入超时时间
				.addInterceptor(REWRITE_CACHE_CONTROL_INTERCEPTOR)
				.build();
		// Later requests made through OkHttpCommon use this configured client.
		OkHttpCommon.initClient(okHttpClient);
	}

}
