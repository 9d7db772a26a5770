/*
 * Final step of the recharge flow: takes a payment password, checks it, then runs the recharge
 * with card details read from the Intent extras. Next validates the password locally and calls
 * Business.checkPayCode. The success message on mHandler triggers Business.recharge, so the two
 * requests always run in that order, with one progress dialog open across both. On recharge
 * success it finishes itself and every activity in the application's list whose class is one of
 * the four earlier recharge screens, taking the user out of the whole flow.
 */
package com.zalneno.community.finance.personborrow;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalneno.community.BaseActivity;
import com.zalneno.community.MyApplication;
import com.zalneno.community.R;
import com.zalneno.community.common.Business;
import com.zalneno.community.common.CustomToast;
import com.zalneno.community.common.MsgTypes;
import com.zalneno.community.common.Utils;
import com.zalneno.community.paypsw.ForgetPaycodeActivity;
import com.zalneno.community.widget.PayCodeInputView;

import java.util.List;

/**
 * 充值,输入支付密码
 */
public class RechargeInputPswActivity extends BaseActivity {
    private Context mContext;
    private PayCodeInputView mPvPsw;
    private TextView mTvTip;
    private Button mBtnNext;
    private TextView mTvForgetPsw;
    private Handler mHandler;
    /**
     * One dialog covers both the password check and the recharge that follows it.
     */
    private ProgressDialog moProgressLoading = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_investment_input_paypsw);
        mContext = this;
        initView();
        setListener();
        setHandler();
    }

    private void setHandler(){
        mHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what){
                    case MsgTypes.CHECK_USERINFO_PAYCODE_SUCCESS:
                        // These keys match the map RechargeCardInfoActivity builds; a key the
                        // starting screen did not put in the Intent reads as null.
                        String cardNo = getIntent().getStringExtra("cardNo");
                        String bankName = getIntent().getStringExtra("bankName");
                        String cardMaster = getIntent().getStringExtra("cardMaster");
                        String mobile = getIntent().getStringExtra("mobile");
                        String amount = getIntent().getStringExtra("amount");
                        //充值
                        Business.recharge(mContext, mHandler, cardNo, bankName, cardMaster, mobile, amount);
                        break;
                    // The error goes into the tip view instead of a toast, and the screen stays
                    // open so the user can retype.
                    case MsgTypes.CHECK_USERINFO_PAYCODE_FAILED:
                        progressDialogFinish();
                        mTvTip.setText("密码输入错误");
                        mTvTip.setVisibility(View.VISIBLE);
                        break;

                    case MsgTypes.RECHARGE_SUCESS:
                        progressDialogFinish();
                        CustomToast.showToast(mContext,  "充值成功", 1000);
                        // finish only marks this screen to close; the loop below still runs and
                        // closes the earlier recharge screens.
                        finish();

                        // Screens are matched by full class name from getComponentName, so moving
                        // or renaming any of these classes means changing these strings as well.
                        List<Activity> activityList = MyApplication.getInstance().getActivityList();
                        String no_card_activity = "com.zalneno.community.finance.personborrow.RechargeNoCardActivity";
                        String has_card_activity = "com.zalneno.community.finance.personborrow.RechargeHasCardActivity";
                        String card_info_activity = "com.zalneno.community.finance.personborrow.RechargeCardInfoActivity";
                        String phone_code_activity = "com.zalneno.community.finance.personborrow.RechargePhoneCodeActivity";

                        for(Activity activity: activityList){
                            String activityName = activity.getComponentName().getClassName();
                            if(no_card_activity.equals(activityName) || has_card_activity.equals(activityName) || card_info_activity.equals(activityName) || phone_code_activity.equals(activityName)){
                                activity.finish();
                            }
                        }
                        break;

                    case MsgTypes.RECHARGE_FAILED:
                        progressDialogFinish();
                        CustomToast.showToast(mContext, (String)msg.obj, 1000);
                        break;

                }

            }
        };
    }

    private void setListener(){
        mPvPsw.setOutTextView(mTvTip,null);

        // Returning true consumes every touch event on the link. It darkens on press, then on up,
        // cancel or outside it restores its colour; a release on the link opens ForgetPaycodeActivity.
        mTvForgetPsw.setOnTouchListener(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch(event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        mTvForgetPsw.setTextColor(Color.parseColor("#e9e9e9"));
                        break;

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_OUTSIDE:
                        mTvForgetPsw.setTextColor(Color.parseColor("#515151"));
                        // Only a release inside the view's bounds opens the screen; on a 200 by 40
                        // view, a release at x 210 only restores the colour.
                        if (event.getAction() == MotionEvent.ACTION_UP
                                && event.getX() >= 0 && event.getX() < v.getWidth()
                                && event.getY() >= 0 && event.getY() < v.getHeight()) {
                            Utils.gotoActivity(RechargeInputPswActivity.this, ForgetPaycodeActivity.class, true, null);
                        }
                        break;

                    default:
                        break;
                }
                return true;
            }
        });

        mBtnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!Utils.isFastDoubleClick()){
                    String psw = mPvPsw.getCodeText();
                    // The empty check comes first so its own tip is shown before the format check
                    // runs.
                    if(TextUtils.isEmpty(psw)){
                        mTvTip.setText("密码不能为空");
                        mTvTip.setVisibility(View.VISIBLE);
                    }else if(!Utils.isPasswordValid(psw)){
                        mTvTip.setText("密码长度为6位");
                        mTvTip.setVisibility(View.VISIBLE);
                    }else{
                        // 去核对密码
                        showProgressDialog();
                        // Sends the user number from Utils.getUserNo with the password; the reply
                        // comes back as CHECK_USERINFO_PAYCODE_SUCCESS or
                        // CHECK_USERINFO_PAYCODE_FAILED.
                        Business.checkPayCode(mContext,mHandler,Utils.getUserNo(mContext),psw);
                    }
                }
            }
        });
    }

    private void initView() {
        mPvPsw = (PayCodeInputView) findViewById(R.id.investment_inputpsw_pv_psw);
        mTvTip = (TextView) findViewById(R.id.investment_inputpsw_tv_tip);
        mBtnNext = (Button) findViewById(R.id.investment_inputpsw_btn_next);
        mTvForgetPsw = (TextView) findViewById(R.id.investment_inputpsw_tv_forgetpsw);

        // setFlags replaces the paint's whole flag set, leaving underline as the only flag.
        mTvForgetPsw.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes a dialog left open if the screen is destroyed while a request is still pending.
        progressDialogFinish();
    }

    private void showProgressDialog() {
        // The text speaks of checking the password, but the same dialog stays open through the
        // recharge request.
        moProgressLoading = ProgressDialog.show(mContext, null, "正在核对密码");
    }

    /**
     * Sets the field to null after dismiss, so the later call from onDestroy does nothing.
     */
    private void progressDialogFinish() {
        if (moProgressLoading != null && moProgressLoading.isShowing()) {
            moProgressLoading.dismiss();
            moProgressLoading = null;
        }
    }
}
