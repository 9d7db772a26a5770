/*
 * Looks up the current community's property contact number and offers two ways to verify a room:
 * with an invitation code or without one. onCreate finds the views, wires the clicks, builds the
 * Handler and then starts a community-list request whose reply arrives on that Handler, so
 * setHandler must run before getNetData. The reply closes the loading dialog. For the entry whose
 * commNo equals the one in the launching Intent, it writes a non-empty tenementMobile into the tip
 * text. Either button opens the next step for a result, and a RESULT_OK from that step is passed
 * back to this screen's caller.
 */
package com.zalneno.community;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalneno.community.common.Business;
import com.zalneno.community.common.CustomToast;
import com.zalneno.community.common.MsgTypes;
import com.zalneno.community.common.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class AddRoomTypeActivity extends BaseActivity {

    private Button      moBtnHaveCode;
    private Button      moBtnNoCode;
    private Context     mContext;
    private Handler     mHandler;

    private ProgressDialog moProgressLoading;

    private LinearLayout mLlBottomNote;
    private CheckBox mCbNote;
    private TextView mTvNote;

    /**
     * Request code shared by both follow-up screens; onActivityResult reacts only to this code.
     */
    private static final int ADD_CODE = 999;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shequ_vip_upgrade);

        mContext    = this;
        initMembers();

        setEventListeners();
        setHandler();

        // Shows the loading dialog and sends the request; either reply in the Handler closes the
        // dialog.
        getNetData();

    }

    private void setHandler() {

        mHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MsgTypes.GET_COMM_LIST_BY_CITYNAME_SUCESS:
                        progressDialogFinish();
                        ArrayList<Map<String, String>> comm_list = (ArrayList<Map<String, String>>)msg.obj;
                        // An empty or null list leaves the layout's default tip text in place.
                        if(comm_list!=null && comm_list.size()>0){
                            for (Map<String, String> map: comm_list) {
                                if(getIntent().getStringExtra("commNo").equals(map.get("commNo"))){

                                    String tenementMobile = map.get("tenementMobile");

                                    if(!TextUtils.isEmpty(tenementMobile)){
                                        TextView tv = (TextView)findViewById(R.id.tv_tip);
                                        tv.setText("请致电本社区物业(电话 : "+tenementMobile+")，向物业管理人员索要邀请码，邀请码将以短信形式发送至您的手机。您使用邀请码完成后续验证注册操作，可升级为本社区会员。");
                                    }

                                    // Leaves the for loop after the first matching community, so a
                                    // later duplicate commNo is never looked at; the next break
                                    // ends the switch.
                                    break;
                                }
                            }
                        }

                        break;
                    case MsgTypes.GET_COMM_LIST_BY_CITYNAME_FAIL:
                        progressDialogFinish();
                        // A failure reply carries its message in msg.obj, which is shown as a
                        // short toast.
                        CustomToast.showToast(mContext, msg.obj.toString(), 1000);
                        break;
                }
            }
        };
    }

    private void getNetData() {
        showProgressDialog();

        // All four string arguments are empty, so the list is not narrowed on the server; the
        // community is found on the client by comparing with the Intent's commNo.
        Business.getCommListByCityName(mContext, mHandler,"","", "", "");

    }

    private void initMembers() {
        moBtnHaveCode = (Button)findViewById(R.id.inviteCodeBtn);
        moBtnNoCode   = (Button)findViewById(R.id.noInviteCodeBtn);
        ((TextView)findViewById(R.id.register_type_tv_tltle)).setText("身份验证");

        mLlBottomNote = (LinearLayout)findViewById(R.id.shequ_ll_note);
        // The agreement row is made visible only for original user types "2" or "0". For any other
        // type it keeps the layout's visibility, and the checkbox is not required.
        if("2".equals(Utils.getOriginalUserType(this)) || "0".equals(Utils.getOriginalUserType(this))){
            mLlBottomNote.setVisibility(View.VISIBLE);
        }
        mCbNote = (CheckBox)findViewById(R.id.shequ_cb_true_or_false);
        mTvNote = (TextView)findViewById(R.id.shequ_tv_note);

    }

    private void setEventListeners() {
        // One listener class serves both buttons and tells them apart by view id.
        moBtnHaveCode.setOnClickListener(new OnNoOrHaveInviteCode());
        moBtnNoCode.setOnClickListener(new OnNoOrHaveInviteCode());

        mTvNote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("title", "用户协议");
                map.put("htmlUrl", "http://agreement.example/publish/30625/index.html");
                // Opens NoteActivity with the agreement title and page address passed as extras.
                Utils.gotoActivity(AddRoomTypeActivity.this, NoteActivity.class, false, map);
            }
        });


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result from a screen started with ADD_CODE closes this screen and
        // hands RESULT_OK on. A cancel keeps the user here, so they can pick the other option.
        if(requestCode == ADD_CODE && resultCode == RESULT_OK){
            setResult(RESULT_OK);
            finish();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses a loading dialog that is still open when the activity is destroyed, for
        // example if it closes before the community list arrives.
        progressDialogFinish();
    }

    /**
     * 无码开通或者有码开通
     *
     */
    private class OnNoOrHaveInviteCode implements View.OnClickListener {

        @Override
        public void onClick(View pView) {
            Map<String, String> sendMap = null;
            switch (pView.getId()) {
                case R.id.inviteCodeBtn:
                    // isShown is false when the agreement row is hidden, so the checkbox blocks
                    // only users who can see it. Otherwise commNo, houseNo and who from this
                    // screen's Intent are passed on unchanged.
                    if(mLlBottomNote.isShown() && !mCbNote.isChecked()){
                        CustomToast.showToast(AddRoomTypeActivity.this, "请先阅读《齐鲁e家亲相关使用协议》", 1000);
                    }else{
                        sendMap = new HashMap<String, String>();
                        sendMap.put("commNo", getIntent().getStringExtra("commNo"));
                        sendMap.put("houseNo", getIntent().getStringExtra("houseNo"));
                        sendMap.put("who", getIntent().getStringExtra("who"));

                        Utils.gotoActivityForResult(AddRoomTypeActivity.this,
                                AddRoomInputInviteCodeActivity.class, sendMap, ADD_CODE);
                    }

                    break;
                // Same agreement check and extras as the invitation-code branch; only the target
                // screen differs.
                case R.id.noInviteCodeBtn:
                    if(mLlBottomNote.isShown() && !mCbNote.isChecked()){
                        CustomToast.showToast(AddRoomTypeActivity.this, "请先阅读《齐鲁e家亲相关使用协议》", 1000);
                    }else{
                        sendMap =new HashMap<String, String>();
                        sendMap.put("commNo", getIntent().getStringExtra("commNo"));
                        sendMap.put("houseNo", getIntent().getStringExtra("houseNo"));
                        sendMap.put("who", getIntent().getStringExtra("who"));

                        Utils.gotoActivityForResult(AddRoomTypeActivity.this,
                                AddRoomAddActivity.class, sendMap, ADD_CODE);
                    }
                    break;
            }
        }

    }

    private void showProgressDialog() {
        moProgressLoading = ProgressDialog.show(mContext, null, "正在加载...");
    }

    /**
     * onDestroy方法中调用
     */
    private void progressDialogFinish() {
        // Clearing the field after dismissal means a second call, or a call with no dialog, does
        // nothing.
        if (moProgressLoading != null && moProgressLoading.isShowing()) {
            moProgressLoading.dismiss();
            moProgressLoading = null;
        }
    }

}
