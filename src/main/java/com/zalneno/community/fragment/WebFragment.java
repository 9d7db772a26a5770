/*
 * Shows a home page in a WebView loaded from local HTML, and turns that page's custom-scheme links
 * into native navigation. loadHomeUrl picks one of three copies: the downloaded package named in
 * preferences, an unpacked default copy, or the bundled asset. When it falls back to the asset, it
 * also starts a download service. shouldOverrideUrlLoading catches every link and sends it to
 * skipModule, linkServer, skipWebPage, a shop lookup or an EventBus post. Lookups answer through
 * mHandler, which reads isActDoods, goodsNo and actNo to decide what to open. After each page load
 * or page alert, callJS pushes the login flag, user number and resource URL into the page.
 */
package com.zalneno.community.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zalneno.community.AddCommunityActivity;
import com.zalneno.community.AddRoomSelectActivity;
import com.zalneno.community.ContactActivity;
import com.zalneno.community.GoodsDetailActivity;
import com.zalneno.community.MyApplication;
import com.zalneno.community.NoteActivity;
import com.zalneno.community.NoticeActivity;
import com.zalneno.community.NoticeDetailActivity;
import com.zalneno.community.PiaoPiaoActivity;
import com.zalneno.community.PostDetailActivity;
import com.zalneno.community.R;
import com.zalneno.community.SheQuVipUpgradeActivity;
import com.zalneno.community.SheQunVipUpgradeDetailActivity;
import com.zalneno.community.ShopActivity;
import com.zalneno.community.ShopDetailActivity;
import com.zalneno.community.WebUrlShowActivity;
import com.zalneno.community.common.Business;
import com.zalneno.community.common.Consts;
import com.zalneno.community.common.CustomToast;
import com.zalneno.community.common.InterfaceUtil;
import com.zalneno.community.common.MsgTypes;
import com.zalneno.community.common.Utils;
import com.zalneno.community.entity.Notice;
import com.zalneno.community.entity.Shop;
import com.zalneno.community.finance.FinanceServiceActivity;
import com.zalneno.community.paycost.general.GeneralMainActivity;
import com.zalneno.community.paycost.life.PayCostListActivity;
import com.zalneno.community.pullableview.PullToRefreshLayout;
import com.zalneno.community.redenvelope.RedEnvelopeNoteActivity;
import com.zalneno.community.redenvelope.RobRedEnvelopeActivity;
import com.zalneno.community.register.RegisterAndLoginActivity;
import com.zalneno.community.service.HomeHtmlDownloadService;
import com.zalneno.community.widget.BaseWebView;
import com.kepler.jd.login.KeplerApiManager;
import com.kepler.jd.sdk.exception.KeplerBufferOverflowException;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.net.URLDecoder;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * 主页
 */
public class WebFragment extends BaseFragment {

    private PullToRefreshLayout pullToRefreshLayout;
    private RelativeLayout hintRelative;
    private ImageView hintImg;
    private Context context;
    /**
     * Set true only by onReceivedError and read by onPageFinished; only a pull-to-refresh resets
     * it to false.
     */
    private boolean loadFail = false;
    private ProgressDialog moProgressLoading;
    /**
     * Starts true and becomes false once the download service has been started or has reported
     * back. After that, loadHomeUrl never starts the service again in this fragment instance.
     */
    private boolean isDownloding = true;
    /**
     * Kept across onCreateView calls, so the WebView and its loaded page survive while the
     * fragment's view is recreated.
     */
    View view;
    private BaseWebView webView;
    private String isActDoods;//点击的详情类型
    /**
     * Written only by linkServer type 3 and read by skipShopOrGoods when the shop lookup replies.
     */
    private String goodsNo;
    /**
     * Stored before each getActivityType request, because the ACTIVITY_TYPE_SUCCESS reply has no
     * other way to know which activity it concerns.
     */
    private String actNo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Captured once here and used for preferences, services and dialogs; showProgressDialog
        // checks it for null before use.
        context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // onCreateView can run many times on one instance, so this registers the subscriber only
        // once; onDestroy unregisters it.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Only the first call inflates and wires the view; later calls reuse it and only detach it
        // from its old parent.
        if (view == null) {
            view = inflater.inflate(R.layout.webfragment, null);
            pullToRefreshLayout = (PullToRefreshLayout) view.findViewById(R.id.refresh_view);
            hintImg = (ImageView) view.findViewById(R.id.hintImg);
            hintRelative = (RelativeLayout) view.findViewById(R.id.hintRelative);
            webView = (BaseWebView) view.findViewById(R.id.baseWebView);
            WebSettings settings = webView.getSettings();
            // The home page runs from file: URLs, and these two settings keep its scripts from
            // reading other file URLs or other origins.
            settings.setAllowFileAccessFromFileURLs(false);
            settings.setAllowUniversalAccessFromFileURLs(false);
            initPullViewListener();
            // Any alert() from the page is used as a request to push values in again through
            // callJS. Returning true after confirm() tells the WebView the alert was handled, so
            // no dialog appears.
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                    callJS();
                    result.confirm();
                    return true;
                }

