/*
 * Lets a user invited by a merchant or resident pick a community before registering. onCreate
 * binds views, sets the wording for the invite type, creates the handler and then asks
 * CommunityApi for the community list. The handler fills the list, and tapping the header toggles
 * it. Choosing an entry shows it in the header, saves its number and name as not-logged-in user
 * info and opens NormalRegisterActivity with ownerNo. loadCommunities, the handler and onDestroy
 * share the loading dialog through dismissLoading.
 */
package com.zalneno.community;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.zalneno.community.common.CommunityApi;
import com.zalneno.community.common.CustomToast;
import com.zalneno.community.common.MsgTypes;
import com.zalneno.community.common.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 注册，选择小区页面
 */
public class RegisterSelectCommActivity extends BaseActivity {

    // 上下文对象
    Context context;
    /**
     * Set only when inviteType is "2"; for other types it stays null and is still forwarded to
     * registration.
     */
    String ownerNo;
    // 用户编码
    String userNo;
    // 提示用户选择邀请方所在小区
    private TextView topTipText;
    // 提示信息
    private TextView titleText;
    // 小区名称
    TextView commNameText;
    // 小区地址
    TextView commAddressText;
    // 小区listview
    ListView listView;
    // 小区的布局
    private LinearLayout commLayout;
    /**
     * commNo of the entry picked last.
     */
    String cachedSelection;
    // 小区列表
    ArrayList commList;
    // 事件处理器
    Handler handler;
    // 耗时等待进程框,接口调用
    private ProgressDialog loadingDialog;

    /**
     * 设置监听器
     */
    private void setListeners() {
        // 小区布局的监听器
        this.commLayout.setOnClickListener(new CommunityLayoutClickListener(this));
        // 列表的监听器
        this.listView.setOnItemClickListener(new CommunityItemClickListener(this));
    }

    private void loadCommunities() {
        // 显示加载等待进程框
        this.loadingDialog = ProgressDialog.show(context, null, "正在加载数据");
        // The handler object is passed by value, so initHandler must run before this; the two
        // empty strings are passed as they stand.
        CommunityApi.getCommunityList(context, handler, "", "");
    }

    private void initHandler() {
        handler = new CommunityListHandler(this);
    }

    /**
     * 界面提示的文本
     */
    private void applyInviteText() {
        // 获取邀请类型
        String typeNo = getIntent().getStringExtra("inviteType");
        // Only "2" means a merchant invite; any other value, a missing extra included, takes the
        // resident wording and reads userNo.
        if ("2".equals(typeNo)) {
            // 2为商户邀请
            this.topTipText.setText("如果您的小区未开通，请选择邀请您的商户所在的小区");
            this.titleText.setText("邀请您的商户所在小区");
            this.ownerNo = getIntent().getStringExtra("ownerNo");
        } else {
            // 其它为住户邀请
            this.topTipText.setText("如果您的小区未开通，请选择邀请您的住户所在的小区");
            this.titleText.setText("邀请您的用户所在小区");
            this.userNo = getIntent().getStringExtra("userNo");
        }
    }

    /**
     * 绑定页面元素
     */
    private void bindViews() {
        this.topTipText = (TextView) findViewById(R.id.register_select_comm_tv_top1);
        this.titleText = (TextView) findViewById(R.id.register_select_comm_tv_top2);
        this.commNameText = (TextView) findViewById(R.id.register_select_comm_tv_comm_name);
        this.commAddressText = (TextView) findViewById(R.id.register_select_comm_tv_comm_address);
        this.commLayout = (LinearLayout) findViewById(R.id.register_select_comm_ll_comm);
        this.listView = (ListView) findViewById(R.id.register_select_comm_lv_list);
    }

    /**
     * 关闭小区加载的等待框
     */
    final void dismissLoading() {
        // Dismisses only a dialog that is showing and drops the reference, so the handler and
        // onDestroy can both call it without dismissing twice.
        if (this.loadingDialog != null && this.loadingDialog.isShowing()) {
            this.loadingDialog.dismiss();
            this.loadingDialog = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_select_comm);
        // Kept as a field so the nested handler and listeners can build the adapter, the dialog
        // and the toasts with it.
        this.context = this;
        // 绑定页面元素
        this.bindViews();
        // 设置监听器
        this.setListeners();
        // 文本控件的显示,针对不同的邀请类型
        this.applyInviteText();
        // 初始化事件处理器
        this.initHandler();
        // 加载小区列表
        this.loadCommunities();
    }

    @Override
    protected void onDestroy() {
        // Closes a loading dialog still open when the screen ends before the list arrived.
        super.onDestroy();
        // 在页面结束时,关闭加载等待框
        this.dismissLoading();
    }

    /**
     * 小区列表的事件处理器
     */
    static class CommunityListHandler extends Handler {
        private final RegisterSelectCommActivity activity;

        CommunityListHandler(RegisterSelectCommActivity activity) {
            this.activity = activity;
        }

        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MsgTypes.GET_COMM_LIST_BY_CITYNAME_SUCESS:
                activity.dismissLoading();
                // Each answer replaces the list with a fresh one; a null msg.obj gives an empty
                // list.
                activity.commList = new ArrayList<Map<String, String>>();
                if (msg.obj != null) {
                    activity.commList.addAll((List<Map<String, String>>) msg.obj);
                }
                // Each row shows commName in text1 and address in text2; the adapter reads
                // commList itself, so row positions match indexes into commList.
                activity.listView.setAdapter(new SimpleAdapter(activity.context, activity.commList,
                        android.R.layout.simple_list_item_2, new String[] { "commName", "address" },
                        new int[] { android.R.id.text1, android.R.id.text2 }));
                break;
            case MsgTypes.GET_COMM_LIST_BY_CITYNAME_FAIL:
                activity.dismissLoading();
                // The failure message arrives as a String in msg.obj; the list stays as it was.
                CustomToast.showToast(activity.context, (String) msg.obj, 1000);
                break;
            default:
                break;
            }
        }
    }

    /**
     * 小区布局: shows or hides the list to choose from.
     */
    static class CommunityLayoutClickListener implements View.OnClickListener {
        private final RegisterSelectCommActivity activity;

        CommunityLayoutClickListener(RegisterSelectCommActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // Each tap on the header flips the list between visible and gone.
            activity.listView.setVisibility(activity.listView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * 选中小区: keeps it as the community of the user not logged in, then goes on to register.
     */
    static class CommunityItemClickListener implements AdapterView.OnItemClickListener {
        private final RegisterSelectCommActivity activity;

        CommunityItemClickListener(RegisterSelectCommActivity activity) {
            this.activity = activity;
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // position indexes commList directly, the same list the adapter shows.
            Map<String, String> comm = (Map<String, String>) activity.commList.get(position);
            activity.commNameText.setText(comm.get("commName"));
            activity.commAddressText.setText(comm.get("address"));
            activity.cachedSelection = comm.get("commNo");
            activity.listView.setVisibility(View.GONE);
            Map<String, String> info = new HashMap<String, String>();
            info.put("commNo", comm.get("commNo"));
            info.put("commName", comm.get("commName"));
            // The chosen community is stored as the not-logged-in user's community before the
            // register screen opens.
            Utils.saveNotLoginUserInfoLocal(activity.context, info);
            Map<String, String> extra = new HashMap<String, String>();
            // Only ownerNo travels on; userNo from a resident invite is not passed.
            extra.put("ownerNo", activity.ownerNo);
            Utils.gotoActivity(activity, NormalRegisterActivity.class, false, extra);
        }
    }
}
