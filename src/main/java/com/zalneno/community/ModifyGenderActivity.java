/*
 * Lets the user pick a gender from three radio buttons and send it to the server. onCreate reads
 * the current value from the "sex" extra, checks the matching button, then attaches listeners.
 * Checking a button updates moGender, and the save button maps moGender to a code in sex and calls
 * Business.updateUserInfo with moHandler. moHandler's success branch stores the code locally,
 * returns the label to the caller with result code 11 and closes the screen; a failure only shows
 * the message carried in msg.obj.
 */
package com.zalneno.community;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.zalneno.community.common.Business;
import com.zalneno.community.common.MsgTypes;
import com.zalneno.community.common.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * 修改性别类
 * **/

public class ModifyGenderActivity extends BaseActivity {

    private RadioButton moRadioButtonMale;
    private RadioButton moRadioButtonFemal;
    private RadioButton moRadioButtonUnknown;
    private RadioGroup moRadioGroupGender;
    private Button moBtnSavaGender;
    /**
     * Label of the chosen gender: the text of the checked button, or "保密" when the incoming value
     * matched neither of the other two labels.
     */
    private String moGender;
    private int miResultCode;
    /**
     * Code sent to the server and saved locally: "0", "1" or "2". It stays empty until save is
     * pressed.
     */
    private String sex = "";

    private Handler moHandler;
    private int moMsgWhat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_gender);
        Intent intent = getIntent();
        moMsgWhat = -1;
        // A missing extra falls back to "保密", which later checks the third button.
        if(((String)intent.getSerializableExtra("sex")) != null){
            moGender = (String)intent.getSerializableExtra("sex");
        }else{
            moGender = "保密";
        }
        initMembers(moGender);
        // Listeners are attached only after initMembers has checked the initial button, so that
        // first check does not go through RadioGroupCheckedChange.
        setEventListeners();
    }

    @Override
    public void onBackPressed() {
        // Back returns result code 11 with an Intent that carries no "sex" extra.
        setResult(miResultCode, new Intent());
        super.onBackPressed();
    }

    /**
     * 初始化
     * @param gender
     */
    private void initMembers(String gender){
        moRadioButtonMale = (RadioButton)findViewById(R.id.modifygender_btn_male);
        moRadioButtonFemal = (RadioButton)findViewById(R.id.modifygender_btn_female);
        moRadioButtonUnknown = (RadioButton)findViewById(R.id.modifygender_btn_unknown);
        moRadioGroupGender = (RadioGroup)findViewById(R.id.modifygender_gender_group);
        moBtnSavaGender = (Button)findViewById(R.id.modifygender_btn_commit);
        if(gender != null){
            setRadioBtnSelected(gender);
        }
        // Result code passed to setResult on every exit path of this screen.
        miResultCode = 11;
        setHandler();
    }
    @SuppressLint("HandlerLeak")
    private void setHandler(){
        moHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                moMsgWhat = msg.what;
                Map<String, String> map ;
                switch(moMsgWhat){
                    // This branch returns the gender from the launching Intent, not the edited
                    // one, and closes.
                    case -1:
                        getGender();
                        finish();
                        break;
                    case MsgTypes.UPDATE_USER_INFO_SUCCESS:
                        Toast.makeText(ModifyGenderActivity.this, "修改成功", Toast.LENGTH_SHORT).show();

                        map =new HashMap<String, String>();
                        // Saved under "sex" as the numeric code, while the result Intent below
                        // carries the label.
                        map.put("sex", sex);
                        Utils.saveUserInfoLocal(ModifyGenderActivity.this, map,false);

                        Intent loIntent = new Intent();
                        loIntent.putExtra("sex", moGender);
                        setResult(miResultCode, loIntent);
                        finish();
                        break;
                    case MsgTypes.UPDATE_USER_INFO_FAILED:
                        // msg.obj holds the error text to show.
                        Toast.makeText(ModifyGenderActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        };
    }
    /**
     * Rebuilds the result from the launching Intent's "sex" extra, discarding any edit, and resets
     * moGender to that value.
     */
    public void getGender(){
        Intent intent = getIntent();
        moMsgWhat = -1;
        if(((String)intent.getSerializableExtra("sex")) != null){
            moGender = (String)intent.getSerializableExtra("sex");
        }else{
            moGender = "保密";
        }
        Intent loIntent = new Intent();
        loIntent.putExtra("sex", moGender);
        setResult(miResultCode, loIntent);
    }
    // 设置单选按钮被选中
    private void setRadioBtnSelected(String gender){
        if("男".equals(gender)){
            moRadioButtonMale.setChecked(true);
        }else if("女".equals(gender)){
            moRadioButtonFemal.setChecked(true);
        }else{
            moRadioButtonUnknown.setChecked(true);
            // Any value other than the two labels is treated as "保密", so after this method
            // moGender holds one of the three labels.
            moGender = "保密";
        }
    }

    private void setEventListeners(){
        moRadioGroupGender.setOnCheckedChangeListener(new RadioGroupCheckedChange());
        moBtnSavaGender.setOnClickListener(new OnClickBtnSaveGender());
    }

    private class RadioGroupCheckedChange implements RadioGroup.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // The trimmed button text becomes moGender, so the saved code depends on the button
            // labels matching the three strings compared in OnClickBtnSaveGender.
            RadioButton rb = (RadioButton)findViewById(group.getCheckedRadioButtonId());
            moGender = rb.getText().toString().trim();
        }
    }

    private class OnClickBtnSaveGender implements View.OnClickListener {
        @Override
        public void onClick(View v){

            // Example: a checked button labelled "女" sets sex to "1". If moGender matches none of
            // the labels, sex keeps its previous value, empty on the first press.
            if(moGender != null && "男".equals(moGender)){
                sex = "0";
            }else if(moGender != null && "女".equals(moGender)){
                sex = "1";
            }else if(moGender != null && "保密".equals(moGender)){
                sex = "2";
            }
            // Besides the user number, only the sex argument is non-empty; the other fields are
            // sent as empty strings.
            Business.updateUserInfo(ModifyGenderActivity.this, moHandler, Utils.getUserNo(ModifyGenderActivity.this), "", "", "", "", sex,"");

        }
    }
}
