/*
 * Shows six notification switches, loads their on/off state from the "UserSettingsSwitch" config,
 * and uploads changes when the user presses back. whichKey maps each toggle's view id to a stored
 * key, and parseXML turns that key's "1"/"0" value into a checked state. On back, the toggles are
 * compared with the stored values, and Business.uploadSettings is called only if one differs. The
 * handler saves all six values locally after a success reply, shows a toast on failure, and closes
 * the screen either way.
 */
package com.zalneno.community;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.zalneno.community.common.Business;
import com.zalneno.community.common.CustomToast;
import com.zalneno.community.common.MsgTypes;
import com.zalneno.community.common.Utils;

/**
 * 类 名 称：SettingsActivity 
 * 描          述：设置页面
 */
public class SettingsActivity extends BaseActivity
{	
	
	private ToggleButton mTBMsgWarning, mTBRedWarning, mTBOrderStateWarning, 
				mTBNoticeWarning, mTBServiceStateWarning, mTBShopActWarning;
	private Context mContext;
	private Handler mHandler;
	/**
	 * Set only while an upload is pending; progressDialogFinish sets it back to null.
	 */
	private ProgressDialog moProgressLoading;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
				
		mContext = this;
		
		// initView runs before setListener, so the setChecked calls in initState reach no
		// listener, and showLocalData sets the initial backgrounds instead.
		initView();
		
		setListener();
		
