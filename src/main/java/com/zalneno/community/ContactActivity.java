/*
 * Lists the property phone categories for the user's community and dials a chosen number. onCreate
 * shows a progress dialog and requests the categories. Tapping a category requests its phone
 * numbers, and a non-empty result opens a dialog listing name and phone, where a tap places the
 * call and closes the dialog. Both requests share one progress dialog and one handler, which
 * closes the dialog on every reply.
 */
package com.zalneno.community;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.zalneno.community.adapter.ContactPhoneAdapter;
import com.zalneno.community.common.Business;
import com.zalneno.community.common.CustomToast;
import com.zalneno.community.common.MsgTypes;
import com.zalneno.community.common.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 物业联系电话页面
 * 
 * 
 */
public class ContactActivity extends BaseActivity
{
	private ListView moListView;
	/**
	 * Category rows from the server. The adapter holds this same list, so it is refreshed in
	 * place.
	 */
	private List<Map<String, String>> mAdapterData;
	private ContactPhoneAdapter adapter;
	// 消息定义
	private Handler mHandler;
	// 携带网络加载信息
	private ProgressDialog moProgressLoading;
	// 上下文定义
	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_phone);
		mContext = this;
		initMembers();
		setListener();
		// setHandler must run before the request below, which takes mHandler.
		setHandler();
		showProgressDialog();
		Business.getPhonesType(mContext, mHandler, Utils.getCommNo( mContext ));
	}

	/**
	 * 设置监听
	 */
	private void setListener()
	{
		moListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> poParent, View poView, int piPos, long piId)
			{
				// Taps are ignored while no categories are loaded. The row's groupNo picks which
				// numbers to fetch, always for the community from Utils.getCommNo.
				if (mAdapterData!=null&&mAdapterData.size()>0)
				{
					Map<String, String> itemMap = mAdapterData.get(piPos);
					showProgressDialog();
					Business.getPropertyPhones(mContext, mHandler, Utils.getCommNo(mContext), itemMap.get("groupNo"));
				}
				
			}
		});
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		progressDialogFinish();
	}
	/**
	 * 功能描述 : 初始化成员变量
	 */
	private void initMembers()
	{
		mAdapterData = new ArrayList<Map<String, String>>();
		adapter = new ContactPhoneAdapter(mContext, mAdapterData);
		moListView = (ListView) this.findViewById(R.id.contact_phone_listview);
		moListView.setAdapter(adapter);
	}

	/**
	 * 功能描述 : 设置消息
	 */
	@SuppressLint("HandlerLeak")
	private void setHandler()
	{
		mHandler = new Handler()
		{
			public void handleMessage(Message poMsg)
			{
				// Closed before the switch, so every result, success or failure, ends the loading
				// state.
				progressDialogFinish();
				switch (poMsg.what)
				{
				case MsgTypes.GET_PROPERTY_PHONES_SUCCESS:// 首页联系物业中查询电话成功并解析
					List<Map<String, String>> llData = (List<Map<String, String>>) poMsg.obj;
					// A null or empty list shows a toast instead of opening an empty dialog.
					if (llData!=null&&llData.size()>0)
					{
						initDialog(llData);
					}else
					{
						CustomToast.showToast(mContext, "\u8be5\u7c7b\u522b\u6682\u65e0\u7535\u8bdd\u53f7\u7801", 1000);
					}
					break;
				case MsgTypes.GET_PROPERTY_PHONES_FAILED:// 首页联系物业中查询电话失败
					CustomToast.showToast(mContext, (String) poMsg.obj, 1000);
					break;
				case MsgTypes.GET_PROPERTY_PHONES_TYPE_SUCCESS:
					List<Map<String, String>> data = (List<Map<String, String>>) poMsg.obj;
					// Null or empty category data leaves the current list unchanged.
					if (data!=null&&data.size()>0)
					{
						mAdapterData.clear();
						mAdapterData.addAll(data);
						adapter.notifyDataSetChanged();
					}
					break;
				case MsgTypes.GET_PROPERTY_PHONES_TYPE_FAILED:
					CustomToast.showToast(mContext, (String) poMsg.obj, 1000);
					break;

				default:
					break;
				}
			}
		};
	}

	/**
	 * 功能描述 : 初始化列表对话框
	 * 
	 * @param pmData
	 *            显示数据
	 */
	private void initDialog(List<Map<String, String>> pmData)
	{
		final AlertDialog loDialog = (new AlertDialog.Builder(this)).create();// 创建对话框
		 loDialog.setView(getLayoutInflater().inflate(R.layout.dialog_contact, null));
		loDialog.show();
		// Replaces the window's content with dialog_contact after show(); the list below is looked
		// up only after this call.
		loDialog.getWindow().setContentView(R.layout.dialog_contact);// 在对话框中添加视图
		ListView loListView = (ListView) loDialog.findViewById(R.id.contact_phone_list);
		loListView.setSelector(R.color.transparent);
		// SimpleAdapter binds each map's "name" and "phone" values to the two text views of
		// dialog_contact_phone.
		final SimpleAdapter loAdapter = new SimpleAdapter(this, pmData, R.layout.dialog_contact_phone, new String[]
		{ "name", "phone" }, new int[]
		{ R.id.contact_name, R.id.contact_phone_number });
		loListView.setAdapter(loAdapter);
		loListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> poParent, View poView, int piPos, long piId)
			{
				@SuppressWarnings("unchecked")
				Map<String, String> lmItem = (Map<String, String>) loAdapter.getItem(piPos);
				// A row with no phone value does nothing and leaves the dialog open.
				if (lmItem.get("phone") != null)
				{
					Utils.call(ContactActivity.this, lmItem.get("phone"));
					loDialog.cancel();
				}
			}
		});
	}
	
	// //////////////////////////////////////
	// 显示提示框
	// //////////////////////////////////////	
	/**
	 * 功能描述 : 提示进度条正在加载
	 */
	private void showProgressDialog()
	{
		moProgressLoading = ProgressDialog.show(mContext, null, "\u6b63\u5728\u52a0\u8f7d\u6570\u636e");
	}

	/**
	 * 功能描述 : 关闭对话框
	 */
	private void progressDialogFinish()
	{
		// Dismisses only a dialog that is showing, then drops the reference.
		if (moProgressLoading != null&&moProgressLoading.isShowing())
		{
			moProgressLoading.dismiss();
			moProgressLoading = null;
		}
	}


}
