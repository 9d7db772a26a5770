/*
 * Shows one member card. onCreate builds the views and asks Business for the card detail by the
 * intent's id. The reply reaches mHandler as a Message, which flattens the JSON into a string map,
 * fills the screen and keeps the map in mDataMap for the card tap. The intent extra who decides
 * which action panel shows; the get, delete and go-to-shop taps each open the loading dialog and
 * start another Business call whose reply also lands in mHandler. Results the list screen reacts
 * to are posted on EventBus as plain strings: getCardOk, getCardFail, deleteCardOk and
 * refreshList_<position>_<levelName>, and each success and failure branch closes the dialog its
 * request opened.
 */
package com.zalneno.community.mymembercard;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalneno.community.BaseActivity;
import com.zalneno.community.R;
import com.zalneno.community.ShopDetailActivity;
import com.zalneno.community.common.Business;
import com.zalneno.community.common.Consts;
import com.zalneno.community.common.CustomToast;
import com.zalneno.community.common.MsgTypes;
import com.zalneno.community.common.Utils;
import com.zalneno.community.entity.Shop;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberCardDetailActivity extends BaseActivity{

    private Context mContext;
    private Handler mHandler;
    
    private RelativeLayout mRlImg;
    private ImageView mIvImg;
    private LinearLayout mLlCard;
    private TextView mTvShopName;
    private TextView mTvLevelName;

    private LinearLayout mLlIsMy;
    private TextView mTvYuan;
    private TextView mTvCi;
    private TextView mTvJian;
    
    private LinearLayout mLlGotoShop;
    private LinearLayout mLlDeleteCard;
    
    private LinearLayout mLlNotMy;
    private LinearLayout mLlGetCard;
    
    private ProgressDialog moProgressLoading;
    
    /**
     * Flattened detail fields from the last successful load; it stays null until then, which is
     * why the card tap does nothing before data arrives.
     */
    private Map<String,String> mDataMap;
    
    /**
     * Loading, a failed load and an empty URI all show the member_card_level_0 drawable, and
     * loaded images are cached both in memory and on disc.
     */
    DisplayImageOptions options = new DisplayImageOptions.Builder()
    .showImageForEmptyUri(R.drawable.member_card_level_0)
    .showImageOnLoading(R.drawable.member_card_level_0)
    .showImageOnFail(R.drawable.member_card_level_0)
    .cacheInMemory(true)
    .cacheOnDisc(true)
    .build();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_card_detail);
        mContext = this;
        // mHandler must exist before setListener and getNetData, because every request is handed
        // this handler for its reply; initView runs before setListener because the listeners
        // attach to the views it looks up.
        setHandler();
        initView();
        setListener();
        getNetData();
    }
    
    private void getNetData() {
        showProgressDialog();
        // The card is named by the intent extra id, and the reply arrives on mHandler as
        // GET_MEMBER_CARD_DETAIL_SUCCESS or GET_MEMBER_CARD_DETAIL_FAILED.
        Business.getMemberCardDetail(mContext, mHandler, getIntent().getStringExtra("id"));
    }

    private void setHandler() {
        mHandler = new Handler(){

            @SuppressWarnings("unchecked")
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                // -1 is the code handed to Utils.alertInfoDialog together with mHandler in the
                // get-card failure branch, and receiving it closes this screen.
                case -1:
                    finish();
                    break;
                case MsgTypes.GET_MEMBER_CARD_DETAIL_SUCCESS:
                    progressDialogFinish();

                    Map<String,String> loMap = new HashMap<String, String>();
                    
                    try {
                        // org.json's get throws JSONException when a key is absent, so a reply
                        // without memberUserInfo or memberLevelInfo jumps to the catch and keeps
                        // only the entries copied so far.
                        JSONObject jsonObj = (JSONObject) msg.obj;
                        if(jsonObj!=null){
                            JSONObject userInfoObj = (JSONObject) jsonObj.get("memberUserInfo");
                            if(userInfoObj!=null){
                                Iterator<String> loIterator = userInfoObj.keys();
                                
                                while (loIterator.hasNext()) {
                                    String lsKey = loIterator.next();
                                    // Every value is stored through getString, so numbers and
                                    // nested objects reach the map in their string form.
                                    loMap.put(lsKey, userInfoObj.getString(lsKey));
                                    
                                }
                            }
                            // Level fields are copied after user fields, so a key present in both
                            // objects ends up holding the level value.
                            JSONObject levelInfoObj = (JSONObject) jsonObj.get("memberLevelInfo");
                            if(levelInfoObj!=null){
                                // levelArray is taken out before the loop so the nested object is
                                // not copied as one string; only its levelArrayId survives, under
                                // the key levelArrayId.
                                JSONObject object = (JSONObject) levelInfoObj.remove("levelArray");
                                if(object!=null){
                                    loMap.put("levelArrayId", object.getString("levelArrayId"));
                                }
                                Iterator<String> loIterator = levelInfoObj.keys();
                                
                                while (loIterator.hasNext()) {
                                    String lsKey = loIterator.next();
                                    loMap.put(lsKey, levelInfoObj.getString(lsKey));
                                    
                                }
                            }
                            
                            
                            
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    
                    if(loMap!=null){
                        mDataMap = loMap;
                        
                        // The level name the list row showed is compared with the freshly loaded
                        // one, and when both are present and differ the list is told to patch that
                        // row; position 3 and level Gold give the event refreshList_3_Gold.
                        String listLevelName = getIntent().getStringExtra("levelName");
                        String detailLevelName = loMap.get("levelName");
                        if(!TextUtils.isEmpty(listLevelName)&&!TextUtils.isEmpty(detailLevelName)){
                            if(!listLevelName.equals(detailLevelName)){
                                EventBus.getDefault().post("refreshList_"+getIntent().getStringExtra("position")+"_"+detailLevelName);
                            }
                        }
                        setViewData(loMap);
                    }
                    break;
                case MsgTypes.GET_MEMBER_CARD_DETAIL_FAILED:
                    progressDialogFinish();
                    CustomToast.showToast(mContext, (String)msg.obj, 1000);
                    break;
                case MsgTypes.DELETE_ONE_MEMBER_CARD_SUCCESS:
                    progressDialogFinish();
                    EventBus.getDefault().post("deleteCardOk");
                    finish();
                    break;
                case MsgTypes.DELETE_ONE_MEMBER_CARD_FAILED:
                    progressDialogFinish();
                    CustomToast.showToast(mContext, (String)msg.obj, 1000);
                    break;
                case MsgTypes.GET_ONE_MEMBER_CARD_SUCCESS:
                    progressDialogFinish();
                    // After the card is taken, the owned panel replaces the get-card panel without
                    // a reload, and getCardOk makes the list screen fetch its first page again.
                    mLlIsMy.setVisibility(View.VISIBLE);
                    mLlNotMy.setVisibility(View.GONE);
                    EventBus.getDefault().post("getCardOk");
                    break;
                case MsgTypes.GET_ONE_MEMBER_CARD_FAILED:
                    progressDialogFinish();
                    Bundle data = msg.getData();
                    if(data!=null){
                        // For rtnCode 888888 or 777777 the message goes to a dialog that is given
                        // the code -1, which ends this screen; other codes and a missing bundle
                        // only show a toast.
                        if("888888".equals(data.getString("rtnCode"))||"777777".equals(data.getString("rtnCode"))){
                            Utils.alertInfoDialog(MemberCardDetailActivity.this, mHandler, (String)msg.obj, -1);
                        }else{
                            CustomToast.showToast(mContext, (String)msg.obj, 1000);
                        }
                        
                    }else{
                        CustomToast.showToast(mContext, (String)msg.obj, 1000);
                    }
                    // getCardFail is posted for every failure, whichever way the message was
                    // shown.
                    EventBus.getDefault().post("getCardFail");
                    break;
                case MsgTypes.GET_ONE_SHOP_INFO_SUCCESS:
                    progressDialogFinish();
                    if(msg.obj!=null){
                        Map<String,String> shopMap = (Map<String, String>) msg.obj;
                        Intent intent = new Intent(MemberCardDetailActivity.this,ShopDetailActivity.class);
                        // FLAG_ACTIVITY_NO_USER_ACTION keeps this launch from counting as the user
                        // leaving, so onUserLeaveHint is not called on this activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                        // The shop fields from the reply are wrapped in a Shop and passed under
                        // the extra shop.
                        intent.putExtra("shop", new Shop(shopMap)); 
                        MemberCardDetailActivity.this.startActivity(intent);
                    }
                    break;
                case MsgTypes.GET_ONE_SHOP_INFO_FAILED:
                    progressDialogFinish();
                    CustomToast.showToast(mContext, (String)msg.obj, 1000);
                    break;
                default:
                    break;
                }
            }
            
        };
    }
    
    private void setListener() {
        mLlGetCard.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // isFastDoubleClick drops a quickly repeated tap, so one tap starts one request
                // and one dialog.
                if(!Utils.isFastDoubleClick()){
                    showProgressDialog();
                    Business.getOneMemberCard(mContext, mHandler, getIntent().getStringExtra("id"));
                }
                
            }});
        mLlGotoShop.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                if(!Utils.isFastDoubleClick()){
                    showProgressDialog();
                    // The shop is looked up by the intent extra shopNo, not by anything in the
                    // loaded detail map.
                    Business.getOneShopInfo(mContext, mHandler, getIntent().getStringExtra("shopNo"));
                }
            }});
        mLlDeleteCard.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                if(!Utils.isFastDoubleClick()){
                    showProgressDialog();
                    Business.deleteOneMemberCard(mContext, mHandler, getIntent().getStringExtra("id"));
                }
                
            }});
        
        mLlCard.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // mDataMap is only set by a successful detail load, so the tap is ignored until
                // then.
                if(mDataMap!=null){
                    Utils.gotoActivity(MemberCardDetailActivity.this, VipGroupDetailActivity.class, false, mDataMap);
                }
            }});
    }


    private void initView() {
        mRlImg = (RelativeLayout)findViewById(R.id.member_card_detail_rl_card);
        mIvImg = (ImageView) findViewById(R.id.member_card_detail_iv_img);
        mLlCard = (LinearLayout)findViewById(R.id.member_card_detail_ll_card);
        mTvShopName = (TextView) findViewById(R.id.member_card_detail_tv_shopname);
        mTvLevelName = (TextView) findViewById(R.id.member_card_detail_tv_levelname);
        
        mLlIsMy = (LinearLayout)findViewById(R.id.member_card_detail_ll_is_my);
        mTvYuan = (TextView) findViewById(R.id.member_card_detail_tv_yuan);
        mTvCi = (TextView) findViewById(R.id.member_card_detail_tv_ci);
        mTvJian = (TextView) findViewById(R.id.member_card_detail_tv_jian);
        
        mLlGotoShop = (LinearLayout)findViewById(R.id.member_card_detail_ll_goto_shop);
        mLlDeleteCard = (LinearLayout)findViewById(R.id.member_card_detail_ll_delete_card);
        
        mLlNotMy = (LinearLayout)findViewById(R.id.member_card_detail_ll_not_my);
        mLlGetCard = (LinearLayout) findViewById(R.id.member_card_detail_ll_get);

        // 卡片区域宽为屏宽，高为屏宽的一半
        int width = this.getResources().getDisplayMetrics().widthPixels;
        // On a screen 1080 pixels wide the card area becomes 1080 by 540.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width,width / 2);
        mRlImg.setLayoutParams(lp);
        
        // who 2 shows the get-card panel in place of the go-to-shop and delete panel; any other
        // value leaves the layout's own visibility.
        if("2".equals(getIntent().getStringExtra("who"))){
            mLlIsMy.setVisibility(View.GONE);
            mLlNotMy.setVisibility(View.VISIBLE);
        }
        
    }
    
    private void setViewData(Map<String, String> map){
        // Empty or missing totals fall back to 0.00 for the amount and 0 for the two counts.
        String totalCnsmAmt = map.get("totalCnsmAmt");
        if(TextUtils.isEmpty(totalCnsmAmt)){
            mTvYuan.setText("0.00");
        }else{
            mTvYuan.setText(totalCnsmAmt);
        }
        
        String totalCnsmTimes = map.get("totalCnsmTimes");
        if(TextUtils.isEmpty(totalCnsmTimes)){
            mTvCi.setText("0");
        }else{
            mTvCi.setText(totalCnsmTimes);
        }
        
        String totalCnsmSum = map.get("totalCnsmSum");
        if(TextUtils.isEmpty(totalCnsmSum)){
            mTvJian.setText("0");
        }else{
            mTvJian.setText(totalCnsmSum);
        }
        
        String shopName = map.get("shopName");
        String levelName = map.get("levelName");
        // An empty shop or level name leaves whatever text the layout already holds.
        if(!TextUtils.isEmpty(shopName)){
            mTvShopName.setText(shopName);
        }
        if(!TextUtils.isEmpty(levelName)){
            mTvLevelName.setText(levelName);
        }
        if(!TextUtils.isEmpty(map.get("levelLogoURI"))){
            // levelLogoURI is a path appended to Consts.RESOURCES_URL; without a path no load
            // starts and the view keeps its layout image.
            String url = Consts.RESOURCES_URL + map.get("levelLogoURI");
            ImageLoader.getInstance().displayImage(url, mIvImg, options);
        }
    }
    /* **********************************
     *             生命周期
     * **********************************
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closing the dialog here keeps it from outliving the window when the screen finishes
        // while a request is still pending.
        progressDialogFinish();
    }
    
    /*
     * 关闭ProgressDialog
     */
    private void progressDialogFinish(){
        // The field is cleared after dismissing, so a second call does nothing; a dialog that is
        // not showing is left as it is.
        if(moProgressLoading!=null && moProgressLoading.isShowing()){
            moProgressLoading.dismiss();
            moProgressLoading = null;
        }
    }

    /*
     * 打开ProgressDialog
     */
    private void showProgressDialog(){
        // The dialog is created and shown in one step, and progressDialogFinish closes it when the
        // matching reply reaches mHandler.
        moProgressLoading = ProgressDialog.show(this, null, "正在加载...");
    }
}
