/*
 * Binds a list of bank-card maps to list rows, one freshly inflated row per position, showing bank
 * name, a card-kind label, a masked number and a bank icon. Each row owns its own touch listener
 * and two slide animations. A left swipe shifts the row content to reveal a delete button, and a
 * right swipe slides it back and hides the button. Tapping delete opens the card-deletion screen
 * with that row's map.
 */
package com.zalneno.community.bindcard;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalneno.community.R;
import com.zalneno.community.common.Consts;
import com.zalneno.community.common.Utils;
import com.zalneno.community.widget.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.Map;

/**
 * 我的卡适配器
 */
public class MyCardsAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context mContext;
	/**
	 * Backing rows; never null after construction, since a null list passed in is replaced by an
	 * empty one.
	 */
	private ArrayList<Map<String, String>> dataList;
	private DisplayImageOptions options;

	// 构造方法
	public MyCardsAdapter(Context mContext,
			ArrayList<Map<String, String>> dataList) {
		if (mContext != null) {
			this.mContext = mContext;
			inflater = LayoutInflater.from(this.mContext);
			// The placeholder is shown while loading, for an empty URI and on failure; loaded
			// images are cached in memory and on disk.
			options = new DisplayImageOptions.Builder()
					.showImageForEmptyUri(R.drawable.default_photo)
					.showImageOnLoading(R.drawable.default_photo)
					.showImageOnFail(R.drawable.default_photo)
					.cacheInMemory(true)
					.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
					.displayer(new CircleBitmapDisplayer()).cacheOnDisc(true)
					.build();
		}

		if (dataList != null) {
			this.dataList = dataList;
		} else {
			this.dataList = new ArrayList<Map<String, String>>();
		}
	}

	/**
	 * Replaces the rows and refreshes the list, ignoring a null argument. The old list is cleared
	 * first, so a list the caller handed in earlier is emptied too.
	 */
	public void setNewData(ArrayList<Map<String, String>> dataList) {

		if (dataList != null) {
			this.dataList.clear();
			this.dataList = dataList;
			this.notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {

		return dataList.size();
	}

	@Override
	public Map<String, String> getItem(int position) {

		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {

		// The position doubles as the id, so ids follow row order rather than card identity.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Always inflates a new row and ignores convertView, so every call gets fresh views,
		// listeners and per-row swipe state.
		convertView = inflater.inflate(R.layout.adapter_my_cards, null);
		final RelativeLayout mRlOut;
		final LinearLayout mLlScroll;
		final Button mBtnDel;
		ImageView mIvIcon;
		TextView mTvBankType;
		TextView mTvCardType;
		TextView mTvCardNum;
		mRlOut = (RelativeLayout) convertView
				.findViewById(R.id.my_cards_adapter_rl_out);
		mLlScroll = (LinearLayout) convertView
				.findViewById(R.id.my_cards_adapter_ll_scroll);
		mBtnDel = (Button) convertView
				.findViewById(R.id.my_cards_adapter_btn_delcard);
		mIvIcon = (ImageView) convertView
				.findViewById(R.id.my_cards_adapter_iv_icon);
		mTvBankType = (TextView) convertView
				.findViewById(R.id.my_cards_adapter_tv_banktype);
		mTvCardType = (TextView) convertView
				.findViewById(R.id.my_cards_adapter_tv_cardtype);
		mTvCardNum = (TextView) convertView
				.findViewById(R.id.my_cards_adapter_tv_cardnum);
		//获得数据源
		final Map<String, String> cardMap = dataList.get(position);
		String bankType = cardMap.get("bankName");
		String cardType = cardMap.get("cardType");
		String cardNum = cardMap.get("cardNo");
		String iconPath = cardMap.get("bankIcon");
		if (bankType == null) {
			bankType = "";
		}
		mTvBankType.setText(bankType);
		// cardType 类型：0借记卡，其他为信用卡
		if (TextUtils.isEmpty(cardType)) {
			mTvCardType.setText("");
		} else if ("0".equals(cardType)) {
			mTvCardType.setText("\u501f\u8bb0\u5361");
		} else {
			mTvCardType.setText("\u4fe1\u7528\u5361");
		}
		if (TextUtils.isEmpty(cardNum)) {
			mTvCardNum.setText("");
		} else {
			// Keeps only the last four characters, so the number needs at least four; e.g.
			// "6222021234567890" shows as "****  ****  ****  7890".
			String lastNum = cardNum.substring(
					cardNum.length() - 4,
					cardNum.length());
			mTvCardNum
					.setText("****  ****  ****  " + lastNum);
		}
		//ImageLoader:显示图片
		ImageLoader.getInstance().displayImage(Consts.RESOURCES_URL + iconPath, mIvIcon, options);
		//左移动动画
		final TranslateAnimation loAnimLeft = new TranslateAnimation(0,-Utils.dip2px(mContext, 80),0,0);
		//右移动画
		final TranslateAnimation loAnimRight = new TranslateAnimation(-Utils.dip2px(mContext, 80),0,0,0);
		// Both slides span 80dp converted to pixels and last 300 ms. Fill-after keeps the content
		// at its end offset, since a view animation alone would snap back.
		loAnimLeft.setDuration(300);
		loAnimRight.setDuration(300);
		loAnimLeft.setFillAfter(true);
		loAnimRight.setFillAfter(true);
		//添加左移动画监听
		loAnimLeft.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				// The button becomes visible as the slide starts but stays disabled until it ends,
				// so it can't be tapped mid-slide.
				mBtnDel.setVisibility(View.VISIBLE);
				mBtnDel.setEnabled(false);
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				mBtnDel.setEnabled(true);
			}
		});
		
		loAnimRight.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				// Disabled at once so a tap during the slide-back does nothing; it is hidden only
				// when the slide finishes.
				mBtnDel.setEnabled(false);
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				mBtnDel.setVisibility(View.GONE);
			}
		});
		mRlOut.setOnTouchListener(new View.OnTouchListener() {
			// The touch X at ACTION_DOWN and whether the button is currently revealed, kept per
			// row inside this listener.
			float downX;
			boolean isBtnShowFlag = false;
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					downX = event.getX();
				}else if (MotionEvent.ACTION_UP == event.getAction()) {
					// A horizontal move of over 50 px decides the swipe, and only toward the
					// opposite state. E.g. down at 300 and up at 220 gives -80, revealing a hidden
					// button, while a 30 px move either way does nothing.
					if (event.getX() - downX > 50.0F && isBtnShowFlag) {
						//右滑，向右
						isBtnShowFlag = false;
						mLlScroll.startAnimation(loAnimRight);
					}else if (event.getX() - downX < -50.0F && !isBtnShowFlag) {
						//左滑，向左
						isBtnShowFlag = true;
						mLlScroll.startAnimation(loAnimLeft);
					}
				}
				// Consumes every event so the gesture reaches ACTION_UP here.
				return true;
			}
		});
		//删除卡
		mBtnDel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The context must be a MyAccountActivity or the cast throws; the row's card map
				// is passed to the next screen.
				Utils.gotoActivity((MyAccountActivity)mContext, DelCardInputpswActivity.class, false, cardMap);
			}
		});
		return convertView;
	}

}
