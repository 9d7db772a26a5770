/*
 * Collects a carpool post (departure time, start, end, a note, and whether the user seeks a car
 * owner or passengers) and publishes it. A time picker fills in the time and reports back through
 * the Handler with what code 999, and the radio group sets mShareCarType to 1 or 2. Sending
 * validates the fields, shows a progress dialog and calls Business.addShareCar. On success the
 * activity broadcasts a refresh to the post list, reloads the newest neighbor posts, replaces the
 * local neighbor cache with them and then finishes; if that reload fails it finishes without
 * touching the cache. Pressing back with any field filled asks for confirmation, and the dialog's
 * -1 reply finishes the screen.
 */
package com.zalneno.community;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.zalneno.community.common.Business;
import com.zalneno.community.common.MsgTypes;
import com.zalneno.community.common.Utils;
import com.zalneno.community.db.CacheDBAdapter;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

public class AddShareCarDetailActivity extends BaseActivity implements View.OnClickListener,
        View.OnTouchListener {

    /**
     * Created when sending starts; it is dismissed and cleared by either add reply.
     */
    private ProgressDialog      moProgressSending   = null;

    private Handler             mHandler            = null;

    private TextView            mTvTime             = null;
    private EditText            mEtStart            = null;
    private EditText            mEtEnd              = null;
    private EditText            mEtMark             = null;
    private Button              mBtnSend            = null;
    
    // 找车主 / 找乘客
    private RadioGroup          radioGroup          = null;
    private RadioButton         mRbtnFindOwner      = null;
    private RadioButton         mRbtnFindPassenger  = null;

    // 出发时间 起点 终点 共乘宣言
    private String              mTime               = null;
    private String              mStart              = null;
    private String              mEnd                = null;
    private String              mMark               = null;
    // 拼车类型
    private int                 mShareCarType       = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_sharecar_detail);
        initView();
        setHandler();
        setEventListeners();
    }

    private void initView() {
        mTvTime  = (TextView) findViewById(R.id.sharecar_tv_time);
        mEtStart = (EditText) findViewById(R.id.sharecar_et_start);
        mEtEnd   = (EditText) findViewById(R.id.sharecar_et_end);
        mEtMark  = (EditText) findViewById(R.id.sharecar_et_mark);
        mBtnSend = (Button) findViewById(R.id.sharecar_btn_send);
        
        radioGroup         = (RadioGroup) findViewById(R.id.sharecar_radioGroup);
        mRbtnFindOwner     = (RadioButton) findViewById(R.id.sharecar_radio_find_owner);
        mRbtnFindPassenger = (RadioButton) findViewById(R.id.sharecar_radio_find_passenger);
        
    }

    private void setHandler() {
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message poMsg) {
                super.handleMessage(poMsg);
                switch (poMsg.what) {
                    case MsgTypes.ADD_SHARE_CAR_SUCCESS:

                        // 通知帖子列表刷新
                        Intent intent = new Intent();
                        intent.setAction("post_onrefresh");
                        intent.putExtra("type", "onrefresh");
                        // Broadcast with action "post_onrefresh" and extra type "onrefresh" so
                        // receivers on the post list can reload.
                        sendBroadcast(intent);

                        moProgressSending.dismiss();
                        moProgressSending = null;
                        Toast.makeText(AddShareCarDetailActivity.this, "添加拼车成功", 2000)
                                .show();
                        
                        // Fetches the newest 10 posts for the community with an empty cursor
                        // argument. Its reply, success or failure, is what finishes the activity.
                        Business.getNeighborPosts(AddShareCarDetailActivity.this, mHandler,
                                Utils.getCommNo(AddShareCarDetailActivity.this), "", 10);
                        
                        break;
                    case MsgTypes.ADD_SHARE_CAR_FAILED:
                        moProgressSending.dismiss();
                        moProgressSending = null;
                        Toast.makeText(AddShareCarDetailActivity.this, "添加拼车失败", 2000)
                                .show();
                        // After the toast, the failure message in poMsg.obj is shown in an info
                        // dialog. The screen stays open so the user can send again.
                        Utils.alertInfoDialog(AddShareCarDetailActivity.this, null,
                                (String) poMsg.obj, 0);

                        break;

                    case MsgTypes.GET_NEW_NEIGHBOR_POSTS_SUCCESS:
                        @SuppressWarnings("unchecked")
                        List<Map<String, String>> llNewData = (List<Map<String, String>>) poMsg.obj;
                        // 保存数据到本地缓存
                        CacheDBAdapter dbAdapter = new CacheDBAdapter(
                                AddShareCarDetailActivity.this);
                        // 先把数据清除
                        dbAdapter.deleteNeighbor();
                        // After the delete and add, the cache holds only this newest page.
                        dbAdapter.addNeighbor(llNewData);
                        finish();
                        break;

                    // -1 is the what code handed to the confirm dialog in onKeyDown, so this
                    // message arrives when the user agrees to discard the draft.
                    case -1:
                        finish();
                        break;

                    case MsgTypes.GET_NEW_NEIGHBOR_POSTS_FAILED:
                        finish();
                        break;

                    // 999 is the code given to the time picker; an empty result leaves the
                    // previously shown time.
                    case 999:
                        String time = (String) poMsg.obj;
                        if (!TextUtils.isEmpty(time)) {
                            mTvTime.setText(time);
                        }
                        break;

                    default:
                        break;
                }
            }
        };
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            mTime = mTvTime.getText().toString();
            mStart = mEtStart.getText().toString();
            mEnd = mEtEnd.getText().toString();
            mMark = mEtMark.getText().toString();
            // The screen closes at once only if all four text fields are empty and no carpool type
            // was chosen; otherwise the confirm dialog decides.
            if (Utils.isStrEmpty(mTime) && Utils.isStrEmpty(mStart) && Utils.isStrEmpty(mEnd)
                    && Utils.isStrEmpty(mMark) && mShareCarType == -1) {
                finish();
            } else {
                Utils.alertConfirmDialog(this, mHandler, "是否放弃\n放弃就什么都没有咯", -1, "", "");
            }
        }
        // Returns false for every key, back included, so the event is reported as not handled.
        return false;
    }

    private void setEventListeners() {
    	radioGroup.setOnCheckedChangeListener(new onCheckedChange());
        mBtnSend.setOnClickListener(this);
        mTvTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores rapid repeat taps so one tap opens one picker; the current text is
                // passed as the picker's starting value.
                if (!Utils.isFastDoubleClick()) {
                    Utils.alertTimePickerDialog(AddShareCarDetailActivity.this, mHandler,
                            999, mTvTime.getText().toString());
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sharecar_btn_send:
                mTime = mTvTime.getText().toString();
                mStart = mEtStart.getText().toString();
                mEnd = mEtEnd.getText().toString();
                mMark = mEtMark.getText().toString();
                Calendar loNow = Calendar.getInstance();
                StringBuffer sb = new StringBuffer();
                // Builds the current time as year-month-day hour:minute with zero padding, so a
                // plain string comparison orders times correctly when mTime uses the same layout.
                sb.append(String.format("%d-%02d-%02d %02d:%02d", loNow.get(Calendar.YEAR),
                        loNow.get(Calendar.MONTH) + 1, loNow.get(Calendar.DATE),
                        loNow.get(Calendar.HOUR_OF_DAY), loNow.get(Calendar.MINUTE)));
                // Rejects a time equal to or before now. For example, now "…-07 09:05" against a
                // chosen "…-07 10:00" first differs at the hour, where '0' < '1', so the result is
                // negative and sending continues. An empty mTime gives a positive length
                // difference and is rejected too.
                if (sb.toString().compareTo(mTime) >= 0) {
                    Toast.makeText(this, "拼车时间不能早于当前时间", Toast.LENGTH_SHORT).show();
                    break;
                }
                if (Utils.isStrEmpty(mStart)) {
                    Toast.makeText(this, "请填写起点", 2000).show();
                    break;
                }
                if (Utils.isStrEmpty(mEnd)) {
                    Toast.makeText(this, "请填写终点", 2000).show();
                    break;
                }
                // mMark is not checked, so an empty note is sent as it is.
                if(mShareCarType == -1){
                	Toast.makeText(this, "您找车主还是找乘客", 2000).show();
                    break;
                }
                moProgressSending = ProgressDialog.show(this, null,
                        getResources().getString(R.string.publishing));
                // The dialog shown above is closed by the ADD_SHARE_CAR_SUCCESS or
                // ADD_SHARE_CAR_FAILED reply.
                Business.addShareCar(this, mHandler, Utils.getCommNo(this), Utils.getUserNo(this),
                        mTime, mStart, mEnd, mMark,mShareCarType);
                break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Reads the action without using it and returns false, so touches are never consumed here.
        event.getAction();
        return false;
    }

    private class onCheckedChange implements RadioGroup.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Maps the checked radio id to the type sent with the post: 1 seeks a car owner, 2
			// seeks passengers. An id matching neither button leaves the previous value, and -1
			// means nothing has been chosen yet.
			if(mRbtnFindOwner.getId() == checkedId){
				// 找车主
				mShareCarType = 1;
			}else if(mRbtnFindPassenger.getId() == checkedId){
				// 找乘客
				mShareCarType = 2;
			}
		}

    }

}
