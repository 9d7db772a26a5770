/*
 * Receives push messages as start intents, reads the type code, display text and JSON extra from
 * the JPush extras, and routes each known type string to a handler. Most handlers first check
 * Utils.isRunningTop: in front they show a system-alert dialog or update the visible screen, and
 * in the background they post one notification under id 0 after cancelling all others, or they
 * record a flag in the config store. Work that needs a server round trip is started with a
 * Business call that answers on moHandler, whose cases finish the job. The m018 and m019 flows
 * keep their push data in the flag, tip and map fields until the user-info answer uses and clears
 * them.
 */
package com.zalneno.community.service;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.zalneno.community.AddRoomTypeActivity;
import com.zalneno.community.CartActivity;
import com.zalneno.community.ChatActivity;
import com.zalneno.community.MainFragmentActivity;
import com.zalneno.community.MyApplication;
import com.zalneno.community.MyOrdersActivity;
import com.zalneno.community.MyPayTicketDetailActivity;
import com.zalneno.community.MyTicketDetailActivity;
import com.zalneno.community.NoticeDetailActivity;
import com.zalneno.community.OnlinePaymentActivity;
import com.zalneno.community.OrderDetailActivity;
import com.zalneno.community.P2pmsgActivity;
import com.zalneno.community.R;
import com.zalneno.community.ShopDetailActivity;
import com.zalneno.community.adapter.MainFragmentAdapter;
import com.zalneno.community.common.Business;
import com.zalneno.community.common.CustomToast;
import com.zalneno.community.common.JPushUtils;
import com.zalneno.community.common.MsgTypes;
import com.zalneno.community.common.Utils;
import com.zalneno.community.db.CacheDBAdapter;
import com.zalneno.community.db.CartDBAdapter;
import com.zalneno.community.entity.Notice;
import com.zalneno.community.entity.Shop;
import com.zalneno.community.finance.borrowing.LoanAppDetailActivity;
import com.zalneno.community.fragment.ServiceFragment;
import com.zalneno.community.paycost.general.GeneralFastSelectTimeActivity;
import com.zalneno.community.paycost.general.GeneralWaitPayActivity;
import com.zalneno.community.preferential.PreferentialInfoDetailActivity;
import com.zalneno.community.redenvelope.RedEnvelopeGrabActivity;
import com.zalneno.community.redenvelope.RedEnvelopeNoteActivity;
import com.zalneno.community.LoginActivity;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs unbound: every push arrives through onStartCommand. That method and the Handler built in
 * onCreate both run on the main thread, so the pending-push fields are only read and written
 * there.
 */
public class MyService extends Service {

    /**
     * Type codes compared by exact string equality against the JPush title extra in
     * onStartCommand; a title matching none of them is ignored.
     */
    private static final String USER_ACCOUNT_FREEZE = "m014"; // 用户账号冻结
    private static final String NEW_POST = "m015"; // 用户发了新的帖子
    private static final String NEW_LOAN_MSG = "m016"; // 用户收到新的借贷消息
    private static final String NEW_LOAN_MSG_MORE = "m017"; // 多条通知
    private static final String DELETE_USER_COMM = "m018"; // 解除用户小区绑定
    private static final String CHANGE_USER_ROOM = "m019"; // 业主房屋发生变化
    private static final String SHARE_REDBAG_ACT = "m024"; // 分享友情红包推送
    private static final String NEW_GOUWUQUAN_MSG = "m026"; // 购物券领取成功or过期推送
    private static final String USER_MEMBER_NUM_CHANGE = "m027"; // 用户会员数变化
    private static final String GENERAL_PAY_MSG = "m028"; // 新的通用业务消息
    private static final String USER_NEW_PROPERTY = "m003"; // 用户收到物业服务消息
    private static final String USER_NEW_NOTICE = "m002"; // 用户收到小区通知
    private static final String USER_NEW_MSG = "m006"; // 收到新的聊天消息
    private static final String USER_NEW_COMMENTS = "m007"; // 收到新的评论
    private static final String RED_ENVELOPE_EX = "m008"; // 红包
    private static final String ACT_EX = "m009"; // 红包活动
    private static final String FREE_LIMITED = "m010"; // 限时抢优惠
    private static final String PREFERENTIAL_INFO = "m011"; // 新的优惠信息
    private static final String ORDER_CONFIRM = "m012"; // 订单被确认
    /**
     * Both this code and m022 are passed to HandleOrder, with the push text added as tip.
     */
    private static final String USER_NEW_ORDER = "m004";
    private static final String USER_NEW_ORDER_MSG = "m022";
    private static final String USER_RELOGIN = "m001"; // 用户被踢

    /**
     * Set once in onCreate. Every notification path here calls cancelAll and then notify with id
     * 0, so at most one notification from this class is visible at a time and each new one
     * replaces the last.
     */
    private NotificationManager moNoteMgr;

