/*
 * Activity that shows a paged list fetched through Business and lets the user sort it and open an
 * entry. Two header buttons pick the sort field (mBigFlag "1" or "2") and flip that field's
 * ASC/DESC order. Each change clears the list and asks again for page 1. Pull-to-refresh and
 * load-more come from XListView through onRefresh and onLoadMore, and every network result comes
 * back as a Message to mHandler, which fills mDataList and works out whether another page exists.
 * Tapping an item first fetches its shop's info, and only the success reply opens
 * GoodsDetailActivity. Pressing Enter in the search box opens PiaoPiaoSearchActivity with the
 * typed text.
 */
package com.zalneno.community;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalneno.community.adapter.PiaoPiaoAdapter;
import com.zalneno.community.common.Business;
import com.zalneno.community.common.CustomToast;
import com.zalneno.community.common.MsgTypes;
import com.zalneno.community.common.Utils;
import com.zalneno.community.entity.Shop;
import com.zalneno.community.widget.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 飘飘
 *
 */
public class PiaoPiaoActivity extends BaseActivity implements XListView.IXListViewListener
{
	private Context mContext;

	/**
	 * Receives every Business reply, both list pages and shop info, and routes it by msg.what; it
	 * must exist before any request is sent.
	 */
	private Handler mHandler;

	private ProgressDialog moProgressLoading;

	private EditText mEtSearch;
	private LinearLayout mLlLeft;
	private LinearLayout mLlRight;
	private TextView mTvLeft;
	private TextView mTvRight;
	private ImageView mIvLeft;
	private ImageView mIvRight;
	/**
	 * Empty-state view; it is always shown or hidden opposite to mXlvList.
	 */
	private RelativeLayout mRlNoData;
	private XListView mXlvList;

	/**选择哪个大类，1左2右*/
	private String mBigFlag = "1"; 
	/**左大类升序"ASC"降序"DESC"*/
	private String mLeftFlag = "ASC";
	/**右大类升序"ASC"降序"DESC"*/
	private String mRightFlag = "DESC";

	/**list*/
	private ArrayList<Map<String, String>> mDataList;
	/**
	 * Wraps mDataList itself, so the list is changed in place with clear and addAll and then
	 * notifyDataSetChanged, never swapped for a new list.
	 */
	private PiaoPiaoAdapter mAdapter;
	/**
	 * Next page number as a string, or null when there is no further page; onLoadMore sends a
	 * request only while this is non-empty.
	 */
	private String mMoreFlag;
	/**跳下一页，发的goodsNo*/
	private String mSendGoodsNo;

	@Override
	protected void onCreate(Bundle arg0)
	{
		super.onCreate(arg0);
		setContentView(R.layout.activity_piaopiao);
		mContext = this;

		// The handler must exist before getNetData sends a request, and initView must run before
		// setListener, which attaches listeners to the views it finds.
		setHandler();

		initView();

		setListener();

		getNetData();
	}

