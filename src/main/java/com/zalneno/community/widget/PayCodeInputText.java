/*
 * Builds a six-box masked code entry from an inflated layout, with the boxes stored in a
 * SparseArray under keys 1 to 6 so that every loop runs from key 1 to size. Each listener has a
 * single instance, and all six boxes share it. Typing a character moves focus forward, and the
 * focus listener sends focus back until the box before it is filled. The key listener clears the
 * last filled box on delete, and a touch-up moves focus past the filled boxes. getText joins the
 * boxes in key order.
 */
package com.zalneno.community.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.zalneno.community.R;

public class PayCodeInputText extends LinearLayout{
    
    private EditText et1,et2,et3,et4,et5,et6; 
    private OnTextInputListener mTwPwd;
    private OnFocusListener mOnFocus;
    private OnDel mOnDel;
    /**
     * Keys are 1 to 6, not 0 to 5, and get(i) looks up by key, so every loop over this array
     * depends on that numbering.
     */
    private SparseArray<EditText> mSAEts= new SparseArray<EditText>();
    private MyCircle mMyCircle;
    
    

    public PayCodeInputText(Context context) {
        super(context);
        initMembers(context);
    }
    public  PayCodeInputText (Context context ,AttributeSet attrs) {
        super(context, attrs);
        initMembers(context);
    }
    /**
     * Concatenates the boxes in key order; with boxes 1 and 2 holding 4 and 7 and the rest empty,
     * the result is "47".
     */
    public String getText(){
        String string = "";
        for(int i=1;i<=mSAEts.size();i++){
            string = string+mSAEts.get(i).getText().toString();
        }
        return string;
    }
    /**
     * Acts only on the empty string, which clears all six boxes; any other value returns without
     * changing anything.
     */
    public void setText(String str){
        if("".equals(str)){
            for(int i=1;i<=mSAEts.size();i++){
                mSAEts.get(i).setText(str);
            }
        }else{
            return;
        }
    }
    /**
     * The boxes must be found and registered in mSAEts before the loops below run, since each loop
     * and each listener reads boxes through that array or the et fields.
     */
    private void initMembers(Context context){
        LayoutInflater.from(context).inflate(R.layout.paycode, this);
        
        et1 = (EditText)findViewById(R.id.et1);
        et2 = (EditText)findViewById(R. id.et2);
        et3 = (EditText)findViewById(R. id.et3);
        et4 = (EditText)findViewById(R. id.et4);
        et5 = (EditText)findViewById(R. id.et5);
        et6 = (EditText)findViewById(R. id.et6);
        
        mSAEts.put(1,et1);
        mSAEts.put(2, et2);
        mSAEts.put(3, et3);
        mSAEts.put(4, et4);
        mSAEts.put(5, et5);
        mSAEts.put(6, et6);
        //设置焦点改变监听
        mOnFocus = new OnFocusListener();
        for(int i=1;i<=mSAEts.size();i++){
            mSAEts.get(i).setOnFocusChangeListener(mOnFocus);
        }
      
        //将EditText中的输入内容设置成圆点		
        mMyCircle = new MyCircle();
        for(int i=1;i<=mSAEts.size();i++){
            mSAEts.get(i).setTransformationMethod(mMyCircle);
        }
        //添加输入监听，根据输入调节焦点
        mTwPwd = new OnTextInputListener();
        for(int i=1;i<=mSAEts.size();i++){
            mSAEts.get(i).addTextChangedListener(mTwPwd);
        }
        //设置删除监听
        mOnDel = new OnDel();
        for(int i=1;i<=mSAEts.size();i++){
            mSAEts.get(i).setOnKeyListener(mOnDel);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // On finger lift, each filled box among 1 to 5 hands focus to the box after it, walking
        // forward. With boxes 1 to 3 filled, focus moves to 2, then 3, and ends on 4. The event
        // still goes to the superclass, so this method never intercepts the touch itself.
        if(ev.getAction()==MotionEvent.ACTION_UP){
            for(int i=1;i<mSAEts.size();i++){//已有输入的框交出焦点，焦点赋予下一个框
                EditText eta = mSAEts.get(i+1);
                EditText et = mSAEts.get(i);
                if(!TextUtils.isEmpty(et.getText().toString())){
                    et.clearFocus();
                    eta.requestFocus();
                }
            }
        }
        return super.onInterceptTouchEvent(ev);
    }
    
    /**
     * Length is taken from the source, so each typed character still shows as one U+25CF symbol.
     */
    class MyCircle extends PasswordTransformationMethod {//自定义密码显示方式
        @Override
        public CharSequence getTransformation(CharSequence source, View view) {
            return new PasswordCharSequence(source);
        }
        private class PasswordCharSequence implements CharSequence{
            private CharSequence mSource;
            public PasswordCharSequence(CharSequence source){
                mSource = source;
            }
            public int length() {
                return mSource.length();
            }
            public char charAt(int index) {
                return '\u25CF';// 返回原来char的地方显示密码字符
            }
            /**
             * Returns the unmasked source range; only charAt masks.
             */
            public CharSequence subSequence(int start, int end) {
                return mSource.subSequence(start, end); 
            }
        }
    }
    
    class OnTextInputListener implements TextWatcher{//自定义输入监听器

        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
            // The watcher is shared, so s is whichever box just changed, and a length of 1 means a
            // character was entered. Box 6 has no successor, so the loop stops at box 5 and focus
            // stays on 6. Each forward move can fire the focus listener, which pulls focus back if
            // the box before the new one is still empty.
            if(1==s.toString().length()){//当输入时，焦点后移
                for(int i=1;i<mSAEts.size();i++){
                    EditText et = mSAEts.get(i);
                    EditText eta = mSAEts.get(i+1);
                    if(et.isFocused()){
                        et.clearFocus();
                        eta.requestFocus();
                    }
                }
            }else{
                return;
            }
        }
        
        public void afterTextChanged(Editable s) {
        }
    }
    