		setHandler();
	}	
	
	private void initView() 
	{
		mTBMsgWarning = (ToggleButton)findViewById(R.id.setting_togglebutton_msgwarning);
		mTBRedWarning = (ToggleButton)findViewById(R.id.setting_togglebutton_redwarning);
		mTBNoticeWarning = (ToggleButton)findViewById(R.id.setting_togglebutton_noticewarning);
		mTBServiceStateWarning = (ToggleButton)findViewById(R.id.setting_togglebutton_statewarning);
		mTBOrderStateWarning = (ToggleButton)findViewById(R.id.setting_togglebutton_liststatewarning);
		mTBShopActWarning = (ToggleButton) findViewById(R.id.setting_togglebutton_shopwarning);
		
		initState();
	}

	private void showLocalData() 
	{
		// Each background comes from the stored value rather than from isChecked, which gives the
		// same result because initState just read the same keys.
		mTBMsgWarning.setBackgroundResource(getShowResource(mTBMsgWarning.getId()));
		mTBRedWarning.setBackgroundResource(getShowResource(mTBRedWarning.getId()));
		mTBNoticeWarning.setBackgroundResource(getShowResource(mTBNoticeWarning.getId()));
		mTBServiceStateWarning.setBackgroundResource(getShowResource(mTBServiceStateWarning.getId()));
		mTBOrderStateWarning.setBackgroundResource(getShowResource(mTBOrderStateWarning.getId()));
		mTBShopActWarning.setBackgroundResource(getShowResource(mTBShopActWarning.getId()));
	}
	
	private void initState() 
	{
		mTBMsgWarning.setChecked(parseXML(getKeyValue(mTBMsgWarning.getId())));
		mTBRedWarning.setChecked(parseXML(getKeyValue(mTBRedWarning.getId())));
		mTBNoticeWarning.setChecked(parseXML(getKeyValue(mTBNoticeWarning.getId())));
		mTBServiceStateWarning.setChecked(parseXML(getKeyValue(mTBServiceStateWarning.getId())));
		mTBOrderStateWarning.setChecked(parseXML(getKeyValue(mTBOrderStateWarning.getId())));
		mTBShopActWarning.setChecked(parseXML(getKeyValue(mTBShopActWarning.getId())));
		
		showLocalData();
	}

	private void setListener() 
	{	
		MyCheckedChangeListener listener = new MyCheckedChangeListener();
		mTBMsgWarning.setOnCheckedChangeListener(listener);
		mTBRedWarning.setOnCheckedChangeListener(listener);
		mTBNoticeWarning.setOnCheckedChangeListener(listener);
		mTBServiceStateWarning.setOnCheckedChangeListener(listener);
		mTBOrderStateWarning.setOnCheckedChangeListener(listener);
		mTBShopActWarning.setOnCheckedChangeListener(listener);
	}
	
	@SuppressLint("HandlerLeak")
	private void setHandler()
	{
		mHandler = new Handler()
		{
			@Override
			@SuppressLint("HandlerLeak")
			public void handleMessage(Message msg)
			{
				switch (msg.what)
				{
				case MsgTypes.UPDATE_SETTINGS_SUCCESS:
					// 关闭进度条对话框
					progressDialogFinish();
					
					// Values are written locally only after the server confirms, so the stored
					// state keeps matching what was uploaded; e.g. a message switch turned off is
					// saved as "0".
					putKeyValue("personMsgSwitch",  mTBMsgWarning.isChecked() ? "1" : "0");
					putKeyValue("commentSwitch",  mTBRedWarning.isChecked() ? "1" : "0");
					putKeyValue("commReplySwitch",  mTBNoticeWarning.isChecked() ? "1" : "0");
					putKeyValue("commStatusSwitch",  mTBServiceStateWarning.isChecked() ? "1" : "0");
					putKeyValue("orderStatusSwitch",  mTBOrderStateWarning.isChecked() ? "1" : "0");
					putKeyValue("activitySwitch",  mTBShopActWarning.isChecked() ? "1" : "0");

					finish();
					
					break;
					
				// Nothing is saved locally on failure, so reopening the screen shows the
				// previously stored states.
				case MsgTypes.UPDATE_SETTINGS_FAILED:
					// 关闭进度条对话框
					progressDialogFinish();
					
					CustomToast.showToast(mContext, "设置失败!", 1000);
					
					finish();
					
					break;
				}
			};
		};
	}
		
	public void putKeyValue(int id, String value)
	{		
		Utils.setCfg(this, "UserSettingsSwitch", whichKey(id), value);
	}
	
	public void putKeyValue(String key, String value)
	{
		Utils.setCfg(this, "UserSettingsSwitch", key, value);
	}		 
	
	public String getKeyValue(int id)  
	{
		// A missing key defaults to "1", so a switch that was never saved shows as on.
		return Utils.getCfg(this, "UserSettingsSwitch", whichKey(id), "1");
	}
	
	public boolean parseXML(String value) 
	{
		// Any value other than "0" counts as on, including null or ""; e.g. "1" gives true, "0"
		// gives false, "x" gives true.
		if("1".equals(value))
		{
			return true;
		}
		else
		{
			if("0".equals(value))
			{
				return false;
			}
			else
			{
				return true;
			}
		}
	}

	public int getShowResource(int id) {
		return parseXML(getKeyValue(id)) ? R.drawable.green_up : R.drawable.green_off;
	}

	public String whichKey(int id)
	{
		// An id that is not one of the six switches yields the empty key.
		String key = "";
		
		switch (id) 
		{
		case R.id.setting_togglebutton_msgwarning:
			key = "personMsgSwitch"; 
			break;
		case R.id.setting_togglebutton_shopwarning:
			key = "activitySwitch"; 
			break;
		case R.id.setting_togglebutton_redwarning:
			key = "commentSwitch"; 
			break;
		case R.id.setting_togglebutton_noticewarning:
			key = "commReplySwitch"; 
			break;
		case R.id.setting_togglebutton_statewarning:
			key = "commStatusSwitch"; 
			break;
		case R.id.setting_togglebutton_liststatewarning:
			key = "orderStatusSwitch"; 
			break;
		}
		
		return key;
	}
	
	class MyCheckedChangeListener implements CompoundButton.OnCheckedChangeListener
	{
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
		{
			// Uses the same drawables as getShowResource, so a switch turned on by the user looks
			// the same as one loaded as on.
			if(buttonView.isChecked())
			{				
				buttonView.setBackgroundResource(R.drawable.green_up);				
			}
			else
			{
				buttonView.setBackgroundResource(R.drawable.green_off);
			}
			
		}	
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// Closes at once when every toggle equals its stored value; e.g. flipping a switch and
			// flipping it back counts as unchanged and uploads nothing.
			if(   (mTBMsgWarning.isChecked() == parseXML(getKeyValue(mTBMsgWarning.getId())))
				&&(mTBRedWarning.isChecked() == parseXML(getKeyValue(mTBRedWarning.getId())))
				&&(mTBNoticeWarning.isChecked() == parseXML(getKeyValue(mTBNoticeWarning.getId())))
				&&(mTBServiceStateWarning.isChecked() == parseXML(getKeyValue(mTBServiceStateWarning.getId())))
				&&(mTBShopActWarning.isChecked() == parseXML(getKeyValue(mTBShopActWarning.getId())))
				&&(mTBOrderStateWarning.isChecked() == parseXML(getKeyValue(mTBOrderStateWarning.getId())))
				)
			{
				finish();
			}
			else
			{
				// Shown before the upload starts so the handler's progressDialogFinish has a
				// dialog to dismiss.
				showProgressDialog();
				
				// Each checked state becomes 1 or 0, in the order message, comment, reply, service
				// state, order state, activity; the screen stays open until the handler finishes
				// it.
				Business.uploadSettings(mContext, mHandler, Utils.getUserNo(mContext), 
												Integer.parseInt(mTBMsgWarning.isChecked() ? "1" : "0"), 
												Integer.parseInt(mTBRedWarning.isChecked() ? "1" : "0"), 
												Integer.parseInt(mTBNoticeWarning.isChecked() ? "1" : "0"), 
												Integer.parseInt(mTBServiceStateWarning.isChecked() ? "1" : "0"), 
												Integer.parseInt(mTBOrderStateWarning.isChecked() ? "1" : "0"),
												Integer.parseInt(mTBShopActWarning.isChecked() ? "1" : "0"));
			}
			
			return false;
		}
		
		return false;
	}

	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		// Dismisses a dialog still open if the activity is destroyed while an upload is pending.
		progressDialogFinish();
	}
	
	private void showProgressDialog()
	{
		moProgressLoading = ProgressDialog.show(mContext, null, "正在保存设置");
	}
	
	private void progressDialogFinish()
	{
		// The null check and the reset make repeat calls do nothing, e.g. the handler's call
		// followed by the one in onDestroy.
		if (moProgressLoading != null && moProgressLoading.isShowing())
		{
			moProgressLoading.dismiss();
			moProgressLoading = null;
		}
	}
	
}
