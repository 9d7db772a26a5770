/*
 * Shows the user's saved addresses in a swipe-menu list and lets the user pick, add, edit or
 * delete one. The list is loaded through Business.getUserAddresses with replies on moHandler, so
 * setHandler runs before the first load; every change reloads the list the same way. Tapping a row
 * returns that address map as the "address" result and closes the screen. When the address edited
 * or deleted is the one whose addressNo the caller passed in the Intent, a map is posted on the
 * default EventBus so subscribers can update the chosen address.
 */
package com.zalneno.community;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.zalneno.community.adapter.AddressAdapter;
import com.zalneno.community.common.Business;
import com.zalneno.community.common.CustomToast;
import com.zalneno.community.common.MsgTypes;
import com.zalneno.community.common.Utils;
import com.zalneno.community.widget.swipemenulistview.SwipeMenu;
import com.zalneno.community.widget.swipemenulistview.SwipeMenuCreator;
import com.zalneno.community.widget.swipemenulistview.SwipeMenuItem;
import com.zalneno.community.widget.swipemenulistview.SwipeMenuListView;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AddressActivity extends BaseActivity {

    private SwipeMenuListView   moListViewAdd;
    private AddressAdapter      moAdapter;
    private Button              moBtnadd;
    /**
     * Backing list shared with the adapter. It is cleared and refilled in place, so the adapter
     * keeps the same reference.
     */
    private ArrayList<Map<String, String>> moList;
    private Context             mContext;

    private Handler             moHandler;

    private ProgressDialog      moProgressLoading;

    /**
     * addressNo of the row being deleted. It is kept until the reply arrives so the success branch
     * can compare it with the caller's address, and it is cleared on failure.
     */
    private String              mDelNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address);
        mContext = this;
        setHandler();
        initMembers();
        addEventListeners();

        getNetData();

    }

    private void getNetData() {
        showProgressDialog("正在加载...");
        Business.getUserAddresses(mContext, moHandler, Utils.getUserNo(mContext));

    }

    private void initMembers() {
        moListViewAdd = (SwipeMenuListView) findViewById(R.id.address_listview_address);
        moList = new ArrayList<Map<String, String>>();
        moAdapter = new AddressAdapter(mContext, moList);
        moListViewAdd.setAdapter(moAdapter);
        moBtnadd = (Button) findViewById(R.id.address_btn_add);
    }

    @SuppressLint("HandlerLeak")
    private void setHandler() {
        moHandler = new Handler() {

            @SuppressWarnings("unchecked")
            @Override
            public void handleMessage(Message poMsg) {
                switch (poMsg.what) {
                    case MsgTypes.GET_USER_ADDRESSES_SUCCESS:
                        progressDialogFinish();
                        ArrayList<Map<String, String>> dataList = (ArrayList<Map<String, String>>) poMsg.obj;
                        // A null list leaves the current rows shown.
                        if (dataList != null) {
                            AddressActivity.this.moList.clear();
                            AddressActivity.this.moList.addAll(dataList);
                            AddressActivity.this.moAdapter.notifyDataSetChanged();
                        }
                        break;
                    case MsgTypes.GET_USER_ADDRESSES_FAILED:
                        progressDialogFinish();
                        CustomToast.showToast(mContext, (String) poMsg.obj, 1000);

                        break;
                    case MsgTypes.DEL_ADDRESS_INFO_SUCCESS:
                        // 删除地址成功。
                        if (mDelNo.equals(getIntent().getStringExtra("addressNo"))) {
                            Map<String, String> sendMap = new HashMap<String, String>();
                            sendMap.put("status", "1");
                            // The list has not been reloaded yet, so a size of 1 means the deleted
                            // address was the only one. In that case flag is "0"; it is "1" when
                            // other addresses remain. status "1" marks a deletion.
                            if(AddressActivity.this.moList.size() == 1){
                            	sendMap.put("flag", "0");
                            }else{
                            	sendMap.put("flag", "1");
                            }
                            EventBus.getDefault().post(sendMap);
                        }
                        // Reloads the list; its success or failure reply dismisses the dialog
                        // opened for the delete.
                        Business.getUserAddresses(mContext, moHandler, Utils.getUserNo(mContext));
                        break;
                    case MsgTypes.DEL_ADDRESS_INFO_FAILED:
                        progressDialogFinish();
                        CustomToast.showToast(mContext, (String) poMsg.obj, 1000);
                        mDelNo = null;
                        break;
                }

            }
        };
    }

    private void addEventListeners() {
        moBtnadd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 999 marks the add screen, which gets no extras.
                Utils.gotoActivityForResult(AddressActivity.this, AddAddressActivity.class, null,
                        999);
            }
        });

        moListViewAdd.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // The whole row map is sent under "address" as a Serializable extra.
                bundle.putSerializable("address", (Serializable) moList.get(position));
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        // step 1. create a MenuCreator
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // Items are added in the order edit, then delete, so onMenuItemClick receives
                // index 0 for edit and 1 for delete.
                SwipeMenuItem openItem = new SwipeMenuItem(mContext);
                openItem.setBackground(new ColorDrawable(Color.parseColor("#ff9f00")));
                openItem.setWidth(Utils.dip2px(mContext, 85));
                openItem.setTitle("编辑");
                openItem.setTitleSize(19);
                openItem.setTitleColor(Color.WHITE);
                menu.addMenuItem(openItem);

                SwipeMenuItem deleteItem = new SwipeMenuItem(mContext);
                deleteItem.setBackground(new ColorDrawable(Color.parseColor("#ff0000")));
                deleteItem.setWidth(Utils.dip2px(mContext, 85));
                deleteItem.setTitle("删除");
                deleteItem.setTitleSize(19);
                deleteItem.setTitleColor(Color.WHITE);
                menu.addMenuItem(deleteItem);
            }
        };
        // set creator
        moListViewAdd.setMenuCreator(creator);

        moListViewAdd.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                Map<String, String> currentItem = moAdapter.getItem(position);
                switch (index) {
                    case 0:
                        // Request code 998 marks the edit screen, which gets the row map as its
                        // extras.
                        Utils.gotoActivityForResult(AddressActivity.this,
                                UpdateAddressActivity.class, currentItem, 998);
                        break;
                    case 1:

                        mDelNo = currentItem.get("addressNo"); // addressNo

                        // A row without an addressNo is never sent for deletion.
                        if (!TextUtils.isEmpty(mDelNo)) {
                            showProgressDialog("正在删除...");
                            Business.deleteAddressInfoByNo(mContext, moHandler, mDelNo);
                        }
                        break;
                }
            }
        });
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 999 returns from adding and 998 from editing; both reload the list. Any result other
        // than RESULT_OK changes nothing.
        if (requestCode == 999 && resultCode == RESULT_OK) {
            getNetData();

        } else if (requestCode == 998 && resultCode == RESULT_OK) {

            getNetData();

            // The edit screen returns the updated map under "address". If it is the caller's
            // current address, it is posted with status "0", which marks an update rather than a
            // deletion.
            Bundle bundle = data.getExtras();
            Map<String, String> userAdd = (Map<String, String>) bundle.get("address");
            if(userAdd.get("addressNo").equals(getIntent().getStringExtra("addressNo"))){
            	userAdd.put("status", "0");
                EventBus.getDefault().post(userAdd);
            }
            
        }
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses any loading dialog still open when the screen goes away.
        progressDialogFinish();
    }

    /**
     * onDestroy方法中调用
     */
    private void progressDialogFinish() {
        // Does nothing unless a dialog is showing; clearing the field afterwards makes repeat
        // calls do nothing.
        if (moProgressLoading != null && moProgressLoading.isShowing()) {
            moProgressLoading.dismiss();
            moProgressLoading = null;
        }
    }

    private void showProgressDialog(String str) {
        // Replaces the field with the new dialog; progressDialogFinish dismisses whichever dialog
        // is stored here.
        moProgressLoading = ProgressDialog.show(this, null, str);
    }

}
