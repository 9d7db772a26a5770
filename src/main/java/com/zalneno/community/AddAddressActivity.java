/*
 * Form for adding a delivery address, with the Baidu location client filling in the address field.
 * Location callbacks and the save request both report to mHandler. Location results re-enable the
 * location controls and may fill the address. A successful save stores the address and returns a
 * map with mobile, address, name and addressNo under the "address" extra. Save checks the name,
 * the address and the phone before it shows a progress dialog and calls Business.addAddress.
 */
package com.zalneno.community;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.zalneno.community.common.Business;
import com.zalneno.community.common.CustomToast;
import com.zalneno.community.common.MsgTypes;
import com.zalneno.community.common.Utils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class AddAddressActivity extends BaseActivity {
	// 地址、手机、姓名编辑框
	private EditText moEditTextLocation, moEditTextPhone, moEditTextName;
	// 定位按钮、保存按钮
	private Button moButtonLocation, moButtonSave;
	// 加载对话框
	private android.app.ProgressDialog moProgressLoading;
	// 上下文
	private Context mContext;
	/**
	 * Created with no Looper argument inside onCreate, so it runs handleMessage on the main
	 * thread, where widget updates are allowed.
	 */
	private Handler mHandler;
	/**
	 * Stopped in onDestroy, so no further fixes arrive after the screen closes.
	 */
	private LocationClient mLocationClient;
	private BDLocationListener myListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_address);
		mContext = this;

		initWidgets();
		initMumbers();
		setListener();
		// Needs mLocationClient and myListener from initMumbers. Starting here disables the
		// location controls until a GET_LOCATION_FAIL or GET_LOCATION_SUCCESS message re-enables
		// them.
		setLocation();
	}

	/**
	 * 设置定位信息
	 */
	private void setLocation() {
		// setLocation is only called from onCreate, so the listener is registered once.
		mLocationClient.registerLocationListener(myListener); // 注册监听函数
		// 配置定位参数
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		option.setCoorType("bd09ll");
		// Address lookup is required, because onReceiveLocation treats an empty address as a
		// failure (GET_LOCATION_FAIL).
		option.setIsNeedAddress(true);
		option.setNeedDeviceDirect(true);
		mLocationClient.setLocOption(option);
		// 开始定位
		mLocationClient.start();
		// 定位时设置不可点击，避免定位未结束就发送
		moButtonLocation.setClickable(false);
		moEditTextLocation.setEnabled(false);
	}

	/**
	 * 初始化对象
	 */
	private void initMumbers() {
		// 实例化定位对象
		mLocationClient = new LocationClient(getApplicationContext());
		// 创建监听函数
		myListener = new MyLocationListener();
		// Handler
		mHandler = new Handler() {
			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MsgTypes.ADD_ADDRESS_SUCCESS:
					// 存储收货地址
					Utils.saveActAddress(AddAddressActivity.this,
							moEditTextLocation.getText().toString());
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					Map<String, String> moConfirmUserAdd = new HashMap<String, String>();
					String moLocation = moEditTextLocation.getText().toString();
					String moPhone = moEditTextPhone.getText().toString();
					String moName = moEditTextName.getText().toString();
					// put好信息后，将地址返回
					// 信息存入列表moConfirmUserAdd
					moConfirmUserAdd.put("mobile", moPhone);
					moConfirmUserAdd.put("address", moLocation);
					moConfirmUserAdd.put("name", moName);
					// addressNo is the one value taken from the server reply rather than from the
					// form.
					moConfirmUserAdd.put("addressNo",
							((Map<String, String>) msg.obj).get("addressNo"));
					bundle.putSerializable("address",
							(Serializable) moConfirmUserAdd);
					intent.putExtras(bundle);
					setResult(RESULT_OK, intent);
					// The progress dialog is still showing here; onDestroy dismisses it through
					// progressDialogFinish.
					finish();
					break;
				case MsgTypes.ADD_ADDRESS_FAILED:
					progressDialogFinish();
					showMsg(msg.obj.toString());
					break;
				case MsgTypes.GET_LOCATION_FAIL:
					// 恢复可点击
					moButtonLocation.setClickable(true);
					moEditTextLocation.setEnabled(true);
					// Skips the alert when the activity is already closing, such as after a
					// successful save.
					if (!isFinishing()) {
						// 提示定位失败,弹出窗口
						Utils.alertInfoDialog(AddAddressActivity.this,
								mHandler, "定位失败，请手动输入地址",
								284);
					}
					break;
				case MsgTypes.GET_LOCATION_SUCCESS:
					// 恢复可点击
					moButtonLocation.setClickable(true);
					moEditTextLocation.setEnabled(true);
					// 设置定位到的文字
					moEditTextLocation.setText(msg.obj.toString());
					break;
				}
			}
		};
	}

	/**
	 * 获取对象
	 */
	private void initWidgets() {
		// 定位按钮对象
		moButtonLocation = (Button) findViewById(R.id.address_view_btn_location);
		// 保存按钮对象
		moButtonSave = (Button) findViewById(R.id.addaddress_btn_save);
		// 地址、手机、姓名框对象
		moEditTextLocation = (EditText) findViewById(R.id.address_view_et_address);
		moEditTextPhone = (EditText) findViewById(R.id.addaddress_et_phonenum);
		moEditTextName = (EditText) findViewById(R.id.add_adres_et_name);
	}

	/**
	 * 设置监听器
	 */
	private void setListener() {
		// 定位
		moButtonLocation.setOnClickListener(new LocationListener());
		// 保存
		moButtonSave.setOnClickListener(new SaveListener());
	}

	/**
	 * 显示提示信息
	 */
	private void showMsg(String pmsg) {
		CustomToast.showToast(mContext, pmsg, 1000);
	}

	/**
	 * 生命周期
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 关闭定位程序
		mLocationClient.stop();
		// 关闭加载提示框
		progressDialogFinish();
	}

	/**
	 * 结束加载提示
	 */
	private void progressDialogFinish() {
		// Clearing the reference after dismissing makes repeated calls, from the failure case and
		// from onDestroy, do nothing.
		if (moProgressLoading != null && moProgressLoading.isShowing()) {
			moProgressLoading.dismiss();
			moProgressLoading = null;
		}
	}

	/**
	 * 显示加载提示框
	 */
	private void showProgressDialog(String pmsg) {
		// Creates and shows the dialog in one call and keeps it so progressDialogFinish can close
		// it.
		moProgressLoading = android.app.ProgressDialog.show(this, null, pmsg);
	}

	/**
	 * 实现定位监听类
	 */
	private class MyLocationListener implements BDLocationListener {
		public void onReceiveLocation(BDLocation location) {
			Message msg = new Message();
			// A null fix still sends GET_LOCATION_FAIL, so the disabled controls are always
			// re-enabled.
			if (location == null) {
				msg.what = MsgTypes.GET_LOCATION_FAIL;
				mHandler.sendMessage(msg);
			} else {
				StringBuffer sb = new StringBuffer(256);
				sb.append("time : ");
				sb.append(location.getTime());
				sb.append("\nerror code : ");
				sb.append(location.getLocType());
				sb.append("\nlatitude : ");
				sb.append(location.getLatitude());
				sb.append("\nlontitude : ");
				sb.append(location.getLongitude());
				sb.append("\nradius : ");
				sb.append(location.getRadius());
				sb.append("\naddr : ");
				sb.append(location.getAddrStr());
				// Defaults to success but falls back to failure when no address came back. For
				// example, a fix with coordinates but a null getAddrStr sends GET_LOCATION_FAIL
				// with obj null.
				msg.what = MsgTypes.GET_LOCATION_SUCCESS;
				if (Utils.isStrEmpty(location.getAddrStr())) {
					msg.what = MsgTypes.GET_LOCATION_FAIL;
				}
				msg.obj = location.getAddrStr();
				mHandler.sendMessage(msg);
			}
		}
	}

	/**
	 * 定位监听类
	 */
	private class LocationListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// 不可点击,以免重复定位
			moButtonLocation.setClickable(false);
			moEditTextLocation.setEnabled(false);
			// With no network the request is skipped and a failure is posted at once, which
			// re-enables the controls and shows the alert.
			if (!Utils.isInternetAvailable(getApplicationContext())) {
				// 提示没有网络，定位失败
				Message msg = new Message();
				msg.what = MsgTypes.GET_LOCATION_FAIL;
				mHandler.sendMessage(msg);
			} else {
				// 请求定位
				mLocationClient.requestLocation();
			}
		}
	}

	/**
	 * 保存按钮类
	 */
	private class SaveListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// 获取数据、判断
			String moLocation = moEditTextLocation.getText().toString();
			String moPhone = moEditTextPhone.getText().toString();
			String moName = moEditTextName.getText().toString();
			// Checks run in the order name, address, phone, phone format, and the first failure
			// shows its toast and stops. For example, an empty name together with a malformed
			// phone only reports the missing name.
			if (Utils.isStrEmpty(moName)) {
				showMsg("姓名不能为空");
				return;
			}
			if (Utils.isStrEmpty(moLocation)) {
				showMsg("收货地址不能为空");
				return;
			}
			if (Utils.isStrEmpty(moPhone)) {
				showMsg("收货电话不能为空");
				return;
			}
			if (!Utils.isPhoneNo(moPhone)) {
				showMsg("手机号码格式有误");
				return;
			}
			// 提示开始发送
			showProgressDialog("正在提交...");
			// 发送数据
			Business.addAddress(AddAddressActivity.this, mHandler,
					Utils.getUserNo(AddAddressActivity.this),
					moLocation, moPhone, moName);
		}
	}
}
