/*
 * Lets a user set a new login password, sending it with the "oneToken" and "code" extras of the
 * starting Intent. The click handler checks both fields, hashes the accepted password and sends it
 * through Business with mHandler. A progress dialog covers the request and is closed by either
 * reply or by onDestroy. On success the activity list kept by MyApplication is trimmed: a
 * logged-in user keeps the main and security-center screens, anyone else only the fast-login
 * screen.
 */
package com.zalneno.community;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zalneno.community.common.Business;
import com.zalneno.community.common.CustomToast;
import com.zalneno.community.common.MD5;
import com.zalneno.community.common.MsgTypes;
import com.zalneno.community.common.Utils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 重设登录密码
 * 
 */
public class ResetPwdActivity extends BaseActivity {

    private Button mBtnBottom;
    private EditText mEtUp;
    private EditText mEtDown;
    private Context mContext;
    private ProgressDialog mProgressLoading;
    private Handler mHandler;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState); 
        setContentView(R.layout.activity_reset_pwd);
        mContext = this;
        setHandler();
        initView();
        setListener();
    }

    private void setListener() {
        mBtnBottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps that Utils.isFastDoubleClick reports as quick repeats are ignored, so one
                // press sends at most one request.
                if(!Utils.isFastDoubleClick()){
                    String upStr = mEtUp.getText().toString();
                    String downStr = mEtDown.getText().toString();
                    if(!TextUtils.isEmpty(upStr)&&!TextUtils.isEmpty(downStr)){
                        // Checks run in order and stop at the first failure: mismatch, then
                        // Utils.ispsd, then Utils.isPasswordLength, then Utils.isPasswordValid;
                        // the last three show the same hint string.
                        if(!upStr.equals(downStr)){
                            CustomToast.showToast(mContext,"两次输入的密码不一致", 1000);
                        }else if(Utils.ispsd(downStr)) {
                            CustomToast.showToast(mContext, R.string.input_pws_hint, 1000);
                        } else if (Utils.isPasswordLength(downStr)) {
                            CustomToast.showToast(mContext, R.string.input_pws_hint, 1000);
                        } else if (!Utils.isPasswordValid(downStr)) {
                            CustomToast.showToast(mContext, R.string.input_pws_hint, 1000);
                        } else {
                            //把输入的密码提交到后台
                            showProgressDialog();
                            JSONObject lmParams = new JSONObject();
                            try {
                                // The server receives MD5.EncoderByMd5 of the password in upper
                                // case rather than the typed text.
                                lmParams.put("newPsw", MD5.EncoderByMd5(downStr).toUpperCase());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            Business.updateUserPwdInfo(mContext,mHandler,getIntent().getStringExtra("oneToken"),lmParams, getIntent().getStringExtra("code"));
                        }
                    }else{
                        CustomToast.showToast(mContext,"请输入密码",1000);
                    }
                }
            }
        });
    }

    private void initView() {
        mEtUp = (EditText) findViewById(R.id.reset_pwd_et_up);
        mEtDown = (EditText) findViewById(R.id.reset_pwd_et_down);
        mBtnBottom = (Button) findViewById(R.id.reset_pwd_btn_bottom);
    }
    
    @SuppressLint("HandlerLeak")
    private void setHandler() {
        mHandler= new Handler(){
            @Override
            public void handleMessage(Message msg) {
                // Both outcomes dismiss the dialog first; other message codes are ignored.
                switch(msg.what){
                    case MsgTypes.UPDATE_ONE_TOKEN_USER_INFO_FAILED:
                        progressDialogFinish();
                        CustomToast.showToast(mContext, (String) msg.obj,1000);
                        break;
                    case MsgTypes.UPDATE_ONE_TOKEN_USER_INFO_SUCCESS:
                        progressDialogFinish();
                        // Utils.getIsLogion decides which part of the activity list survives.
                        if(Utils.getIsLogion(mContext)){
                            closeAllButMainfrag();
                        }else {
                            closeAllButLogin();
                        }
                        break;
                }
                
            }
        };
    }

    private void closeAllButMainfrag(){
        List<Activity> list = MyApplication.getInstance().getActivityList();
        // Classes are matched by fully qualified name strings, so moving or renaming
        // MainFragmentActivity or SafeCentureActivity gets them finished too; any other listed
        // activity, this one included if registered, is finished.
        String mainname="com.zalneno.community.MainFragmentActivity";
        String generalname="com.zalneno.community.SafeCentureActivity";
        for(Activity a:list){
            String name=a.getComponentName().getClassName();
           if(!mainname.equals(name) && !generalname.equals(name)){
                a.finish();
            }
        }
    }

    private void closeAllButLogin(){
        List<Activity> list = MyApplication.getInstance().getActivityList();
        // Keeps only the fast-login screen, matched by its full class name; every other listed
        // activity is finished.
        String mainname="com.zalneno.community.register.FastLoginActivity";
        for(Activity a:list){
            String name=a.getComponentName().getClassName();
            if(!mainname.equals(name)){
                a.finish();
            }
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps the dialog from outliving the activity window it was shown on.
        progressDialogFinish();
    }
    @SuppressWarnings("deprecation")
    private void progressDialogFinish() {
        // Clearing the field after dismiss turns a second call into a no-op.
        if (null != mProgressLoading && mProgressLoading.isShowing()) {
            mProgressLoading.dismiss();
            mProgressLoading = null;
        }
    }
    
    private void showProgressDialog() {
        mProgressLoading = ProgressDialog.show(ResetPwdActivity.this, null, "正在加载...");
    }
}
