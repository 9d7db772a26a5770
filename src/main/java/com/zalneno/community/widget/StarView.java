/*
 * A row of five star images that shows a rating and, unless clicks are turned off, lets the user
 * change it by tapping. The constructors inflate the stars from a layout, and setStarSize sizes
 * them. The setStarData methods paint a whole or fractional score, and onClick updates
 * currentScore, repaints and reports the new value to the registered LevelInterface. The
 * setStarData methods only repaint images and leave currentScore untouched, so a tap always
 * compares against the last tapped value, which starts at 5.
 */
package com.zalneno.community.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zalneno.community.R;
import com.zalneno.community.common.Utils;

public class StarView extends LinearLayout implements View.OnClickListener{

	LayoutInflater layoutInflater=null;
	
	private ImageView oneImg,twoImg,threeImg,fourImg,fiveImg;
	
	/**
	 * Last score chosen by tapping; onClick compares against it to decide whether the tapped star
	 * toggles off.
	 */
	private int currentScore=5;
	
	/**
	 * When false, onClick ignores taps, so the row only displays a score.
	 */
	boolean isClick=true;
	
	Context mContext;
	
	
	public void setClick(boolean isClick) {
		this.isClick = isClick;
	}

	public StarView(Context context) {
		super(context);
		mContext=context;
		initView();
	}