                @Override
                public boolean onJsTimeout() {
                    System.out.println(">>>>>>>>>>>>onJsTimeout>");
                    return super.onJsTimeout();
                }
            });
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    String s = URLDecoder.decode(url);
                    System.out.println(">>>>>>url>"+s);
                    // Only the first matching prefix is handled. Any URL with none of these
                    // prefixes is simply not loaded, because the method returns true for every
                    // URL.
                    if (s.startsWith("linkhotarea://")) {
                        String moduleNum = s.replace("linkhotarea://", "");
                        skipModule(moduleNum);
                    }else if (s.startsWith("linkbanner://")) {
                        String bannerUrl = s.replace("linkbanner://", "");
                        if(bannerUrl.contains("http//")){
                            bannerUrl = bannerUrl.replace("http//", "http://");
                        }else if(bannerUrl.contains("https//")){
                            bannerUrl = bannerUrl.replace("https//", "https://");
                        }
                        skipWebPage("", bannerUrl);
                    } else if (s.startsWith("linkserver://")) {
                        // The payload is a query string; e.g. "channelType=1&url=B7" becomes
                        // {channelType=1, url=B7}, which linkServer routes to the post-detail
                        // screen.
                        String str = s.replace("linkserver://", "");
                        HashMap<String,String> params=saveMap(str);
                        linkServer(params);
                    } else if (s.startsWith("linkactivity://")) {
                        // Posts the Integer 8. This fragment's own subscriber takes only String
                        // events, so only other subscribers receive it.
                        EventBus.getDefault().post(8);
                    } else if (s.startsWith("linkrecommend://")) {
                        String[] split = s.replace("linkrecommend://", "").split(",");
                        String recommendType = split[0];
                        String recommendLink = split[1];
                        if ("0".equals(recommendType)) {
                            skipWebPage("", recommendLink);
                        } else {
                            isActDoods = "linkrecommend://";
                            loadShopDetail(recommendLink);
                        }
                    }else if(s.startsWith("linkregister://")){
                        Map<String, String> sendMap = new HashMap<>();
                        sendMap.put("who", "register");
                        Utils.gotoActivity(getActivity(), RegisterAndLoginActivity.class, false, sendMap);
                    }
                    return true;
                }

                // Runs for every load, including the blank document that onReceivedError loads, so
                // the failure icon appears over that blank page.
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    Log.d("WebFragment", "onPageFinished");
                    if (loadFail) {
                        // Fully transparent ARGB, so only the failure icon shows and the
                        // pull-to-refresh white background is not reused.
                        hintRelative.setBackgroundColor(Color.parseColor("#00000000"));
                        hintRelative.setVisibility(View.VISIBLE);
                        hintImg.setImageResource(R.drawable.webpage_load_fail_icon);
                    } else {
                        hintRelative.setVisibility(View.GONE);
                    }
                    // Turns automatic image loading back on if it is off, so pages that finish
                    // with it disabled still show images.
                    if (!webView.getSettings().getLoadsImagesAutomatically()) {
                        webView.getSettings().setLoadsImagesAutomatically(true);
                    }
                    // Pushes the values into the page after every finished load, so a reload or a
                    // changed login state reaches the page.
                    callJS();
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    Log.d("WebFragment", "onReceivedError");
                    System.out.println(">>>>>>>>onReceivedError>");
                    // Replaces the failing page with an empty document. The onPageFinished call
                    // for that load then sees loadFail as true and shows the failure overlay.
                    webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
                    loadFail = true;
                }
            });
        } else {
            // A View can have only one parent; re-adding the cached view without detaching it
            // first would throw IllegalStateException.
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        }
        return view;
    }

    /**
     * Splits "k1=v1&k2=v2" on "&". The key is the text before the first "="; the value is
     * everything after it, so "url=a=b" gives url -> "a=b". A duplicate key keeps its last value.
     * Empty input gives an empty map. A pair without "=" is skipped.
     */
    private HashMap<String, String> saveMap(String urlPath) {
        HashMap<String, String> map = new HashMap<>();
        String[] split=null;
        if (!TextUtils.isEmpty(urlPath)) {
            split = urlPath.split("&");
        }
        for(int i=0; split!=null&&i<split.length;i++){
            if(split[i].indexOf("=")<0){
                continue;
            }
            map.put(split[i].substring(0,split[i].indexOf("=")),split[i].substring(split[i].indexOf("=")+1,split[i].length()));
        }
        return map;
    }

    /**
     * Reads the type from "channelType", or from "channeltype" when the first is missing or empty;
     * if both are empty, nothing happens. "http" hands all params to WebUrlShowActivity, and
     * numbers 1–7 pick a screen. Other numbers fall through the switch and do nothing.
     */
    private void linkServer(HashMap<String,String> params) {
        String type;
        if(TextUtils.isEmpty(params.get("channelType"))){
            type=params.get("channeltype");
        }else{
            type=params.get("channelType");
        }
        if(!TextUtils.isEmpty(type)){
            if("http".equals(type)){
                Utils.gotoActivity(getActivity(), WebUrlShowActivity.class, false, params);
            }else {
                switch(Integer.parseInt(type)){
                    case 1://链接帖子
                        if (Utils.getIsLogion(context)) {
                            Map<String, String> map = new HashMap<>();
                            map.put("activityName", "PostDetailActivity");
                            map.put("bbsNo", params.get("url"));
                            Utils.gotoActivity(getActivity(), PostDetailActivity.class, false, map);
                        } else {
                            Utils.alertGotoLoginDialog(getActivity());
                        }
                        break;
                    case 2://链接商铺详情
                        isActDoods = "shopDetails";
                        loadShopDetail(params.get("url"));
                        break;
                    case 3://链接商品详情
                        isActDoods = "goodsDetails";
                        // Here "url" holds "shopNo,goodsNo". For example, "S5,G9" looks up shop S5
                        // and remembers G9 for GoodsDetailActivity.
                        String[]array=params.get("url").split(",");
                        goodsNo = array[1];
                        loadShopDetail(array[0]);
                        break;
                    case 4://链接红包详情

                        if (Utils.getIsLogion(context)) {
                            // Stored before the async request so the ACTIVITY_TYPE_SUCCESS reply
                            // can pass it to the red-envelope screens.
                            actNo=params.get("url");
                            showProgressDialog();
                            Business.getActivityType(context, mHandler, actNo);
                        } else {
                            Utils.alertGotoLoginDialog(getActivity());
                        }
                        break;
                    case 5://链接公告详情
                        if (Utils.getIsLogion(context)) {
                            loadNoticeDetials(params.get("url"));
                        } else {
                            Utils.alertGotoLoginDialog(getActivity());
                        }
                        break;
                    case 6://跳转到公告界面
                        if (Utils.getIsLogion(context)) {
                            // The notice list opens only when Utils.gotoSetCommunity returns false
                            // for key "1"; skipModule case 1 does the same.
                            if (!Utils.gotoSetCommunity(getActivity(), "1")) {
                                Utils.gotoActivity(getActivity(), NoticeActivity.class, false, null);
                            }
                        } else {
                            Utils.alertGotoLoginDialog(getActivity());
                        }
                        break;
                    case 7://便民服务
                        if (Utils.getIsLogion(context)) {
                            Utils.gotoActivity(getActivity(), GeneralMainActivity.class, false, null);
                        } else {
                            Utils.alertGotoLoginDialog(getActivity());
                        }
                        break;
                }
            }
        }
    }

    /**
     * Base-class hook; here it only reloads the home page.
     */
    @Override
    protected void onExecute() {
        loadHomeUrl();
    }

    //加载首页网址
    private void loadHomeUrl() {
        // All three values come from the "user_info" preferences: the version (default "0"), the
        // download URL and the unpacked folder name, e.g. "v3" for files/HOMEHTML/v3/index.html.
        String verions = context.getSharedPreferences("user_info", context.MODE_PRIVATE).getString("home_html_versions", "0");
        String downLoadPath = context.getSharedPreferences("user_info", context.MODE_PRIVATE).getString("home_html_url", "");
        String decompressName = context.getSharedPreferences("user_info", context.MODE_PRIVATE).getString("home_html_decompress_name", "");
        String homeHtmlPath = context.getApplicationContext().getFilesDir().getAbsolutePath()+"/HOMEHTML/" + decompressName + "/index.html";
        File homePath = new File(homeHtmlPath);
        // With an empty name the path collapses to HOMEHTML/index.html, because File drops the
        // doubled separator. The emptiness test keeps that file from being picked.
        if (homePath.exists()&&!TextUtils.isEmpty(decompressName)) {//加载下载下来的内容
            System.out.println(">>>>>>加载下载的内容>");
            webView.loadUrl("file://"+homeHtmlPath);
        } else {//加载本地的
            System.out.println(">>>>>>加载本地>");
            String homeStr =context.getApplicationContext().getFilesDir().getAbsolutePath()+"/HOMEHTML/home/index.html";
            File home = new File(homeStr);
            if (home.exists()) {
                webView.loadUrl("file://"+homeStr);
            } else {
                // This last fallback is the only branch that may start a download.
                webView.loadUrl("file:///android_asset/home/index.html");
                if (isDownloding) {
                    Intent intent = new Intent();
                    intent.putExtra("downloadUrl", downLoadPath);
                    intent.putExtra("version", verions);
                    intent.setClass(context, HomeHtmlDownloadService.class);
                    // isDownloding is cleared next, so a later reload, including the one after an
                    // "isDownloadOk" event, does not start the service again.
                    context.startService(intent);
                    isDownloding = false;
                }
            }
        }
    }

    //初始化下拉刷新监听事件
    private void initPullViewListener() {
        // A pull covers the page with a white overlay and reloads only when the network is
        // available. After 1000 ms it ends the refresh and hides the overlay, whether or not
        // loading has finished.
        pullToRefreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
                // Cleared first, so an earlier failure does not make the next onPageFinished show
                // the failure icon.
                loadFail = false;
                hintRelative.setBackgroundColor(getResources().getColor(R.color.white));
                hintRelative.setVisibility(View.VISIBLE);
                if (Utils.isInternetAvailable(getActivity())) {
                    loadHomeUrl();
                }
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pullToRefreshLayout.refreshFinish(0);
                        hintRelative.setVisibility(View.GONE);
                    }
                }, 1000);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {

            }
        });
    }

    //调用webView中的js
    private void callJS() {
        // Builds three javascript: URLs and runs them in order: showTitle, queryBanner,
        // queryRecomend. The login flag and userNo are inserted without quotes, and the resource
        // URL is single-quoted. For example, a logged-in user "1001" with resource URL R gives
        // "javascript:showTitle(1,1001,'R')".
        String jsContent;
        String isLogin;
        String pathUrl;
        String jsBanner;
        String jsHot;
        String userNo;

        if (Utils.getIsLogion(context)) {
            isLogin = "1";
        } else {
            isLogin = "0";
        }
        pathUrl = "'" + Consts.RESOURCES_URL + "'";
        userNo = Utils.getUserNo(context);

        jsContent = "javascript:showTitle(" + isLogin + "," + userNo + "," + pathUrl + ")";
        jsBanner = "javascript:queryBanner(" + pathUrl + ")";
        jsHot = "javascript:queryRecomend(" + pathUrl + ")";

        webView.loadUrl(jsContent);
        webView.loadUrl(jsBanner);
        webView.loadUrl(jsHot);
    }

    /**
     * Works only while the inherited isFirstLoad is true. The popup request "3" runs without a
     * progress dialog, and progressDialogFinish then has nothing to close.
     */
    @Override
    public void onResume() {
        if (isFirstLoad) {
            loadHomeUrl();
            Business.getActivityDialog(getActivity(),mHandler,"3");// 调用弹出框接口
        }
        super.onResume();
    }

    /**
     * Same popup request as onResume, but it shows a progress dialog that the
     * ACTIVITY_DIALOG_SUCCESS or ACTIVITY_DIALOG_FAILED reply closes.
     */
    public void onDialogHttp() {
        showProgressDialog();
        Business.getActivityDialog(getActivity(), mHandler, "3");// 调用弹出框接口
    }

    //模块跳转
    private void skipModule(String flagStr) {
        // Maps a module number to a screen or EventBus post. Most modules need login and otherwise
        // open the login dialog; modules 3, 10 and 11 don't. Numbers 8 and anything outside 1–11
        // match no case and do nothing.
        int flag = Integer.parseInt(flagStr);
        switch (flag) {
            case 1://公告
                if (Utils.getIsLogion(context)) {
                    if (!Utils.gotoSetCommunity(getActivity(), "1")) {
                        Utils.gotoActivity(getActivity(), NoticeActivity.class, false, null);
                    }
                } else {
                    Utils.alertGotoLoginDialog(getActivity());
                }
                break;
            case 2://周边商铺
                if (Utils.getIsLogion(context)) {
                    if (!Utils.gotoSetCommunity(getActivity(), "2")) {
                        EventBus.getDefault().post(3);
                    }
                } else {
                    Utils.alertGotoLoginDialog(getActivity());
                }
                break;
            case 3://积分商城
              // Unlike the others, module 3 sends logged-out users straight to ShopActivity.
              // Logged-in users cause the Integer 4 to be posted, unless gotoSetCommunity returns
              // true.
              if (Utils.getIsLogion(context)) {
                  if(!Utils.gotoSetCommunity(getActivity(), "3")){
                      EventBus.getDefault().post(4);
                  }
               }else {
                  Utils.gotoActivity(getActivity(), ShopActivity.class, false, null);
              }
                break;
            case 4://加入物业
                if (Utils.getIsLogion(context)) {
                    if(!Utils.gotoSetCommunity(getActivity(), "4")){
                        Utils.gotoActivity(getActivity(), ContactActivity.class, false, null);
                    }
                } else {
                    Utils.alertGotoLoginDialog(getActivity());
                }
                break;
            case 5://金融服务
                if (Utils.getIsLogion(context)) {
                    Utils.gotoActivity(getActivity(), FinanceServiceActivity.class, false, null);
                } else {
                    Utils.alertGotoLoginDialog(getActivity());
                }
                break;
            case 6://便民服务
                if (Utils.getIsLogion(context)) {
                    Utils.gotoActivity(getActivity(), GeneralMainActivity.class, false, null);
                } else {
                    Utils.alertGotoLoginDialog(getActivity());
                }
                break;
            case 7://加入社区社群
                if (Utils.getIsLogion(context)) {
                    // This branch is for original user type "0" or "2". The current user type
                    // picks the label: "3" gives the first label, "4" the second, and anything
                    // else gives no label. No label means a dialog that leads to
                    // AddRoomSelectActivity with who=vip.
                    if (("2".equals(Utils.getOriginalUserType(context)))||("0".equals(Utils.getOriginalUserType(context)))) {
                       String tip="";
                        if("3".equals(Utils.getUserType(getActivity()))){
                            tip="社区";
                        }else if("4".equals(Utils.getUserType(getActivity()))){
                            tip="社群";
                        }
                        // Anonymous classes can capture only effectively final locals, and tip is
                        // reassigned above, so a final copy is taken.
                        final String strFlag=tip;
                        if(TextUtils.isEmpty(strFlag)){
                            Utils.alertWarnDialog(getActivity(), "您还没有加入社区社群哦", "加入", "忽略", new InterfaceUtil.DialogInterface() {
                                @Override
                                public void dialogEnsureClick() {
                                    Map<String, String> sendMap = new HashMap<>();
                                    sendMap.put("who", "vip");
                                    Utils.gotoActivity(getActivity(), AddRoomSelectActivity.class, false, sendMap);
                                }

                                @Override
                                public void dialogCancelClick() {

                                }
                            });
                        }else{
                            Utils.alertWarnDialog(getActivity(), "您不是这个" + tip + "的会员哦", "加入" + tip, "忽略", new InterfaceUtil.DialogInterface() {
                                @Override
                                public void dialogEnsureClick() {
                                    if("社区".equals(strFlag)){
                                        Utils.gotoActivity(getActivity(), SheQuVipUpgradeActivity.class, false, null);
                                    }else{
                                        Utils.gotoActivity(getActivity(), SheQunVipUpgradeDetailActivity.class, false, null);
                                    }

                                }

                                @Override
                                public void dialogCancelClick() {
                                }
                            });
                        }
                    }else if (("3".equals(Utils.getOriginalUserType(context))&& Utils.getUserPermissions(context))||("4".equals(Utils.getOriginalUserType(context))&& Utils.getUserPermissions(context))){
                        Utils.gotoActivity(getActivity(), AddCommunityActivity.class, false, null);
                    }else if("3".equals(Utils.getOriginalUserType(context))&& !Utils.getUserPermissions(context)){
                        String tip="";
                        if("3".equals(Utils.getUserType(getActivity()))){
                            tip="社区";
                        }else if("4".equals(Utils.getUserType(getActivity()))){
                            tip="社群";
                        }
                        final String strFlag=tip;
                        // With an empty tip this dialog still appears, and confirming it opens
                        // SheQunVipUpgradeDetailActivity, because only the first label selects
                        // SheQuVipUpgradeActivity.
                        Utils.alertWarnDialog(getActivity(), "您不是这个" + tip + "的会员哦", "加入" + tip, "忽略", new InterfaceUtil.DialogInterface() {
                            @Override
                            public void dialogEnsureClick() {
                                if("社区".equals(strFlag)){
                                    Utils.gotoActivity(getActivity(), SheQuVipUpgradeActivity.class, false, null);
                                }else{
                                    Utils.gotoActivity(getActivity(), SheQunVipUpgradeDetailActivity.class, false, null);
                                }

                            }

                            @Override
                            public void dialogCancelClick() {
                            }
                        });
                    }else if("4".equals(Utils.getOriginalUserType(context))&& !Utils.getUserPermissions(context)){
                        String tip="";
                        if("3".equals(Utils.getUserType(getActivity()))){
                            tip="社区";
                        }else if("4".equals(Utils.getUserType(getActivity()))){
                            tip="社群";
                        }
                        final String strFlag=tip;
                        Utils.alertWarnDialog(getActivity(), "您不是这个" + tip + "的会员哦", "加入" + tip, "忽略", new InterfaceUtil.DialogInterface() {
                            @Override
                            public void dialogEnsureClick() {
                                if("社区".equals(strFlag)){
                                    Utils.gotoActivity(getActivity(), SheQuVipUpgradeActivity.class, false, null);
                                }else{
                                    Utils.gotoActivity(getActivity(), SheQunVipUpgradeDetailActivity.class, false, null);
                                }

                            }

                            @Override
                            public void dialogCancelClick() {
                            }
                        });
                    }
                } else {
                    Utils.alertGotoLoginDialog(getActivity());
                }
                break;
            case 9://缴费
                if (Utils.getIsLogion(context)) {
                    Utils.gotoActivity(getActivity(), PayCostListActivity.class, false, null);
                } else {
                    Utils.alertGotoLoginDialog(getActivity());
                }
                break;
            case 10://京东商城
                try {
                    // Opens the SDK's web page with two empty arguments; a
                    // KeplerBufferOverflowException is only printed.
                    KeplerApiManager.getWebViewService().openJDUrlWebViewPage("","");
                } catch (KeplerBufferOverflowException e) {
                    e.printStackTrace();
                }
                break;
            case 11://飘飘支付
                Utils.gotoActivity(getActivity(), PiaoPiaoActivity.class, false, null);
                break;
        }
    }

    /**
     * Callers must set isActDoods, and goodsNo for goods, before calling, because the
     * GET_ONE_SHOP_INFO_SUCCESS reply reads them.
     */
    private void loadShopDetail(String shopNo) {
        showProgressDialog();
        Business.getOneShopInfo(context, mHandler, shopNo);
    }

    /**
     * The reply arrives as GET_NOTICE_DETAIL_SUCCESS or GET_NOTICE_DETAIL_FAIL in mHandler.
     */
    private void loadNoticeDetials(String noticeNo) {
        showProgressDialog();
        Business.getNoticeDetailByNo(context, mHandler, noticeNo);
    }

    /**
     * A Handler built with no arguments binds to the looper of the thread that creates the
     * fragment. Every case closes the progress dialog first, so each request's reply, success or
     * failure, clears it.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MsgTypes.GET_ONE_SHOP_INFO_SUCCESS://查商铺详情
                    progressDialogFinish();
                    Map<String, String> shopMap = (Map<String, String>) msg.obj;
                    if (shopMap != null) {
                        // A shopStatus of "2" blocks the screen with an info dialog. Otherwise
                        // shopType "0" opens without login, and every other type needs login.
                        if ("2".equals(shopMap.get("shopStatus"))) {
                            Utils.alertInfoDialog(getActivity(), null, "商户被冻结", 0);
                        } else if ("0".equals(shopMap.get("shopType"))) {
                            skipShopOrGoods(shopMap);
                        } else {
                            if (Utils.getIsLogion(context)) {
                                skipShopOrGoods(shopMap);
                            } else {
                                Utils.alertGotoLoginDialog(getActivity());
                            }
                        }
                    }

                    break;
                case MsgTypes.GET_ONE_SHOP_INFO_FAILED:
                    progressDialogFinish();
                    CustomToast.showToast(context, (String)msg.obj,1000);
                    break;
                case MsgTypes.GET_NOTICE_DETAIL_SUCCESS://查公告
                    progressDialogFinish();
                    Map<String, Object> map = (Map<String, Object>) msg.obj;
                    if (map != null) {
                        String status = (String) map.get("status");
                        // A status of "0" only shows a toast; any other status builds a Notice
                        // from the whole map and opens its detail screen.
                        if ("0".equals(status)) {
                            CustomToast.showToast(context,"此通知已经被删除",1000);
                        } else {
                            Intent intent = new Intent(getActivity(), NoticeDetailActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                            intent.putExtra("notice", new Notice(map));
                            startActivity(intent);
                        }
                    }
                    break;
                case MsgTypes.GET_NOTICE_DETAIL_FAIL:
                    progressDialogFinish();
                    CustomToast.showToast(context, (String)msg.obj,1000);
                    break;
              case MsgTypes.ACTIVITY_DIALOG_SUCCESS: //弹框显示活动图片
                  progressDialogFinish();
                  HashMap<String, String> actMap = (HashMap<String, String>) msg.obj;
                  // Frequency "1" shows the dialog only while the static MyApplication flag is
                  // true, then clears it, so later replies skip it until something sets the flag
                  // again.
                  if ("1".equals(actMap.get("frequency"))) {//本次运行只弹一次
                      if (MyApplication.isActivityDialogHome) {
                          activityDialog(actMap);
                          MyApplication.isActivityDialogHome = false;
                      }
                  } else if ("2".equals(actMap.get("frequency"))) {//每天弹出一次
                          // Frequency "2" stores the end of the day it was last shown, as returned
                          // by Utils.dataTimestamp for 23:59:59. The default "0" or an empty value
                          // leaves time at 0, which always shows the dialog.
                          String dialogTime = getActivity().getSharedPreferences("user_info", getActivity().MODE_PRIVATE).getString("home_dialog_time", "0");
                          long time = 0;
                          if (!TextUtils.isEmpty(dialogTime)) {
                              time = Long.parseLong(dialogTime);
                          }
                          long currentTime = System.currentTimeMillis();
                          // Shown when no time is stored or the current time has passed the stored
                          // one. After a showing, later replies the same day are skipped until
                          // currentTime exceeds the saved end-of-day value.
                          if (0 == time || currentTime > time) {
                          activityDialog(actMap);
                              Calendar c = Calendar.getInstance();
                              int year = c.get(Calendar.YEAR);
                              int month = c.get(Calendar.MONTH) + 1;
                              int day = c.get(Calendar.DAY_OF_MONTH);
                              String saveTime = Utils.dataTimestamp(year + "年" + month+"月" + day + "日" + "23时59分59秒");
                              Utils.setCfg(getActivity(), "user_info", "home_dialog_time", saveTime);
                          }

                  } else if ("3".equals(actMap.get("frequency"))) {//每次都弹
                      // Frequency "3" shows the dialog on every reply; any other frequency shows
                      // nothing.
                      activityDialog(actMap);
                  }
                  break;
                case MsgTypes.ACTIVITY_DIALOG_FAILED:
                    progressDialogFinish();
                    break;
                case MsgTypes.ACTIVITY_TYPE_SUCCESS:
                    progressDialogFinish();
                    HashMap<String, String> typeMap = (HashMap<String, String>) msg.obj;
                    String bbsNo = typeMap.get("no");
                    // An empty or "0" "no" opens the grab screen for actNo. Any other value opens
                    // the record screen with actNo, that number and the reply's userNo.
                    if ((TextUtils.isEmpty(bbsNo)) || ("0".equals(bbsNo))) {
                        HashMap<String, String> Map = new HashMap<>();
                        Map.put("actNo",actNo);
                        Utils.gotoActivity(getActivity(), RobRedEnvelopeActivity.class, false, Map);
                    } else {//领取过
                        HashMap<String, String> Map = new HashMap<>();
                        Map.put("actNo",actNo);
                        Map.put("bbsNo",bbsNo);
                        Map.put("userNo",typeMap.get("userNo"));
                        Utils.gotoActivity(getActivity(), RedEnvelopeNoteActivity.class, false, Map);

                    }
                    break;
                case MsgTypes.ACTIVITY_TYPE_FAILED:
                    progressDialogFinish();
                    Utils.alertInfoDialog(getActivity(), null, (String)msg.obj, 0);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private void skipShopOrGoods(Map<String, String> shopMap) {
        if ("goodsDetails".equals(isActDoods)) {
            Intent intent = new Intent(getActivity(), GoodsDetailActivity.class);
            intent.putExtra("shop", new Shop(shopMap));
            intent.putExtra("goodsNo", goodsNo);
            startActivity(intent);
        } else {
            Intent intent = new Intent(getActivity(), ShopDetailActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
            intent.putExtra("shop", new Shop(shopMap));
            startActivity(intent);
        }
    }

    /**
     * Shows the popup with image1. A click by a logged-in user, when gotoSetCommunity("2") returns
     * false, stores url1 in actNo and requests its activity type, which mHandler routes to the
     * red-envelope screens.
     */
    private void activityDialog(final HashMap<String ,String> actMap ) {
        Utils.activityDialog(getActivity(), actMap.get("image1"), new ActivityInterface() {
            @Override
            public void onClick() {
                if (Utils.getIsLogion(context)) {
                    if(!Utils.gotoSetCommunity(getActivity(), "2")){
                        actNo=actMap.get("url1");
                        showProgressDialog();
                        Business.getActivityType(getActivity(), mHandler, actNo);
                    }
                } else {
                    Utils.alertGotoLoginDialog(getActivity());
                }
            }
        });
    }

    /**
     * Opens NoteActivity with the given title and page URL; in-page links always pass an empty
     * title.
     */
    private void skipWebPage(String title,String url) {
        HashMap<String,String> map=new HashMap<String,String>();
        map.put("title",title);
        map.put("htmlUrl",url);
        Utils.gotoActivity(getActivity(), NoteActivity.class, false, map);
    }
    private void skipWebPage(HashMap<String,String> map) {

        Utils.gotoActivity(getActivity(), WebUrlShowActivity.class, false, map);
    }

    /**
     * Under EventBus naming, this method receives posted String events on the main thread.
     * "isDownloadOk" reloads, so loadHomeUrl can pick up a newly named package. "fail" only blocks
     * further download starts, and other strings are ignored.
     */
    public void onEventMainThread(String status) {
        if ("isDownloadOk".equals(status)) {
            System.out.println(">>>>>>>>>>isDownloadOk>");
            isDownloding = false;
            loadHomeUrl();
        } else if ("fail".equals(status)) {
            System.out.println(">>>>>>>>>>fail>");
            isDownloding = false;
        }
    }
    private void showProgressDialog() {
        if (context != null) {
            // A modal dialog that stays until progressDialogFinish runs from a mHandler reply.
            moProgressLoading = ProgressDialog.show(context, null,
                    "正在加载数据");
        }
    }
    private void progressDialogFinish() {
        // Checks for null and for showing, so calling it when no dialog is open, as the onResume
        // popup reply does, has no effect.
        if (moProgressLoading != null && moProgressLoading.isShowing()) {
            moProgressLoading.dismiss();
            moProgressLoading = null;
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        // Stops the download service along with the fragment, so an unfinished download does not
        // outlive it.
        context.stopService(new Intent(context, HomeHtmlDownloadService.class));
        super.onDestroy();
    }
}