    /**
     * Serves two roles: Business calls are given it to answer on, and HandleRedEX and HandleAct
     * post their own messages to it. It is created in onCreate, which runs before the first
     * onStartCommand.
     */
    private Handler moHandler;
    /**
     * Set by an m018 push while its user-info request is in flight. The GET_USER_INFO_SUCCESS case
     * adds m018Tip to the fresh user data, runs handleDeleteComm and clears both fields.
     */
    private boolean m018Flag;
    private String m018Tip;
    /**
     * Same pattern for m019, keeping the whole push payload in m019Map. If both flags are set when
     * user info arrives, the else-if runs only the m018 flow, and m019 stays pending until the
     * next user-info answer.
     */
    private boolean m019Flag;
    private Map<String, String> m019Map;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The notification manager and the handler must exist before the first onStartCommand,
        // which the platform delivers only after onCreate returns.
        initMembers();
        setHandler();
    }

    private void initMembers() {
        moNoteMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private void setHandler() {

        // The no-argument Handler binds to the Looper of the thread that called onCreate, the main
        // thread, so handleMessage can build dialogs and touch views directly.
        moHandler = new Handler() {

            public void handleMessage(Message poMsg) {

                // Dispatches on the message code; codes with no case here fall through and are
                // ignored.
                switch (poMsg.what) {

                    // 新的评论消息
                    case MsgTypes.CHECK_NEW_MSGS_SUCCESS:
                        // New comments are present when directMessStatus or replayConStatus is
                        // "1". For example, directMessStatus "0" with replayConStatus "1"
                        // qualifies, but "0" and "0" does nothing. directMessStatus must be
                        // present because equals is called on its value.
                        Map<String, String> pmData2 = (Map<String, String>) poMsg.obj;
                        if (pmData2.get("directMessStatus").equals("1") || pmData2.get("replayConStatus").equals("1")) {
                        // In the background the notification routes through LoginActivity with
                        // redirect "msg". In front the data goes to the main fragment's handler so
                        // that screen can mark the new comments.
                        if (!Utils.isRunningTop(MyService.this)) {
                            showNotification("msg", "您有新的评论消息", pmData2);
                        } else {
                            if (MyApplication.getMainFragment() != null) {
                                Handler poHandler = MyApplication.getMainFragment().getHandler();
                                if (poHandler != null) {
                                    // A fresh Message is built because poMsg is still being
                                    // dispatched, and a Message that is in use cannot be queued a
                                    // second time.
                                    Message loMsg = new Message();
                                    loMsg.what = MsgTypes.CHECK_NEW_MSGS_SUCCESS;
                                    loMsg.obj = poMsg.obj;
                                    poHandler.sendMessage(loMsg);
                                }
                            }

                             }
                        }
                        break;

                    // 新的服务消息或订单消息
                    case MsgTypes.CHECK_NEW_PROPERTY_SUCCESS:
                        Map<String, String> pmData3 = (Map<String, String>) poMsg.obj;
                        // Order news overrides property news. If propertyService is "1" and
                        // cancelled is "2", the redirect ends up as "order" with the text 新的订单消息.
                        // If neither test matches, lsRedirectPage stays null and the message is
                        // dropped.
                        String lsRedirectPage = null;
                        String lsText = "";
                        if (pmData3.get("propertyService").equals("1")) {
                            lsRedirectPage = "property_service";
                            lsText = "新的服务消息";
                        }
                        // cancelled and confirmed are counts or flags where "0" means no change.
                        // Any other value, such as "1", marks an order update.
                        if (!pmData3.get("cancelled").equals("0") || !pmData3.get("confirmed").equals("0")) {
                            lsRedirectPage = "order";
                            lsText = "新的订单消息";
                        }
                        if (lsRedirectPage != null) {
                            if (!Utils.isRunningTop(MyService.this)) {
                                showNotification(lsRedirectPage, lsText, pmData3);
                            } else {
                                // In front, a nonzero cancelled value also raises the
                                // cancelled-order dialog before the data is forwarded to the main
                                // fragment.
                                if (!TextUtils.isEmpty(pmData3.get("cancelled")) && !pmData3.get("cancelled").equals("0")) {
                                    showDialog();
                                }
                                if (MyApplication.getMainFragment() != null) {
                                    Handler poHandler = MyApplication.getMainFragment().getHandler();
                                    if (poHandler != null) {
                                        Message loMsg = new Message();
                                        loMsg.what = MsgTypes.CHECK_NEW_PROPERTY_SUCCESS;
                                        loMsg.obj = poMsg.obj;
                                        poHandler.sendMessage(loMsg);
                                    }
                                }
                            }
                        }
                        break;

                    // 打开店铺详情
                    case MsgTypes.GET_ONE_SHOP_INFO_SUCCESS:
                        // Answer to the Business.getOneShopInfo call made by
                        // showTipForActGotoDetail's OK button. The shop map is wrapped in a Shop
                        // and opened from the current top activity, marked who=service.
                        Map<String, String> loParas = (Map<String, String>) poMsg.obj;
                        if (loParas != null) {
                            Intent loIntent = new Intent(MyApplication.mTopActivity, ShopDetailActivity.class);
                            // setFlags replaces any earlier flags. NO_USER_ACTION keeps this
                            // launch from being treated as the user leaving the current screen, so
                            // that screen's onUserLeaveHint is not called.
                            loIntent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                            loIntent.putExtra("shop", new Shop(loParas));
                            loIntent.putExtra("who", "service");
                            MyApplication.mTopActivity.startActivity(loIntent);
                        }
                        break;
                    // 新的红包活动
                    case MsgTypes.RED_ENVELOPE_PUSH_SUCCESS:
                        Map<String, String> pmData = (Map<String, String>) poMsg.obj;
                        // A missing actStyle leaves -1, which maps to redirectTag -1. That tag
                        // shows no notification, and the foreground dialog only closes. For
                        // example, actStyle "1" stores showRed "true" and gives tag 1.
                        int actStyle = -1;
                        if(pmData.containsKey("actStyle")){
                            actStyle = Integer.parseInt(pmData.get("actStyle"));
                        }
                        // The activity number is stored in the application before any UI is shown,
                        // so the red envelope screens opened later can read it whichever way they
                        // are reached.
                        MyApplication.setActNo(pmData.get("actNo"));
                        int redirectTag = -1;
                        if(actStyle == 0){//免费
                            redirectTag = 0;
                        }else if(actStyle == 1){//抢红包
                            Utils.setCfg(MyService.this,"user_info","showRed","true");
                            redirectTag = 1;
                        }
                        if (!Utils.isRunningTop(MyService.this)) {
                            // The background notification is shown for any commentSwitch value
                            // except "0". The foreground dialog with 查看 and 忽略 is shown whatever
                            // the switch holds.
                            String tipFlag = Utils.getCfg(getBaseContext(), "UserSettingsSwitch", "commentSwitch");
                            if(!"0".equals(tipFlag)) {
                                showNotification(redirectTag,"新的红包活动",pmData);
                            }
                        } else {
                            showDialog("查看","忽略",pmData);
                        }
                        break;
                    // 记录红包活动
                    case MsgTypes.ACT_EX_PUSH:
                        // Does the same bookkeeping as RED_ENVELOPE_PUSH_SUCCESS (stores actNo,
                        // sets showRed for style 1) but shows nothing. HandleAct is what posts
                        // this code.
                        Map<String, String> content = (Map<String, String>) poMsg.obj;
                        int act = -1;
                        if(content.containsKey("actStyle")){
                            act = Integer.parseInt(content.get("actStyle"));
                        }
                        MyApplication.setActNo(content.get("actNo"));
                        if(act == 1){//抢红包
                            Utils.setCfg(MyService.this,"user_info","showRed","true");
                        }
                        break;
                    // 获取用户信息成功
                    case MsgTypes.GET_USER_INFO_SUCCESS:
                        Map<String, String> pmUserInfo = (Map<String,String>) poMsg.obj;
                        // The fresh user data is the base, and the pending push adds to it: m018
                        // adds only its tip, while m019 merges its whole payload, so push keys
                        // overwrite user-info keys with the same name.
                        if (pmUserInfo != null) {
                            if (m018Flag) {
                                pmUserInfo.put("tip", m018Tip);
                                handleDeleteComm(pmUserInfo);
                                // Clearing after the handler runs means the next user-info answer,
                                // for any other caller, does not repeat this flow.
                                m018Tip = null;
                                m018Flag = false;
                            } else if (m019Flag) {
                                pmUserInfo.putAll(m019Map);
                                handleChangeRoom(pmUserInfo);
                                m019Map = null;
                                m019Flag = false;
                            }
                        }
                        break;

                    // 获取用户信息失败
                    case MsgTypes.GET_USER_INFO_FAILED:
                        // A failed lookup drops any pending m018 or m019 push. Nothing is retried,
                        // and only a new push of either type starts the flow again.
                        m018Tip = null;
                        m018Flag = false;
                        m019Map = null;
                        m019Flag = false;
                        break;

                    // 按关键字查询到的缴费期间列表
                    case MsgTypes.GET_GENERAL_TIME_LIST_BY_KEY_SUCCESS:
                        // Answer to Business.getTimeListByKey from handleGeneralPayMsg(Map). The
                        // request's fields come back in the message's data Bundle, and the JSON
                        // result is in obj.
                        try {
                        JSONObject object = (JSONObject) poMsg.obj;
                        if(object!=null){
                            JSONArray array = object.getJSONArray("dataList");
                            if(array!=null){
                                // A single period goes straight to the pay-detail query for that
                                // year and period. Zero or several periods go to the period picker
                                // (flag 0).
                                if(array.length()==1){
                                    Map<String, String> map = new HashMap<>();
                                    map.put("institutionType", poMsg.getData().getString("institutionType"));
                                    map.put("educationalId", poMsg.getData().getString("educationalId"));
                                    map.put("educationalName", poMsg.getData().getString("educationalName"));
                                    map.put("keyword", poMsg.getData().getString("keyword"));
                                    map.put("tip", poMsg.getData().getString("tip"));
                                    // The keyword is wrapped in commas before it is sent. For
                                    // example, keyword "A12" becomes ",A12,". The map travels with
                                    // the request so the detail answer can rebuild the dialog
                                    // data.
                                    Business.getGeneralPayCostDaijiao(getBaseContext(), moHandler,poMsg.getData().getString("educationalId"),
                                            array.getJSONObject(0).getString("year"), array.getJSONObject(0).getString("period"), ","+poMsg.getData().getString("keyword")+",",map);
                                }else{
                                    Map<String, String> map = new HashMap<>();
                                    map.put("institutionType", poMsg.getData().getString("institutionType"));
                                    map.put("educationalId", poMsg.getData().getString("educationalId"));
                                    map.put("educationalName", poMsg.getData().getString("educationalName"));
                                    map.put("keyword", poMsg.getData().getString("keyword"));
                                    map.put("tip", poMsg.getData().getString("tip"));
                                    handleGeneralPayMsg(0, map);
                                }

                            }
                        }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        break;
                    // 代缴费查询结果
                    case MsgTypes.GET_GENERAL_PAYCOST_DAIJIAO_DETAIL_SUCCESS:
                        try {
                            JSONObject object = (JSONObject) poMsg.obj;
                            if(object!=null){
                                String flag = object.getString("status");
                                if("0".equals(flag)){
                                    Map<String, String> map = new HashMap<>();
                                    map.put("institutionType", poMsg.getData().getString("institutionType"));
                                    map.put("educationalId", poMsg.getData().getString("educationalId"));
                                    map.put("educationalName", poMsg.getData().getString("educationalName"));
                                    map.put("keyword", poMsg.getData().getString("keyword"));
                                    map.put("tip", poMsg.getData().getString("tip"));
                                    map.put("jsonStr", object.toString());
                                    handleGeneralPayMsg(1, map);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        };
    }

    /**
     * Returns the base Service value, which keeps the service sticky. After the process is killed,
     * the platform may restart it with a null intent.
     */
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A null intent comes from a sticky restart, and an intent without extras carries no push;
        // both are ignored.
        if (intent != null) {

            Bundle bundle = intent.getExtras();
            if (bundle != null) {

                // The JPush title carries the type code, the message carries the user-facing text,
                // and the extra carries a JSON object with the type's fields.
                String MsgType = bundle.getString(JPushInterface.EXTRA_TITLE);    //消息类别
                String MsgContent = bundle.getString(JPushInterface.EXTRA_MESSAGE);   //消息正文
                String MsgObj = bundle.getString(JPushInterface.EXTRA_EXTRA);         //消息体(JSON)

                System.out.println("1::"+MsgType);
                System.out.println("2::"+MsgContent);
                System.out.println("3::"+MsgObj);

                // Acts only when the push's uuid matches the stored uuid and both are non-empty.
                // For example, local "u1" with push "u2" is ignored, so only the session named in
                // the push is logged out.
                if (USER_RELOGIN.equals(MsgType)) {
                    String localUuid = Utils.getCfg(getBaseContext(), "user_info", "uuid");
                    String noteUuid = "";
                    Map<String, String> pmData = parseJsonData(MsgObj);
                    if (pmData != null) {
                        noteUuid = pmData.get("uuid");
                    }
                    if (!TextUtils.isEmpty(localUuid) && !TextUtils.isEmpty(noteUuid) && localUuid.equals(noteUuid)) {
                        HandleRelogin();
                    }
                } else if (USER_NEW_COMMENTS.equals(MsgType)) {
                    Map<String, String> pmData = parseJsonData(MsgObj);
                    if (pmData != null) {
                        HandleComments(pmData);
                    }
                } else if (USER_NEW_ORDER.equals(MsgType) || USER_NEW_ORDER_MSG.equals(MsgType)) {
                    // The push text becomes the tip shown in the order dialog or notification.
                    Map<String, String> pmData = parseJsonData(MsgObj);
                    if (pmData != null) {
                        pmData.put("tip", MsgContent);
                        HandleOrder(pmData);
                    }
                } else if (USER_NEW_PROPERTY.equals(MsgType)) {
                    Map<String, String> pmData = parseJsonData(MsgObj);
                    if (pmData != null) {
                        HandleProperty(pmData);
                    }
                } else if (USER_NEW_NOTICE.equals(MsgType)) {
                    // Notices keep their JSON value types, because Notice is built from a Map of
                    // Objects rather than of Strings.
                    Map<String, Object> pmData = parseJsonDataObj(MsgObj);
                    if (pmData != null) {
                        HandleNewNotice(pmData);
                    }
                } else if (USER_NEW_MSG.equals(MsgType)) {
                    Map<String, String> pmData = parseJsonData(MsgObj);
                    if (pmData != null) {
                        HandlerNewChatMsg(pmData);
                    }
                }else if (ACT_EX.equals(MsgType)) {
                    Map<String, String> obj = parseJsonData(MsgObj);
                    if (obj != null) {
                        HandleRedEX(obj);
                    }

                } else if (FREE_LIMITED.equals(MsgType)) {
                    Map<String, String> pmData = parseJsonData(MsgObj);
                    if (pmData != null) {
                        HandleFreeLimited(pmData);
                    }

                // 新的优惠信息
                } else if (PREFERENTIAL_INFO.equals(MsgType)) {
                    Map<String, String> pmData = parseJsonData(MsgObj);
                    if (pmData != null) {
                        handlePreferentialInfo(pmData);
                    }

                // 订单确认
                } else if (ORDER_CONFIRM.equals(MsgType)) {
                    Map<String, String> pmData = parseJsonData(MsgObj);
                    if (pmData != null) {
                        handleConfirmOrder(pmData);
                    }

                // 用户账号冻结
                } else if (USER_ACCOUNT_FREEZE.equals(MsgType)) {
                    // A freeze needs no payload: the type code alone triggers it.
                    handleAccountFreeze();

                    // 有人发了新的帖子
                } else if (NEW_POST.equals(MsgType)) {
                    Map<String,String> pmData = parseJsonData(MsgObj);
                    if (pmData != null) {
                        handleNewPost(pmData);
                    }

                } else if (NEW_LOAN_MSG.equals(MsgType)) {
                    Map<String, String> pmData = parseJsonData(MsgObj);
                    if (pmData != null) {
                        handleP2pMsg(pmData);
                    }
                } else if (NEW_LOAN_MSG_MORE.equals(MsgType)) {
                    // The multi-message variant carries no loan data, so it can only update a tip
                    // or set a flag.
                    handleP2pMsg();

                    // 解除用户小区绑定
                } else if (DELETE_USER_COMM.equals(MsgType)) {
                    Map<String, String> pmData = parseJsonData(MsgObj);
                    if (pmData != null) {
                        // The tip is kept until user info returns. A second m018 push before then
                        // overwrites the tip and sends another request.
                        m018Tip = pmData.get("tip");
                        m018Flag = true;
                        Business.getUserInfo(getBaseContext(), moHandler,
                                Utils.getUserNo(getBaseContext()));
                    }

                    // 业主房屋发生变化
                } else if (CHANGE_USER_ROOM.equals(MsgType)) {
                    Map<String, String> pmData = parseJsonData(MsgObj);
                    if (pmData != null) {
                        // The whole payload, room fields and tip included, is kept for merging
                        // into the user-info answer.
                        m019Map = pmData;
                        m019Flag = true;
                        Business.getUserInfo(getBaseContext(), moHandler,
                                Utils.getUserNo(getBaseContext()));
                    }

                    // 分享有礼
                } else if (SHARE_REDBAG_ACT.equals(MsgType)) {
                    handleShareRedBagAct();

                    // 购物券领取成功or过期
                } else if (NEW_GOUWUQUAN_MSG.equals(MsgType)) {
                    Map<String, String> pmData = parseJsonData(MsgObj);
                    if (pmData != null) {
                        pmData.put("tip", MsgContent);
                        // actType "3" is a general pay ticket. Every other value, including a
                        // missing one, goes to the exchange-coupon handler.
                        if("3".equals(pmData.get("actType"))) {
                            handlePayTicketMsg(pmData);
                        }else{
                            handleDuihuanMsg(pmData);
                        }
                    }

                    // 用户会员数变化
                } else if (USER_MEMBER_NUM_CHANGE.equals(MsgType)) {
                    // Only the display text is used; the JSON extra is ignored for this type.
                    handleUserMemberNumMsg(MsgContent);

                    // 通用消息推送
                } else if (GENERAL_PAY_MSG.equals(MsgType)) {
                    Map<String, String> pmData = parseJsonData(MsgObj);
                    if (pmData != null) {
                        pmData.put("tip", MsgContent);
                        // Only starts the lookup chain; the dialog or notification comes later
                        // from the handler cases.
                        handleGeneralPayMsg(pmData);
                    }
                }
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 按关键字查询缴费期间
     * @param mGeneralMap
     */
    private void handleGeneralPayMsg(Map<String, String> mGeneralMap) {
        // Posts the Integer 10 on the default EventBus; any subscriber for Integer events gets it
        // before the request starts.
        EventBus.getDefault().post(10);
        Business.getTimeListByKey(getBaseContext(), moHandler, mGeneralMap.get("educationalId"), mGeneralMap.get("keyword"),mGeneralMap);

    }

    /**
     * flag 0 leads to the period picker and flag 1 to the wait-pay screen. In front it shows a
     * dialog over the top activity, otherwise a notification that opens the same screen directly.
     */
    private void handleGeneralPayMsg(final int flag, final Map<String, String> mGeneralMap) {
        if (Utils.isRunningTop(this)) {
            final AlertDialog loDialog = new AlertDialog.Builder(MyApplication.mTopActivity).create();
            LayoutInflater loInflater = LayoutInflater.from(MyApplication.mTopActivity);
            loDialog.setView(loInflater.inflate(R.layout.dialog_general_pay_msg, null));
            // TYPE_SYSTEM_ALERT lets the dialog appear without an activity window token, which
            // needs the SYSTEM_ALERT_WINDOW permission. The type must be set before show.
            loDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            loDialog.show();
            // Setting the window's content after show replaces the dialog's own frame with the
            // bare layout, so the findViewById calls below search this layout.
            loDialog.getWindow().setContentView(R.layout.dialog_general_pay_msg);
            loDialog.setCancelable(true);

            TextView tvName = (TextView) loDialog.findViewById(R.id.dialog_general_pay_tv_top);
            TextView tvKey = (TextView) loDialog.findViewById(R.id.dialog_general_pay_tv_bottom);
            Button loBtnOk = (Button) loDialog.findViewById(R.id.dialog_general_pay_btn_ok);
            ImageView loBtnCancel = (ImageView) loDialog.findViewById(R.id.dialog_general_pay_iv_cancel);

            // Shows the institution name on top and the searched keyword below.
            tvName.setText(mGeneralMap.get("educationalName"));
            tvKey.setText(mGeneralMap.get("keyword"));

            loBtnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loDialog.dismiss();
                    // The map from the push chain is passed as extras, so the target screen gets
                    // the institution and keyword, and for flag 1 also jsonStr.
                    if(flag == 0) {
                        Utils.gotoActivity(MyApplication.mTopActivity, GeneralFastSelectTimeActivity.class, false, mGeneralMap);
                    }else {
                        Utils.gotoActivity(MyApplication.mTopActivity, GeneralWaitPayActivity.class, false, mGeneralMap);
                    }
                }
            });

            loBtnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loDialog.dismiss();
                }
            });


        } else {
            // The notification title is a fixed app name and the body is the push tip.
            String psMessage = mGeneralMap.get("tip");

            Intent loIntent = null;
            if(flag==0){
                loIntent = new Intent(this, GeneralFastSelectTimeActivity.class);
            }else{
                loIntent = new Intent(this, GeneralWaitPayActivity.class);
            }
            loIntent.putExtra("institutionType", mGeneralMap.get("institutionType"));
            loIntent.putExtra("educationalName", mGeneralMap.get("educationalName"));
            loIntent.putExtra("educationalId", mGeneralMap.get("educationalId"));
            loIntent.putExtra("keyword", mGeneralMap.get("keyword"));
            // jsonStr is only present on the flag 1 path; for flag 0 the extra is put as null.
            loIntent.putExtra("jsonStr",mGeneralMap.get("jsonStr"));

            // Request code 0 with FLAG_UPDATE_CURRENT: PendingIntents for the same activity match
            // while ignoring extras, so an older one is reused and its extras are replaced with
            // these.
            PendingIntent loPendingIt = PendingIntent.getActivity(this, 0, loIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            Notification loNote = new Notification();
            loNote.icon = R.drawable.ic_launcher;
            loNote.tickerText = psMessage;
            loNote.defaults = Notification.DEFAULT_ALL;
            loNote.setLatestEventInfo(this, "齐鲁e家亲", psMessage, loPendingIt);

            moNoteMgr.cancelAll();
            moNoteMgr.notify(0, loNote);
        }
    }

    /**
     * 会员数变化提示，仅在前台时显示
     * @param msgStr
     */
    private void handleUserMemberNumMsg(String msgStr) {
        // Shown only when the text is non-empty and the app is in front. A background push of this
        // type is dropped entirely.
        if(!Utils.isStrEmpty(msgStr)){
            if(Utils.isRunningTop(this)){
                CustomToast.showToast(this,msgStr,1000);
            }
        }
    }

    /**
     * 通用抵免券
     * @param obj
     */
    private void handlePayTicketMsg(final Map<String, String> obj) {
        // Posts the Integer 5, as handleDuihuanMsg and handleShareRedBagAct also do, so
        // subscribers see one signal for every coupon-related push.
        EventBus.getDefault().post(5);

        if (Utils.isRunningTop(this)) {

            final AlertDialog loDialog = new AlertDialog.Builder(MyApplication.mTopActivity).create();
            LayoutInflater loInflater = LayoutInflater.from(MyApplication.mTopActivity);
            loDialog.setView(loInflater.inflate(R.layout.dialog_pay_ticket_tip, null));
            loDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            loDialog.show();
            loDialog.getWindow().setContentView(R.layout.dialog_pay_ticket_tip);
            loDialog.setCancelable(true);

            TextView tvName = (TextView) loDialog.findViewById(R.id.dialog_pay_ticket_tip_tv_name);
            TextView tvTime = (TextView) loDialog.findViewById(R.id.dialog_pay_ticket_tip_tv_time);
            TextView tvMoney = (TextView) loDialog.findViewById(R.id.dialog_pay_ticket_tip_tv_money);
            TextView tvTongOrZhuan = (TextView) loDialog.findViewById(R.id.dialog_pay_ticket_tip_tv_tongorzhuan);
            LinearLayout llGoto = (LinearLayout) loDialog.findViewById(R.id.dialog_pay_ticket_tip_ll_goto);
            Button loBtnCancel = (Button) loDialog.findViewById(R.id.dialog_pay_ticket_tip_btn_cancel);

            // useType "0" gets the blue 通 badge. Any other value, including a missing one, gets
            // the green 专 badge.
            if("0".equals(obj.get("useType"))){
                tvTongOrZhuan.setBackground(getResources().getDrawable(R.drawable.ticket_blue));
                tvTongOrZhuan.setText("通");
            }else{
                tvTongOrZhuan.setBackground(getResources().getDrawable(R.drawable.ticket_green));
                tvTongOrZhuan.setText("专");
            }

            String name = obj.get("actName");
            tvName.setText(name);
            // String concatenation turns a missing unitPrice into the text "null". unitPrice "20"
            // shows ¥20.
            tvMoney.setText("¥"+obj.get("unitPrice"));
            tvTime.setText("有效期至"+obj.get("endTime"));



            llGoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loDialog.dismiss();
                    // The detail screen gets only the coupon id, under the key id.
                    Map<String, String> sendMap = new HashMap<>();
                    sendMap.put("id", obj.get("couponId"));
                    Utils.gotoActivity(MyApplication.mTopActivity, MyPayTicketDetailActivity.class, false, sendMap);
                }
            });

            loBtnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loDialog.dismiss();
                }
            });


        } else {
            // In the background the notification opens the pay ticket detail directly with the
            // coupon id as extra id, and the tip serves as both title and text.
            String psMessage = obj.get("tip");

            Intent loIntent = new Intent(this, MyPayTicketDetailActivity.class);
            loIntent.putExtra("id",obj.get("couponId"));

            PendingIntent loPendingIt = PendingIntent.getActivity(this, 0, loIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            Notification loNote = new Notification();
            loNote.icon = R.drawable.ic_launcher;
            loNote.tickerText = psMessage;
            loNote.defaults = Notification.DEFAULT_ALL;
            loNote.setLatestEventInfo(this, psMessage, psMessage, loPendingIt);

            moNoteMgr.cancelAll();
            moNoteMgr.notify(0, loNote);
        }
    }

    /**
     * 特定活动对换券
     * @param obj
     */
    private void handleDuihuanMsg(final Map<String, String> obj) {
        // Reached for every coupon push whose actType is not "3".
        EventBus.getDefault().post(5);
        if (Utils.isRunningTop(this)) {

            final AlertDialog loDialog = new AlertDialog.Builder(MyApplication.mTopActivity).create();
            LayoutInflater loInflater = LayoutInflater.from(MyApplication.mTopActivity);
            loDialog.setView(loInflater.inflate(R.layout.dialog_duihuan_tip, null));
            loDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            loDialog.show();
            loDialog.getWindow().setContentView(R.layout.dialog_duihuan_tip);
            loDialog.setCancelable(true);

            TextView tvName = (TextView) loDialog.findViewById(R.id.duihuan_dialog_tv_name);
            TextView tvTime = (TextView) loDialog.findViewById(R.id.duihuan_dialog_tv_time);
            TextView tvMoney = (TextView) loDialog.findViewById(R.id.duihuan_dialog_tv_money);
            TextView tvTongOrZhuan = (TextView) loDialog.findViewById(R.id.duihuan_dialog_tv_tongorzhuan);
            TextView tvDuihuan = (TextView) loDialog.findViewById(R.id.duihuan_dialog_tv_duihuan_tip);
            ImageView ivDuihuan = (ImageView) loDialog.findViewById(R.id.duihuan_dialog_tv_tip);
            LinearLayout llGoto = (LinearLayout) loDialog.findViewById(R.id.duihuan_dialog_ll_goto);
            Button loBtnCancel = (Button) loDialog.findViewById(R.id.duihuan_dialog_btn_cancel);

            // actType "1" with useType "0" or "1" shows the price and a 通 or 专 badge. Any other
            // combination, for example actType "2", hides both and shows the exchange text and
            // image instead.
            if("1".equals(obj.get("actType")) && "0".equals(obj.get("useType"))){//特定+通用
                tvMoney.setVisibility(View.VISIBLE);
                tvMoney.setText(obj.get("unitPrice"));
                tvTongOrZhuan.setVisibility(View.VISIBLE);
                tvTongOrZhuan.setBackground(getResources().getDrawable(R.drawable.ticket_blue));
                tvTongOrZhuan.setText("通");
                tvDuihuan.setVisibility(View.GONE);
                ivDuihuan.setVisibility(View.GONE);
            }else if("1".equals(obj.get("actType")) && "1".equals(obj.get("useType"))){//特定+专用
                tvMoney.setVisibility(View.VISIBLE);
                tvMoney.setText(obj.get("unitPrice"));
                tvTongOrZhuan.setVisibility(View.VISIBLE);
                tvTongOrZhuan.setBackground(getResources().getDrawable(R.drawable.ticket_green));
                tvTongOrZhuan.setText("专");
                tvDuihuan.setVisibility(View.GONE);
                ivDuihuan.setVisibility(View.GONE);
            }else{//对换券
                tvMoney.setVisibility(View.GONE);
                // Texts are cleared as well as hidden, so a reused view never shows an earlier
                // price.
                tvMoney.setText("");
                tvTongOrZhuan.setVisibility(View.GONE);
                tvTongOrZhuan.setText("");
                tvDuihuan.setVisibility(View.VISIBLE);
                ivDuihuan.setVisibility(View.VISIBLE);
            }
            tvName.setText(obj.get("actName"));
            tvTime.setText("有效期至" + obj.get("endTime"));
            llGoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loDialog.dismiss();
                    Map<String, String> sendMap = new HashMap<>();
                    sendMap.put("id", obj.get("couponId"));
                    Utils.gotoActivity(MyApplication.mTopActivity, MyTicketDetailActivity.class, false, sendMap);
                }
            });

            loBtnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loDialog.dismiss();
                }
            });

        } else {
            String psMessage = obj.get("tip");

            // In the background the notification opens the exchange coupon detail with the coupon
            // id under id.
            Intent loIntent = new Intent(this, MyTicketDetailActivity.class);
            loIntent.putExtra("id",obj.get("couponId"));

            PendingIntent loPendingIt = PendingIntent.getActivity(this, 0, loIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            Notification loNote = new Notification();
            loNote.icon = R.drawable.ic_launcher;
            loNote.tickerText = psMessage;
            loNote.defaults = Notification.DEFAULT_ALL;
            loNote.setLatestEventInfo(this, psMessage, psMessage, loPendingIt);

            moNoteMgr.cancelAll();
            moNoteMgr.notify(0, loNote);
        }
    }

    /**
     * 分享有礼
     */
    private void handleShareRedBagAct() {
        // The only reaction to this push is the Integer 5 on the EventBus. Nothing is shown and
        // the payload is ignored.
        EventBus.getDefault().post(5);

    }

    /**
     * 解除用户小区绑定
     */
    private void handleDeleteComm(Map<String, String> pmData) {
        // 保存修改后的realType和commNos
        String realType = pmData.get("realType");
        // Runs after a fresh user-info fetch. The new realType, commNos and commNames replace the
        // stored ones before any UI is shown.
        Utils.setCfg(getBaseContext(), "user_info", "realType", realType);
        String commNos = pmData.get("commNos");
        Utils.setCfg(getBaseContext(), "user_info", "commNos", commNos);
        String commNames = pmData.get("commNames");
        Utils.setCfg(getBaseContext(), "user_info", "commNames", commNames);

        // The JPush alias stays the stored uuid, and the tags are re-read from the commNos just
        // written, so later pushes follow the user's new community set.
        String alias = Utils.getCfg(getBaseContext(),"user_info", "uuid");
        String tags = Utils.getCfg(getBaseContext(), "user_info",
                "commNos");
        JPushUtils.setAliasAndTags(getBaseContext(), alias, tags);

        // realType "2" or "0" sets permissions to "1" and leads to the notice below. Any other
        // realType, such as "1", only saves the fields and re-registers JPush.
        if ("2".equals(realType) || "0".equals(realType)) {
            Utils.setCfg(getBaseContext(), "user_info", "permissions", "1");
        }

        if ("2".equals(realType) || "0".equals(realType)) {

            if (Utils.isRunningTop(this)) {

                // Built on the service context rather than the top activity; the system-alert
                // window type lets it appear anyway.
                final AlertDialog loDialog = new AlertDialog.Builder(this).create();
                LayoutInflater loInflater = LayoutInflater.from(this);
                loDialog.setView(loInflater.inflate(R.layout.dialog_info, null));
                loDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                loDialog.show();
                loDialog.getWindow().setContentView(R.layout.dialog_info);
                loDialog.setCancelable(true);

                TextView loTextInfo = (TextView) loDialog.findViewById(R.id.dialog_info_text);
                loTextInfo.setText(pmData.get("tip"));

                Button loBtnOk = (Button) loDialog.findViewById(R.id.dialog_info_btn_ok);
                loBtnOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loDialog.dismiss();
                        // OK dismisses the dialog and opens the main screen from the current top
                        // activity, passing true and no extras.
                        Utils.gotoActivity(MyApplication.mTopActivity, MainFragmentActivity.class,true,null);
                    }
                });

            } else {

                // In the background the notification opens the main screen, with the push tip as
                // title and text.
                String psMessage = pmData.get("tip");

                Intent loIntent = new Intent(this, MainFragmentActivity.class);

                PendingIntent loPendingIt = PendingIntent.getActivity(this, 0, loIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                Notification loNote = new Notification();
                loNote.icon = R.drawable.ic_launcher;
                loNote.tickerText = psMessage;
                loNote.defaults = Notification.DEFAULT_ALL;
                loNote.setLatestEventInfo(this, psMessage, psMessage, loPendingIt);

                moNoteMgr.cancelAll();
                moNoteMgr.notify(0, loNote);
            }

        }
    }

    /**
     * 业主房屋发生变化
     * @param pmData
     */
    private void handleChangeRoom(final Map<String, String> pmData) {

        // 保存修改后的realType和commNos
        String realType = pmData.get("realType");
        // The same saving and JPush re-registration as handleDeleteComm, done on the user-info
        // data with the m019 push fields merged in.
        Utils.setCfg(getBaseContext(), "user_info", "realType", realType);
        String commNos = pmData.get("commNos");
        Utils.setCfg(getBaseContext(), "user_info", "commNos", commNos);
        String commNames = pmData.get("commNames");
        Utils.setCfg(getBaseContext(), "user_info", "commNames", commNames);

        String alias = Utils.getCfg(getBaseContext(),"user_info", "uuid");
        String tags = Utils.getCfg(getBaseContext(), "user_info",
                "commNos");
        JPushUtils.setAliasAndTags(getBaseContext(), alias, tags);

        if ("2".equals(realType) || "0".equals(realType)) {
            Utils.setCfg(getBaseContext(), "user_info", "permissions", "1");
        }

        // Only realType "2" or "0" leads to the room-change prompt or record; other values stop
        // after saving.
        if ("2".equals(realType) || "0".equals(realType)) {

            if (Utils.isRunningTop(this)) {

                final AlertDialog loDialog = new AlertDialog.Builder(this).create();
                LayoutInflater loInflater = LayoutInflater.from(this);
                loDialog.setView(loInflater.inflate(R.layout.dialog_info_two_btn, null));
                loDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                loDialog.show();
                loDialog.getWindow().setContentView(R.layout.dialog_info_two_btn);
                // Not cancelable: the user must choose re-verify or continue.
                loDialog.setCancelable(false);

                TextView loTextInfo = (TextView) loDialog.findViewById(R.id.dialog_info_text);
                loTextInfo.setText(pmData.get("tip"));

                Button btnYes = (Button) loDialog.findViewById(R.id.dialog_info_btn_ok);
                Button btnNo = (Button) loDialog.findViewById(R.id.dialog_info_btn_cancel);

                btnYes.setText("重新验证");
                btnNo.setText("继续使用");

                btnYes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loDialog.dismiss();
                        // The room fields from the push are passed on, so the room screen opens
                        // prefilled for the changed room, marked who=service.
                        Map<String, String> sendMap = new HashMap<>();
                        sendMap.put("commNo", pmData.get("commNo"));
                        sendMap.put("floorNo", pmData.get("floorNo"));
                        sendMap.put("unitNo", pmData.get("unitNo"));
                        sendMap.put("floorNum", pmData.get("floorNum"));
                        sendMap.put("roomNo", pmData.get("roomNo"));
                        sendMap.put("houseNo", pmData.get("houseNo"));
                        sendMap.put("who", "service");

                        Utils.gotoActivity(MyApplication.mTopActivity, AddRoomTypeActivity.class, true, sendMap);
                    }
                });

                btnNo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loDialog.dismiss();
                    }
                });

            } else {
                // In the background nothing is shown. room_change "1" and the tip and room fields
                // are written to the change_room_info store.
                Utils.setCfg(this, "user_info", "room_change", "1");
                Utils.setCfg(this, "change_room_info", "tip", pmData.get("tip"));
                Utils.setCfg(this, "change_room_info", "commNo", pmData.get("commNo"));
                Utils.setCfg(this, "change_room_info", "floorNo", pmData.get("floorNo"));
                Utils.setCfg(this, "change_room_info", "unitNo", pmData.get("unitNo"));
                Utils.setCfg(this, "change_room_info", "floorNum", pmData.get("floorNum"));
                Utils.setCfg(this, "change_room_info", "roomNo", pmData.get("roomNo"));
                Utils.setCfg(this, "change_room_info", "houseNo", pmData.get("houseNo"));

            }
        }
    }

    /**
     * Ignores posts by the current user and posts from other communities. For a new post in the
     * user's own community: on the main screen it posts Integer 9 on the EventBus, and anywhere
     * else, or in the background, it sets new_post_flag "true".
     */
    private void handleNewPost(Map<String, String> pmData) {
        String postUserNo = pmData.get("userNo");
        if(!Utils.getUserNo(getBaseContext()).equals(postUserNo)){
            String postCommNo = pmData.get("commNo");
            if(Utils.getCommNo(getBaseContext()).equals(postCommNo)){
                if (Utils.isRunningTop(this)) {
                    ActivityManager loMgr = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
                    // Asks for the single topmost task so its top activity's class name can be
                    // compared.
                    List<ActivityManager.RunningTaskInfo> llTasks = loMgr.getRunningTasks(1);
                    ComponentName loComName = llTasks.get(0).topActivity;
                    if (loComName.getClassName().equals("com.zalneno.community.MainFragmentActivity")) {
                        EventBus.getDefault().post(9);
                    }else {
                        Utils.setCfg(getBaseContext(),"user_info","new_post_flag","true");
                    }
                }else {
                    Utils.setCfg(getBaseContext(),"user_info","new_post_flag","true");
                }
            }
        }
    }

    /**
     * Decides whether a time-limited promotion touches the cart. If any pushed goods number is in
     * the cart under the pushed shop, the user is sent to the cart; otherwise a tip leading to the
     * shop shows only on shopping-related screens.
     */
    private void HandleFreeLimited(Map<String, String> pmData) {
        String shopNo = pmData.get("shopNo");
        String goodsNos = pmData.get("goodsNos");
        // goodsNos is a comma-separated list; "g1,g2" becomes [g1, g2], and the membership test is
        // by exact string.
        String[] arrayStr = goodsNos.split(",");
        List<String> listGoods = Arrays.asList(arrayStr);
        CartDBAdapter cdb = new CartDBAdapter(this, null, Utils.getUserNo(this));
        boolean flag = false;
        List<Map<String, Object>> list = cdb.getCartData();
        Map<String, Object> itemMap;
        // Only the first cart group whose shopNo matches is examined. The break after its inner
        // loop ends the search whether or not a goods item matched.
        for (int i = 0; i < list.size() && !flag; i++) {
            itemMap = list.get(i);
            String curShopNo = (String) itemMap.get("shopNo");
            if (shopNo.equals(curShopNo)) {
                List<Map<String, String>> goodsList = (List<Map<String, String>>) itemMap.get("items");
                Map<String, String> goodsItem;
                for (int j = 0; j < goodsList.size() && !flag; j++) {
                    goodsItem = goodsList.get(j);
                    // For example, a cart with shop S1 holding goods g2 and a push of shopNo S1
                    // with goodsNos "g1,g2" sets the flag.
                    if(listGoods.contains(goodsItem.get("goodsNo"))){
                        flag = true;
                        break;
                    }
                }
                break;
            }
        }

        if(flag) {
            if(Utils.isRunningTop(this)) {
                showTipForActGotoCart();
            }else{
                // Unlike most switches here, which are on unless "0", this notification needs
                // activitySwitch to be exactly "1".
                String tipFlag = Utils.getCfg(getBaseContext(), "UserSettingsSwitch", "activitySwitch");
                if("1".equals(tipFlag)) {
                    showNotificationForAct();
                }
            }
        }else {
            // With no cart match, nothing happens in the background. In front the tip appears only
            // on shop detail, cart or order confirmation, or on the main screen when the pager
            // shows page 1.
            if(Utils.isRunningTop(this)) {
                ActivityManager loMgr = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.RunningTaskInfo> llTasks = loMgr.getRunningTasks(1);
                ComponentName loComName = llTasks.get(0).topActivity;
                String activityName = loComName.getClassName();
                String shopDetail = "com.zalneno.community.ShopDetailActivity";
                String cart = "com.zalneno.community.CartActivity";
                String confirmOrder = "com.zalneno.community.ConfimOrderActivity";
                String mainFragment = "com.zalneno.community.MainFragmentActivity";
                if (activityName.equals(shopDetail) || activityName.equals(cart) || activityName.equals(confirmOrder)) {
                    showTipForActGotoDetail(pmData);
                }else if(activityName.equals(mainFragment)){
                    ViewPager vp = MyApplication.getInstance().getgVp();
                    if (vp != null) {
                        int current = vp.getCurrentItem();
                        // Pager index 1 is the only main-screen page that gets the tip; other
                        // pages ignore the push.
                        if(1 == current){
                            showTipForActGotoDetail(pmData);
                        }
                    }
                }
            }
        }
    }

    private void showNotificationForAct() {
        // A fixed message; the notification opens the cart marked who=service.
        String psMessage = "促销活动快结束了，不要错过哦！";

        Intent loIntent = new Intent(this, CartActivity.class);
        loIntent.putExtra("who","service");

        PendingIntent loPendingIt = PendingIntent.getActivity(this, 0, loIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification loNote = new Notification();
        loNote.icon = R.drawable.ic_launcher;
        loNote.tickerText = psMessage;
        loNote.defaults = Notification.DEFAULT_ALL;
        loNote.setLatestEventInfo(this, psMessage, psMessage, loPendingIt);

        moNoteMgr.cancelAll();
        moNoteMgr.notify(0, loNote);
    }

    /**
     * OK dismisses the dialog and requests the pushed shop's data. GET_ONE_SHOP_INFO_SUCCESS opens
     * the shop screen once the data arrives. The dialog has no other button, but it is cancelable.
     */
    private void showTipForActGotoDetail(final Map<String, String> pmData) {
        final AlertDialog loDialog = new AlertDialog.Builder(this).create();
        LayoutInflater loInflater = LayoutInflater.from(this);
        loDialog.setView(loInflater.inflate(R.layout.dialog_info, null));
        loDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        loDialog.show();
        loDialog.getWindow().setContentView(R.layout.dialog_info);
        loDialog.setCancelable(true);

        TextView loTextInfo = (TextView) loDialog.findViewById(R.id.dialog_info_text);
        loTextInfo.setText("促销活动快结束了，不要错过哦！");

        Button loBtnOk = (Button) loDialog.findViewById(R.id.dialog_info_btn_ok);
        loBtnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loDialog.dismiss();
                Business.getOneShopInfo(getBaseContext(), moHandler, pmData.get("shopNo"));
            }
        });
    }
    /**
     * Cart variant of the same tip. OK opens the cart directly from the top activity, passing
     * who=service and true.
     */
    private void showTipForActGotoCart() {
        final AlertDialog loDialog = new AlertDialog.Builder(this).create();
        LayoutInflater loInflater = LayoutInflater.from(this);
        loDialog.setView(loInflater.inflate(R.layout.dialog_info, null));
        loDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        loDialog.show();
        loDialog.getWindow().setContentView(R.layout.dialog_info);
        loDialog.setCancelable(true);

        TextView loTextInfo = (TextView) loDialog.findViewById(R.id.dialog_info_text);
        loTextInfo.setText("促销活动快结束了，不要错过哦！");

        Button loBtnOk = (Button) loDialog.findViewById(R.id.dialog_info_btn_ok);
        loBtnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loDialog.dismiss();
                Map<String, String> sendMap = new HashMap<>();
                sendMap.put("who","service");
                Utils.gotoActivity(MyApplication.mTopActivity, CartActivity.class,true, sendMap);
            }
        });
    }
    /**
     * Sends the payload to the handler's ACT_EX_PUSH case, which records the activity without any
     * UI.
     */
    private void HandleAct(Map<String, String> pmData) {

        Message msg = new Message();
        msg.what = MsgTypes.ACT_EX_PUSH;
        msg.obj = pmData;
        moHandler.sendMessage(msg);
    }

    /**
     * 获取JSON内容
     * @param psJson
     * @return
     */
    private Map<String, String> parseJsonData(String psJson) {

        // Turns the push's JSON extra into a flat String map that the handlers read with get.
        Map<String, String> lmResult = new HashMap<String, String>();

        try {

            JSONObject loJson = new JSONObject(psJson);

            // 提取出来
            Iterator<String> loIterator = loJson.keys();
            while (loIterator.hasNext()) {
                // A HashMap does not keep the JSON key order, and no caller depends on that order.
                String lsKey = loIterator.next();
                // Each value must be a JSON string. The cast fails for numbers, booleans, null or
                // nested objects, and the push is then skipped.
                lmResult.put(lsKey, (String)loJson.get(lsKey));
            }

            return lmResult;

        } catch (JSONException | ClassCastException e) {
            e.printStackTrace();
        }

        // Text that is not a JSON object of strings yields null, and every caller then skips the
        // push.
        return null;
    }

    /**
     * 获取JSON内容
     * @param psJson
     * @return
     */
    private Map<String, Object> parseJsonDataObj(String psJson) {

        // Values are kept as JSONObject.get returns them: String, Integer, Long, Double, Boolean,
        // JSONObject, JSONArray or JSONObject.NULL. Only JSONException is caught here.
        Map<String, Object> lmResult = new HashMap<String, Object>();

        try {

            JSONObject loJson = new JSONObject(psJson);

            // 提取出来
            Iterator<String> loIterator = loJson.keys();
            while (loIterator.hasNext()) {
                String lsKey = loIterator.next();
                lmResult.put(lsKey, loJson.get(lsKey));
            }

            return lmResult;

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 用户有新的订单状态变更
     * @param pmData
     */
    private void HandleOrder(Map<String, String> pmData) {

        // 检查本地用户是否设定了接收新消息
        String tipFlag = Utils.getCfg(getBaseContext(), "UserSettingsSwitch",
                "orderStatusSwitch");

        // The tip is the push's display text, put into the map by onStartCommand.
        String tipStr = pmData.get("tip");
        // Concatenates the two status values into one key. For example, orderStatus "3" and
        // subStatus "1" give "31"; a missing value becomes the text "null", which matches no case.
        String flag = pmData.get("orderStatus")+pmData.get("subStatus");

        // Status 1 with sub 0, 1 or 2 only posts EventBus signals: Integer 6 when cancelled is not
        // "0" and Integer 7 when confirmed is not "0". Both can fire for one push.
        if("10".equals(flag) || "11".equals(flag) || "12".equals(flag)) {
            if(!"0".equals(pmData.get("cancelled"))){
                // 取消订单
                EventBus.getDefault().post(6);
            }
            if(!"0".equals(pmData.get("confirmed"))){
                // 确认订单
                EventBus.getDefault().post(7);
            }

        } else if ("31".equals(flag) || "33".equals(flag) || "34".equals(flag) || "30".equals(flag)) {

            // Status 3 with sub 0, 1, 3 or 4 leads to the order list with orderStatus "2". In
            // front it shows a dialog whatever the switch holds; in the background it notifies
            // unless orderStatusSwitch is "0".
            if (Utils.isRunningTop(getBaseContext())) {
                final AlertDialog loDialog = new AlertDialog.Builder(this).create();
                LayoutInflater loInflater = LayoutInflater.from(this);
                loDialog.setView(loInflater.inflate(R.layout.dialog_confirm_order, null));
                loDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                loDialog.show();
                loDialog.getWindow().setContentView(R.layout.dialog_confirm_order);
                loDialog.setCancelable(true);

                TextView loTvAmount = (TextView) loDialog.findViewById(R.id.dialog_confirm_order_tv_amount);
                Button btnLeft = (Button) loDialog.findViewById(R.id.dialog_confirm_order_btn_left);
                Button btnRight = (Button) loDialog.findViewById(R.id.dialog_confirm_order_btn_right);

                loTvAmount.setText(tipStr);
                btnLeft.setText("我知道了");
                btnLeft.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loDialog.dismiss();
                    }
                });

                btnRight.setText("去看看");
                btnRight.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loDialog.dismiss();
                        Map<String, String> orderListSendMap = new HashMap<>();
                        // Passes orderStatus "2" so the order list opens on that tab.
                        orderListSendMap.put("orderStatus", "2");
                        Utils.gotoActivity(MyApplication.mTopActivity, MyOrdersActivity.class, false, orderListSendMap);
                    }
                });

            } else {

                if(!"0".equals(tipFlag)) {
                    Intent loIntent = new Intent(this, MyOrdersActivity.class);
                    loIntent.putExtra("orderStatus", "2");
                    PendingIntent loPendingIt = PendingIntent.getActivity(this, 0, loIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    Notification loNote = new Notification();
                    loNote.icon = R.drawable.ic_launcher;
                    loNote.tickerText = tipStr;
                    loNote.defaults = Notification.DEFAULT_ALL;
                    loNote.setLatestEventInfo(this, tipStr, tipStr, loPendingIt);
                    moNoteMgr.cancelAll();
                    moNoteMgr.notify(0, loNote);
                }
            }
        } else if ("15".equals(flag)) {

            // Status 1 with sub 5 works the same way, but opens the order list with orderStatus
            // "1".
            if (Utils.isRunningTop(getBaseContext())) {
                final AlertDialog loDialog = new AlertDialog.Builder(this).create();
                LayoutInflater loInflater = LayoutInflater.from(this);
                loDialog.setView(loInflater.inflate(R.layout.dialog_confirm_order, null));
                loDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                loDialog.show();
                loDialog.getWindow().setContentView(R.layout.dialog_confirm_order);
                loDialog.setCancelable(true);

                TextView loTvAmount = (TextView) loDialog.findViewById(R.id.dialog_confirm_order_tv_amount);
                Button btnLeft = (Button) loDialog.findViewById(R.id.dialog_confirm_order_btn_left);
                Button btnRight = (Button) loDialog.findViewById(R.id.dialog_confirm_order_btn_right);

                loTvAmount.setText(tipStr);
                btnLeft.setText("我知道了");
                btnLeft.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loDialog.dismiss();
                    }
                });

                btnRight.setText("去看看");
                btnRight.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loDialog.dismiss();
                        Map<String, String> orderListSendMap = new HashMap<>();
                        orderListSendMap.put("orderStatus", "1");
                        Utils.gotoActivity(MyApplication.mTopActivity, MyOrdersActivity.class, false, orderListSendMap);
                    }
                });

            } else {

                if(!"0".equals(tipFlag)) {
                    Intent loIntent = new Intent(this, MyOrdersActivity.class);
                    loIntent.putExtra("orderStatus", "1");
                    PendingIntent loPendingIt = PendingIntent.getActivity(this, 0, loIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    Notification loNote = new Notification();
                    loNote.icon = R.drawable.ic_launcher;
                    loNote.tickerText = tipStr;
                    loNote.defaults = Notification.DEFAULT_ALL;
                    loNote.setLatestEventInfo(this, tipStr, tipStr, loPendingIt);
                    moNoteMgr.cancelAll();
                    moNoteMgr.notify(0, loNote);
                }
            }
        }
    }

    /**
     * 物业有回复信息
     * @param pmData
     */
    private void HandleProperty(Map<String, String> pmData) {
        // Posts Integer 11 whether or not the app is in front; in front nothing else happens.
        EventBus.getDefault().post(11);

        // Only in the background, and unless commStatusSwitch is "0", the notification opens the
        // main screen with redirect property_service.
        if(!Utils.isRunningTop(getBaseContext())) {

            // 检查本地用户是否设定了接收新消息
            String tipFlag = Utils.getCfg(getBaseContext(), "UserSettingsSwitch",
                    "commStatusSwitch");

            if(!"0".equals(tipFlag)) {
                Intent loIntent = new Intent(this, MainFragmentActivity.class);
                loIntent.putExtra("redirect","property_service");
                PendingIntent loPendingIt = PendingIntent.getActivity(this, 0, loIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                Notification loNote = new Notification();
                loNote.icon = R.drawable.ic_launcher;
                String psMessage = "新的服务消息";
                loNote.tickerText = psMessage;
                loNote.defaults = Notification.DEFAULT_ALL;
                loNote.setLatestEventInfo(this, psMessage, psMessage, loPendingIt);
                moNoteMgr.cancelAll();
                moNoteMgr.notify(0, loNote);
            }
        }
    }

    /**
     * 评论通知
     * @param pmData
     */
    private void HandleComments(Map<String, String> pmData) {
        // 不是自己发的评论才显示小红点
        if (!Utils.getUserNo(getBaseContext()).equals(pmData.get("userNo"))) {
            // Sets the red-dot flag for comments by anyone else, even when the app is closed, so
            // the dot can show on the next launch.
            Utils.setCfg(getBaseContext(), "user_info","show_msg_red_flag", "1");
            // 显示小红点
            ActivityManager loMgr = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> llTasks = loMgr.getRunningTasks(1);
            // Without a task of the app (a push while it is closed) there is no screen to update.
            if (llTasks.isEmpty()) {
                return;
            }
            // If the main screen is on top, its fragment draws the red dot at once; on any other
            // screen the stored flag is enough.
            ComponentName loComName = llTasks.get(0).topActivity;
            if (loComName.getClassName().equals("com.zalneno.community.MainFragmentActivity")) {
                MyApplication mainFragment = MyApplication.getInstance();
                if (mainFragment.getMainFragment() != null) {
                    MyApplication.getInstance().getMainFragment().setMsgRed();
                }
            }
        }
    }
    /**
     * 红包
     * @param pmData
     */
    private void HandleRedEX(Map<String, String> pmData) {
        Message msg = new Message();
        msg.what = MsgTypes.RED_ENVELOPE_PUSH_SUCCESS;
        msg.obj = pmData;
        moHandler.sendMessage(msg);
    }

    /**
     * 新私信
     * @param pmData
     */
    private void HandlerNewChatMsg(Map<String, String> pmData) {

        // contentType "3" downloads the voice file named senderId_receiverId_contentNo, such as
        // 7_9_105. This happens even for the user's own messages.
        if("3".equals(pmData.get("contentType"))){
            Utils.downloadChatVoiceFile(pmData.get("content"),pmData.get("senderId")+"_"+pmData.get("receiverId")+"_"+pmData.get("contentNo"),getBaseContext());
        }
            // A message is the user's own when the sender equals the stored user number. Own
            // messages still reach an open chat, but they never set the red dot or notify.
            String senderId = pmData.get("senderId");
            // 检查发送人是否为自己
            String userId = Utils.getUserNo(getBaseContext());
            boolean isMyself = userId.equals(senderId);
        if(!isMyself) {
            // 显示小红点
            Utils.setCfg(getBaseContext(), "user_info","show_msg_red_flag", "1");
        }
        // In front, the reaction depends on the top screen: an open chat, the message list, or the
        // main screen.
        if(Utils.isRunningTop(this)){

            ActivityManager loMgr = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> llTasks = loMgr.getRunningTasks(1);
            ComponentName loComName = llTasks.get(0).topActivity;
            String activityName = loComName.getClassName();


            // In an open chat, a message from someone other than the chat partner or the user only
            // shows a tip. If getSenderNo throws, for example when the recorded top activity is
            // not a chat, the push is dropped.
            if(activityName.equals("com.zalneno.community.ChatActivity")){
                if (MyApplication.mTopActivity != null) {
                    String sendno;
                    try {
                        sendno = ((ChatActivity)MyApplication.mTopActivity).getSenderNo();
                    }catch (Exception e){
                        return;
                    }
                    // 不是当前会话对方发来的消息，只提示
                    if(sendno!=null){
                        if(!senderId.equals(sendno) && !senderId.equals(userId)){
                            ((ChatActivity)MyApplication.mTopActivity).showMsgTip();
                            return;
                        }
                    }
                }


                Message poMsg = new Message();
                // Code 390 is what the chat screen's handler takes as a list of new messages; the
                // list holds this single message.
                poMsg.what = 390;
                List<Map<String, String>> newMsgList = new ArrayList<>();
                newMsgList.add(pmData);
                poMsg.obj = newMsgList;
                if (MyApplication.mTopActivity != null) {
                    Handler handler = ((ChatActivity)MyApplication.mTopActivity).getHandler();
                    if(handler!=null){
                        handler.sendMessage(poMsg);

                        // After handing the message over, it asks Business for messages between
                        // the user and the sender, with an empty third argument and 10, answered
                        // on moHandler.
                        Business.getP2pMsgs(getBaseContext(), moHandler, userId, senderId, "", 10);
                        return;
                    }
                }
            }else if((!isMyself )&&activityName.equals("com.zalneno.community.P2pmsgActivity")){
                if(MyApplication.mTopActivity != null) {
                    if (MyApplication.mTopActivity.getClass().getName().equals("com.zalneno.community.P2pmsgActivity")) {
                        ((P2pmsgActivity) MyApplication.mTopActivity).updateData();
                    }
                }
            }else if((!isMyself )&&activityName.equals("com.zalneno.community.MainFragmentActivity")){
                MyApplication mainFragment = MyApplication.getInstance();
                if (mainFragment.getMainFragment() != null) {
                    MyApplication.getInstance().getMainFragment().setMsgRed();
                }
            }

        }else{
            // In the background, own messages are skipped, and personMsgSwitch "0" turns
            // notifications off. The notification opens the chat with the sender's id and
            // nickname, marked who=service.
            if(!isMyself) {
                // 检查本地用户是否设定了接收新消息
                String tipFlag = Utils.getCfg(getBaseContext(), "UserSettingsSwitch",
                        "personMsgSwitch");

                if ("0".equals(tipFlag)) {
                    return;
                }

                Intent loIntent = new Intent(this, ChatActivity.class);
                loIntent.putExtra("who","service");
                loIntent.putExtra("senderId", pmData.get("senderId"));
                loIntent.putExtra("nickName", pmData.get("nickName"));
                PendingIntent loPendingIt = PendingIntent.getActivity(this, 0, loIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                Notification loNote = new Notification();
                loNote.icon = R.drawable.ic_launcher;
                String psMessage = "您有新的私信消息";
                loNote.tickerText = psMessage;
                loNote.defaults = Notification.DEFAULT_ALL;
                loNote.setLatestEventInfo(this, psMessage, psMessage, loPendingIt);
                moNoteMgr.cancelAll();
                moNoteMgr.notify(0, loNote);
            }
        }

    }

    /**
     * 新通知
     * @param pmData
     */
    private void HandleNewNotice(Map<String, Object> pmData) {

        // 记录最新通知到数据库
        CacheDBAdapter db = new CacheDBAdapter(getBaseContext());
        // The notice cache holds only the newest notice: all cached notices are deleted and then
        // this one is added.
        db.deleteNotice();
        ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        list.add(pmData);
        db.addNotice(list);

        // In the background it notifies unless commReplySwitch is "0". The Notice built from the
        // payload goes along as extra notice, so the detail screen needs no reload.
        if(!Utils.isRunningTop(getBaseContext())) {

            // 检查本地用户是否设定了接收新消息
            String tipFlag = Utils.getCfg(getBaseContext(), "UserSettingsSwitch",
                    "commReplySwitch");

            if(!"0".equals(tipFlag)) {
                Intent loIntent = new Intent(this, NoticeDetailActivity.class);
                loIntent.putExtra("notice", new Notice(pmData));
                loIntent.putExtra("who","service");
                PendingIntent loPendingIt = PendingIntent.getActivity(this, 0, loIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                Notification loNote = new Notification();
                loNote.icon = R.drawable.ic_launcher;
                String psMessage = "新的通知";
                loNote.tickerText = psMessage;
                loNote.defaults = Notification.DEFAULT_ALL;
                loNote.setLatestEventInfo(this, psMessage, psMessage, loPendingIt);
                moNoteMgr.cancelAll();
                moNoteMgr.notify(0, loNote);
            }
        }else {

            // In front, only the main screen reacts: it shows the service tip, and if the pager is
            // on page 3 it also has that page recount its notices.
            ActivityManager loMgr = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> llTasks = loMgr.getRunningTasks(1);
            ComponentName loComName = llTasks.get(0).topActivity;
            if (loComName.getClassName().equals("com.zalneno.community.MainFragmentActivity")) {
                MyApplication mainFragment = MyApplication.getInstance();
                if (mainFragment.getMainFragment() != null) {
                    MyApplication.getInstance().getMainFragment().showServiceTip();
                }

                ViewPager vp = MyApplication.getInstance().getgVp();
                if (vp != null) {
                    int current = vp.getCurrentItem();
                    if(3 == current){
                        // Page 3 is expected to be a ServiceFragment taken from a
                        // MainFragmentAdapter; the casts depend on that layout of the pager.
                        PagerAdapter adapter1 =  vp.getAdapter();
                        // 刷新
                        ((ServiceFragment) ((MainFragmentAdapter)adapter1).getItem(3)).checkNoticeNum();
                    }
                }
            }
        }
    }
    /**
     * Foreground prompt for red envelope pushes. It is not cancelable, so one of the two buttons
     * has to close it.
     */
    private void showDialog(String yes, String no, final Map<String, String> map) {
        // actStyle must be numeric when present; a missing one counts as -1. Type 0 opens the note
        // screen with who=service, and type 1 opens the grab screen marked from_dialog. Any other
        // type only closes the dialog.
        final int type = map.get("actStyle") != null ? Integer.parseInt(map.get("actStyle")) : -1;
        final AlertDialog loDialog = new AlertDialog.Builder(this).create();
        LayoutInflater loInflater = LayoutInflater.from(this);
        loDialog.setView(loInflater.inflate(R.layout.dialog_info_two_btn, null));
        loDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        // No setContentView after show here, so the views are found in the layout passed to
        // setView, inside the dialog's own frame.
        loDialog.show();
        loDialog.setCancelable(false);

        TextView loTextInfo = (TextView) loDialog.findViewById(R.id.dialog_info_text);
        // The text comes from the push's actDesc field.
        loTextInfo.setText(map.get("actDesc"));

        Button btnYes = (Button) loDialog.findViewById(R.id.dialog_info_btn_ok);
        Button btnNo = (Button) loDialog.findViewById(R.id.dialog_info_btn_cancel);

        btnYes.setText(yes);
        btnNo.setText(no);

        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loDialog.dismiss();
                if(type == 0) {//免费
                    // Adds keys to the push map itself, so the marker stays in that map object
                    // after the screen opens.
                    map.put("who","service");
                    Utils.gotoActivity(MyApplication.mTopActivity, RedEnvelopeNoteActivity.class, false, map);
                }else if(type == 1) {//抢红包
                    map.put("from_dialog","from_dialog");
                    Utils.gotoActivity(MyApplication.mTopActivity, RedEnvelopeGrabActivity.class, false, map);
                }
            }
        });

        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loDialog.dismiss();
            }
        });
    }

    /**
     * Foreground notice that an order was cancelled because the merchant did not respond. It is
     * not cancelable, and OK opens the order list passing true and no extras.
     */
    private void showDialog() {

        final AlertDialog loDialog = new AlertDialog.Builder(this).create();
        LayoutInflater loInflater = LayoutInflater.from(this);
        loDialog.setView(loInflater.inflate(R.layout.dialog_info, null));
        loDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        loDialog.show();
        loDialog.getWindow().setContentView(R.layout.dialog_info);
        loDialog.setCancelable(false);

        TextView loTextInfo = (TextView) loDialog.findViewById(R.id.dialog_info_text);
        loTextInfo.setText("由于商家没有响应，您的订单已被取消。");

        Button loBtnOk = (Button) loDialog.findViewById(R.id.dialog_info_btn_ok);
        loBtnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loDialog.dismiss();
                Utils.gotoActivity(MyApplication.mTopActivity, MyOrdersActivity.class, true, null);
            }
        });

    }
    /**
     * 重登录
     */
    private void HandleRelogin() {

        // JPush is stopped first in every case, so no further pushes arrive for the session that
        // was replaced.
        JPushUtils.stopJPush(getBaseContext());
        // In front, the relogin dialog shows only if the recorded top activity is really the top
        // one. In the background, relogin "true" is stored instead.
        if (Utils.isRunningTop(this)) {
            if (MyApplication.mTopActivity != null) {
                if (Utils.isActivityTop(this, MyApplication.mTopActivity.getClass()) == true) {
                Utils.alertReloginDialog(MyApplication.mTopActivity,"您的帐号已在其他设备\n登录,请尽快修改密码哦");
               }
            }
        } else {
            Utils.setCfg(this, "user_info", "relogin", "true");
        }
    }

    /**
     * Notification for red envelope pushes. For example, tag 1 with a payload opens the grab
     * screen carrying userNo, bbsNo and actNo, plus who=service.
     */
    private void showNotification(int psRedirect, String psMessage, Map<String,String> poExtra) {
        Intent loIntent = null;
        switch(psRedirect){
            case 0:
                // redirectTag 0 opens the note screen and 1 the grab screen. Any other value
                // shows no notification.
                loIntent = new Intent(this, RedEnvelopeNoteActivity.class);
                break;
            case 1:
                loIntent = new Intent(this, RedEnvelopeGrabActivity.class);
                break;
            default:
                return;
        }
        // Without a payload only who is set; the red envelope screens then rely on the actNo
        // stored in MyApplication.
        if(poExtra!=null) {
            loIntent.putExtra("userNo", poExtra.get("userNo"));
            loIntent.putExtra("bbsNo", poExtra.get("bbsNo"));
            loIntent.putExtra("actNo", poExtra.get("actNo"));
        }
        loIntent.putExtra("who","service");
        PendingIntent loPendingIt = PendingIntent.getActivity(this, 0, loIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification loNote = new Notification();
        loNote.icon = R.drawable.ic_launcher;
        loNote.tickerText = psMessage;
        loNote.defaults = Notification.DEFAULT_ALL;
        loNote.setLatestEventInfo(this, psMessage, psMessage, loPendingIt);
        moNoteMgr.cancelAll();
        moNoteMgr.notify(0, loNote);
    }

    /**
     * Passes every routed notification through LoginActivity. The redirect key and data are stored
     * in the application and also put on the intent, so the login flow can reach the target screen
     * afterwards.
     */
    private void showNotification(String psRedirect, String psMessage, Object poExtra) {
        ((MyApplication) getApplication()).setMessageTips(psRedirect, (Map<String, String>) poExtra);
        Intent loIntent = new Intent(this, LoginActivity.class);
        loIntent.putExtra("redirect", psRedirect);
        if (poExtra != null) {
            // The payload is put as a Serializable extra, so poExtra must be Serializable.
            loIntent.putExtra("notifyData", (Serializable) poExtra);
        }
        PendingIntent loPendingIt = PendingIntent.getActivity(this, 0, loIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification loNote = new Notification();
        loNote.icon = R.drawable.ic_launcher;
        loNote.tickerText = psMessage;
        loNote.defaults = Notification.DEFAULT_ALL;
        loNote.setLatestEventInfo(this, psMessage, psMessage, loPendingIt);
        moNoteMgr.cancelAll();
        moNoteMgr.notify(0, loNote);
    }

    /**
     *
     * 优惠信息推送消息处理首页小红点
     *
     * @param pmData
     */
    private void handlePreferentialInfo(Map<String, String> pmData) {

        // The preferential_info setting in user_info turns the feature off with "0". Any other
        // value lets it go on.
        String tipFlag = Utils.getCfg(this, "user_info", "preferential_info");
        if ("0".equals(tipFlag)) {
            return;
        }

        // Nothing is shown or stored in the background; this push only updates a visible main
        // screen.
        if(!Utils.isRunningTop(getBaseContext())) {
            return;
        }

        ActivityManager loMgr = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> llTasks = loMgr.getRunningTasks(1);
        ComponentName loComName = llTasks.get(0).topActivity;

        // On the main screen the service tip shows first. Page 3 then refreshes its offer
        // messages, and pages 2 or 4 are told by the broadcast "new_preferential_info_push"; other
        // pages get only the tip.
        if (loComName.getClassName().equals("com.zalneno.community.MainFragmentActivity")) {

             MyApplication mainFragment = MyApplication.getInstance();
             if (mainFragment.getMainFragment() != null) {
                 MyApplication.getInstance().getMainFragment().showServiceTip();
             }

            ViewPager vp = MyApplication.getInstance().getgVp();
            if (vp != null) {
                int current = vp.getCurrentItem();
                if(3 == current){
                    // Page 3 must be a ServiceFragment from a MainFragmentAdapter for these casts
                    // to hold.
                    PagerAdapter adapter =  vp.getAdapter();
                    // 刷新
                    ((ServiceFragment) ((MainFragmentAdapter)adapter).getItem(3)).checkNewPrefereceInfoMsg();
                }else if(2 == current || 4 == current){
                    Intent intent1 = new Intent();
                    intent1.setAction("new_preferential_info_push");
                    sendBroadcast(intent1);
                }
            }
        }
    }

    /**
     * Notification that routes through LoginActivity with redirect prefertial_info. The title is
     * the shop name and the text is the shop address after 地址:.
     */
    private void showPreferntialNotification(Map<String, String> dataMap) {
        Intent loIntent = new Intent(this, LoginActivity.class);
        loIntent.putExtra("redirect", "prefertial_info");
        loIntent.putExtra("notifyData", (Serializable) dataMap);
        PendingIntent loPendingIt = PendingIntent.getActivity(this, 0, loIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification loNote = new Notification();
        loNote.icon = R.drawable.ic_launcher;
        loNote.tickerText = getResources().getString(R.string.notification);
        loNote.defaults = Notification.DEFAULT_ALL;
        loNote.setLatestEventInfo(this, dataMap.get("shopName"), "地址:" + dataMap.get("address"), loPendingIt);
        moNoteMgr.cancelAll();
        moNoteMgr.notify(0, loNote);
    }

    /**
     * Shows the shop name, a period built from beginTime and endTime by
     * Utils.setBeginTimeAndEndTime, and the address. The right button opens the offer detail with
     * the whole push map.
     */
    private void showPreferntialInfoDialog(final Map<String, String> map) {

        final AlertDialog loDialog = new AlertDialog.Builder(this).create();
        LayoutInflater loInflater = LayoutInflater.from(this);
        loDialog.setView(loInflater.inflate(R.layout.dialog_preferential_info, null));
        loDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        loDialog.show();
        loDialog.getWindow().setContentView(R.layout.dialog_preferential_info);
        loDialog.setCancelable(true);

        TextView loTvName = (TextView) loDialog.findViewById(R.id.dialog_preferential_info_tv_name);
        TextView loTvTime = (TextView) loDialog.findViewById(R.id.dialog_preferential_info_tv_time);
        TextView loTvAddress = (TextView) loDialog.findViewById(R.id.dialog_preferential_info_tv_address);
        Button btnLeft = (Button) loDialog.findViewById(R.id.dialog_preferential_info_btn_left);
        Button btnRight = (Button) loDialog.findViewById(R.id.dialog_preferential_info_btn_right);

        String name = map.get("shopName");
        String startTime = map.get("beginTime");
        String endTime = map.get("endTime");
        String time = Utils.setBeginTimeAndEndTime(startTime, endTime);
        String address = map.get("address");

        // Empty or missing values are shown as empty text rather than passed to setText.
        if(TextUtils.isEmpty(name)){
            loTvName.setText("");
        }else{
            loTvName.setText(name);
        }

        if(TextUtils.isEmpty(time)){
            loTvTime.setText("");
        }else{
            loTvTime.setText(time);
        }

        if(TextUtils.isEmpty(address)){
            loTvAddress.setText("");
        }else{
            loTvAddress.setText(address);
        }

        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loDialog.dismiss();
            }
        });

        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loDialog.dismiss();
                Utils.gotoActivity(MyApplication.mTopActivity,PreferentialInfoDetailActivity.class,false,map);
            }
        });
    }

    /**
     * 贷款消息
     * @param obj
     */
    private void handleP2pMsg(Map<String, String> obj) {
       // In front the work goes to showP2pMsgDialog, which shows the main screen's service tip or
       // sets p2p_tip_flag. In the background a notification opens the loan application.
       if (Utils.isRunningTop(this)) {
           // 弹窗
           showP2pMsgDialog();
       } else {
           // 弹通知
           showP2pMsgNotification(obj);
       }
    }

    /**
     * 贷款消息
     */
    private void handleP2pMsg() {
        // With no single loan to open, the background case only sets p2p_tip_flag "1" in
        // cfg_utils.
        if (Utils.isRunningTop(this)) {
            // 弹窗
            showP2pMsgDialog();
        } else {
            // 设置消息
            Utils.setCfg(getBaseContext(), "cfg_utils", "p2p_tip_flag", "1");
        }
    }

    /**
     * In front the user gets a pay prompt dialog; otherwise a notification opens the order detail
     * for orderNo.
     */
    private void handleConfirmOrder(Map<String, String> dataMap) {

        if (Utils.isRunningTop(this)) {
            showConfirmOrderDialog(dataMap);
        } else {
            showConfirmOrderNotification(dataMap);
        }
    }


    private void showConfirmOrderNotification(Map<String, String> dataMap) {
        Intent loIntent = new Intent(this, OrderDetailActivity.class);
        loIntent.putExtra("orderNo", dataMap.get("orderNo"));
        PendingIntent loPendingIt = PendingIntent.getActivity(this, 0, loIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification loNote = new Notification();
        loNote.icon = R.drawable.ic_launcher;
        loNote.tickerText = getResources().getString(R.string.notification);
        loNote.defaults = Notification.DEFAULT_ALL;

        // payAmt "35.00" gives the text ￥35.00. An empty or missing amount leaves the text empty.
        String amount = dataMap.get("payAmt");
        if(TextUtils.isEmpty(amount)){
            loNote.setLatestEventInfo(this, "您的订单已被确认,去付款", "", loPendingIt);
        }else{
            loNote.setLatestEventInfo(this, "您的订单已被确认,去付款", "￥" + amount, loPendingIt);
        }

        moNoteMgr.cancelAll();
        moNoteMgr.notify(0, loNote);
    }

    private void showP2pMsgNotification(Map<String, String> obj) {

        Intent loIntent = new Intent(this, LoanAppDetailActivity.class);
        // The push's applyNo is passed to the loan screen under the key serviceNo, marked
        // who=service.
        loIntent.putExtra("serviceNo", obj.get("applyNo"));
        loIntent.putExtra("who","service");
        PendingIntent loPendingIt = PendingIntent.getActivity(this, 0, loIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification loNote = new Notification();
        loNote.icon = R.drawable.ic_launcher;
        loNote.tickerText = "新的贷款申请消息";
        loNote.defaults = Notification.DEFAULT_ALL;
        loNote.setLatestEventInfo(this, "点击查看", "新的贷款申请消息", loPendingIt);
        moNoteMgr.cancelAll();
        moNoteMgr.notify(0, loNote);
    }

    private void showP2pMsgDialog() {

        ActivityManager loMgr = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> llTasks = loMgr.getRunningTasks(1);
        ComponentName loComName = llTasks.get(0).topActivity;

        // Only the main screen shows the service tip at once. On any other screen p2p_tip_flag "1"
        // is stored instead, the same flag the background case sets.
        if (loComName.getClassName().equals("com.zalneno.community.MainFragmentActivity")) {

            MyApplication mainFragment = MyApplication.getInstance();
            if (mainFragment.getMainFragment() != null) {
                MyApplication.getInstance().getMainFragment().showServiceTip();
            }
        } else {
            // 设置消息
            Utils.setCfg(getBaseContext(), "cfg_utils", "p2p_tip_flag", "1");
        }
    }

    private void showConfirmOrderDialog(final Map<String, String> map) {
        final AlertDialog loDialog = new AlertDialog.Builder(this).create();
        LayoutInflater loInflater = LayoutInflater.from(this);
        loDialog.setView(loInflater.inflate(R.layout.dialog_confirm_order, null));
        loDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        loDialog.show();
        loDialog.getWindow().setContentView(R.layout.dialog_confirm_order);
        loDialog.setCancelable(true);

        TextView loTvAmount = (TextView) loDialog.findViewById(R.id.dialog_confirm_order_tv_amount);
        Button btnLeft = (Button) loDialog.findViewById(R.id.dialog_confirm_order_btn_left);
        Button btnRight = (Button) loDialog.findViewById(R.id.dialog_confirm_order_btn_right);

        // The amount is copied to an amount key in the push map itself, so the payment screen can
        // read it. For example, payAmt "12.5" shows "( ￥12.5 )" after the text.
        String amount = map.get("payAmt");
        map.put("amount", amount);
        if(TextUtils.isEmpty(amount)){
            loTvAmount.setText("您的订单商家已经确认\n请及时付款");
        }else{
            loTvAmount.setText("您的订单商家已经确认\n请及时付款( ￥" + amount + " )");
        }

        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loDialog.dismiss();
            }
        });

        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loDialog.dismiss();

                // The right button opens online payment with the whole push map, orderNo and
                // amount included.
                Utils.gotoActivity(MyApplication.mTopActivity, OnlinePaymentActivity.class,false,map);
            }
        });

    }

    /**
     * Follows the relogin flow: JPush is stopped and, in front, a relogin dialog shows the freeze
     * message. In the background relogin is stored as "freeze" rather than "true", so the two
     * causes can be told apart later.
     */
    private void handleAccountFreeze() {
        JPushUtils.stopJPush(getBaseContext());
        if (Utils.isRunningTop(this)) {
            if (MyApplication.mTopActivity != null) {
                if (Utils.isActivityTop(this, MyApplication.mTopActivity.getClass())) {
                    Utils.alertReloginDialog(MyApplication.mTopActivity, "您的帐号已被冻结,\n暂时无法使用");
                }
            }
        } else {
            Utils.setCfg(this, "user_info", "relogin", "freeze");
        }
    }


}
