/*
 * A security-center menu that leads to changing the phone number, the login password, or the
 * payment password. Each onResume shows the stored account from the "user_info" config and asks
 * the server again for account data, so changes made on the sub-screens are picked up on return.
 * The reply sets hasPayCodeFlag. That flag decides whether the payment row opens the screen for
 * changing an existing payment password or the one for creating one.
 */
package com.zalneno.community;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalneno.community.common.Business;
import com.zalneno.community.common.CustomToast;
import com.zalneno.community.common.MsgTypes;
import com.zalneno.community.common.Utils;
import com.zalneno.community.paypsw.BuildPayCodeInputLoginPswActivity;
import com.zalneno.community.paypsw.UpdatePayCodeInputOldPayPswActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * 安全中心
 * 
 * 
 */
public class SafeCentureActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout mPhoneNo;

    private RelativeLayout mLoginPwd;

    private RelativeLayout mPayCode;
    
    private Handler mHandler;
    
    /**
     * Stays false until the first GET_USERINFO_HAS_PAYCODE_SUCCESS arrives, so a tap on the
     * payment row before then opens the create flow.
     */
    private boolean hasPayCodeFlag = false;
    private TextView mTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_safecenture);

        setHandler();
        initMembers();
        addListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mTv.setText(Utils.getCfg(SafeCentureActivity.this, "user_info",
                "userAccount"));
        getNetData();
    }

    /**
     * 获取账户信息，查询是否设置了支付密码
     */
    private void getNetData() {
        Business.getAccountNo(SafeCentureActivity.this, mHandler, Utils.getUserNo(SafeCentureActivity.this));
    }
    private void setHandler() {
        mHandler = new Handler(){

            @Override
            public void handleMessage(Message msg) {
                switch(msg.what){
                    case MsgTypes.GET_USERINFO_HAS_PAYCODE_SUCCESS:
                        @SuppressWarnings("unchecked")
                        Map<String,String> map = (Map<String,String>)msg.obj;
                        String lAccountNo = map.get("accountNo");
                        // Saves the returned accountNo in the "user_info" config.
                        Utils.setCfg(SafeCentureActivity.this, "user_info",
                                "accountNo", lAccountNo);
                        String lPayPwd = map.get("payPwd");
                        // A payPwd of "-1" clears the flag. Any other value sets it, including
                        // null for a missing key, since "-1".equals(null) is false.
                        if ("-1".equals(lPayPwd)) {
                            
                            hasPayCodeFlag = false;
                        } else {
                            hasPayCodeFlag = true;
                        }
                        break;
                    case MsgTypes.GET_USERINFO_HAS_PAYCODE_FAILED:
                        CustomToast.showToast(SafeCentureActivity.this, msg.obj.toString(), 500);
                        break;

                    default:
                        break;
                }
                
            }
            
        };
    }
    
    private void initMembers() {
        mPhoneNo = (RelativeLayout) findViewById(R.id.rl_safecenture_phone);
        mLoginPwd = (RelativeLayout) findViewById(R.id.rl_safecenture_loginpwd);
        mPayCode = (RelativeLayout) findViewById(R.id.rl_safecenture_paycode);
        mTv = (TextView)findViewById(R.id.tv_safecenture_phone_num);
    }

    private void addListeners() {
        mPhoneNo.setOnClickListener(this);
        mLoginPwd.setOnClickListener(this);
        mPayCode.setOnClickListener(this);
        mTv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // 修改手机号码
        case R.id.rl_safecenture_phone:
        // The row and the number text both lead to ModifyPhoneActivity, passing the currently
        // displayed number as "phoneNum".
        case R.id.tv_safecenture_phone_num:
            Map<String,String> map = new HashMap<String,String>();
            map.put("phoneNum", mTv.getText().toString());
            Utils.gotoActivity(SafeCentureActivity.this, ModifyPhoneActivity.class,
                    false, map);
            break;
        // 修改登录密码
        case R.id.rl_safecenture_loginpwd:
            Utils.gotoActivity(SafeCentureActivity.this, ModifyPwdActivity.class,
                    false, null);
            break;
        // 设置／更改 支付密码
        case R.id.rl_safecenture_paycode:
            // Picks the update or the create flow from hasPayCodeFlag as last set by the server
            // reply.
            if (hasPayCodeFlag) {
                Utils.gotoActivity(SafeCentureActivity.this, UpdatePayCodeInputOldPayPswActivity.class, false, null);
            } else {
                Utils.gotoActivity(SafeCentureActivity.this, BuildPayCodeInputLoginPswActivity.class, false, null);
            }
            break;
        }
    }

}
