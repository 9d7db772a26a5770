/*
 * Shows a list of reply items, each a string map, as rows with an avatar, a name, a relative time,
 * a coloured heading line and the reply text. getView inflates a new row on every call and rebinds
 * the shared view fields, so its listeners capture final locals rather than those fields. The
 * row's reply button, or the reply choice in the avatar dialog, hands the item and its text view
 * to the OnReplyBtnClick listener. Viewing the post, either from the dialog or by tapping the row,
 * opens PostDetailActivity with the item map after tagging it with activityName. A row tap opens
 * the post only while both views passed to the constructor are hidden.
 */
package com.zalneno.community.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalneno.community.PostDetailActivity;
import com.zalneno.community.R;
import com.zalneno.community.common.Consts;
import com.zalneno.community.common.Utils;
import com.zalneno.community.listeners.OnReplyBtnClick;
import com.zalneno.community.widget.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ReplyAdapter extends BaseAdapter {

	private Context moContext;

	/**
	 * Starts empty. appendData adds into whatever list is current, and after setData that is the
	 * caller's own list.
	 */
	private List<Map<String, String>> mlDataList;
	/**
	 * These view fields are overwritten by each getView call, so they only point at the most
	 * recently built row.
	 */
	private ImageView moImageReplyImg;
	private TextView moTextReplyName;
	private TextView moTextReplyTime;
	private TextView moTextReplyStyle;
	private Button moReply;
	private LinearLayout lin;
	private TextView moTextReplyPublic;		
	private String moStrTest;
	private OnReplyBtnClick moOnReplyListener;
	private LinearLayout moRelativeLayout;
	/**
	 * The replyNo value that marks a comment on the post itself; any other value is treated as a
	 * reply to another comment.
	 */
	private static final String FIRST_REPLY = "0";
	private View loview;
	private DisplayImageOptions options;


	/**
	 * poHandler is not kept. poRelativeLayout and loven are only read for their visibility when a
	 * row is tapped.
	 */
	public ReplyAdapter(Context context,Handler poHandler,LinearLayout poRelativeLayout,View loven,OnReplyBtnClick poOnReply) {
		moOnReplyListener = poOnReply;
		moRelativeLayout = poRelativeLayout;
		loview = loven;
		this.moContext = context;
		mlDataList = new ArrayList<Map<String, String>>();
		// 设置图片加载器的显示配置
		options = new DisplayImageOptions.Builder()
		// 设置图片Uri为空或错误的时候显示的图片
				.showImageForEmptyUri(R.drawable.default_photo)
				// 设置图片在下载期间显示的图片
				.showImageOnLoading(R.drawable.default_photo)
				// 设置图片加载或解码过程中发生错误显示的图片
				.showImageOnFail(R.drawable.default_photo)
				// 设置下载的图片是否缓存在内存中 (default = false)
				.cacheInMemory(true)
				
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				
				// 设置显示图片方式为圆形
				.displayer(new CircleBitmapDisplayer())
				// 是否缓存在磁盘中
				.cacheOnDisc(true)

				.build();
	}

	/**
	 * Adds items to the end and refreshes, so the current list must be modifiable.
	 */
	public void appendData(List<Map<String, String>> plData) {
		mlDataList.addAll(plData);
		notifyDataSetChanged();
	}
	public void setData(List<Map<String, String>> plData){
		// Keeps the reference rather than copying, so later changes the caller makes to plData
		// show up after the next refresh.
		mlDataList = plData;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mlDataList.size();
	}

	@Override
	public Object getItem(int position) {
		return mlDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int location, View convertView, ViewGroup parent) {
		// A fresh row is inflated for every position and convertView is ignored, so no view state
		// carries over between rows.
		View view = View.inflate(moContext, R.layout.item_reply, null);
		final Map<String, String> lmItem = mlDataList.get(location);
		final int position = location;
		lin = (LinearLayout)view.findViewById(R.id.lin);
		final LinearLayout loLin = lin;
		moTextReplyName = (TextView)view.findViewById(R.id.item_reply_text_name);
		moTextReplyTime = (TextView)view.findViewById(R.id.item_reply_text_time);
		moReply = (Button)view.findViewById(R.id.item_reply_btn_reply);
		moImageReplyImg = (ImageView) view.findViewById(R.id.item_reply_img);
		final ImageView poImageReplyImgCircle = (ImageView) view.findViewById(R.id.item_reply_img_circle);
		moTextReplyStyle = (TextView)view.findViewById(R.id.item_reply__text_style);	
		moTextReplyName.setText(lmItem.get("nickName"));
		Log.i("lmItem", lmItem.toString());
		moTextReplyTime.setText(Utils.getDatebefore(lmItem.get("replyTime")));
	
		StringBuilder sb =  new StringBuilder();
		// replyNo must be present, since equals is called on it.
		if(lmItem.get("replyNo").equals(FIRST_REPLY)){
			// This prefix is the coloured part, and its length sets the span end. With nickName A
			// and relationName B it reads A评论B的帖子：, which is 8 characters, so the span covers 0 to
			// 8.
			final String moStr = lmItem.get("nickName")+"评论"+lmItem.get("relationName")+"的帖子：";
			String bbsType = lmItem.get("bbsType");
			/*
			按帖子类型决定显示的内容：
			0、7、11、12、6 显示帖子标题，1、2 显示拼车类别，4 显示活动标题
			*/
			if("0".equals(bbsType) || "7".equals(bbsType) || "11".equals(bbsType)|| "12".equals(bbsType)){
				moStrTest = (lmItem.get("title") == null) ? "" : lmItem.get("title");
			}else if("1".equals(bbsType)){
				moStrTest = "拼车 找车主";
			}else if("2".equals(bbsType)){
				moStrTest = "拼车 找乘客";
			}else if("4".equals(bbsType)){
				moStrTest = "活动 " + ((lmItem.get("title") == null) ? "" : lmItem.get("title"));
			}else if("6".equals(bbsType)){
				moStrTest = (lmItem.get("title") == null) ? "" : lmItem.get("title");
			}else{
				moStrTest = "";
			}
			moTextReplyPublic = (TextView)view.findViewById(R.id.item_reply_text_public);
			sb.append(moStr)
			  .append(moStrTest);
			Spannable wordToSpan = new SpannableString(sb);          
			// Only the prefix turns orange; the post text after it keeps the TextView's own
			// colour.
			wordToSpan.setSpan(new ForegroundColorSpan(moContext.getResources().getColor(R.color.orange)), 0, moStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
			moTextReplyPublic.setText(wordToSpan);
		}else{
			
			final String moStrReply = lmItem.get("nickName") +"回复"+lmItem.get("relationName")+"的评论：";
			// For a reply, the quoted comment text follows the prefix in place of a post title.
			moStrTest = lmItem.get("bbsContent");
			moTextReplyPublic = (TextView)view.findViewById(R.id.item_reply_text_public);
			sb.append(moStrReply)
			  .append(moStrTest);
			Log.i("sb", "sb");
			Spannable wordToSpan = new SpannableString(sb);           
			wordToSpan.setSpan(new ForegroundColorSpan(moContext.getResources().getColor(R.color.orange)), 0, moStrReply.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
			moTextReplyPublic.setText(wordToSpan); 
		}
		
		moTextReplyStyle.setText(lmItem.get("replyContent"));
		
		// 评论人头像
		String lsUserImg = mlDataList.get(location).get("imageUrl");
		// A load is requested only when a path exists, and the path is appended to
		// Consts.RESOURCES_URL.
		if(!Utils.isStrEmpty(lsUserImg)){
			ImageLoader.getInstance().displayImage(
					Consts.RESOURCES_URL + lsUserImg,
					moImageReplyImg, options);
		}
				
		// A final copy lets the click handlers keep this row's text view even after the field is
		// reassigned for another row.
		final TextView loTextReplyStyle = moTextReplyStyle;
		moReply.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					moOnReplyListener.onOpenReplyDialog(lmItem,loTextReplyStyle);
				}
		});
		// Shows the circle overlay while the avatar is pressed. It is hidden on release, cancel or
		// outside touch, or once the finger moves beyond the view's bounds.
		moImageReplyImg.setOnTouchListener(new View.OnTouchListener() {  
            @Override  
            public boolean onTouch(View v, MotionEvent event) {  
                switch (event.getAction()) {  
                case MotionEvent.ACTION_DOWN:  
                	poImageReplyImgCircle.setVisibility(View.VISIBLE);
                    break;  
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_OUTSIDE:
                case MotionEvent.ACTION_UP:
                	poImageReplyImgCircle.setVisibility(View.GONE);
                	break;  
                case MotionEvent.ACTION_MOVE:  
                	if (event.getX() < 0 || event.getX() > v.getWidth()
                            || event.getY() < 0 || event.getY() > v.getHeight()){  
                		poImageReplyImgCircle.setVisibility(View.GONE);
                    }  
                	break;  
                }
                
                // Returning false leaves the event unconsumed, so the avatar's click listener
                // still fires.
                return false;  
            }  
        });
		
		//点击头像弹出自定义弹出框
		moImageReplyImg.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {

				// 创建一个Dialog
				final Dialog dialog = new Dialog(moContext,
						R.style.MyDialogStyleBottom);
				// 初始化自定义样式dialog
				View contentview = View.inflate(moContext,
						R.layout.select_reply_dialog, null);
				// button
				Button replyCommentBtn = (Button) contentview
						.findViewById(R.id.select_btn_reply_comment);	
				
				Button lookPostBtn = (Button) contentview
						.findViewById(R.id.select_btn_look_post);
				Button cancelBtn = (Button) contentview
						.findViewById(R.id.select_btn_cancel);
				dialog.setContentView(contentview);
				// 弹出框的布局文件
				RelativeLayout loRel = (RelativeLayout)contentview.findViewById(R.id.dialog_person_linearlayout);
				// Tapping the dialog's root layout outside the buttons closes the dialog.
				loRel.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						// 关闭弹出框
						dialog.dismiss();	
					}
					
				});
				
				replyCommentBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						moOnReplyListener.onOpenReplyDialog(lmItem,loTextReplyStyle);
					}
				});
				
				
				lookPostBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {				
						// Reads the row from the current list at click time and adds activityName
						// to that map in place, so the stored item keeps that key afterwards.
						Map<String, String> lmItem = mlDataList.get(position);
						lmItem.put("activityName", "ReplyActivity");
						// This cast requires the adapter's context to be an Activity.
						Utils.gotoActivity((Activity) moContext,
								PostDetailActivity.class, false, lmItem);
						dialog.dismiss();
					}
				});
				cancelBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				Window diaWindow = dialog.getWindow();
				WindowManager.LayoutParams lp = diaWindow
						.getAttributes();
				// The dialog spans the full screen width and the screen height less 35 pixels.
				lp.width =  moContext.getResources()
						.getDisplayMetrics().widthPixels;

				lp.height = moContext.getResources()
						.getDisplayMetrics().heightPixels-35;
				

				
				diaWindow.setAttributes(lp);

				dialog.show();
			}
		});
		
		//点击其他页面进入详情
		view.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Opens the post only when both views given to the constructor are GONE; otherwise
				// the tap just sets this row's background to bg_layout.
				if(moRelativeLayout.getVisibility() == View.GONE && loview.getVisibility() == View.GONE){
					Map<String, String> lmItem = mlDataList.get(position);
					lmItem.put("activityName", "ReplyActivity");
					Utils.gotoActivity((Activity)moContext, PostDetailActivity.class,false,lmItem);					
				}else{
					loLin.setBackgroundColor(moContext.getResources().getColor(R.color.bg_layout));
				}
			}
			
		});
		
		return view;
	}
	// dp转px
	public int dp(int x)
	{
		// Converts dp to pixels through Utils.dip2px using the adapter's context.
		return Utils.dip2px(moContext,x);
	}
}
