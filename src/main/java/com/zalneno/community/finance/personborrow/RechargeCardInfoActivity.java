/*
 * Shows the card number and bank name passed in the Intent and fetches the user's real name and ID
 * number through Business.getRealNameInfo. It also collects a phone number before moving on to
 * RechargePhoneCodeActivity. onCreate starts the fetch behind a progress dialog, and the reply
 * arrives on mHandler, which fills the name and ID fields or shows the error. Next goes ahead only
 * when all four displayed fields are filled, so the fetch must have succeeded first. The phone,
 * the displayed card, bank and name values, and the Intent's amount extra are packed into a map
 * for the next screen.
 */
package com.zalneno.community.finance.personborrow;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zalneno.community.BaseActivity;
import com.zalneno.community.R;
import com.zalneno.community.common.Business;
import com.zalneno.community.common.CustomToast;
import com.zalneno.community.common.MsgTypes;
import com.zalneno.community.common.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * 填写卡信息
 */
public class RechargeCardInfoActivity extends BaseActivity {
    private Context mContext;
    private TextView mTvCardNum;
    private TextView mTvBankName;
    private TextView mTvUserCode;
    private TextView mTvUserName;
    private EditText mEtPhone;
    private Button mBtnNext;
    private Handler mHandler;
    private ProgressDialog moProgressLoading = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_card_info);
        mContext = this;
        initView();
        setListener();
        setHandler();
        // setHandler has already run, so the request made here has a handler to report back to.
        getNetData();
        getSendData();
    }

    /**
     * An empty or missing extra leaves that TextView with its layout text.
     */
    private void getSendData(){
        String cardNo = getIntent().getStringExtra("cardNo");
        String bankName = getIntent().getStringExtra("bankName");
        if(!TextUtils.isEmpty(cardNo))
            mTvCardNum.setText(cardNo);
        if(!TextUtils.isEmpty(bankName))
            mTvBankName.setText(bankName);
    }

    private void setHandler(){
        mHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what){
                    case MsgTypes.GET_REAL_NAME_INFO_SUCESS:
                        progressDialogFinish();
                        // The map's realName and certCode values fill the name and ID views; an
                        // empty value leaves its view unchanged.
                        Map<String, String> infoMap = (Map<String, String>)msg.obj;
                        if(infoMap != null){
                            String realName = infoMap.get("realName");
                            String certCode = infoMap.get("certCode");
                            if(!TextUtils.isEmpty(realName))
                                mTvUserName.setText(realName);
                            if(!TextUtils.isEmpty(certCode))
                                mTvUserCode.setText(certCode);
                        }
                        break;

                    case MsgTypes.GET_REAL_NAME_INFO_FAILED:
                        progressDialogFinish();
                        // Calls toString on msg.obj, so the error object is shown whatever its
                        // type.
                        CustomToast.showToast(mContext, msg.obj.toString(), 1000);
                        break;


                }
            }
        };
    }

    private void setListener(){
        mBtnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!Utils.isFastDoubleClick()){
                    String cardNum = mTvCardNum.getText().toString();
                    String bankName = mTvBankName.getText().toString();
                    String userName = mTvUserName.getText().toString();
                    String userCode = mTvUserCode.getText().toString();
                    String phone = mEtPhone.getText().toString();
                    String amount = getIntent().getStringExtra("amount");

                    // If any of the four fields is empty, for example because the name fetch
                    // failed, the tap does nothing and shows no message.
                    if(!TextUtils.isEmpty(cardNum) && !TextUtils.isEmpty(bankName) && !TextUtils.isEmpty(userName) && !TextUtils.isEmpty(userCode)){
                        if(TextUtils.isEmpty(phone)){
                            CustomToast.showToast(mContext, "请输入手机号", 1000);
                        }else if(!Utils.isPhoneNo(phone)){
                            CustomToast.showToast(mContext, "手机号格式不正确", 1000);
                        }else{
                            // The next screen receives the keys cardNo, bankName, cardMaster,
                            // mobile and amount; the displayed ID number is not passed on.
                            Map<String,String> map = new HashMap<String,String>();
                            map.put("cardNo",cardNum);
                            map.put("bankName",bankName);
                            map.put("cardMaster",userName);
                            map.put("mobile",phone);
                            // The amount is passed on unchanged from the extra this screen
                            // received.
                            map.put("amount",amount);
                            Utils.gotoActivity(RechargeCardInfoActivity.this, RechargePhoneCodeActivity.class, false, map);
                        }

                    }
                }
            }
        });
    }

    private void initView() {
        mTvCardNum = (TextView) findViewById(R.id.recharge_card_info_tv_num);
        mTvBankName = (TextView) findViewById(R.id.recharge_card_info_tv_bankname);
        mTvUserCode = (TextView) findViewById(R.id.recharge_card_info_tv_usercode);
        mTvUserName = (TextView) findViewById(R.id.recharge_card_info_tv_username);
        mEtPhone = (EditText) findViewById(R.id.recharge_card_info_et_phone);
        mBtnNext = (Button) findViewById(R.id.recharge_card_info_btn_next);
    }

    private void getNetData() {
        showProgressDialog();
        Business.getRealNameInfo(mContext,mHandler);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the loading dialog if the activity is destroyed before the name lookup replies.
        progressDialogFinish();
    }

    private void showProgressDialog() {
        moProgressLoading = ProgressDialog.show(mContext, null, "正在加载数据");
    }

    /**
     * Sets the field to null after dismiss, so the repeat call from onDestroy after a result does
     * nothing.
     */
    private void progressDialogFinish() {
        if (moProgressLoading != null && moProgressLoading.isShowing()) {
            moProgressLoading.dismiss();
            moProgressLoading = null;
        }
    }
}
