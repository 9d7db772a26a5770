/*
 * Shows one loan application in detail. onCreate binds the text views, creates the handler, and
 * then reads the "loanNo" intent extra. If that extra is non-empty, it puts up a progress dialog
 * and asks Business for the detail. The reply reaches mHandler, which closes the dialog and either
 * fills the views from the result map or toasts the error text. Without a loan number no request
 * is sent, and the views keep whatever the layout gives them.
 */
package com.zalneno.community.finance;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.TextView;

import com.zalneno.community.BaseActivity;
import com.zalneno.community.R;
import com.zalneno.community.common.Business;
import com.zalneno.community.common.CustomToast;
import com.zalneno.community.common.MsgTypes;

import java.util.Map;

/**
 * @filename:	LoanApplicationDetailActivity.java
 * 贷款申请单详情
 * 
 */
public class LoanApplicationDetailActivity extends BaseActivity 
{
	private Context mContext;
	private ProgressDialog moProgressLoading;
	private Handler mHandler;
	
	private TextView mTvTime;
	private TextView mTvStatus;
	private TextView mTvMoney;
	private TextView mTvName;
	private TextView mTvCertType;
	private TextView mTvCertNo;
	private TextView mTvPhone;
	private TextView mTvDiedLine;
	private TextView mTvReason;
	private TextView mTvProvince;
	private TextView mTvCity;
	private TextView mTvRegion;
	private TextView mTvComm;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_loan_application_detail);
		
		mContext = this;
		
		initView();
		// setHandler must come before getNetData, because getNetData passes mHandler to Business.
		setHandler();
		getNetData();
	}
	
	private void getNetData()
	{
		String no = getIntent().getStringExtra("loanNo");
		// An empty or absent extra skips the request entirely, so no dialog is shown that could
		// never be dismissed.
		if(!TextUtils.isEmpty(no))
		{
			showProgressDialog();
			Business.getLoanApplicationDetail(mContext, mHandler, no);
		}
	}

	private void setHandler() {
		mHandler = new Handler() 
		{
			@Override
			public void handleMessage(Message msg) 
			{
				switch (msg.what) {
				//贷款申请单详情 -- 609
				case MsgTypes.GET_LOAN_APPLICATION_DETAIL_SUCCESS:
					progressDialogFinish();
					Map<String, String> map = (Map<String, String>) msg.obj;
					if (map != null) {
						setDataOnView(map);
					}
					break;
				//贷款申请单详情 -- 610
				case MsgTypes.GET_LOAN_APPLICATION_DETAIL_FAIL:
					progressDialogFinish();
					// The error is read with toString, so this case expects msg.obj to be
					// non-null.
					CustomToast.showToast(mContext, msg.obj.toString(), 1000);
					break;

				default:
					break;
				}
			}
		};
	}
	
	/**
	 * Each field is written only when its value is non-empty, so a missing key leaves that view's
	 * text unchanged. Status is the exception: it always gets a label and a background.
	 */
	private void setDataOnView(Map<String, String> map) 
	{
		String time = map.get("createTime");
		String status = map.get("status");
		String money = map.get("amount");
		String name = map.get("nickName");
		String certType = map.get("certType");
		String certNo = map.get("certNo");
		String phone = map.get("mobile");
		String diedLine = map.get("loanTime");
		String reason = map.get("loanReason");
		String province = map.get("province");
		String city = map.get("city");
		String region = map.get("region");
		String comm = map.get("commName");
		
		if (!TextUtils.isEmpty(time)) 
		{
			// Drops the last three characters, so "12:34:56" becomes "12:34". The value must
			// therefore have at least three characters.
			mTvTime.setText(time.substring(0, time.length() - 3));
		}
		
		// Only "1" shows the completed label on a gray background. Any other value, including
		// null, shows the waiting label on orange.
		if ("1".equals(status)) 
		{
			mTvStatus.setText("已完成");
			mTvStatus.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.bg_btn_gray_rounded_corner));
		} 
		else 
		{
			mTvStatus.setText("等待响应");
			mTvStatus.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.bg_btn_orange_rounded_corner));
		}
		
		if (!TextUtils.isEmpty(money)) 
		{
			// The amount is shown exactly as received after a yuan sign, so "5000" becomes "￥
			// 5000", with no rounding or grouping.
			mTvMoney.setText("￥ " + money);
		}
		
		if (!TextUtils.isEmpty(name)) 
		{
			mTvName.setText(name);
		}
		
		if (!TextUtils.isEmpty(certType)) 
		{
			// Codes "01" through "09" map to nine document-type names. Any other non-empty code
			// shows the generic other-document label.
			if ("01".equals(certType)) 
			{
				mTvCertType.setText("身份证");
			} 
			else if ("02".equals(certType)) 
			{
				mTvCertType.setText("户口簿");
			} 
			else if ("03".equals(certType)) 
			{
				mTvCertType.setText("军官证");
			} 
			else if ("04".equals(certType)) 
			{
				mTvCertType.setText("士兵证");
			} 
			else if ("05".equals(certType)) 
			{
				mTvCertType.setText("港澳居民来往内地通行证");
			} 
			else if ("06".equals(certType)) 
			{
				mTvCertType.setText("台湾同胞往来内地通行证");
			} 
			else if ("07".equals(certType)) 
			{
				mTvCertType.setText("临时身份证");
			} 
			else if ("08".equals(certType)) 
			{
				mTvCertType.setText("外国人居留证");
			} 
			else if ("09".equals(certType)) 
			{
				mTvCertType.setText("警官证");
			} 
			else 
			{
				mTvCertType.setText("其他证件");
			}
		}
		
		if (!TextUtils.isEmpty(certNo)) 
		{
			mTvCertNo.setText(certNo);
		}
		
		if (!TextUtils.isEmpty(phone)) 
		{
			mTvPhone.setText(phone);
		}
		
		if (!TextUtils.isEmpty(diedLine)) 
		{
			// loanTime is read as a count of months, so "12" is shown as 12 followed by the months
			// suffix.
			mTvDiedLine.setText(diedLine + "个月");
		}
		
		if (!TextUtils.isEmpty(reason)) 
		{
			// Reason codes "01" to "03" map to home purchase, car purchase and consumption. Any
			// other non-empty code shows the "other" label.
			if ("01".equals(reason)) 
			{
				mTvReason.setText("购房");
			} 
			else if ("02".equals(reason)) 
			{
				mTvReason.setText("购车");
			} 
			else if ("03".equals(reason)) 
			{
				mTvReason.setText("消费");
			} 
			else 
			{
				mTvReason.setText("其他");
			}
		}
		
		if (!TextUtils.isEmpty(province)) 
		{
			mTvProvince.setText(province);
		}
		
		if (!TextUtils.isEmpty(city)) 
		{
			mTvCity.setText(city);
		}
		
		if (!TextUtils.isEmpty(region)) 
		{
			mTvRegion.setText(region);
		}
		
		if (!TextUtils.isEmpty(comm)) 
		{
			mTvComm.setText(comm);
		}
	}
	
	private void initView() {
		mTvTime = (TextView) findViewById(R.id.loan_detail_tv_time);
		mTvStatus = (TextView) findViewById(R.id.loan_detail_tv_status);
		mTvMoney = (TextView) findViewById(R.id.loan_detail_tv_money);
		mTvName = (TextView) findViewById(R.id.loan_detail_tv_name);
		mTvCertType = (TextView) findViewById(R.id.loan_detail_tv_cert_type);
		mTvCertNo = (TextView) findViewById(R.id.loan_detail_tv_cert_no);
		mTvPhone = (TextView) findViewById(R.id.loan_detail_tv_phone);
		mTvDiedLine = (TextView) findViewById(R.id.loan_detail_tv_diedline);
		mTvReason = (TextView) findViewById(R.id.loan_detail_tv_reason);
		mTvProvince = (TextView) findViewById(R.id.loan_detail_tv_province);
		mTvCity = (TextView) findViewById(R.id.loan_detail_tv_city);
		mTvRegion = (TextView) findViewById(R.id.loan_detail_tv_region);
		mTvComm = (TextView) findViewById(R.id.loan_detail_tv_comm);
	}
	
    @Override
    protected void onDestroy() 
    {
        super.onDestroy();
        progressDialogFinish();
    }

    // SHOW PROGRESS DIALOG
    private void showProgressDialog() 
    {
        moProgressLoading = ProgressDialog.show(mContext, null, "正在加载数据");
    }

    // CLOSE PROGRESS DIALOG
    private void progressDialogFinish() 
    {
        // The null and showing checks let both the reply handler and onDestroy call this without
        // error.
        if (moProgressLoading != null && moProgressLoading.isShowing()) 
        {
            moProgressLoading.dismiss();
            moProgressLoading = null;
        }
    }

}
