/*
 * Fragment that shows one status page of the user's electronic tickets in a paged pull-to-refresh
 * list. The status number comes from the fragment arguments. It decides the list code sent to
 * Business.getElectronTicketList, the placeholder image, and whether tapping a row opens the
 * details screen. Each request shows a progress dialog. The Handler then stops the list's refresh
 * animations, parses the JSON reply with parseMulti, appends the entries to mList and switches
 * between the list and the empty-data placeholder. onRefresh and onLoadMore only change pageNum
 * (and clear mList on refresh) before requesting again.
 */
package com.zalneno.community.fragment.ticket;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zalneno.community.ElectronTicketDetailsActivity;
import com.zalneno.community.R;
import com.zalneno.community.adapter.ElectronTicketAdapter;
import com.zalneno.community.common.Business;
import com.zalneno.community.common.CustomToast;
import com.zalneno.community.common.MsgTypes;
import com.zalneno.community.common.Utils;
import com.zalneno.community.fragment.BaseFragment;
import com.zalneno.community.widget.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ElectronTicketFragment extends BaseFragment
        implements XListView.IXListViewListener, AdapterView.OnItemClickListener {

	/**
	 * The view is inflated once and kept, so when the view is recreated the same list is returned
	 * without another fetch.
	 */
	private View view = null;
    private ElectronTicketAdapter mAdapter;
    private List<Map<String, String>> mList;
    private int status;
    private ProgressDialog moProgressLoading;
    private XListView mXlvList;
    /**
     * One-based page requested next; onRefresh resets it to 1, onLoadMore raises it, and a failed
     * request lowers it back.
     */
    private int pageNum = 1;
    private RelativeLayout defaultBgRL;
    private ImageView defaultBgImg;
    private Handler mHandler;
    
    /**
     * 获取当前页fragment实例
     */
	public static ElectronTicketFragment newInstance(int status) {
    	// The status is passed through the arguments Bundle so that onCreate can read it back when
    	// the fragment is recreated.
    	Bundle args = new Bundle();
    	args.putInt("status", status);
    	ElectronTicketFragment fragment = new ElectronTicketFragment();
    	fragment.setArguments(args);
    	return fragment;
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		status = getArguments().getInt("status");
    }
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Only the first call inflates, wires the Handler and list, and starts the first request;
		// later calls reuse the kept view.
		if(view == null){
    		view = inflater.inflate(R.layout.fragment_electron_ticket, null);
    		// The Handler must exist before getData, because the request is handed mHandler to
    		// report back to.
    		setHandler();
    		initView();
    		getData();
    	}
		return view;
	}
	
	/**
	 * 初始化页面
	 */
	private void initView(){
		mList = new ArrayList<Map<String, String>>();
		defaultBgImg = (ImageView) view.findViewById(R.id.default_bg_img);
		defaultBgRL = (RelativeLayout) view.findViewById(R.id.default_bg_rl);
		mXlvList = (XListView) view.findViewById(R.id.my_ticket_list_xlv_list);
		mXlvList.setXListViewListener(this);
		mXlvList.setPullRefreshEnable(true);
		// Loading more stays off until a reply brings a full batch of 10 entries.
		mXlvList.setPullLoadEnable(false);
		mXlvList.setOnItemClickListener(this);
		mAdapter = new ElectronTicketAdapter(getActivity(), mList, status);
		mXlvList.setAdapter(mAdapter);
	}
	
	/**
	 * 向服务器获取数据
	 */
	private void getData() {
		showProgressDialog();
		// Status 1 sends "10" and status 2 sends "20"; any other status, including 3, sends "30".
		if(status==1){
			Business.getElectronTicketList(getActivity(), mHandler, pageNum + "", "10");
		}else if(status==2){
			Business.getElectronTicketList(getActivity(), mHandler, pageNum + "", "20");
		}else{
			Business.getElectronTicketList(getActivity(), mHandler, pageNum + "", "30");
		}
	}
	
	/**
	 * 设置Handler处理返回数据
	 */
	private void setHandler(){
		mHandler = new Handler()
        {
            @SuppressWarnings("unchecked")
			public void handleMessage(Message msg)
            {
                switch (msg.what)
                {
                // The reply object is a JSONObject whose "dataList" array holds the entries.
                case MsgTypes.GET_ELECTRON_TICKETLIST_SUCCESS://获取电子券成功
                	mXlvList.stopRefresh();
    				mXlvList.stopLoadMore();
    				progressDialogFinish();
    				JSONObject jObject = (JSONObject)msg.obj;
    				List<Map<String, String>> newList = parseMulti(jObject);
    				if(newList!=null){
    					// A batch of exactly 10 is taken to mean more may follow. For example, 10
    					// entries turn pull-to-load on, while 7 turn it off.
    					if(newList.size() == 10)
    						mXlvList.setPullLoadEnable(true);
    					 else
    						 mXlvList.setPullLoadEnable(false);
    					// New entries are appended, so paging keeps the earlier pages; a refresh
    					// has already emptied mList.
    					mList.addAll(newList);
    					mAdapter.update(mList);
    				}
    				setBgNoData();
                    break;
                case MsgTypes.GET_ELECTRON_TICKETLIST_FAILED://获取电子券失败
                	// This restores the page number that onLoadMore raised, so the next attempt
                	// asks for the same page again. For example, a failed load of page 4 leaves
                	// pageNum at 3, and page 1 is never lowered.
                	if(pageNum > 1)
                		pageNum--;
                	mXlvList.stopRefresh();
    				mXlvList.stopLoadMore();
    				progressDialogFinish();
    				CustomToast.showToast(getActivity(), (String)msg.obj, 1000);
    				setBgNoData();
                    break;
                }
            }
        };
	}
	
	/**
	 * 遍历JSONArray
	 */
	public static List<Map<String, String>> parseMulti(JSONObject poJsonObj)
    {
        // Stays null if "dataList" is missing or is not an array, so callers must handle a null
        // result.
        List<Map<String, String>> llResult = null;

        try
        {
            JSONArray loJsonArr = poJsonObj.getJSONArray("dataList");
            llResult = new ArrayList<Map<String, String>>();
            for (int i = 0; i < loJsonArr.length(); i++)
            {
                Map<String, String> lmItem = new HashMap<String, String>();
                Object obj = loJsonArr.get(i);
                // A plain string entry becomes a one-pair map that uses the string as both key and
                // value.
                if (obj instanceof String)
                {
                    if (null != obj)
                    {
                        lmItem.put(obj.toString(), obj.toString());
                    }
                }
                else if (obj instanceof JSONObject)
                {
                    // Each key of an object entry is copied as a string, except values that read
                    // as the text "null", such as JSON nulls.
                    JSONObject loJsonObj = loJsonArr.getJSONObject(i);
                    Iterator<String> loIterator = loJsonObj.keys();
                    while (loIterator.hasNext())
                    {
                        String lsKey = loIterator.next();
                        String lsValue = loJsonObj.getString(lsKey);
                        if (lsValue != null && !lsValue.equals("null"))
                        {
                            lmItem.put(lsKey, lsValue);
                        }
                    }
                }
                // Entries that are neither strings nor objects still add an empty map, so the list
                // length matches the array length.
                llResult.add(lmItem);
            }
            return llResult;
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        // If parsing fails partway through, the entries collected so far are returned; if it fails
        // before the list is created, null is returned.
        return llResult;
    }
	
	/**
	 * 重写下拉刷新事件
	 */
	@Override
	public void onRefresh() {
		// Clearing before the request means the reply replaces the list instead of being appended
		// to the old rows.
		pageNum = 1;
		mList.clear();
		getData();
	}
	
	/**
	 * 重写上拉加载更多事件
	 */
	@Override
	public void onLoadMore() {
		pageNum++;
		getData();
	}

	@Override
	protected void onExecute() {

	}
	
	/**
	 * 点击事件
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Only status 1 rows react to taps. Position 1 maps to mList index 0, so positions are
		// shifted down by one.
		if(status==1){
			// The unread flag is changed locally so the row redraws as read at once, before the
			// details screen opens.
			if("0".equals(mList.get(position-1).get("isRead"))){
				mList.get(position-1).put("isRead","1");
				mAdapter.update(mList);
			}
			Map<String, String> map = new HashMap<String, String>();
	    	map.put("ticketNo", mList.get(position-1).get("id"));
	    	Utils.gotoActivity(getActivity(), ElectronTicketDetailsActivity.class, false, map);
		}
	}
	
	/**
	 * 判断是否需要无数据显示背景
	 */
	private void setBgNoData() {
		// An empty list hides the list view and shows the placeholder; otherwise the list is shown
		// again.
		if (mList.size() <= 0) {
			defaultBgRL.setVisibility(View.VISIBLE);
			mXlvList.setVisibility(View.GONE);
		} else {
			defaultBgRL.setVisibility(View.GONE);
			mXlvList.setVisibility(View.VISIBLE);
		}
		// Picks the placeholder image for the status; any status other than 1 to 3 keeps the
		// current image.
		switch (status) {
		case 1:
			defaultBgImg.setImageResource(R.drawable.my_electron_ticket_use);
			break;
		case 2:
			defaultBgImg.setImageResource(R.drawable.my_electron_ticket_used);
			break;
		case 3:
			defaultBgImg.setImageResource(R.drawable.my_electron_ticket_out);
			break;
		}
	}
	
	/**
	 * 打开加载更多对话框
	 */
	private void showProgressDialog() {
        // A new dialog is created for each request and replaces the reference to any earlier one.
        moProgressLoading = ProgressDialog.show(getActivity(), null, "正在加载...");
    }

    /**
     * 删除加载更多对话框
     */
    private void progressDialogFinish() {
        if (moProgressLoading != null && moProgressLoading.isShowing()) {
            moProgressLoading.dismiss();
            // The reference is cleared after dismissing, so a second finish call does nothing.
            moProgressLoading = null;
        }
    }
}
