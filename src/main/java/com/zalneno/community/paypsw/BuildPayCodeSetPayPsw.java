/*
 * Lets the user enter a payment password twice and type an image captcha, then forwards the
 * password, identity and captcha data to SetSafeQuestionActivity. A captcha is fetched on open and
 * on each refresh tap through Business.downloadCodeImgFile, and the result comes back to mHandler.
 * The handler stores tmpuuid, which identifies the captcha being shown. The OK button proceeds
 * only once both passwords match and a tmpuuid is present. The realName and certCode extras it
 * forwards come from the intent that BuildPayCodeInputLoginPswActivity starts.
 */
package com.zalneno.community.paypsw;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalneno.community.BaseActivity;
import com.zalneno.community.R;
import com.zalneno.community.common.Business;
import com.zalneno.community.common.CustomToast;
import com.zalneno.community.common.MsgTypes;
import com.zalneno.community.common.Utils;
import com.zalneno.community.widget.PayCodeInputView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Map;

public class BuildPayCodeSetPayPsw extends BaseActivity {

	private PayCodeInputView mPvPswUp;
	private PayCodeInputView mPvPswDown;
	private TextView mTvTipUp;
	private TextView mTvTipDown;
	private Button mBtnOk;
	
	private ImageView mIvCodeRefresh;
	private ImageView mIvCodeLoading;
	private ImageView mIvCodeImg;
    private EditText mEtCodeImg;
	private Context mContext;
    private ProgressDialog mProgressLoading;
    private Handler mHandler;
    /**
     * Null until a captcha download succeeds, and reset to null at the start of each refresh, so
     * the OK check refuses to submit while no captcha is loaded.
     */
    private String tmpuuid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_safe_centure_build_paycode_setpaypsw);
		mContext = this;
		// mHandler must exist before getNetData passes it to the download, and the views must be
		// bound before codeRefresh changes them, which fixes this order.
		setHandler();
		initView();
		setListener();
        getNetData();
	}

    /**
     * The blocking progress dialog covers only the first load; later refreshes show just the
     * inline loading image.
     */
    private void getNetData() {
        showProgressDialog();
        codeRefresh();
    }

    private void setHandler() {
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // A message whose what is -1 closes the screen.
                    case -1:
                        finish();
                        break;
                    // Both outcomes re-enable the refresh icon, hide the spinner and show the
                    // image slot, so the user can always retry after a failed download.
                    case MsgTypes.DOWNLOAD_CCODE_FILE_SUCCESS:
                        progressDialogFinish();
                        mIvCodeRefresh.setEnabled(true);
                        mIvCodeLoading.setVisibility(View.GONE);
                        mIvCodeImg.setVisibility(View.VISIBLE);
                        // The success payload is a map that carries the local image file path and
                        // the captcha id.
                        Map<String, String> map = (Map<String, String>) msg.obj;
                        ImageLoader.getInstance().displayImage(map.get("localImgPath"), mIvCodeImg);
                        tmpuuid = map.get("tmpuuid");
                        break;
                    case MsgTypes.DOWNLOAD_CCODE_FILE_FAILED:
                        progressDialogFinish();
                        mIvCodeRefresh.setEnabled(true);
                        mIvCodeLoading.setVisibility(View.GONE);
                        mIvCodeImg.setVisibility(View.VISIBLE);
                        mIvCodeImg.setImageDrawable(getResources().getDrawable(R.drawable.ll_img_code_fail));
                        CustomToast.showToast(mContext, (String) msg.obj, 1000);
                        break;
                    default:
                    	break;
                }
            }
        };
    }

    private void codeRefresh() {
        // Clearing the old id and the typed text first keeps an answer to a previous image from
        // being sent with a newer one. The refresh icon stays disabled until the handler reports
        // back, so the icon cannot start overlapping downloads.
        tmpuuid = null;
		mEtCodeImg.setText("");
        mIvCodeRefresh.setEnabled(false);
        mIvCodeLoading.setVisibility(View.VISIBLE);
        mIvCodeImg.setVisibility(View.GONE);
        Business.downloadCodeImgFile(mContext, mHandler);
    }

    private void setListener() {
        mIvCodeRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isFastDoubleClick()) {
                    return;
                }
                codeRefresh();
            }
        });
		// Each input view is handed both tip labels.
		mPvPswUp.setOutTextView(mTvTipUp, mTvTipDown);
		mPvPswDown.setOutTextView(mTvTipUp, mTvTipDown);
		mBtnOk.setOnClickListener(new MyListener());
	}
	
	private class MyListener implements View.OnClickListener {
		
		@Override
		public void onClick(View v) {
			String pswUp = mPvPswUp.getCodeText();
			String pswDown = mPvPswDown.getCodeText();
            String ccode;
			
			// Validation stops at the first failed rule, checking the top field before the bottom
			// one. On a mismatch both inputs are wiped and the user re-enters from scratch:
			// entering 123456 and then 123465 clears both and shows the mismatch tip under the
			// lower field.
			if (TextUtils.isEmpty(pswUp)) {
				mTvTipUp.setText("密码不能为空");
				mTvTipUp.setVisibility(View.VISIBLE);
			} else if (TextUtils.isEmpty(pswDown)) {
				mTvTipDown.setText("密码不能为空");
				mTvTipDown.setVisibility(View.VISIBLE);
			} else if (!Utils.isPasswordValid(pswUp)) {
				mTvTipUp.setText("密码长度为6位");
				mTvTipUp.setVisibility(View.VISIBLE);
			} else if (!Utils.isPasswordValid(pswDown)) {
				mTvTipDown.setText("密码长度为6位");
				mTvTipDown.setVisibility(View.VISIBLE);
			} else if (!pswUp.equals(pswDown)) {
				mPvPswUp.clearContent();
				mPvPswDown.clearContent();
				mTvTipDown.setText("两次密码输入不一致");
				mTvTipDown.setVisibility(View.VISIBLE);
			} else if (mEtCodeImg.getText().toString().length() < 4 || Utils.isStrEmpty(tmpuuid)) {
				CustomToast.showToast(mContext, "请按照图片输入字母或数字", 1000);
			} else {
                ccode = mEtCodeImg.getText().toString();
                Map<String, String> map = new HashMap<String, String>();
                // Only the first password goes forward, since the branches above have proved it
                // equals the second.
                map.put("newPayPsw", pswUp);
                map.put("realName", getIntent().getStringExtra("realName"));
                map.put("certCode", getIntent().getStringExtra("certCode"));
                map.put("tmpuuid", tmpuuid);
                map.put("ccode", ccode);
                Utils.gotoActivity(BuildPayCodeSetPayPsw.this, SetSafeQuestionActivity.class, false, map);
            }
		}
	}

	private void initView() {
		mPvPswUp = (PayCodeInputView) findViewById(R.id.build_paycode_setpsw_pv_up);
		mPvPswDown = (PayCodeInputView) findViewById(R.id.build_paycode_setpsw_pv_down);
		mTvTipUp = (TextView) findViewById(R.id.build_paycode_setpsw_tv_tip_up);
		mTvTipDown = (TextView) findViewById(R.id.build_paycode_setpsw_tv_tip_down);
		mBtnOk = (Button) findViewById(R.id.build_paycode_setpsw_btn_ok);
        mIvCodeRefresh = (ImageView) findViewById(R.id.ll_img_code_iv_refresh);
        mIvCodeImg = (ImageView) findViewById(R.id.ll_img_code_iv_img);
        mIvCodeLoading = (ImageView) findViewById(R.id.ll_img_code_iv_loading);
        mEtCodeImg = (EditText) findViewById(R.id.ll_img_code_et_code);
        // Starts the loading image's animation; the cast assumes the layout gives this ImageView
        // an AnimationDrawable.
        AnimationDrawable anim = (AnimationDrawable) mIvCodeLoading.getDrawable();
        if (!anim.isRunning()) {
            anim.start();
        }
	}
    @Override
    protected void onDestroy() {
        super.onDestroy();
        progressDialogFinish();
    }

    /**
     * Does nothing when no dialog is showing, so onDestroy and both handler branches can call it
     * without checks. The field is cleared after a dismiss, so later calls do nothing.
     */
    private void progressDialogFinish() {
        if (mProgressLoading != null && mProgressLoading.isShowing()) {
            mProgressLoading.dismiss();
            mProgressLoading = null;
        }
    }

    private void showProgressDialog() {
        mProgressLoading = ProgressDialog.show(this, null, "正在加载...");
    }
}
