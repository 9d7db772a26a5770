/*
 * Renders a list of chat message maps as rows. A message goes in a right-hand layout when its
 * senderId matches the current user and in a left-hand one otherwise, and is then filled by
 * contentType: text, image, voice, red packet or post. Every getView call inflates a fresh row
 * instead of reusing convertView, so each row's views start from the layout's defaults. Voice taps
 * share mAnimList so only one voice animation runs at a time, and they pass the content to the
 * IPlayingSound callback. Voice and red-packet taps report to the optional Handler with negative
 * what codes.
 */
package com.zalneno.community.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalneno.community.ChatActivity;
import com.zalneno.community.ChatUserInfoActivity;
import com.zalneno.community.PostDetailActivity;
import com.zalneno.community.R;
import com.zalneno.community.common.Consts;
import com.zalneno.community.common.Utils;
import com.zalneno.community.widget.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 聊天适配器
 */
public class ChatAdapter extends BaseAdapter {
	/**
	 * Animations started by voice taps; after each start it holds only the one just started, so a
	 * later tap can find and stop it.
	 */
	private List<AnimationDrawable> mAnimList;	
	/**
	 * The caller's list is kept by reference, not copied. Each map is read by keys such as
	 * content, senderId, voiceTime, sendTime, imageUrl, contentType, vocieFileDownloadType, effect
	 * and ticketNo.
	 */
	private List<Map<String, String>> llData;	
	/**
	 * Click handlers cast this to Activity for avatar taps and to ChatActivity for post taps, so
	 * it must be a ChatActivity for both to work.
	 */
	private Context mocontext;	
	/**
	 * Overwritten with the current row's senderId on every getView call.
	 */
	private String psFromUserNo;	
	/**
	 * These view fields are reassigned on every getView call, so they only ever point at the last
	 * row built; the listeners capture local finals instead so each acts on its own row.
	 */
	private TextView moItemtvText;	
	private ImageView moItemivImage;
	private ImageView moFriendImg;
	private TextView moTextTime;
	/**
	 * Stays null when the constructor gets none; every send below checks for null first.
	 */
	private Handler mHandler;
	/**
	 * Hold the values last returned by the two getters below; both are recomputed on each call.
	 */
	private String mLastSendTime;
	private String mEarlySendTime;
	/**
	 * Receives a voice message's content when its playback animation is started.
	 */
	private IPlayingSound sound;
	
	// 获取 聊天列表最下端 发送时间
	public String getmLastSendTime() {		
		// The last entry is the bottom of the list. With three entries this returns entry 2's
		// sendTime; with a null or empty list it returns an empty string.
		if(llData != null && llData.size() > 0) {
			mLastSendTime = llData.get(llData.size()-1).get("sendTime");
		} else {
			mLastSendTime = "";
		}
		
		return mLastSendTime;
	}
	// 获取 聊天列表最顶 发送时间
	public String getmEarlySendTime() {
		// Entry 0 is the top of the list; an empty string comes back for a null or empty list.
		if(llData != null && llData.size() > 0) {
			mEarlySendTime = llData.get(0).get("sendTime");
		} else {
			mEarlySendTime = "";
		}
		return mEarlySendTime;
	}
	/**
	 * 构造适配器
	 */
	public ChatAdapter(Context mocontext,IPlayingSound sound,Handler handlerFriend,List<Map<String, String>> llDataFriend) {
		if(handlerFriend != null) {
			this.mHandler = handlerFriend;
		}
		mAnimList = new ArrayList<AnimationDrawable>();
		this.llData = llDataFriend;
		this.mocontext = mocontext;

		// Avatars and post thumbnails use options: default_photo for empty, loading and failed
		// loads, exact stretching, a circle displayer, and memory and disc caching.
		options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.default_photo)
		.showImageOnLoading(R.drawable.default_photo)
		.showImageOnFail(R.drawable.default_photo).cacheInMemory(true)
		.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
		.displayer(new CircleBitmapDisplayer()).cacheOnDisc(true)
		.build();

