/*
 * Shows the bound phone number and a toggle whose state is saved on the server and in the
 * "user_info" config. initWidgets reads the stored flag, defaulting to "0", and sets the toggle.
 * Toggling only changes isOpen; nothing is sent until the save text is tapped, which passes isOpen
 * to Business.updateUserInfo. On success moHandler writes isOpen back to the config and closes; on
 * failure it shows the error, and the update button opens UpDatePhoneActivity.
 */
package com.zalneno.community;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.zalneno.community.common.Business;
import com.zalneno.community.common.MsgTypes;
import com.zalneno.community.common.Utils;

/**
 * 修改手机绑定类
 * **/

public class ModifyPhoneActivity extends BaseActivity {
    /**
     * Flag values held in isOpen and in the config: "0" for a toggle that is off, "1" for on.
     */
    private static final String CLOSE_STATE ="0";
    private static final String OPEN_STATE ="1";
    private int miResultCode;
    /**
     * Current toggle state as "0" or "1"; it reaches the server and the config only on save.
     */
    private String isOpen = "";
    private Button mBtnUpdate;
    private TextView mTvSave ;
    private TextView mTvPhone ;
    private String moOldPhoneNum;
    private Handler moHandler;
    private int moMsgwhat ;
    private ToggleButton moTogBtnOpenPhone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_phone);
        initMembers();
        initWidgets();
        setHandler();
        setEventListeners();
    }

    @Override
    public void onBackPressed() {
        // Back returns miResultCode with an empty Intent; no code in this class assigns
        // miResultCode, so it is 0.
        setResult(miResultCode, new Intent());
        super.onBackPressed();
    }
    @SuppressLint("HandlerLeak")
    private void setHandler(){
        moHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {

                moMsgwhat = msg.what;

                switch (moMsgwhat) {

                    case MsgTypes.UPDATE_USER_INFO_SUCCESS:

                        Toast.makeText(ModifyPhoneActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
                        // The config is written only after the server confirms, so a failed
                        // request leaves the stored flag unchanged.
                        Utils.setCfg(ModifyPhoneActivity.this, "user_info", "isOpen", isOpen);
                        finish();
                        break;
                    case MsgTypes.UPDATE_USER_INFO_FAILED:
                        Toast.makeText(ModifyPhoneActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        break;
                }
            }
        };
    }
    private void initMembers(){
        moTogBtnOpenPhone= (ToggleButton)findViewById(R.id.modifyphone_togbtn_open_phone);
        // Phone number shown as text; getStringExtra gives null when the extra is absent.
        moOldPhoneNum = getIntent().getStringExtra("phoneNum");
        mTvSave = (TextView) findViewById(R.id.modifyphone_tv_save);
        mTvPhone = (TextView) findViewById(R.id.modifyphone_tv_phone);
        mBtnUpdate = (Button) findViewById(R.id.modifyphone_btn_update);
    }

    private void initWidgets(){
        mTvPhone.setText(moOldPhoneNum);
        isOpen = Utils.getCfg(this, "user_info", "isOpen", CLOSE_STATE);
        // Any stored value other than "1" leaves the toggle off.
        if(isOpen.equals("1")){
            moTogBtnOpenPhone.setChecked(true);
        }else{
            moTogBtnOpenPhone.setChecked(false);
        }
    }
    private void setEventListeners(){

        mTvSave.setOnClickListener(new OnSave());
        mBtnUpdate.setOnClickListener(new onUpdate());
        // The toggle listener is attached after initWidgets has set the initial state, so that
        // first setChecked does not go through OnOpenPhoneChanged.
        moTogBtnOpenPhone.setOnCheckedChangeListener(new OnOpenPhoneChanged());
    }
    private class OnOpenPhoneChanged implements ToggleButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                isOpen = OPEN_STATE;
            } else {
                isOpen = CLOSE_STATE;
            }
        }
    }

    private class OnSave implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Besides the user number, only the last argument carries data: the isOpen flag.
            Business.updateUserInfo(ModifyPhoneActivity.this, moHandler, Utils.getUserNo(ModifyPhoneActivity.this), "", "", "", "","",isOpen);
        }
    }

    private class onUpdate implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Utils.gotoActivity(ModifyPhoneActivity.this, UpDatePhoneActivity.class, true,null);
        }
    }

}