	public StarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext=context;
		initView();
	}

	public StarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext=context;
		initView();
	}

	private void initView(){
		layoutInflater=LayoutInflater.from(mContext);
		// The layout is inflated without a parent and then added as the single child of this
		// LinearLayout, so the stars sit one level below it.
		View mView=layoutInflater.inflate(R.layout.star_view, null);
		oneImg=(ImageView) mView.findViewById(R.id.oneImg);
		twoImg=(ImageView) mView.findViewById(R.id.twoImg);
		threeImg=(ImageView) mView.findViewById(R.id.threeImg);
		fourImg=(ImageView) mView.findViewById(R.id.fourImg);
		fiveImg=(ImageView) mView.findViewById(R.id.fiveImg);
		oneImg.setOnClickListener(this);
		twoImg.setOnClickListener(this);
		threeImg.setOnClickListener(this);
		fourImg.setOnClickListener(this);
		fiveImg.setOnClickListener(this);
		addView(mView);
		
		
	}
	
	/**
	 * 设置评星大小
	 * @param size
	 */
	public void setStarSize(int size){
		// Size and the 5 margin both go through Utils.dip2px. Stars two to five receive this same
		// params object.
		LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(Utils.dip2px(mContext, size), Utils.dip2px(mContext, size));
		// The first star gets separate params with no margin, so the row starts flush and only the
		// gaps between stars carry the left margin.
		oneImg.setLayoutParams(new LinearLayout.LayoutParams(Utils.dip2px(mContext, size), Utils.dip2px(mContext, size)));
		params.setMargins(Utils.dip2px(mContext, 5), 0, 0, 0);
		twoImg.setLayoutParams(params);
		threeImg.setLayoutParams(params);
		fourImg.setLayoutParams(params);
		fiveImg.setLayoutParams(params);
	}
	
	/**
	 * 设置星数
	 * @param currentScore
	 */
	public void setStarData(int currentScore){
		// Score n fills the first n stars and empties the rest; values outside 0 to 5 fall to
		// default and leave the images unchanged.
		switch (currentScore) {
		case 0:
			
			oneImg.setImageResource(R.drawable.null_star);
			twoImg.setImageResource(R.drawable.null_star);
			threeImg.setImageResource(R.drawable.null_star);
			fourImg.setImageResource(R.drawable.null_star);
			fiveImg.setImageResource(R.drawable.null_star);
			break;
		case 1:
			
			oneImg.setImageResource(R.drawable.fill_star);
			twoImg.setImageResource(R.drawable.null_star);
			threeImg.setImageResource(R.drawable.null_star);
			fourImg.setImageResource(R.drawable.null_star);
			fiveImg.setImageResource(R.drawable.null_star);
			break;
		case 2:
			
			oneImg.setImageResource(R.drawable.fill_star);
			twoImg.setImageResource(R.drawable.fill_star);
			threeImg.setImageResource(R.drawable.null_star);
			fourImg.setImageResource(R.drawable.null_star);
			fiveImg.setImageResource(R.drawable.null_star);
			break;
		case 3:
			
			oneImg.setImageResource(R.drawable.fill_star);
			twoImg.setImageResource(R.drawable.fill_star);
			threeImg.setImageResource(R.drawable.fill_star);
			fourImg.setImageResource(R.drawable.null_star);
			fiveImg.setImageResource(R.drawable.null_star);
			break;
		case 4:
			
			oneImg.setImageResource(R.drawable.fill_star);
			twoImg.setImageResource(R.drawable.fill_star);
			threeImg.setImageResource(R.drawable.fill_star);
			fourImg.setImageResource(R.drawable.fill_star);
			fiveImg.setImageResource(R.drawable.null_star);
			break;
		case 5:
			
			oneImg.setImageResource(R.drawable.fill_star);
			twoImg.setImageResource(R.drawable.fill_star);
			threeImg.setImageResource(R.drawable.fill_star);
			fourImg.setImageResource(R.drawable.fill_star);
			fiveImg.setImageResource(R.drawable.fill_star);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 设置星数,参数为小数
	 * @param currentScore
	 */
	public void setStarData(float currentScore){
		
		// The matching branch is the star the score falls in: earlier stars are filled, later ones
		// emptied, and the fractional part goes to that star. For 3.6, stars one to three are
		// filled, star five is emptied and star four gets 0.6, a three-quarter image. Scores below
		// 0 or above 5 change nothing.
		if(0<=currentScore&&currentScore<=1){
			
			twoImg.setImageResource(R.drawable.null_star);
			threeImg.setImageResource(R.drawable.null_star);
			fourImg.setImageResource(R.drawable.null_star);
			fiveImg.setImageResource(R.drawable.null_star);
			setStarData(currentScore, oneImg);
		}else if(1<currentScore&&currentScore<=2){
			
			oneImg.setImageResource(R.drawable.fill_star);
			threeImg.setImageResource(R.drawable.null_star);
			fourImg.setImageResource(R.drawable.null_star);
			fiveImg.setImageResource(R.drawable.null_star);
			setStarData(currentScore-1, twoImg);
			
		}else if(2<currentScore&&currentScore<=3){
			
			oneImg.setImageResource(R.drawable.fill_star);
			twoImg.setImageResource(R.drawable.fill_star);
			fourImg.setImageResource(R.drawable.null_star);
			fiveImg.setImageResource(R.drawable.null_star);
			setStarData(currentScore-2,threeImg);
			
		}else if(3<currentScore&&currentScore<=4){
			
			oneImg.setImageResource(R.drawable.fill_star);
			twoImg.setImageResource(R.drawable.fill_star);
			threeImg.setImageResource(R.drawable.fill_star);
			fiveImg.setImageResource(R.drawable.null_star);
			setStarData(currentScore-3,fourImg);
			
		}else if(4<currentScore&&currentScore<=5){
			
			oneImg.setImageResource(R.drawable.fill_star);
			twoImg.setImageResource(R.drawable.fill_star);
			threeImg.setImageResource(R.drawable.fill_star);
			fourImg.setImageResource(R.drawable.fill_star);
			setStarData(currentScore-4,fiveImg);
			
		}
	}
	
	
	/**
	 * Maps a 0-to-1 remainder to an image in quarter steps with inclusive upper bounds: 0 is
	 * empty, up to 0.25 one quarter, up to 0.5 half, up to 0.75 three quarters, above that full. A
	 * value outside 0 to 1 leaves the image as it was.
	 */
	private void setStarData(float leave,ImageView mImagView){
		if(leave==0){
			mImagView.setImageResource(R.drawable.null_star);
		}else if(0<leave&&leave<=0.25){
			mImagView.setImageResource(R.drawable.first_of_four_star);
		}else if(0.25<leave&&leave<=0.5){
			mImagView.setImageResource(R.drawable.second_of_four_star);
		}else if(0.5<leave&&leave<=0.75){
			mImagView.setImageResource(R.drawable.third_of_four_star);
		}else if(0.75<leave&&leave<=1){
			mImagView.setImageResource(R.drawable.fill_star);
		}
		
		
	}
	
	@Override
	public void onClick(View view) {
		if(isClick){
			switch (view.getId()) {
			case R.id.oneImg:
				
				// Tapping the first star always sets the score to 1; unlike the other stars, it
				// never toggles down to 0.
				if(currentScore!=1){
					oneImg.setImageResource(R.drawable.fill_star);
					currentScore=1;
				}
				twoImg.setImageResource(R.drawable.null_star);
				threeImg.setImageResource(R.drawable.null_star);
				fourImg.setImageResource(R.drawable.null_star);
				fiveImg.setImageResource(R.drawable.null_star);
				
				// Reports the new score after the images are updated; with no listener the change
				// is only visible.
				if(levelInterface!=null){
					levelInterface.getLevel(currentScore);
				}
				
				break;

			case R.id.twoImg:
				
				// Tapping the star equal to the current score toggles it off: with score 2,
				// tapping star two gives 1, and from any other score the tap jumps to 2. Stars
				// three to five follow the same rule.
				if(currentScore==2){
					currentScore=1;
					twoImg.setImageResource(R.drawable.null_star);
				}else{
					twoImg.setImageResource(R.drawable.fill_star);
					currentScore=2;
				}
				
				// Stars before the tapped one are always filled and those after it always emptied,
				// whatever the previous state.
				oneImg.setImageResource(R.drawable.fill_star);
				threeImg.setImageResource(R.drawable.null_star);
				fourImg.setImageResource(R.drawable.null_star);
				fiveImg.setImageResource(R.drawable.null_star);
				
				if(levelInterface!=null){
					levelInterface.getLevel(currentScore);
				}
				
				break;
			case R.id.threeImg:
				
				if(currentScore==3){
					currentScore=2;
					threeImg.setImageResource(R.drawable.null_star);
				}else{
					threeImg.setImageResource(R.drawable.fill_star);
					currentScore=3;
				}
				
				oneImg.setImageResource(R.drawable.fill_star);
				twoImg.setImageResource(R.drawable.fill_star);
				fourImg.setImageResource(R.drawable.null_star);
				fiveImg.setImageResource(R.drawable.null_star);
				
				if(levelInterface!=null){
					levelInterface.getLevel(currentScore);
				}
				
				break;
			case R.id.fourImg:
				
				if(currentScore==4){
					currentScore=3;
					fourImg.setImageResource(R.drawable.null_star);
				}else{
					fourImg.setImageResource(R.drawable.fill_star);
					currentScore=4;
				}
				
				oneImg.setImageResource(R.drawable.fill_star);
				twoImg.setImageResource(R.drawable.fill_star);
				threeImg.setImageResource(R.drawable.fill_star);
				fiveImg.setImageResource(R.drawable.null_star);
				
				if(levelInterface!=null){
					levelInterface.getLevel(currentScore);
				}
				
				break;
			case R.id.fiveImg:
				
				if(currentScore==5){
					currentScore=4;
					fiveImg.setImageResource(R.drawable.null_star);
				}else{
					fiveImg.setImageResource(R.drawable.fill_star);
					currentScore=5;
				}
				
				oneImg.setImageResource(R.drawable.fill_star);
				twoImg.setImageResource(R.drawable.fill_star);
				threeImg.setImageResource(R.drawable.fill_star);
				fourImg.setImageResource(R.drawable.fill_star);
				if(levelInterface!=null){
					levelInterface.getLevel(currentScore);
				}
				
				break;

			default:
				break;
			}
		}
	}
	
	
	LevelInterface levelInterface;

	public void setLevelInterface(LevelInterface levelInterface) {
		this.levelInterface = levelInterface;
	}

	/**
	 * Callback that receives the score, 1 to 5, after each accepted tap.
	 */
	public interface LevelInterface{
		
		public void getLevel(int level);
		
	}
}