		// Message pictures use a square placeholder and no circle displayer.
		optionsImgText = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.bg_img_default_sq)
		.showImageOnLoading(R.drawable.bg_img_default_sq)
		.showImageOnFail(R.drawable.bg_img_default_sq).cacheInMemory(true)
		.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
		.cacheOnDisc(true)
		.build();
		
		this.sound = sound;
	}

	private DisplayImageOptions options;
	private DisplayImageOptions optionsImgText;

	@Override
	public int getCount() {	
		// Count and items come straight from llData, and the item id is just the position.
		return llData.size();
	}
	@Override
	public Object getItem(int position) {	
		return llData.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public interface IPlayingSound {
		public void playing(String url);
	}	
	
	/**
	 * Converts dip to pixels for the adapter's context through Utils.
	 */
	public int dp(int dip){
		return Utils.dip2px(mocontext, dip);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {	
		View view;
		final String content = llData.get(position).get("content");
		psFromUserNo = llData.get(position).get("senderId");
	
		// voiceTime plays three roles: voice length for type 3, fallback ticket number for type 4,
		// and post number for type 5.
		final String voiceLength = llData.get(position).get("voiceTime");
		String time = null;
		long millionFirst = 0;
		long millionSeconds = 0;
		// Row 0 has no predecessor, so time stays null and both millis stay 0; the difference of 0
		// keeps the time label from being made visible. If parsing fails, the stack trace is
		// printed and the millis parsed so far stay as they are.
		if(position != 0) {// 显示时间
			try {
				// 上一条记录的时间
				String time1 = llData.get(position-1).get("sendTime");
				time = llData.get(position).get("sendTime");
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				millionSeconds = sdf.parse(time).getTime();
				millionFirst = sdf.parse(time1).getTime();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		
		// A sender equal to the current user's number gives the right-hand layout; any other
		// sender gives the left-hand one.
		if (psFromUserNo.equals(Utils.getUserNo(mocontext))) {// 自己发出的			
			view = View.inflate(mocontext, R.layout.item_chatright, null);
			final ImageView poFriendImgCircle = (ImageView)view.findViewById(R.id.item_friendImg_circle);
			moFriendImg = (ImageView)view.findViewById(R.id.item_friendImg);
			// Returns false so the click listener still fires. The overlay shows while pressed and
			// hides on release, cancel, outside touch, or a move that leaves the view's own
			// 0..width by 0..height bounds.
			moFriendImg.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
				    case MotionEvent.ACTION_DOWN:
				    	poFriendImgCircle.setVisibility(View.VISIBLE);
				        break;
				    case MotionEvent.ACTION_CANCEL:
				    case MotionEvent.ACTION_OUTSIDE:
				    case MotionEvent.ACTION_UP:
				    	poFriendImgCircle.setVisibility(View.GONE);
				        break;
					case MotionEvent.ACTION_MOVE:
						if (event.getX() < 0
								|| event.getX() > v.getWidth()
								|| event.getY() < 0
								|| event.getY() > v.getHeight()) {
							poFriendImgCircle.setVisibility(View.GONE);
						}
						break;
					default:
						break;
					}
					return false;
				}
			});
			moFriendImg.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View v) {
					// Opens ChatUserInfoActivity, passing this row's whole map.
					Utils.gotoActivity((Activity)mocontext, ChatUserInfoActivity.class, false, llData.get(position));
				}
			});
			moTextTime = (TextView) view.findViewById(R.id.item_chat_time);
			String lsImg = llData.get(position).get("imageUrl");	
			String lsmyImgUrl = Utils.getImgUrlByType(Consts.RESOURCES_URL + lsImg, 2);
			ImageLoader.getInstance().displayImage(lsmyImgUrl, moFriendImg,options);	
			
			if(!"".equals(time)) {
				// The label shows only when the gap is at least 600000 ms, which is 10 minutes. A
				// previous message at 12:00:00 and this one at 12:09:59 gives 599000, so no label;
				// at 12:10:00 the label shows Utils.getDatebefore(time).
				if((millionSeconds - millionFirst) >= 600000) {
					moTextTime.setVisibility(View.VISIBLE);
					moTextTime.setText(Utils.getDatebefore(time));
				}
			} else {
				moTextTime.setVisibility(View.GONE);
			}
			
		} else {
			view = View.inflate(mocontext, R.layout.item_chatleft, null);
			moTextTime = (TextView) view.findViewById(R.id.item_chat_time);
			final ImageView poFriendImgCircle = (ImageView)view.findViewById(R.id.item_friendImg_circle);
			moFriendImg = (ImageView)view.findViewById(R.id.item_friendImg);
			moFriendImg.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
				    case MotionEvent.ACTION_DOWN:
				    	poFriendImgCircle.setVisibility(View.VISIBLE);
				        break;
				    case MotionEvent.ACTION_CANCEL:
				    case MotionEvent.ACTION_OUTSIDE:
				    case MotionEvent.ACTION_UP:
				    	poFriendImgCircle.setVisibility(View.GONE);
				        break;
					case MotionEvent.ACTION_MOVE:
						if (event.getX() < 0
								|| event.getX() > v.getWidth()
								|| event.getY() < 0
								|| event.getY() > v.getHeight()) {
							poFriendImgCircle.setVisibility(View.GONE);
						}
						break;
					default:
						break;
					}
					return false;
				}
			});
			moFriendImg.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View v) {
					Utils.gotoActivity((Activity)mocontext, ChatUserInfoActivity.class, false, llData.get(position));
				}
			});
			
			String lsImg = llData.get(position).get("imageUrl");
			if(!"".equals(time)) {
				if((millionSeconds - millionFirst) >= 600000) {
					moTextTime.setVisibility(View.VISIBLE);
					moTextTime.setText(Utils.getDatebefore(time));
				}
			} 
			
			String lsmyImgUrl = Utils.getImgUrlByType(Consts.RESOURCES_URL + lsImg, 2);
			ImageLoader.getInstance().displayImage(lsmyImgUrl, moFriendImg,options);
		}

		String type = llData.get(position).get("contentType");
		
		// contentType is compared as the strings "1" to "5"; any other value leaves only the
		// avatar and time filled.
		if (type.equals(String.valueOf(1))) {// 文字		
			moItemtvText = (TextView) view.findViewById(R.id.tv_text);
			moItemtvText.setVisibility(View.VISIBLE);
			moItemtvText.setText(content);
		} else if (type.equals(String.valueOf(2))) {// 图片
			String moImgContent = content;
			moItemivImage = (ImageView) view.findViewById(R.id.iv_image);
			moItemivImage.setVisibility(View.VISIBLE);
			
			String lsMsgImgUrl = Utils.getImgUrlByType(Consts.RESOURCES_URL + moImgContent, 1);
			ImageLoader.getInstance().displayImage(lsMsgImgUrl, moItemivImage,optionsImgText);
			
			final ArrayList<String> imgList = new ArrayList<String>();
			// The big-image viewer gets the plain resource URL, not the getImgUrlByType variant,
			// and opens at index "0".
			imgList.add(Consts.RESOURCES_URL + moImgContent);
			
			Utils.clickImageViewSeeBigImage(moItemivImage, mocontext, "0", imgList);

		} else if (type.equals(String.valueOf(3))) {// 音频
			 final ImageView moivItemAudio = (ImageView) view.findViewById(R.id.iv_audio);
			// The cast requires iv_audio's drawable in the layout to be an AnimationDrawable.
			AnimationDrawable stopAnim = (AnimationDrawable) moivItemAudio.getDrawable();
			if(stopAnim.isRunning()) {
				stopAnim.stop();
			}
			RelativeLayout moVoiceLearLayout = (RelativeLayout) view.findViewById(R.id.chat_liearlayout_audio);
			TextView moTextVoicelength = (TextView) view.findViewById(R.id.chat_tv_voice_length);					
			int soundLength = Integer.parseInt(voiceLength);
			// Sets the bubble's minimum width by length in seconds. For example, 15 gives 140 dp
			// and 75 gives 458 dp, while 0 or a negative value sets no minimum.
			if (1 <= soundLength && soundLength <= 10) {
				moVoiceLearLayout.setMinimumWidth(Utils.dip2px(mocontext, 79));
			} else if (10 < soundLength && soundLength <= 20) {
				moVoiceLearLayout.setMinimumWidth(Utils.dip2px(mocontext, 140));
			} else if (20 < soundLength && soundLength <= 30) {
				moVoiceLearLayout.setMinimumWidth(Utils.dip2px(mocontext, 180));
			} else if (30 < soundLength && soundLength <= 40) {
				moVoiceLearLayout.setMinimumWidth(Utils.dip2px(mocontext, 240));
			} else if (40 < soundLength && soundLength <= 50) {
				moVoiceLearLayout.setMinimumWidth(Utils.dip2px(mocontext, 300));
			} else if (50 < soundLength && soundLength <= 60) {
				moVoiceLearLayout.setMinimumWidth(Utils.dip2px(mocontext, 458));
			} else if (soundLength > 60) {
				moVoiceLearLayout.setMinimumWidth(Utils.dip2px(mocontext, 458));
			} 
			moTextVoicelength.setText(voiceLength + "s");
			moVoiceLearLayout.setVisibility(View.VISIBLE);
			moivItemAudio.setVisibility(View.VISIBLE);
			moivItemAudio.setTag(content);
			
			ImageView ivVoiceType = (ImageView) view.findViewById(R.id.chat_iv_voice_download_type);
			String vocieFileDownloadType = llData.get(position).get("vocieFileDownloadType");
			// The click listener is attached only when neither status code matches, so failed or
			// in-progress downloads ignore taps.
			if("999".equals(vocieFileDownloadType)) {// 语音文件下载失败
				ivVoiceType.setImageDrawable(mocontext.getResources().getDrawable(R.drawable.voice_file_download_fail));
				ivVoiceType.setVisibility(View.VISIBLE);
			} else if("777".equals(vocieFileDownloadType)) {// 语音文件正在下载
				ivVoiceType.setImageDrawable(mocontext.getResources().getDrawable(R.drawable.voice_file_download_ing));
				ivVoiceType.setVisibility(View.VISIBLE);
			} else {// 语音文件下载成功了
				ivVoiceType.setVisibility(View.GONE);
				moVoiceLearLayout.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View v) {
						if(!Utils.isFastDoubleClick()) {
							try {
								AnimationDrawable anim = (AnimationDrawable) moivItemAudio.getDrawable();
								if (!anim.isRunning()) {// 播放动画
									// Stops any running animation and rewinds it to frame 0, then
									// leaves this animation as the list's only entry, so at most
									// one bubble animates.
									Iterator<AnimationDrawable> iterator = mAnimList.iterator();
									while (iterator.hasNext()) {
										AnimationDrawable item = iterator.next();
										if(item.isRunning()) {
											item.stop();
											item.selectDrawable(0);
										}
									}
									mAnimList.clear();
									mAnimList.add(anim);
									anim.start();
									
									// Sends what -21 with the animation as obj, then hands the
									// content to the sound callback.
									if(mHandler != null) {
										Message msg = new Message();
										msg.what = -21;
										msg.obj = anim;
										mHandler.sendMessage(msg);
									}
									
									sound.playing(content);
								} else {// 停止动画
									// A tap on a running animation stops it, rewinds it to frame 0
									// and sends what -22 with no obj; the sound callback is not
									// called.
									anim.stop();
									anim.selectDrawable(0);
									if(mHandler != null) {
										Message msg = new Message();
										msg.what = -22;
										mHandler.sendMessage(msg);
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				});
			}			
		} else if (type.equals(String.valueOf(4))) {// 红包
			RelativeLayout redRl = (RelativeLayout) view.findViewById(R.id.chat_liearlayout_red);
			
			ImageView tongOrZhuan = (ImageView) view.findViewById(R.id.chat_liearlayout_red_iv_tpmgprzhuan);
			// An effect of "2" or "3" picks the matching badge; any other value, including a
			// missing one, shows kong.
			if("2".equals((llData.get(position).get("effect")))) {
				tongOrZhuan.setImageDrawable(mocontext.getResources().getDrawable(R.drawable.red_bag_tong));
			} else if("3".equals((llData.get(position).get("effect")))) {
				tongOrZhuan.setImageDrawable(mocontext.getResources().getDrawable(R.drawable.red_bag_zhuan));
			} else {
				tongOrZhuan.setImageDrawable(mocontext.getResources().getDrawable(R.drawable.kong));
			} 
			redRl.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// An empty ticketNo falls back to the voiceTime value. The handler gets what
					// -33 with a map of sendTime, senderId and that ticket.
					String redNo = llData.get(position).get("ticketNo");				
					if(TextUtils.isEmpty(redNo)) {
						redNo = voiceLength;
					}
					if(mHandler != null) {
						Message msg = new Message();
						msg.what = -33;
						Map<String, String> sendMap = new HashMap<String, String>();
						sendMap.put("zengsongTime", llData.get(position).get("sendTime"));
						sendMap.put("zengsongNo", llData.get(position).get("senderId"));
						sendMap.put("ticketNo", redNo);
						msg.obj = sendMap;
						mHandler.sendMessage(msg);
					}					
				}
			});
			redRl.setVisibility(View.VISIBLE);			
		} else if (type.equals(String.valueOf(5))) {// 帖子
			RelativeLayout postRl = (RelativeLayout) view.findViewById(R.id.chat_liearlayout_post);
			TextView postTitle = (TextView) view.findViewById(R.id.chat_tv_posttitle);
			TextView postContent = (TextView) view.findViewById(R.id.chat_tv_postcontent);
			ImageView postImage = (ImageView) view.findViewById(R.id.chat_iv_postno);
			String postTitleStr = "";
			String postContentStr = "";
			final String postNoStr = voiceLength;
			String postImageUrl = "";
			
			// Content is split on "$$" into body, title and an optional image path. For example,
			// "Hi$$Title" gives body "Hi", title "Title" and no image. Part counts other than 2 or
			// 3 leave all three empty.
			if(content.contains("$$")) {
				// Each $ is escaped because split takes a regular expression in which $ is
				// special.
				String [] array = content.split("\\$\\$");
				if(2 == array.length) {
					postContentStr = array[0];
					postTitleStr = array[1];	
				} else if(3 == array.length) {
					postContentStr = array[0];
					postTitleStr = array[1];	
					postImageUrl = array[2];
				}		
			}
			
			if(TextUtils.isEmpty(postTitleStr)) {
				postTitle.setText("");
			} else {
				postTitle.setText(postTitleStr);
			}
			if(TextUtils.isEmpty(postContentStr)) {
				postContent.setText("");
			} else {
				postContent.setText(postContentStr);
			}
			
			// Without a third part, postImageUrl stays empty and only RESOURCES_URL goes into the
			// URL.
			String lsImgUrl = Utils.getImgUrlByType(Consts.RESOURCES_URL + postImageUrl, 1);
			
			ImageLoader.getInstance().displayImage(lsImgUrl, postImage,
							options);
			
			postRl.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					Map<String, String> sendMap = new HashMap<String, String>();
					sendMap.put("bbsNo", postNoStr);
					sendMap.put("activityName", "ChatActivity");
					// The context is cast to ChatActivity, and the post number is sent as bbsNo
					// along with activityName.
					Utils.gotoActivity((ChatActivity)mocontext, PostDetailActivity.class, false, sendMap);
				}
			});
			postRl.setVisibility(View.VISIBLE);
			
		} 

		return view;
	}	
}
