/*
 * Collects a name and an ID-card number and checks them on the device. It then passes them to
 * Business.realNameAuthentication along with this activity's Handler, and the result comes back as
 * a message whose what code marks success or failure. A progress dialog opens before the request
 * and closes when either result arrives or when the activity is destroyed. Success closes the
 * screen; failure shows the message text as a toast and leaves the form open for another try.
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

import com.zalneno.community.BaseActivity;
import com.zalneno.community.R;
import com.zalneno.community.common.Business;
import com.zalneno.community.common.CustomToast;
import com.zalneno.community.common.MsgTypes;
import com.zalneno.community.common.Utils;

/**
 * 实名认证
 */
public class RealNameAuthenticationActivity extends BaseActivity {
    private Context mContext;
    private EditText mEtName;
    private EditText mEtCard;
    private Button mBtnOk;
    /**
     * Built in setHandler after setListener has attached the click listener; that order works
     * because the listener only reads this field on a tap, after onCreate has returned.
     */
    private Handler mHandler;
    private ProgressDialog moProgressLoading = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_realname_renzheng);
        mContext = this;
        initView();
        setListener();
        setHandler();
    }

    /**
     * The failure branch casts msg.obj to String, so the sender must put the error text there.
     */
    private void setHandler(){
        mHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what){
                    case MsgTypes.REAL_NAME_AUTHENTICATION_SUCESS:
                        progressDialogFinish();
                        CustomToast.showToast(mContext,  "认证成功", 1000);
                        finish();
                        break;

                    case MsgTypes.REAL_NAME_AUTHENTICATION_FAILED:
                        progressDialogFinish();
                        CustomToast.showToast(mContext, (String)msg.obj, 1000);
                        break;

                }
            }
        };
    }

    private void setListener(){
        mBtnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Filters repeated taps so one press cannot start two authentication requests.
                if(!Utils.isFastDoubleClick()){
                    String name = mEtName.getText().toString();
                    String card = mEtCard.getText().toString();
                    // Checks run in the order empty name, empty card, card format, so only the
                    // first problem found is shown.
                    if(TextUtils.isEmpty(name)){
                        CustomToast.showToast(mContext, "请输入姓名", 1000);
                    }else if(TextUtils.isEmpty(card)){
                        CustomToast.showToast(mContext, "请输入身份证号", 1000);
                    }else if(!Utils.isCertCode(card)){
                        CustomToast.showToast(mContext, "身份证号格式不正确", 1000);
                    }else{
                        showProgressDialog();
                        Business.realNameAuthentication(mContext,mHandler,name,card);
                    }
                }
            }
        });
    }

    private void initView(){
        mEtName = (EditText)findViewById(R.id.realname_et_name);
        mEtCard = (EditText)findViewById(R.id.realname_et_card);
        mBtnOk = (Button)findViewById(R.id.realname_btn_ok);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes a dialog that is still open when the screen goes away before a result message
        // arrives.
        progressDialogFinish();
    }

    private void showProgressDialog() {
        moProgressLoading = ProgressDialog.show(mContext, null, "正在加载数据");
    }

    /**
     * Setting the field to null after dismiss makes later calls do nothing; both result paths and
     * onDestroy can call this.
     */
    private void progressDialogFinish() {
        if (moProgressLoading != null && moProgressLoading.isShowing()) {
            moProgressLoading.dismiss();
            moProgressLoading = null;
        }
    }
}
