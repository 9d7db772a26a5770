/*
 * Provides an address entry field with a clear button, a location button and a dropdown of up to
 * five saved addresses. The attribute constructor inflates the layout, creates the Baidu location
 * client and attaches listeners. Focus and typing show the list and toggle the clear button. A
 * list pick or a located address is written into the same EditText. Each press of the location
 * button starts the client, which is stopped again when its first result arrives.
 */
package com.zalneno.community.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.zalneno.community.R;
import com.zalneno.community.common.Utils;

import java.util.ArrayList;

public class AddressView extends LinearLayout {

    private EditText mEtAddress;
    private Button mBtnClear;
    private Button mBtnLocation;
    private ListView mLvList;


    public void setListViewGone() {
        mLvList.setVisibility(View.GONE);
    }

    public AddressView(Context context) {
        super(context);
    }

    /**
     * initView must run before setListener because every listener is attached to the views it
     * finds. The location client only has to exist by the time the location button is clicked.
     */
    public AddressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
        initMumbers(context);
        setListener(context);
    }

    // 获取填写信息
    public String getAddressText() {
        return mEtAddress.getText().toString();
    }

    private LocationClient mLocationClient;
    private BDLocationListener myListener;

    private void initMumbers(final Context context) {
        // 百度
        mLocationClient = new LocationClient(context);
        myListener = new MyLocationListener();
    }

    private void initView(final Context context) {
        LayoutInflater.from(context).inflate(R.layout.address_view, this);
        mEtAddress = (EditText) findViewById(R.id.address_view_et_address);
        mBtnClear = (Button) findViewById(R.id.address_view_btn_clear);
        mBtnLocation = (Button) findViewById(R.id.address_view_btn_location);
        mLvList = (ListView) findViewById(R.id.address_view_list_adds);
        // Keys are read from the "user_info" config from 5 down to 1, so the fifth entry is listed
        // first. Blank or missing entries are skipped, leaving zero to five rows.
        ArrayList<String> dataList = new ArrayList<String>();
        String address1 = Utils.getCfg(context, "user_info", "act_address_1");
        String address2 = Utils.getCfg(context, "user_info", "act_address_2");
        String address3 = Utils.getCfg(context, "user_info", "act_address_3");
        String address4 = Utils.getCfg(context, "user_info", "act_address_4");
        String address5 = Utils.getCfg(context, "user_info", "act_address_5");
        if (!TextUtils.isEmpty(address5)) {
            dataList.add(address5);
        }
        if (!TextUtils.isEmpty(address4)) {
            dataList.add(address4);
        }
        if (!TextUtils.isEmpty(address3)) {
            dataList.add(address3);
        }
        if (!TextUtils.isEmpty(address2)) {
            dataList.add(address2);
        }
        if (!TextUtils.isEmpty(address1)) {
            dataList.add(address1);
        }
        AddressAdapter adapter = new AddressAdapter(context, dataList);
        mLvList.setAdapter(adapter);
        // The height is fixed at 45dp per row so every row shows without scrolling. For example,
        // three saved addresses give 135dp converted to pixels, and none gives a height of zero.
        ViewGroup.LayoutParams params = mLvList.getLayoutParams();
        params.height = dataList.size() * Utils.dip2px(context, 45);
        mLvList.setLayoutParams(params);
    }

    private void setListener(final Context context) {
        // 地址获得焦点
        mEtAddress.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                EditText _v = (EditText) v;
                if (hasFocus) {
                    // The hint is parked in the view's tag while the field is focused so it looks
                    // empty. The else branch reads it back, which relies on focus having been
                    // gained before it is lost.
                    String hint = _v.getHint().toString();
                    _v.setTag(hint);
                    _v.setHint("");
                    if (Utils.isStrEmpty(mEtAddress.getText().toString())) {
                        if (mBtnClear != null) {
                            mBtnClear.setVisibility(View.GONE);
                        }
                    } else {
                        if (mBtnClear != null) {
                            mBtnClear.setVisibility(View.VISIBLE);
                        }
                    }
                    mLvList.setVisibility(View.VISIBLE);
                } else {
                    _v.setHint(_v.getTag().toString());
                    if (mBtnClear != null) {
                        mBtnClear.setVisibility(View.GONE);
                    }
                    mLvList.setVisibility(View.GONE);
                }
            }
        });
        TextWatcher loWatcher = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button follows the text. It is hidden when the text is empty, and
                // shown for non-empty text only while the field has focus.
                if (Utils.isStrEmpty(s)) {
                    if (mBtnClear != null) {
                        mBtnClear.setVisibility(View.GONE);
                    }
                } else {
                    if (mEtAddress.hasFocus() && mBtnClear != null) {
                        mBtnClear.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                // Any text change reopens the list, including setText from a list pick or a
                // location result.
                if (!mLvList.isShown()) {
                    mLvList.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };

        mEtAddress.addTextChangedListener(loWatcher);

        // 清空输入地址，并且隐藏按钮自己
        mBtnClear.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mEtAddress.setText("");
                if (mBtnClear != null) {
                    mBtnClear.setVisibility(View.GONE);
                }
            }
        });

        // 定位
        mBtnLocation.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // 设置不可点击
                mBtnLocation.setEnabled(false);
                setLocation();
                mLocationClient.requestLocation();
            }
        });

        mLvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String address = (String) mLvList.getAdapter().getItem(position);
                // setText fires the TextWatcher, which makes the list visible again, so the list
                // must be hidden after the text is set.
                mEtAddress.setText(address);
                mLvList.setVisibility(View.GONE);
            }
        });
    }

    private void setLocation() {
        // The listener is registered on every press, before start(). The options ask for high
        // accuracy, bd09ll coordinates and an address string, which onReceiveLocation reads
        // through getAddrStr.
        mLocationClient.registerLocationListener(myListener);
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setCoorType("bd09ll");// 设置定位结果类型
        option.setIsNeedAddress(true);
        option.setNeedDeviceDirect(true);
        mLocationClient.setLocOption(option);
        mLocationClient.start();
    }

    /**
     * 定位监听
     */
    private class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // The client is stopped on the first callback, so each press yields one result. The
            // button is re-enabled even when the location is null or has no address, and in that
            // case the text is left unchanged.
            mLocationClient.stop();
            mBtnLocation.setEnabled(true);
            if (location != null) {
                String res = location.getAddrStr();
                if (!TextUtils.isEmpty(res)) {
                    mEtAddress.setText(res);
                }
            }
        }
    }
}
