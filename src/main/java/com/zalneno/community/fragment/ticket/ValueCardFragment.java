/*
 * Fragment that lists stored-value cards for one status in a paged pull-to-refresh list. For
 * status 1 it also offers shop, amount and time sort tabs. Tapping a tab goes through setSortImg,
 * which sets sortField and isDESC, redraws the arrows and calls onRefresh. onRefresh and
 * onLoadMore build the request from those fields and pageNum. The Handler receives a ready-made
 * list, appends it to mList and switches between the list and the empty-data placeholder. The
 * first load comes from initView's setSortImg(timeTabTv) call, and for status 1 each later
 * onResume refreshes again.
 */
package com.zalneno.community.fragment.ticket;

import android.app.ProgressDialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalneno.community.ConsumeRecordActivity;
import com.zalneno.community.R;
import com.zalneno.community.ValueCardDetailsActivity;
import com.zalneno.community.adapter.ValueCardAdapter;
import com.zalneno.community.common.Business;
import com.zalneno.community.common.CustomToast;
import com.zalneno.community.common.MsgTypes;
import com.zalneno.community.common.Utils;
import com.zalneno.community.fragment.BaseFragment;
import com.zalneno.community.widget.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ValueCardFragment extends BaseFragment
        implements XListView.IXListViewListener, AdapterView.OnItemClickListener,View.OnClickListener {

	private View view = null;
    private ValueCardAdapter mAdapter;
    private List<Map<String, String>> mList;
    private int status;
    private ProgressDialog moProgressLoading;
    private XListView mXlvList;
    private int pageNum = 1;
    private RelativeLayout defaultBgRL;
    private ImageView defaultBgImg;
    private Handler mHandler;

    private RelativeLayout shopTabRL, moneyTabRL, timeTabRL;
    /**
     * The tab labels carry the sort arrow as their right-hand compound drawable, and setSortImg
     * reads that arrow back to decide the next direction.
     */
    private TextView shopTabTv, moneyTabTv, timeTabTv;//排序按钮
    private Drawable drawableUp;//排序向上
    private Drawable drawableDown;//排序向下

    private final String DESC = "DESC";
    private final String ASC = "ASC";
    /**
     * The sort field code sent for status 1: "1" for shop, "2" for amount and "3" for time.
     * Sorting by time is the starting choice.
     */
    private String sortField = "3";
    /**
     * The direction used by onRefresh and onLoadMore: true sends "DESC" and false sends "ASC".
     */
    private boolean isDESC = true;

    private LinearLayout inUseLL;
    private TextView refundHintTv;//退款提示

    /**
     * True only between view creation and the next onResume, so the resume that follows the
     * initial load does not fetch a second time.
     */
    private boolean isFirst = false;
    
    /**
     * 获取当前页fragment实例
     */
	public static ValueCardFragment newInstance(int status) {
    	Bundle args = new Bundle();
    	// The status is kept in the arguments Bundle so that onCreate can read it back after the
    	// fragment is recreated.
    	args.putInt("status", status);
    	ValueCardFragment fragment = new ValueCardFragment();
    	fragment.setArguments(args);
    	return fragment;
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		status = getArguments().getInt("status");
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Skipped on the first resume after the view is built. On later resumes, for example after
        // coming back from a card's details screen, status 1 pages reload from page 1.
        if(!isFirst){
            if(status ==1)
                onRefresh();
        }
        isFirst = false;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Only the first call builds the view; it does not call getData itself, because initView
		// starts the first load.
		if(view == null){
            isFirst = true;
    		view = inflater.inflate(R.layout.fragment_value_card, null);
    		setHandler();
    		initView();
            setListener();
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
        inUseLL = (LinearLayout) view.findViewById(R.id.in_use_ll);
        shopTabRL = (RelativeLayout) view.findViewById(R.id.shop_tab_rl);
        shopTabTv = (TextView) view.findViewById(R.id.shop_tab_tv);
        moneyTabRL = (RelativeLayout) view.findViewById(R.id.money_tab_rl);
        moneyTabTv = (TextView) view.findViewById(R.id.money_tab_tv);
        timeTabRL = (RelativeLayout) view.findViewById(R.id.time_tab_rl);
        timeTabTv = (TextView) view.findViewById(R.id.time_tab_tv);
        refundHintTv = (TextView) view.findViewById(R.id.refund_hint_tv);

        // The adapter is given mList itself, and the Handler later passes mList to update after
        // each change.
        mAdapter = new ValueCardAdapter(getActivity(), mList, status);
        mXlvList.setAdapter(mAdapter);

        drawableUp = getResources().getDrawable(R.drawable.ic_shop_detail_gray_up);
        drawableDown = getResources().getDrawable(R.drawable.ic_shop_detail_gray_down);
        // setCompoundDrawables draws a drawable within its set bounds, so each arrow is given a 30
        // by 20 box here before it is placed on a label.
        drawableDown.setBounds(0, 0, 30, 20);//左、上、右、下边界，即宽30高20
        drawableUp.setBounds(0, 0, 30, 20);

        // This is the first fetch. drawableUp was created just above, so the time label cannot
        // hold it yet. The call takes the branch that shows the up arrow, sets isDESC to true and
        // requests page 1 sorted DESC by field "3".
        setSortImg(timeTabTv);

        // The sort bar is shown only for status 1, and the refund hint only for status 3.
        if(status == 1)
            inUseLL.setVisibility(View.VISIBLE);
        else if(status == 3)
            refundHintTv.setVisibility(View.VISIBLE);
	}

    /**
     * 设置监听事件
     */
    private void setListener(){
        mXlvList.setXListViewListener(this);
        mXlvList.setPullRefreshEnable(true);
        // Loading more stays off until a reply brings a full batch of 10 entries.
        mXlvList.setPullLoadEnable(false);
        mXlvList.setOnItemClickListener(this);

        shopTabRL.setOnClickListener(this);
        moneyTabRL.setOnClickListener(this);
        timeTabRL.setOnClickListener(this);
    }
	
	/**
	 * 向服务器获取数据
	 */
	private void getData(String sort, String sortField) {
		showProgressDialog();
        if(status==1){
            // Only status 1 uses the chosen sort. Status 2 always sends "20" with DESC and "4",
            // and any other status sends "30" with DESC and "5".
            Business.getValueCardList(getActivity(), mHandler, "10", pageNum + "", sort, sortField);
        }else if(status==2){
            Business.getValueCardList(getActivity(), mHandler, "20", pageNum + "", "DESC", "4");
        }else{
            Business.getValueCardList(getActivity(), mHandler, "30", pageNum + "","DESC", "5");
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
                case MsgTypes.GET_VALUE_CARDTLIST_SUCCESS://获取储值卡列表成功
                	mXlvList.stopRefresh();
    				mXlvList.stopLoadMore();
    				progressDialogFinish();
                    // Unlike the ticket list, this reply already arrives as a list of string maps,
                    // so no JSON parsing happens here.
                    List<Map<String, String>> newList = (List<Map<String, String>>)msg.obj;
    				if(newList!=null){
    					// A batch of exactly 10 is taken to mean more may follow. For example, 10
    					// entries turn pull-to-load on, while 4 turn it off.
    					if(newList.size() == 10)
    						mXlvList.setPullLoadEnable(true);
    					 else
    						 mXlvList.setPullLoadEnable(false);
    					// New entries are appended, so paging keeps earlier pages; onRefresh has
    					// already cleared mList.
    					mList.addAll(newList);
    					mAdapter.update(mList);
    				}
    				setBgNoData();
                    break;
                case MsgTypes.GET_VALUE_CARDTLIST__FAILED://获取储值卡列表失败
                	// This restores the page number that onLoadMore raised, so the next pull asks
                	// for the same page again; page 1 is never lowered.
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
	 * 重写下拉刷新事件
	 */
	@Override
	public void onRefresh() {
		pageNum = 1;
		// mList is cleared before the request, so the reply rebuilds the list from page 1 in the
		// new order.
		mList.clear();
        if(isDESC)
            getData(DESC, sortField);
        else
            getData(ASC, sortField);
	}
	
	/**
	 * 重写上拉加载更多事件
	 */
	@Override
	public void onLoadMore() {
		// The page after the last one loaded is requested with the sort field and direction that
		// are in effect now.
		pageNum++;
        if(isDESC)
            getData(DESC,sortField);
        else
            getData(ASC,sortField);
	}

	@Override
	protected void onExecute() {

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
		// Picks the placeholder image for the status; any other status keeps the current image.
		switch (status) {
		case 1:
			defaultBgImg.setImageResource(R.drawable.my_value_card_use);
			break;
		case 2:
			defaultBgImg.setImageResource(R.drawable.my_value_card_finish);
			break;
		case 3:
			defaultBgImg.setImageResource(R.drawable.my_value_card_quit);
			break;
		}
	}

    @Override
    public void onClick(View v){
        // Each sort tab hands its own label to setSortImg, which decides the direction and
        // reloads.
        switch (v.getId()){
            case R.id.shop_tab_rl://按商铺
                setSortImg(shopTabTv);
                break;
            case R.id.money_tab_rl:
                setSortImg(moneyTabTv);
                break;
            case R.id.time_tab_rl:
                setSortImg(timeTabTv);
                break;
        }
    }

    /**
     * 设置排序标记
     */
    private void setSortImg(TextView sortTv){
        // Tapping the tab whose label shows the up arrow switches it to down and sorts ASC.
        // Otherwise it shows up and sorts DESC. For example, tapping shop twice sends DESC and
        // then ASC with field "1".
        if(sortTv == shopTabTv){//商铺
            sortField = "1";
            if(shopTabTv.getCompoundDrawables()[2] == drawableUp){//向上变向下
                shopTabTv.setCompoundDrawables(null, null, drawableDown, null);
                isDESC = false;
                onRefresh();
            }else{//向下变向上
                shopTabTv.setCompoundDrawables(null, null, drawableUp, null);
                isDESC = true;
                onRefresh();
            }
        }else{
            // Labels of tabs that were not tapped are reset to the down arrow, so a later first
            // tap on them starts with DESC.
            shopTabTv.setCompoundDrawables(null, null, drawableDown, null);
        }

        // The three checks compare against different labels, so each call sets one field and
        // triggers one onRefresh.
        if(sortTv == moneyTabTv){//按金额
            sortField = "2";
            if(moneyTabTv.getCompoundDrawables()[2] == drawableUp){//向上变向下
                moneyTabTv.setCompoundDrawables(null, null, drawableDown, null);
                isDESC = false;
                onRefresh();
            }else{//向下变向上
                moneyTabTv.setCompoundDrawables(null, null, drawableUp, null);
                isDESC = true;
                onRefresh();
            }
        }else{
            moneyTabTv.setCompoundDrawables(null, null, drawableDown, null);
        }

        if(sortTv == timeTabTv){//按时间
            sortField = "3";
            if(timeTabTv.getCompoundDrawables()[2] == drawableUp){//向上变向下
                timeTabTv.setCompoundDrawables(null, null, drawableDown, null);
                isDESC = false;
                onRefresh();
            }else{//向下变向上
                timeTabTv.setCompoundDrawables(null, null, drawableUp, null);
                isDESC = true;
                onRefresh();
            }
        }else{
            timeTabTv.setCompoundDrawables(null, null, drawableDown, null);
        }
    }
	
	/**
	 * 点击事件
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
        if(status==1){
            // Positions are shifted down by one, so position 1 maps to mList index 0. The unread
            // flag is changed locally so the row redraws as read at once.
            if("0".equals(mList.get(position-1).get("isRead"))){
				mList.get(position-1).put("isRead","1");
				mAdapter.update(mList);
			}
            Map<String, String> map = new HashMap<String, String>();
            map.put("cardId", mList.get(position-1).get("id"));
            // Status 1 rows open the card details screen, keyed by the entry's "id" field.
            Utils.gotoActivity(getActivity(), ValueCardDetailsActivity.class, false, map);
        }else{
            // A status 3 card whose "isUse" is "0" has no spending to show, so a dialog is shown
            // instead of the record screen.
            if(status == 3 && "0".equals(mList.get(position-1).get("isUse"))){
                Utils.alertInfoDialog(getActivity(),null,"这张储值卡还没有消费过哦~",0);
            }else{
                Map<String, String> map = new HashMap<String, String>();
                // The consumption record screen is keyed by the entry's "couponCode", sent as
                // "cardNum".
                map.put("cardNum", mList.get(position-1).get("couponCode"));
                Utils.gotoActivity(getActivity(), ConsumeRecordActivity.class, false, map);
            }


        }

	}
	
	/**
	 * 打开加载更多对话框
	 */
	private void showProgressDialog() {
        // A new dialog is created for each request, so every call to getData is paired with one
        // dismissal in the Handler.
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
