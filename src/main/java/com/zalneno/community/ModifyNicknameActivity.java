/*
 * Edits the user's nickname and saves it through Business.updateUserInfo. onCreate fills the text
 * field from the "nickName" extra, builds moHandler and wires the clear and save buttons. Save
 * rejects empty input; otherwise it stores the text in moNickName and sends it. moHandler's
 * success branch writes moNickName to the local user info, returns it with result code 10 and
 * closes, while its -1 branch, reached through the discard dialog, returns the locally stored name
 * instead. The back key compares the field with the locally stored nickname and asks before
 * discarding a change.
 */
package com.zalneno.community;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.zalneno.community.common.Business;
import com.zalneno.community.common.MsgTypes;
import com.zalneno.community.common.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * 修改昵称类
 * **/

public class ModifyNicknameActivity extends BaseActivity {

    private EditText moEditNickname;
    private Button moBtnClearNickname;
    private Button moBtnSaveNickname;
    /**
     * Starts as the nickname passed in and is replaced by the submitted text on save; the success
     * branch saves and returns this field.
     */
    private String moNickName;
    private int miResultCode;
    private Handler moHandler;
    /**
     * Last message code seen by moHandler; it starts at -1.
     */
    private int moMsgWhat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_nickname);
        moNickName = getIntent().getStringExtra("nickName");
        initMembers(moNickName);
        setHandler();
        moMsgWhat = -1;
        setEventListeners();
    }

    @Override
    public void onBackPressed() {
        // Back returns code 10 with an empty Intent, so the caller gets no "nickName" extra on
        // this path.
        setResult(miResultCode, new Intent());
        super.onBackPressed();
    }
    @Override
    public boolean onTouchEvent(MotionEvent poEvent) {
        boolean loBln = false;

        try {
            InputMethodManager loInputMgr = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            loBln = loInputMgr.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);

            if (loBln) {
                moEditNickname.clearFocus();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            loBln = false;
        }

        return loBln;
    }

    @SuppressLint("HandlerLeak")
    private void setHandler(){
        moHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                moMsgWhat = msg.what;
                Map<String, String> map;
                switch(moMsgWhat){
                    // -1 is the code passed to Utils.alertConfirmDialog in onKeyDown, so this
                    // branch handles the discard answer by returning the stored nickname and
                    // closing.
                    case -1:
                        getName();
                        finish();
                        break;
                    case MsgTypes.UPDATE_USER_INFO_SUCCESS:

                        Toast.makeText(ModifyNicknameActivity.this, "修改成功", Toast.LENGTH_SHORT).show();

                        map =new HashMap<String, String>();
                        // moNickName was set from the field in OnClickSaveNickname just before the
                        // request, so the value saved and returned is the submitted text.
                        map.put("nickName", moNickName);
                        Utils.saveUserInfoLocal(ModifyNicknameActivity.this, map,false);

                        Intent loIntent = new Intent();
                        loIntent.putExtra("nickName", moNickName);
                        setResult(miResultCode, loIntent);
                        finish();
                        break;
                    case MsgTypes.UPDATE_USER_INFO_FAILED:
                        // msg.obj carries the failure text.
                        Toast.makeText(ModifyNicknameActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        };
    }
    /**
     * 监听返回键
     *
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){

        if(keyCode == KeyEvent.KEYCODE_BACK ){
            // The typed text is compared with the locally saved nickname, not with the launch
            // extra.
            String IsNickName = moEditNickname.getText().toString();
            Map<String, String> lUserInfo = Utils.getUserInfoLocal(ModifyNicknameActivity.this);
            // With no stored nickname the key is not handled here and false is returned without
            // setting a result.
            if(!Utils.isStrEmpty(lUserInfo.get("nickName"))){
                if(!lUserInfo.get("nickName").equals(IsNickName)){
                    // A changed name opens the confirm dialog with message code -1 and consumes
                    // the key; the screen stays open until moHandler receives -1.
                    Utils.alertConfirmDialog(this, moHandler, "是否放弃\n放弃就什么都没有咯", -1, "", "");
                    return true;
                }else{
                    // An unchanged name returns the stored one and closes at once.
                    getName();
                    finish();
                }
            }
        }
        // Returns true when the discard prompt is shown, otherwise false.
        return false;
    }
    /**
     * Sets result code 10 with whatever local user info holds under "nickName", ignoring the text
     * field.
     */
    public void getName(){
        Map<String, String> lUserInfo = Utils.getUserInfoLocal(ModifyNicknameActivity.this);
        String name = lUserInfo.get("nickName");
        Intent loIntentName = new Intent();
        loIntentName.putExtra("nickName", name);
        setResult(miResultCode, loIntentName);
    }

    /**
     * 初始化控件
     * @param nickName
     */
    private void initMembers(String nickName){
        moEditNickname = (EditText)findViewById(R.id.modifynickname_edit_newnickname);
        moBtnClearNickname = (Button)findViewById(R.id.modifynickname_btn_clear_nickname);
        moBtnSaveNickname = (Button)findViewById(R.id.modifynicknam_btn_commit_newnickname);
        if(nickName != null){
            moEditNickname.setText(nickName);
            // Puts the cursor at the end of the preset text.
            moEditNickname.setSelection(nickName.length());
        }
        // Result code used on every exit of this screen.
        miResultCode = 10;
    }

    private void setEventListeners(){
        Utils.setupClearBtn(moEditNickname, moBtnClearNickname);
        moBtnSaveNickname.setOnClickListener(new OnClickSaveNickname());
    }

    private class OnClickSaveNickname implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            String IsNickName = moEditNickname.getText().toString();
            /**昵称不能为空**/
            if(Utils.isStrEmpty(IsNickName)){
                Toast.makeText(ModifyNicknameActivity.this,
                        ModifyNicknameActivity.this.getResources().getString(
                                R.string.input_can_not_null), Toast.LENGTH_SHORT).show();
            }else{
                // The text is sent untrimmed; besides the user number, only the nickname argument
                // is non-empty.
                moNickName = moEditNickname.getText().toString();
                Business.updateUserInfo(ModifyNicknameActivity.this, moHandler, Utils.getUserNo(ModifyNicknameActivity.this), moNickName, "", "", "","","");
            }
        }
    }
}
