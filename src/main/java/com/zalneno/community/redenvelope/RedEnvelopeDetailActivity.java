/*
 * Shows one red envelope, identified by the "ticketNo" extra, and lets the user use it or give it
 * away. onCreate reads the extra, binds the views and listeners, creates mHandler and then
 * requests the details; every network reply is handled by mHandler. The details fill the text
 * fields. An "effect" of "3" starts a second request for the shops that accept the envelope, and
 * tapping one of those rows starts a third request that opens the shop's detail screen. One
 * progress dialog field is shared by these requests and is closed when the last reply of a chain
 * arrives or the activity is destroyed.
 */
package com.zalneno.community.redenvelope;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalneno.community.BaseActivity;
import com.zalneno.community.ModifyDefalutRoomActivity;
import com.zalneno.community.MyApplication;
import com.zalneno.community.MyWalletActivity;
import com.zalneno.community.R;
import com.zalneno.community.ShopDetailActivity;
import com.zalneno.community.common.Business;
import com.zalneno.community.common.CustomToast;
import com.zalneno.community.common.MsgTypes;
import com.zalneno.community.common.Utils;
import com.zalneno.community.entity.Shop;
import com.zalneno.community.redenvelope.adapter.RedBagUseShopListAdapter;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RedEnvelopeDetailActivity extends BaseActivity {

    private Context mContext;
    private Handler mHandler;
    private ProgressDialog moProgressLoading;

    /**
     * Read from the intent; used for the detail request and forwarded as "redNo" when the envelope
     * is given away.
     */
    private String ticketNo;

    private TextView mTvActName;
    private TextView mTvActTime;
    private TextView mTvMoney;
    private TextView mTvJigou;
    private TextView mTvFanwei;

    private RelativeLayout mRlUse;
    private RelativeLayout mRlSend;

    private LinearLayout mLlShoplistTip;
    private ListView mLvShoplist;

    private ImageView mIvTongOrZhuan;
    private ImageView mIvTypeTip;

    private ArrayList<Map<String, String>> mDataList;
    private RedBagUseShopListAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redenvelopedetail);
        mContext = this;
        getData();
        initMembers();
        addListeners();
        // Must run before getNetData, which passes mHandler to the request; the listeners read the
        // field only when clicked, so wiring them first does no harm.
        setHandler();
        getNetData();
    }

    private void getNetData() {
        showProgressDialog("正在加载...");
        Business.getMyRedDetail(mContext, mHandler, ticketNo);
    }

    private void getData() {
        ticketNo = getIntent().getStringExtra("ticketNo");
    }

    private void setHandler() {
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // The dialog is not closed here; showData decides, because effect "3" keeps it
                    // open until the shop list reply.
                    case MsgTypes.GET_MY_RED_SUCESS:
                        Map<String, String> map = (Map<String, String>) msg.obj;
                        showData(map);
                        break;
                    case MsgTypes.GET_MY_RED_FAILED:
                        progressDialogFinish();
                        CustomToast.showToast(RedEnvelopeDetailActivity.this, msg.obj.toString(), 500);
                        break;
                    case MsgTypes.GET_REDBAG_SHOP_LIST_SUCCESS:
                        progressDialogFinish();
                        ArrayList<Map<String, String>> newList = (ArrayList<Map<String, String>>) msg.obj;
                        // A null or empty list leaves the current rows and list height unchanged,
                        // but the dialog is still closed.
                        if (newList != null && newList.size() > 0) {
                            mDataList.clear();
                            mDataList.addAll(newList);
                            mAdapter.notifyDataSetChanged();
                            // The list is sized so every row fits at 70dp each; three shops, for
                            // example, give a height of three times dip2px(70).
                            int liTotalHeight = newList.size() * Utils.dip2px(mContext, 70.0F);
                            ViewGroup.LayoutParams loParams = mLvShoplist.getLayoutParams();
                            loParams.height = liTotalHeight;
                            mLvShoplist.setLayoutParams(loParams);
                        }
                        break;
                    case MsgTypes.GET_REDBAG_SHOP_LIST_FAILED:
                        progressDialogFinish();
                        CustomToast.showToast(RedEnvelopeDetailActivity.this.mContext, (String) msg.obj, 1000);
                        break;
                    case MsgTypes.GET_ONE_SHOP_INFO_SUCCESS:
                        progressDialogFinish();
                        Map<String, String> shopMap = (Map<String, String>) msg.obj;
                        if (shopMap != null) {
                            Intent intent = new Intent(RedEnvelopeDetailActivity.this, ShopDetailActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                            // The shop map is wrapped in a Shop and passed as the "shop" extra.
                            Shop shop = new Shop(shopMap);
                            intent.putExtra("shop", shop);
                            startActivity(intent);
                        }
                        break;
                    case MsgTypes.GET_ONE_SHOP_INFO_FAILED:
                        progressDialogFinish();
                        CustomToast.showToast(RedEnvelopeDetailActivity.this.mContext, (String) msg.obj, 1000);
                        break;
                    // -1 is the what code given to alertConfirmDialog in the give listener, so the
                    // two values must stay equal.
                    case -1:
                        // confirmed "join" in the transfer dialog: bind a room first
                        Map<String, String> sendMap = new HashMap<String, String>();
                        sendMap.put("whoOpen", "1");
                        Utils.gotoActivity(RedEnvelopeDetailActivity.this, ModifyDefalutRoomActivity.class, false, sendMap);
                        break;
                    default:
                        break;
                }
            }
        };
    }

    protected void showData(Map<String, String> map) {
        // Effect "2" means any shop accepts the envelope: the use row is shown and the shop list
        // hidden. Values other than "2" or "3" only close the dialog and leave visibility as laid
        // out.
        if ("2".equals(map.get("effect"))) {
            progressDialogFinish();
            mRlUse.setVisibility(View.VISIBLE);
            mLvShoplist.setVisibility(View.GONE);
            mLlShoplistTip.setVisibility(View.GONE);
            mIvTongOrZhuan.setImageDrawable(getResources().getDrawable(R.drawable.red_bag_tong));
            mTvFanwei.setText("红包适用于所有店铺使用");
        } else if ("3".equals(map.get("effect"))) {
            // The shop request is sent before the views change; the dialog stays up until its
            // success or failure message.
            Business.getRedBagShopList(mContext, mHandler, map.get("actNo"));
            mRlUse.setVisibility(View.GONE);
            mLvShoplist.setVisibility(View.VISIBLE);
            mLlShoplistTip.setVisibility(View.VISIBLE);
            mIvTongOrZhuan.setImageDrawable(getResources().getDrawable(R.drawable.red_bag_zhuan));
            mTvFanwei.setText("红包仅允许在指定店铺使用");
        } else {
            progressDialogFinish();
        }

        mTvActName.setText(map.get("actName"));
        mTvMoney.setText(map.get("credit"));
        mTvJigou.setText(map.get("orgName"));
        try {
            // Each time string is cut to its first 16 characters. A missing or shorter value
            // throws, for example a 10-character endTime, and the catch leaves just the label.
            mTvActTime.setText("使用时限" + Utils.getDate(map.get("beginTime").substring(0, 16)) + "-" + Utils.getDateM(map.get("endTime").substring(0, 16)));
        } catch (Exception e) {
            mTvActTime.setText("使用时限");
        }

        // Remarks "0", "1" and "2" each choose a tip image; any other value leaves the image as it
        // was.
        if ("0".equals(map.get("remark"))) {
            mIvTypeTip.setImageDrawable(getResources().getDrawable(R.drawable.red_bag_type_tip_qiang));
        } else if ("1".equals(map.get("remark"))) {
            mIvTypeTip.setImageDrawable(getResources().getDrawable(R.drawable.red_bag_type_tip_jiang));
        } else if ("2".equals(map.get("remark"))) {
            mIvTypeTip.setImageDrawable(getResources().getDrawable(R.drawable.red_bag_type_tip_zeng));
        }
    }

    private void initMembers() {
        mIvTongOrZhuan = (ImageView) findViewById(R.id.red_detail_iv_fanwei_tip);
        mIvTypeTip = (ImageView) findViewById(R.id.red_detail_iv_type_tip);

        mTvActName = (TextView) findViewById(R.id.red_detail_tv_actname);
        mTvActTime = (TextView) findViewById(R.id.red_detail_tv_acttime);
        mTvMoney = (TextView) findViewById(R.id.red_detail_tv_money);
        mTvJigou = (TextView) findViewById(R.id.red_detail_tv_jigou);
        mTvFanwei = (TextView) findViewById(R.id.red_detail_tv_fanwei);

        mRlUse = (RelativeLayout) findViewById(R.id.red_detail_rl_shiyong);
        mRlSend = (RelativeLayout) findViewById(R.id.red_detail_rl_zengsong);

        mLlShoplistTip = (LinearLayout) findViewById(R.id.red_detail_ll_shoplist_tip);
        mLvShoplist = (ListView) findViewById(R.id.red_detail_lv_shoplist);

        mDataList = new ArrayList<Map<String, String>>();
        mAdapter = new RedBagUseShopListAdapter(mContext, mDataList);
        mLvShoplist.setAdapter(mAdapter);
    }

    private void addListeners() {
        mRlUse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Using the envelope closes every screen except the main one, sets both shop flags
                // and posts the string "red" on the default EventBus.
                closeAllButMainfrag();
                MyApplication.isShopFlag = true;
                MyApplication.subShopFlag = true;
                EventBus.getDefault().post("red");

            }
        });
        mRlSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String userType = Utils.getOriginalUserType(mContext);
                // An original user type of "2" cannot give envelopes; the dialog's confirm button
                // sends what -1 back to mHandler.
                if ("2".equals(userType)) {
                    Utils.alertConfirmDialog(RedEnvelopeDetailActivity.this, mHandler, "加入社区社群才能转赠哦", -1,"加入","我知道了");
                } else {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("redNo", ticketNo);
                    // Passing ticketNo as "redNo" makes the chat list open a chat with this
                    // envelope instead of the send list.
                    Utils.gotoActivity(RedEnvelopeDetailActivity.this, RedEnvelopeChatListActivity.class, true, map);
                }
            }
        });
        mLvShoplist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int index, long l) {
                // The tapped position indexes mDataList directly, since the list has no header
                // rows.
                showProgressDialog("正在加载...");
                String shopNo = mDataList.get(index).get("shopNo");
                Business.getOneShopInfo(mContext, mHandler, shopNo);
            }
        });

    }

    /**
     * Activities are matched by full class name; every tracked activity except the main one is
     * finished, including this one.
     */
    private void closeAllButMainfrag() {
        List<Activity> list = MyApplication.getInstance().getActivityList();
        String mainname = "com.zalneno.community.MainFragmentActivity";
        for (Activity activity : list) {
            String name = activity.getComponentName().getClassName();
            if (!mainname.equals(name)) {
                activity.finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        progressDialogFinish();
    }

    private void progressDialogFinish() {
        if (this.moProgressLoading != null
                && this.moProgressLoading.isShowing()) {
            this.moProgressLoading.dismiss();
            this.moProgressLoading = null;
        }
    }

    /**
     * The dialog is stored in the shared field so progressDialogFinish can close it.
     */
    private void showProgressDialog(String msg) {
        this.moProgressLoading = ProgressDialog.show(this, null, msg);
    }

    /**
     * Back closes everything but the main screen and opens the wallet. The method returns false
     * for every key, so no key press is marked as handled here.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            closeAllButMainfrag();
            Utils.gotoActivity(RedEnvelopeDetailActivity.this, MyWalletActivity.class, true, null);
        }

        return false;
    }
}
