/*
 * Lets the user enter an invite code for a room, checks it through Business with moHandler, and
 * acts on the reply messages. The "who" intent extra picks the path. When it is "service", the
 * check also sends houseNo, and a successful check triggers a second call that sets the default
 * room. After that, the saved community list and push alias/tags are refreshed and the main screen
 * is opened. Otherwise a successful check returns RESULT_OK to the caller. The progress dialog
 * opened on submit stays up across both requests and is closed when the flow ends.
 */
package com.zalneno.community;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zalneno.community.common.Business;
import com.zalneno.community.common.CustomToast;
import com.zalneno.community.common.JPushUtils;
import com.zalneno.community.common.MsgTypes;
import com.zalneno.community.common.Utils;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 作用：填写邀请码
 */

public class AddRoomInputInviteCodeActivity extends BaseActivity {
    private EditText moEditCode;
    private Button moBtnClearCode;
    private Button moBtnSubmit;
    private Handler moHandler;
    /**
     * Set in OnSubmit and reset to null by each handler branch that ends the flow; on the service
     * path it stays open from the code check until the default-room reply.
     */
    private ProgressDialog moProgressChecking;
    /**
     * Request code for launching AddRoomAddActivity; a RESULT_OK under it finishes this screen
     * with RESULT_OK as well.
     */
    private static final int ADD_CODE=999;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_invite_code);
        // The handler must exist before OnSubmit can pass it on, and initMembers must run before
        // setEventListeners, which uses the views it finds.
        setHandler();
        initMembers();
        setEventListeners();
    }

    private void initMembers() {
        moEditCode = (EditText) findViewById(R.id.input_invite_code_edit_code);
        moBtnClearCode = (Button) findViewById(R.id.input_invite_code_btn_clear_code);
        moBtnSubmit = (Button) findViewById(R.id.input_invite_code_btn_submit);
        moProgressChecking = null;
    }



    /**
     * Hides the soft keyboard on a touch and returns true only when hiding succeeded, in which
     * case the code field also loses focus. With no focused view, getCurrentFocus() returns null,
     * and the resulting exception is caught so false is returned.
     */
    @Override
    public boolean onTouchEvent(MotionEvent poEvent) {
        boolean lbHideSuccess = false;
        try {
            InputMethodManager loInputMgr
                    = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            lbHideSuccess = loInputMgr.hideSoftInputFromWindow(
                    this.getCurrentFocus().getWindowToken(), 0);
            if (lbHideSuccess) {
                moEditCode.clearFocus();
            }
        }
        catch (Exception e) {
            lbHideSuccess = false;
        }
        return lbHideSuccess;
    }

    /**
     * Builds the handler that receives the Business replies; since it is created in onCreate, its
     * messages are handled on the main thread and may touch views and dialogs directly.
     */
    @SuppressLint("HandlerLeak")
    private void setHandler() {
        moHandler = new Handler() {
            @Override
            public void handleMessage(Message poMsg) {
                switch (poMsg.what) {
                    case  MsgTypes.SET_USER_DEFALUT_ROOM_SUCCESS:
                        moProgressChecking.dismiss();
                        moProgressChecking = null;
                        // The reply map may be null, in which case the stored userType and
                        // realType are left unchanged.
                        Map<String,String> map = (Map<String, String>) poMsg.obj;
                        if (map != null) {
                        	Utils.setCfg(getBaseContext(), "user_info", "userType", map.get("userType"));
                            Utils.setCfg(getBaseContext(), "user_info", "realType", map.get("realType"));
						}
                        // Appends this commNo to the comma-separated commNos setting, e.g. saved
                        // "A1" plus commNo "B2" gives "A1,B2", and an empty setting gives just
                        // "B2".
                        String commNos=Utils.getCfg(getBaseContext(),"user_info","commNos");
                        if(TextUtils.isEmpty(commNos))
                        {
                            commNos=getIntent().getStringExtra("commNo");
                        }else
                        {
                            commNos+=","+getIntent().getStringExtra("commNo");
                        }
                        Utils.setCfg(getBaseContext(),"user_info","commNos",commNos);
                        // The push alias is the saved uuid and the tags are the commNos list just
                        // written, so the new community is included.
                        String alias=Utils.getCfg(getBaseContext(),"user_info","uuid");
                        String tag=Utils.getCfg(getBaseContext(),"user_info","commNos");
                        JPushUtils.setAliasAndTags(getBaseContext(),alias,tag);


                        // Resets the delete_defalut_room flag to "0" before leaving for the main
                        // screen.
                        Utils.setCfg(getBaseContext(),"user_info","delete_defalut_room","0");
                        Utils.gotoActivity(AddRoomInputInviteCodeActivity.this, MainFragmentActivity.class, true, null);
                        // 更新房间数
                        EventBus.getDefault().post(0);
                        break;
                    case  MsgTypes.SET_USER_DEFALUT_ROOM_FAIL:
                        moProgressChecking.dismiss();
                        moProgressChecking = null;
                        // The failure reply carries its message text as a String in obj.
                        CustomToast.showToast(getBaseContext(), (String) poMsg.obj,1000);
                        break;
                    // On the service path the dialog stays open and setUserDefalutRoom is called
                    // with houseNo, commNo and the fixed args "0", "1" and "write"; its outcome
                    // returns here as SET_USER_DEFALUT_ROOM_SUCCESS or _FAIL.
                    case  MsgTypes.ADDROOM_CHECK_INVITE_CODE_SUCCESS:
                    	Map<String,String> map2 = (Map<String, String>) poMsg.obj;
                        if (map2 != null) {
                        	Utils.setCfg(getBaseContext(), "user_info", "userType", map2.get("userType"));
                            Utils.setCfg(getBaseContext(), "user_info", "realType", map2.get("realType"));
						}
                        if("service".equals(getIntent().getStringExtra("who")))  //是否通过服务认证
                        {
                            Business.setUserDefalutRoom(getBaseContext(), moHandler,getIntent().getStringExtra("houseNo"),"0",
                                    getIntent().getStringExtra("commNo"),"1","write");
                        }else {
                            moProgressChecking.dismiss();
                            moProgressChecking = null;
                            setResult(RESULT_OK);
                            finish();
                        }
                        break;
                    case MsgTypes.ADDROOM_CHECK_INVITE_CODE_FAILED:
                        moProgressChecking.dismiss();
                        moProgressChecking = null;
                        // The reply text "继续验证" is treated as a signal rather than an error:
                        // commNo, houseNo and who are forwarded to AddRoomAddActivity under
                        // ADD_CODE. Any other text gives the retry dialog on the service path or a
                        // toast otherwise.
                        String msgStr=(String)poMsg.obj;
                        if("继续验证".equals(msgStr))
                        {
                            Map<String,String> sendMap=new HashMap<String, String>();
                            sendMap.put("commNo",getIntent().getStringExtra("commNo"));
                            sendMap.put("houseNo",getIntent().getStringExtra("houseNo"));
                            sendMap.put("who",getIntent().getStringExtra("who"));
                            Utils.gotoActivityForResult(AddRoomInputInviteCodeActivity.this, AddRoomAddActivity.class, sendMap, ADD_CODE);
                        }else
                        {
                            if("service".equals(getIntent().getStringExtra("who")))  //是否通过服务认证
                            {
                                showFailDialog();
                            }else {
                                CustomToast.showToast(AddRoomInputInviteCodeActivity.this, msgStr, 1000);
                            }
                        }
                        break;
                }
            }
        };
    }

    /**
     * Shows a non-cancelable two-button dialog. The text and buttons are looked up only after
     * show() and the window's setContentView, because they come from the layout installed on the
     * dialog window.
     */
    private void showFailDialog()
    {
        final AlertDialog loDialog = new AlertDialog.Builder(this).create();
        LayoutInflater inflater=LayoutInflater.from(this);
        View conView=inflater.inflate(R.layout.dialog_info_two_btn,null);
        loDialog.setView(conView);
        loDialog.show();
        loDialog.getWindow().setContentView(R.layout.dialog_info_two_btn);
        loDialog.setCancelable(false);
        TextView loDialogTextView = (TextView) loDialog.findViewById(R.id.dialog_info_text);
        loDialogTextView.setText("您的验证信息有误，请联系业主或从服务管理处获取邀请码");
        final Button btnYes= (Button) loDialog.findViewById(R.id.dialog_info_btn_ok);
        Button btnNo= (Button) loDialog.findViewById(R.id.dialog_info_btn_cancel);
        btnYes.setText("重新验证");
        btnNo.setText("稍后验证");
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                loDialog.dismiss();
                // Finishes the other tracked screens and restarts the flow at AddRoomTypeActivity,
                // with who forced to "service".
                closeAllButMainfrag();
                Map<String,String> sendMap=new HashMap<String, String>();
                sendMap.put("commNo",getIntent().getStringExtra("commNo"));
                sendMap.put("houseNo", getIntent().getStringExtra("houseNo"));
                sendMap.put("who", "service");
                Utils.gotoActivity(AddRoomInputInviteCodeActivity.this,AddRoomTypeActivity.class,true,sendMap);
            }
        });
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loDialog.dismiss();
                Utils.gotoActivity(AddRoomInputInviteCodeActivity.this, MainFragmentActivity.class, true, null);
            }
        });
    }
    /**
     * Finishes every activity in the application's list whose class name differs from
     * MainFragmentActivity.
     */
    private void closeAllButMainfrag()
    {
        List<Activity> pickList=MyApplication.getInstance().getActivityList();
        String classname;
        String mainname="com.zalneno.community.MainFragmentActivity";
        for(Activity activity:pickList)
        {
            classname=activity.getComponentName().getClassName();
            if(!mainname.equals(classname)) {
                activity.finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch(requestCode)
        {
            // Only a RESULT_OK from AddRoomAddActivity ends this screen; other results leave the
            // user here to try again.
            case ADD_CODE:
                if(resultCode==RESULT_OK)
                {
                    setResult(RESULT_OK);
                    finish();
                }
                break;
            default:
                break;
        }
    }

    private void setEventListeners() {
        // Pairs the code field with its clear button.
        Utils.setupClearBtn(moEditCode, moBtnClearCode);
        moBtnSubmit.setOnClickListener(new OnSubmit());
    }

    private class OnSubmit implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Checks emptiness first, then Utils.isInviteCodeValid, with a separate toast for
            // each; a request is sent only when both pass.
            String lsText = moEditCode.getText().toString();
            if (Utils.isStrEmpty(lsText)) {
                Toast.makeText(AddRoomInputInviteCodeActivity.this,
                        getResources().getString(R.string.please_input_invite_code), Toast.LENGTH_SHORT).show();
            } else if (!Utils.isInviteCodeValid(lsText)) {
                Toast.makeText(AddRoomInputInviteCodeActivity.this,
                        getResources().getString(R.string.invite_code_length), Toast.LENGTH_SHORT).show();
            } else {
                moProgressChecking = ProgressDialog.show(AddRoomInputInviteCodeActivity.this, null,
                        getResources().getString(R.string.checking_invite_code));
                if("service".equals(getIntent().getStringExtra("who")))  //是否通过服务认证
                {
                    Business.addRoomCheckInviteCode(AddRoomInputInviteCodeActivity.this, moHandler, lsText,getIntent().getStringExtra("commNo"),
                            getIntent().getStringExtra("houseNo"));
                }else {
                    // Outside the service path the house number is sent as an empty string.
                    Business.addRoomCheckInviteCode(AddRoomInputInviteCodeActivity.this, moHandler, lsText,getIntent().getStringExtra("commNo"),"");
                }
            }
        }
    }

}