    /**
     * Both branches of every case end in break, so the cases never fall through. A box keeps focus
     * only when the box before it has text; otherwise focus goes one box back, which fires this
     * listener again for that box. Example: with only box 1 filled, tapping box 5 sends focus to
     * 4, then 3, then 2, and box 2 keeps it because box 1 is non-empty.
     */
    class OnFocusListener implements OnFocusChangeListener{//自定义焦点监听，禁止焦点乱跑
        public void onFocusChange(View v, boolean hasFocus) {
            if(hasFocus){
                switch (v.getId()) {
                case R.id.et1:{
                    et1.setFocusable(true);
                    et1.requestFocus();
                    break;}
                case R.id.et2:{
                    if(et1.getText().toString().isEmpty()){
                        et1.setFocusable(true);
                        et1.requestFocus();
                        break;
                    }else{
                        et2.setFocusable(true);
                        et2.requestFocus();
                        break;
                        }
                }
                case R.id.et3:{
                    if(et2.getText().toString().isEmpty()){
                        et2.setFocusable(true);
                        et2.requestFocus();
                        break;
                    }else{
                        et3.setFocusable(true);
                        et3.requestFocus();
                        break;
                        }
                }
                case R.id.et4:{
                    if(et3.getText().toString().isEmpty()){
                        et3.setFocusable(true);
                        et3.requestFocus();
                        break;
                    }else{
                        et4.setFocusable(true);
                        et4.requestFocus();
                        break;
                        }
                }
                case R.id.et5:{
                    if(et4.getText().toString().isEmpty()){
                        et4.setFocusable(true);
                        et4.requestFocus();
                        break;
                    }else{
                        et5.setFocusable(true);
                        et5.requestFocus();
                        break;
                        }
                }
                case R.id.et6:{
                    if(et5.getText().toString().isEmpty()){
                        et5.setFocusable(true);
                        et5.requestFocus();
                        break;
                    }else{
                        et6.setFocusable(true);
                        et6.requestFocus();
                        break;
                        }
                }
                default: break;
                }
            }
        }
    }
    
    class OnDel implements OnKeyListener{//键盘删除监听
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            int action = event.getAction();
            // Scans from box 6 down to the last filled box and clears it, whichever box the key
            // came from. If all boxes are empty, j stays 0 and nothing changes. Returning false
            // leaves the key unconsumed, so the EditText's own delete handling still runs
            // afterwards.
            if(KeyEvent.KEYCODE_DEL == keyCode && KeyEvent.ACTION_DOWN == action){
                int j=0;
                for(int i=mSAEts.size();i>0;i--){
                    EditText et = mSAEts.get(i);
                    if(!TextUtils.isEmpty(et.getText().toString())){
                        j = i;
                        break;
                    }
                }
                if(j!=0){
                      mSAEts.get(j).setText("");
                      mSAEts.get(j).requestFocus();
                    }
                return false;
            }else{
                return false;
            }
        }
    }
}
