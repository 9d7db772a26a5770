/*
 * Edits one delivery address: the name, phone and address fields are filled from the name, mobile
 * and address intent extras, and the edited values are returned to the caller. Every asynchronous
 * result comes back as a message to mHandler, whether from the location listener, from
 * Business.modifyAddress, or sent directly when there is no network. The location button starts or
 * re-requests a fix from the Baidu LocationClient and disables itself and the address field until
 * a success or failure message arrives. Saving validates the fields, shows a progress dialog and
 * calls Business.modifyAddress with the addressNo extra; on success the handler sets RESULT_OK
 * with the values and finishes.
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
import android.widget.TextView;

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

/**
 * 编辑收货地址页面 <br/>
 *
 */
public class UpdateAddressActivity extends BaseActivity {

    private TextView mTvTitle;

    private EditText moEditTextLocation; // 方便编辑地址
    private Button moButtonLocation; // 定位按钮
    private Button moButtonSave; // 保存地址的按钮

    private EditText moEditTextName; // 收货人姓名
    private EditText moEditTextPhone; // 收货人电话

    private Context mContext;
    private Handler mHandler;

    private ProgressDialog moProgressLoading = null;
    //定位相关
    private BDLocationListener myListener;
    private LocationClient mLocationClient = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_address);
        mContext = this;
        initWidgets();

        // initMumbers must run before setLocation, which registers myListener on mLocationClient;
        // both objects are created there.
        initMumbers();

        setListener();
        setLocation();
    }


    private void setLocation() {
        mLocationClient.registerLocationListener(myListener);

        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setCoorType("bd09ll");// 设置返回值的坐标类型。
        // setIsNeedAddress(true) asks the client to include a street address in each fix, and that
        // address is the only value MyLocationListener puts into its message.
        option.setIsNeedAddress(true);
        option.setNeedDeviceDirect(true);
        mLocationClient.setLocOption(option);
    }


    private void initMumbers() {

        mLocationClient = new LocationClient(getApplicationContext());
        myListener = new MyLocationListener();
        // The Handler is created in onCreate on the main thread, so every message, whichever
        // component sends it, is handled on the thread where the views may be changed.
        mHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                final int what = msg.what;
                switch (what) {

                    case MsgTypes.MODIFY_ADDRESS_SUCCESS: {

                        // 回调
                        Utils.saveActAddress(UpdateAddressActivity.this, moEditTextLocation.getText().toString());


                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();

                        // The caller receives a HashMap under the bundle key address with the keys
                        // mobile, address, name and addressNo; the values are read again from the
                        // fields, and addressNo is copied unchanged from the launching intent. The
                        // progress dialog is not closed here; finish leads to onDestroy, which
                        // calls progressDialogFinish.
                        Map<String, String> moConfirmUserAdd = new HashMap<String, String>();
                        String moLocation = moEditTextLocation.getText().toString();
                        String moPhone = moEditTextPhone.getText().toString();
                        String moName = moEditTextName.getText().toString();
                        moConfirmUserAdd.put("mobile", moPhone);
                        moConfirmUserAdd.put("address", moLocation);
                        moConfirmUserAdd.put("name", moName);
                        moConfirmUserAdd.put("addressNo", getIntent().getStringExtra("addressNo"));


                        bundle.putSerializable("address", (Serializable) moConfirmUserAdd);

                        intent.putExtras(bundle);
                        setResult(RESULT_OK, intent);
                        finish();


                    }

                    break;


                    case MsgTypes.MODIFY_ADDRESS_FAILED: {


                        // On failure the dialog is closed and the activity stays open so the user
                        // can correct the fields and save again; msg.obj must be non-null because
                        // its text is shown as the toast.
                        progressDialogFinish();
                        showMsg(msg.obj.toString());
                    }
                    break;


                    // GET_LOCATION_SUCCESS is only sent after Utils.isStrEmpty returned false for
                    // the address, so msg.obj holds the address string.
                    case MsgTypes.GET_LOCATION_SUCCESS: {

                        // Re-enables the controls disabled in LocationListener before the found
                        // address replaces whatever was in the field.
                        moButtonLocation.setClickable(true);
                        moEditTextLocation.setEnabled(true);

                        // 这里应该取的是addr的值，如果为空，继续执行失败流程

                        moEditTextLocation.setText(msg.obj.toString());

                    }
                    break;

                    // GET_LOCATION_FAIL covers no network, a null location and an empty address. In
                    // every case the controls are re-enabled and the user is asked to type the
                    // address.
                    case MsgTypes.GET_LOCATION_FAIL: {
                        moButtonLocation.setClickable(true);
                        moEditTextLocation.setEnabled(true);
                        // isFinishing keeps the dialog from being opened on an activity that is
                        // already closing, since a location result can arrive after the user has
                        // left.
                        if (!isFinishing()) {
                            Utils.alertInfoDialog(UpdateAddressActivity.this, mHandler,
                                    "定位失败，请手动输入地址",
                                    284);
                        }
                    }
                    break;

                    default:
                        break;
                }
            }
        };
    }


    private void initWidgets() {

        mTvTitle = (TextView) findViewById(R.id.add_ades_tv_title);

        moButtonLocation = (Button) findViewById(R.id.address_view_btn_location);
        moButtonSave = (Button) findViewById(R.id.addaddress_btn_save);

        moEditTextLocation = (EditText) findViewById(R.id.address_view_et_address);
        moEditTextPhone = (EditText) findViewById(R.id.addaddress_et_phonenum);

        moEditTextName = (EditText) findViewById(R.id.add_adres_et_name);

        mTvTitle.setText("编辑收货信息");

        // 给字段赋值

        moEditTextName.setText(getIntent().getStringExtra("name"));
        moEditTextPhone.setText(getIntent().getStringExtra("mobile"));
        // A missing extra gives null, which setText shows as an empty field.
        moEditTextLocation.setText(getIntent().getStringExtra("address"));
    }


    private void setListener() {

        // 定位按钮点击事件监听器
        moButtonLocation.setOnClickListener(new LocationListener());
        moButtonSave.setOnClickListener(new SaveListener());

    }

    private class LocationListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (!Utils.isFastDoubleClick()) {
                // The button and field stay disabled until the handler receives
                // GET_LOCATION_SUCCESS or GET_LOCATION_FAIL.
                moButtonLocation.setClickable(false);
                moEditTextLocation.setEnabled(false);
                if (!Utils.isInternetAvailable(getApplicationContext())) {
                    // With no network, this sends the same GET_LOCATION_FAIL message a failed fix
                    // would send, so there is only one failure path.
                    Message msg = new Message();
                    msg.what = MsgTypes.GET_LOCATION_FAIL;
                    mHandler.sendMessage(msg);
                } else {

                    // The first click starts the client, which then delivers a fix to the
                    // registered listener; later clicks, while it is still started, ask for a
                    // fresh fix with requestLocation.
                    if (!mLocationClient.isStarted()) {
                        mLocationClient.start();
                    } else {
                        mLocationClient.requestLocation();
                    }

                }
            }
        }
    }


    private class SaveListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (!Utils.isFastDoubleClick()) {
                String moLocation = moEditTextLocation.getText().toString();
                String moPhone = moEditTextPhone.getText().toString();
                String moName = moEditTextName.getText().toString();
                // Checks run in the order name, address, phone presence, phone format, and only
                // the first failure is shown; for example, an empty name together with a malformed
                // phone only reports the name.
                if (Utils.isStrEmpty(moName)) {
                    showMsg("姓名不能为空");
                } else if (Utils.isStrEmpty(moLocation)) {
                    showMsg("收货地址不能为空");
                } else if (Utils.isStrEmpty(moPhone)) {
                    showMsg("收货电话不能为空");
                } else if (!Utils.isPhoneNo(moPhone)) {
                    showMsg("手机号码格式有误");
                } else {

                    showProgressDialog("正在提交...");
                    // The addressNo extra identifies which address is changed; the handler expects
                    // the reply as MODIFY_ADDRESS_SUCCESS or MODIFY_ADDRESS_FAILED.
                    Business.modifyAddress(mContext, mHandler, getIntent().getStringExtra("addressNo"), moLocation, moPhone,moName);


                }
            }
        }
    }

    private void showMsg(String msg) {

        CustomToast.showToast(mContext, msg, 1000);
    }

    /**
     * 定位监听类 <br/>
     *
     */
    private class MyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // A new Message is built for every callback, so each fix produces exactly one message
            // to mHandler.
            Message msg = new Message();
            // A null location is treated like an empty address: it goes to GET_LOCATION_FAIL.
            if (location == null) {
                msg.what = MsgTypes.GET_LOCATION_FAIL;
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

                // Success is assumed first and downgraded when the address is empty; msg.obj gets
                // the address string in both cases, so the success branch always has text to
                // display.
                msg.what = MsgTypes.GET_LOCATION_SUCCESS;
                if (Utils.isStrEmpty(location.getAddrStr())) {
                    msg.what = MsgTypes.GET_LOCATION_FAIL;
                }
                msg.obj = location.getAddrStr();
            }
            mHandler.sendMessage(msg);

        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The client is stopped only if it was started, so an activity closed without pressing the
        // location button skips the call.
        if (mLocationClient.isStarted()) {
            mLocationClient.stop();
        }
        progressDialogFinish();


    }

    private void progressDialogFinish() {
        // The reference is cleared only when the dialog was showing, so calling this again after a
        // dismiss, or before any dialog exists, does nothing.
        if (moProgressLoading != null && moProgressLoading.isShowing()) {
            moProgressLoading.dismiss();
            moProgressLoading = null;
        }
    }

    private void showProgressDialog(String msg) {
        // Each call stores the new dialog in moProgressLoading, the reference that
        // progressDialogFinish later dismisses.
        moProgressLoading = ProgressDialog.show(UpdateAddressActivity.this, null, msg);
    }


}
