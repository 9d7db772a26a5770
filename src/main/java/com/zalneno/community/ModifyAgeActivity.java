/*
 * Lets the user pick an age range from Consts.AGETIPS in a picker dialog and save it with
 * Business.updateUserInfo, which receives the range's 1-based position rather than its text. The
 * picker answers moHandler with 999, the discard-confirm dialog is given -1, and the update
 * reports through the UPDATE_USER_INFO codes. On success the text is stored locally under "age"
 * and returned to the caller before the screen closes.
 */
package com.zalneno.community;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalneno.community.common.Business;
import com.zalneno.community.common.Consts;
import com.zalneno.community.common.MsgTypes;
import com.zalneno.community.common.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ModifyAgeActivity extends BaseActivity {
	private RelativeLayout mLayoutAge;
	private Button moBtnSaveNewAge;
	private TextView moTvEditNewAge;
	private String mAgeParam;
	private Handler moHandler;
	/**
	 * Set from the displayed text on each save tap; the success case writes this value, not the
	 * server parameter, to local storage.
	 */
	private String moAge;
	private int moMsgWhat;
	private List<String> ageData;
	/**
	 * Starts at 0, but initMembers sets it to 12, so every result this screen returns uses 12.
	 */
	private int miResultCode = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_age);
		mAgeParam = getIntent().getStringExtra("age");
		initMembers(mAgeParam);
		setEventListeners();
				
	}
	
	@Override
	public void onBackPressed() {
		Intent intent = new Intent();;
		// The back-press result carries an empty intent, so the caller gets the result code
		// without an "age" extra.
		setResult(miResultCode, intent);
		super.onBackPressed();
	}
	
	private void initMembers(String age)
	{
		mLayoutAge = (RelativeLayout) findViewById(R.id.modifyage_rl_newage);
		moBtnSaveNewAge = (Button) findViewById(R.id.modifyage_btn_save_newage);
		moTvEditNewAge = (TextView) findViewById(R.id.modifyage_edit_newage);
		ageData=new ArrayList<String>();
		for(int i=0;i<Consts.AGETIPS.length;i++)
			ageData.add(Consts.AGETIPS[i]);		
		if(age!=null)
			moTvEditNewAge.setText(age);
		miResultCode = 12;
		setHandler();
	}
	
	@SuppressLint("HandlerLeak") 
	private void setHandler() {
		moHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				moMsgWhat = msg.what;
				switch (moMsgWhat) {
				case MsgTypes.UPDATE_USER_INFO_FAILED:
					Toast.makeText(ModifyAgeActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
					break;
				case MsgTypes.UPDATE_USER_INFO_SUCCESS:
					Toast.makeText(ModifyAgeActivity.this, "修改成功", Toast.LENGTH_SHORT).show();	
					
					Map<String,String> upadteeInfo =new HashMap<String,String>();
					// Stores the tip text itself, not its position, so the comparison in onKeyDown
					// can match it against the displayed text.
					upadteeInfo.put("age", moAge);				
					Utils.saveUserInfoLocal(ModifyAgeActivity.this,upadteeInfo,false);
					Intent loIntent=new Intent();
					loIntent.putExtra("age", moTvEditNewAge.getText().toString());
					setResult(miResultCode, loIntent);
					ModifyAgeActivity.this.finish();
					break;
				case -1:
					// Returns the stored age unchanged before closing, so a discarded edit never
					// reaches the caller.
					getAge();
					finish();
					break;
				case 999:
					String asname;
					asname=(String)msg.obj;
					if(!TextUtils.isEmpty(asname))
						moTvEditNewAge.setText(asname);
				default:
					break;
				}
			};
		};
	}
	
	@Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
        if (keyCode == KeyEvent.KEYCODE_BACK) { 
        	
        	Map<String, String> lmUserInfo = Utils.getUserInfoLocal(ModifyAgeActivity.this);
			// This local moAge hides the field of the same name; the field keeps the text from the
			// last save tap.
			String moAge = moTvEditNewAge.getText().toString();	
    		// Nothing happens when the stored user info prints as empty; otherwise an unchanged
    		// age closes at once with the stored value, and a changed one asks for confirmation
    		// first.
    		if (Utils.isStrEmpty(lmUserInfo.toString()) == true) {    		
    			
    		} else {
    			if(!lmUserInfo.get("age").equals(moAge)){					

    				Utils.alertConfirmDialog(ModifyAgeActivity.this, moHandler, "是否放弃\n放弃就什么都没有咯", -1, "", "");	

				}else{
					getAge();
					finish();

				}
    		}
           
        }  
        return false;  
    }  

	public void getAge() {
		// Reads the age from local storage, so the caller receives the last saved value whatever
		// the text view shows.
		String age = Utils.getUserInfoLocal(this).get("age");
		Intent loIntentAge = new Intent();
		loIntentAge.putExtra("age", age);
		setResult(miResultCode, loIntentAge);
		
	}
	
	private void setEventListeners()
	{
		mLayoutAge.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (Utils.isFastDoubleClick() == false) {
					Utils.alertDataPickerDialog(ModifyAgeActivity.this, moHandler, 999, ageData);
				}
			}
		});
		
		moBtnSaveNewAge.setOnClickListener(new OnClickBtnSave());
		
	}
	
	private class OnClickBtnSave implements View.OnClickListener {
		
		@Override
		public void onClick(View v) {
			moAge = moTvEditNewAge.getText().toString();
			// Only an empty string is refused; any other text goes to the server after conversion
			// by getAgeParamByAgeTip.
			if( "".equals(moAge)){
				 Toast.makeText(ModifyAgeActivity.this, getResources().getString(R.string.input_can_not_null), Toast.LENGTH_SHORT).show();
			} else {
				Business.updateUserInfo(ModifyAgeActivity.this, moHandler, Utils.getUserNo(ModifyAgeActivity.this), "","", getAgeParamByAgeTip(moAge), "", "", "");
			}
		}
		
	}
	
	public String getAgeStateByAgeParam(String mAgeParam){
		try{		
			// Values up to AGETIPS.length are 1-based positions; larger ones are read as years and
			// grouped by tens, e.g. 25 gives 25/10+1 = 3. Non-numeric input is returned unchanged.
			if (Integer.parseInt(mAgeParam)<=Consts.AGETIPS.length) {
				// Math.max maps 0 and negative values to the first entry as well, e.g. "0" and "1"
				// both give AGETIPS[0].
				mAgeParam = Consts.AGETIPS[Math.max(Integer.parseInt(mAgeParam)-1, 0)];
			} else {
				mAgeParam = Consts.AGETIPS[(Integer.parseInt(mAgeParam)/10)+1];
			}	
		}catch (NumberFormatException e) {
			e.printStackTrace();			
			}
		return mAgeParam;
	}
	
	/**
	 * Returns the 1-based position of the first AGETIPS entry that starts with the given text,
	 * e.g. a match at index 2 gives "3"; with no match the result is the empty string.
	 */
	public String getAgeParamByAgeTip(String psAgeTip) {
		String lsAgeParam = "";
		for(int i=0;i<Consts.AGETIPS.length;i++){
			if (Consts.AGETIPS[i].startsWith(psAgeTip)) {
				lsAgeParam = (i+1) + "";
				break;
			}
		}
		return lsAgeParam;
	}
}