	/**第一次获取网络数据*/
	private void getNetData()
	{
		showProgressDialog();
		// The hard-coded "1" and "ASC" match the starting values of mBigFlag and mLeftFlag, so the
		// first page agrees with the highlighted header.
		Business.getPiaoPiaoList(mContext, 
				mHandler, 
				"1", 
				getPageSize(), 
				"1", 
				"ASC", 
				"");
	}
	/**实例化Handler*/
	private void setHandler()
	{
		mHandler = new Handler()
		{
			@SuppressWarnings("unchecked")
			public void handleMessage(final Message msg)
			{
				switch (msg.what)
				{
				case MsgTypes.GET_ONE_SHOP_INFO_SUCCESS:
					progressDialogFinish();
					Map<String, String> shopMap = (Map<String, String>) msg.obj;
					Intent intent = new Intent(PiaoPiaoActivity.this, GoodsDetailActivity.class);
					intent.setFlags(0x00040000);
					intent.putExtra("shop", new Shop(shopMap));
					// mSendGoodsNo was stored when the item was tapped, because this reply carries
					// only the shop map.
					intent.putExtra("goodsNo", mSendGoodsNo);
					startActivity(intent);
					break;
				case MsgTypes.GET_ONE_SHOP_INFO_FAILED:
					progressDialogFinish();
					CustomToast.showToast(mContext, (String)msg.obj, 1000);
					break;
					
				case MsgTypes.GET_NEW_PIAOPIAO_LIST_SUCCESS:
					progressDialogFinish();
					mXlvList.stopRefresh();
					mXlvList.setRefreshTime(Utils.getTime(System.currentTimeMillis()));

					Map<String, Object> newMap = (Map<String, Object>) msg.obj;
					ArrayList<Map<String, String>> newList = (ArrayList<Map<String, String>>) newMap.get("dataList");
					if (newList != null)
					{
						if (newList.size() > 0)
						{
							mXlvList.setVisibility(View.VISIBLE);
							mRlNoData.setVisibility(View.GONE);
						}
						else
						{
							mRlNoData.setVisibility(View.VISIBLE);
							mXlvList.setVisibility(View.GONE);
						}
						// A first-page reply replaces the whole list rather than adding to it, so
						// a refresh does not duplicate rows.
						mDataList.clear();
						
						mDataList.addAll(newList);
						mAdapter.notifyDataSetChanged();
						
						// A full page means there may be more. For example, 10 rows with curPage
						// "1" set mMoreFlag to "2"; 7 rows disable load-more. curPage must be a
						// numeric string or parseInt throws.
						if (Integer.parseInt(getPageSize()) == newList.size()) {
							mXlvList.setPullLoadEnable(true);
							mMoreFlag = (Integer.parseInt((String)newMap.get("curPage")) + 1) + "";
						} else {
							mXlvList.setPullLoadEnable(false);
							mMoreFlag = null;
						}
					}
					break;
				case MsgTypes.GET_NEW_PIAOPIAO_LIST_FAILED:
					progressDialogFinish();
					mXlvList.stopRefresh();
					CustomToast.showToast(mContext, (String)msg.obj, 1000);
					break;

				case MsgTypes.GET_MORE_PIAOPIAO_LIST_SUCCESS:
					mXlvList.stopLoadMore();
					Map<String, Object> curMap = (Map<String, Object>) msg.obj;
					ArrayList<Map<String, String>> curList = (ArrayList<Map<String, String>>) curMap.get("dataList");
					if (curList != null)
					{
						// An empty extra page ends paging without touching the rows already shown.
						if (curList.size() == 0)
						{
							mXlvList.setPullLoadEnable(false);
							mMoreFlag = null;
						}
						else
						{
							// Rows are appended after the earlier pages; the same page-size test
							// then decides whether to offer the next one.
							mDataList.addAll(curList);
							mAdapter.notifyDataSetChanged();
							if (Integer.parseInt(getPageSize()) == curList.size()) {
								mXlvList.setPullLoadEnable(true);
								mMoreFlag = (Integer.parseInt((String)curMap.get("curPage")) + 1) + "";
							} else {
								mXlvList.setPullLoadEnable(false);
								mMoreFlag = null;
							}
						}
					}
					break;
				case MsgTypes.GET_MORE_PIAOPIAO_LIST_FAILED:
					mXlvList.stopLoadMore();
					CustomToast.showToast(mContext, (String)msg.obj, 1000);
					break;
				}
			}
		};
	}
	/**给控件添加监听等*/
	private void setListener()
	{
		mXlvList.setXListViewListener(this);
		mXlvList.setPullRefreshEnable(true);
		mXlvList.setPullLoadEnable(false);

		mXlvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 如果当前页没有数据，点击头尾有时会出现负数
				if (mAdapter.getCount() > 0 && mAdapter.getCount() > position - 1 && position - 1 >= 0) {
					Map<String, String> dataMap = mAdapter.getItem(position - 1);
					showProgressDialog();
					mSendGoodsNo = dataMap.get("goodsNo");
					Business.getOneShopInfo(mContext,
							mHandler,
							dataMap.get("shopNo"));
				}
			}
		});

		mEtSearch.setOnKeyListener(new View.OnKeyListener()
		{
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event)
			{
				// Only the ACTION_DOWN of Enter is consumed, so one key press starts at most one
				// search; blank text is ignored but the key is still consumed.
				if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
					String str = mEtSearch.getText().toString();
					if (!Utils.isStrEmpty(str)) {
						Map<String, String> map = new HashMap<String, String>();
						map.put("str", str);
						Utils.gotoActivity(PiaoPiaoActivity.this, PiaoPiaoSearchActivity.class, false, map);
					}
					return true;
				}
				return false;
			}
		});

		mLlLeft.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// A fast repeat tap is dropped, so one click cannot start two reloads.
				if (Utils.isFastDoubleClick()) {
					return;
				}

				// Tapping the active field flips its order. Tapping the other field makes it
				// active and resets both orders to their defaults: left ASC, right DESC.
				if ("1".equals(mBigFlag))
				{
					if ("ASC".equals(mLeftFlag))
					{
						mLeftFlag = "DESC";
						mIvLeft.setImageResource(R.drawable.ic_shop_detail_orange_down);
					}
					else
					{
						mLeftFlag = "ASC";
						mIvLeft.setImageResource(R.drawable.ic_shop_detail_orange_up);
					}
				}
				else
				{
					mBigFlag = "1";
					mLeftFlag = "ASC";
					mRightFlag = "DESC";
					mTvLeft.setTextColor(getResources().getColor(R.color.orange));
					mIvLeft.setImageResource(R.drawable.ic_shop_detail_orange_up);
					mTvRight.setTextColor(getResources().getColor(R.color.main_text_black));
					mIvRight.setImageResource(R.drawable.ic_shop_detail_gray_down);
				}

				// Old rows and the page cursor are cleared before the new request, so a reply for
				// the new order never mixes with the old order.
				mRlNoData.setVisibility(View.VISIBLE);
				mXlvList.setVisibility(View.GONE);
				mDataList.clear();
				mAdapter.notifyDataSetChanged();
				mMoreFlag = null;
				
				showProgressDialog();
				Business.getPiaoPiaoList(mContext, 
						mHandler, 
						"1", 
						getPageSize(), 
						mBigFlag, 
						mLeftFlag, 
						"");
			}
		});
		mLlRight.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				if (Utils.isFastDoubleClick()) {
					return;
				}

				// Mirrors the left button. Switching here also resets the left order to ASC, so
				// the left field starts ascending next time it is chosen.
				if ("2".equals(mBigFlag))
				{
					if ("ASC".equals(mRightFlag))
					{
						mRightFlag = "DESC";
						mIvRight.setImageResource(R.drawable.ic_shop_detail_orange_down);
					}
					else
					{
						mRightFlag = "ASC";
						mIvRight.setImageResource(R.drawable.ic_shop_detail_orange_up);
					}
				}
				else
				{
					mBigFlag = "2";
					mLeftFlag = "ASC";
					mRightFlag = "DESC";
					mTvLeft.setTextColor(getResources().getColor(R.color.main_text_black));
					mIvLeft.setImageResource(R.drawable.ic_shop_detail_gray_up);
					mTvRight.setTextColor(getResources().getColor(R.color.orange));
					mIvRight.setImageResource(R.drawable.ic_shop_detail_orange_down);
				}
				
				mRlNoData.setVisibility(View.VISIBLE);
				mXlvList.setVisibility(View.GONE);
				mDataList.clear();
				mAdapter.notifyDataSetChanged();
				mMoreFlag = null;
				
				showProgressDialog();
				// Only the active field's order is sent; the other field's flag is ignored by the
				// request.
				Business.getPiaoPiaoList(mContext, 
						mHandler, 
						"1", 
						getPageSize(), 
						mBigFlag, 
						mRightFlag, 
						"");
			}
		});
	}
	/**初始化控件*/
	private void initView()
	{
		mEtSearch = (EditText)findViewById(R.id.piaopiao_et_searth);
		mLlLeft = (LinearLayout)findViewById(R.id.piaopiao_ll_left);
		mLlRight = (LinearLayout)findViewById(R.id.piaopiao_ll_right);
		mTvLeft = (TextView)findViewById(R.id.piaopiao_tv_left);
		mTvRight = (TextView)findViewById(R.id.piaopiao_tv_right);
		mIvLeft = (ImageView)findViewById(R.id.piaopiao_iv_left);
		mIvRight = (ImageView)findViewById(R.id.piaopiao_iv_right);
		mRlNoData = (RelativeLayout)findViewById(R.id.piaopiao_rl_nodata);
		mXlvList = (XListView)findViewById(R.id.piaopiao_xlv_list);

		mDataList = new ArrayList<Map<String, String>>();
		mAdapter = new PiaoPiaoAdapter(mContext, mDataList);
		mXlvList.setAdapter(mAdapter);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		progressDialogFinish();
	}

	private void progressDialogFinish()
	{
		// Dismisses only a dialog that is still showing, and clears the reference so a later call
		// does nothing.
		if (moProgressLoading != null && moProgressLoading.isShowing())
		{
			moProgressLoading.dismiss();
			moProgressLoading = null;
		}
	}
	private void showProgressDialog() {
		// Stores the new dialog so progressDialogFinish, which the handler calls on each reply,
		// can close it.
		moProgressLoading = ProgressDialog.show(mContext, null, "正在加载...");
	}

	/**每页条数*/
	private String getPageSize() {
		// The same value drives each request and the full-page test in the handler, so both change
		// together if it is edited.
		return "10";
	}

	@Override
	public void onRefresh()
	{
		// Pull-to-refresh shows no progress dialog. The list's own refresh header is stopped by
		// the handler when the reply arrives.
		if ("1".equals(mBigFlag))
		{
			Business.getPiaoPiaoList(mContext, 
					mHandler, 
					"1", 
					getPageSize(), 
					mBigFlag, 
					mLeftFlag, 
					"");
		}
		else
		{
			Business.getPiaoPiaoList(mContext, 
					mHandler, 
					"1", 
					getPageSize(), 
					mBigFlag, 
					mRightFlag, 
					"");
		}
	}
	@Override
	public void onLoadMore()
	{
		// mMoreFlag不为空时向后台取更多
		if (!Utils.isStrEmpty(mMoreFlag)) {
			// mMoreFlag replaces the page number "1" that refresh sends, while the field and order
			// stay the same as in the current list.
			if ("1".equals(mBigFlag))
			{
				Business.getPiaoPiaoList(mContext, 
						mHandler, 
						mMoreFlag, 
						getPageSize(), 
						mBigFlag, 
						mLeftFlag, 
						"");
			}
			else
			{
				Business.getPiaoPiaoList(mContext, 
						mHandler, 
						mMoreFlag, 
						getPageSize(), 
						mBigFlag, 
						mRightFlag, 
						"");
			}
		}
	}
}
