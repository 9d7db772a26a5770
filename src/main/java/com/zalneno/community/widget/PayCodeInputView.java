/*
 * Shows a six-slot code entry in which one EditText holds the real input and six TextViews only
 * display progress. A text watcher on that EditText copies its content into text and hides any tip
 * views supplied through setOutTextView. It also recolors the slots by input length and notifies
 * OnTextClear when the input becomes empty. getText and getCodeText both return that cached copy.
 */
package com.zalneno.community.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalneno.community.R;

import java.util.ArrayList;

public class PayCodeInputView extends LinearLayout{

	private TextView tv1,tv2,tv3,tv4,tv5,tv6;
	private EditText et;
	/**
	 * Updated only in afterTextChanged, so it mirrors the EditText after each edit.
	 */
	private String text = "";
	private ArrayList<TextView> tvList;
	private OnTextClear mOnTextClear;
	private TextView mTvTip1;
	private TextView mTvTip2;
	
	public PayCodeInputView(Context context) {
		super(context);
		initView(context);
		setListener();
	}
	public PayCodeInputView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
		setListener();
	}
	private void initView(Context context) {
		LayoutInflater.from(context).inflate(R.layout.pswtext, this);
		tv1 = (TextView)findViewById(R.id.pwd_tv1);
		tv2 = (TextView)findViewById(R.id.pwd_tv2);
		tv3 = (TextView)findViewById(R.id.pwd_tv3);
		tv4 = (TextView)findViewById(R.id.pwd_tv4);
		tv5 = (TextView)findViewById(R.id.pwd_tv5);
		tv6 = (TextView)findViewById(R.id.pwd_tv6);
		et = (EditText)findViewById(R.id.pwd_et_num);
		
		tvList = new ArrayList<TextView>();
		tvList.add(tv1);
		tvList.add(tv2);
		tvList.add(tv3);
		tvList.add(tv4);
		tvList.add(tv5);
		tvList.add(tv6);
	}
	public String getText(){
		return text;
	}
	public EditText getEditText(){
		return et;
	}
	/**
	 * Applies only the empty string and ignores other values. Clearing still runs the watcher, so
	 * the slots reset and OnTextClear fires if one is set.
	 */
	public void setText(String str){
		if(str.equals("")){
			 et.setText(str);
		}		
	}
	public String getCodeText(){
		return text;
	}
	/**
	 * Both views are hidden on every later edit; a null for either one is skipped.
	 */
	public void setOutTextView(TextView tvTip1,TextView tvTipTime){
		this.mTvTip1 = tvTip1;
		this.mTvTip2 = tvTipTime;
		
	}
	
	private void setListener(){

		et.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}	
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}	
			@Override
			public void afterTextChanged(Editable s) {
				if(mTvTip1 != null){
					mTvTip1.setVisibility(View.INVISIBLE);
				}
				if(mTvTip2 != null){
					mTvTip2.setVisibility(View.INVISIBLE);
				}
				
				int lenght = s.toString().length();
				text = s.toString();
				setBackCol(lenght);
				
				if(s.toString().length() == 0 && mOnTextClear!=null){
					mOnTextClear.clearText();
				}
			}
		});
	}
	
	public void setOnTextClear(OnTextClear onTextClear){
		this.mOnTextClear = onTextClear;
	}
	
	/**
	 * Slots below the length get paycode_input_2 and the rest get paycode_input_1. For length 3,
	 * the first three slots are filled and the last three empty. The last branch indexes tvList up
	 * to length-1, so it relies on the input never exceeding six characters.
	 */
	private void setBackCol(int lenght) {
		if(lenght == 0){
			for(int i = 0;i<=5;i++){
				tvList.get(i).setBackgroundDrawable(getResources().getDrawable(R.drawable.paycode_input_1));
			}		
		}else if(6 == lenght){
			for(int i = 0;i<=5;i++){
				tvList.get(i).setBackgroundDrawable(getResources().getDrawable(R.drawable.paycode_input_2));
			}	
		}else{
			for(int i=0;i<lenght;i++){
				tvList.get(i).setBackgroundDrawable(getResources().getDrawable(R.drawable.paycode_input_2));
			}
			for(int i=lenght;i<=5;i++){
				tvList.get(i).setBackgroundDrawable(getResources().getDrawable(R.drawable.paycode_input_1));
			}
		}
	}
	
	public void clearContent(){
		et.setText("");
	}
	
	//监听文本长度为0暴露的接口
	public static interface OnTextClear{
		void clearText();
	}
}
