/*
 * Maps a payment type code, given as decimal text from 1 to 10, to an icon drawable and sets it on
 * an ImageView. Each code has a small variant ending in _1 and a big variant ending in _2. Both
 * methods do nothing when the context, type text or view is missing, and leave the image unchanged
 * for codes outside 1 to 10.
 */
package com.zalneno.community.paycost.general;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.zalneno.community.R;

public class GeneralPayUtils {

	public static String VERSION = "1";
	
	/**
	 * For example, "3" sets general_pay_type_3_1. Only emptiness is checked before
	 * Integer.parseInt, so non-numeric text such as "a" throws NumberFormatException to the
	 * caller.
	 */
	public static void setIconByTypeSmall(Context poContext, String type, ImageView iv) {
		if(null != poContext && !TextUtils.isEmpty(type) && null != iv){
			switch (Integer.parseInt(type)) {
			case 1:
				iv.setImageDrawable(poContext.getResources().getDrawable(R.drawable.general_pay_type_1_1));
				break;
			case 2:
				iv.setImageDrawable(poContext.getResources().getDrawable(R.drawable.general_pay_type_2_1));
				break;
			case 3:
				iv.setImageDrawable(poContext.getResources().getDrawable(R.drawable.general_pay_type_3_1));
				break;
			case 4:
				iv.setImageDrawable(poContext.getResources().getDrawable(R.drawable.general_pay_type_4_1));
				break;
			case 5:
				iv.setImageDrawable(poContext.getResources().getDrawable(R.drawable.general_pay_type_5_1));
				break;
			case 6:
				iv.setImageDrawable(poContext.getResources().getDrawable(R.drawable.general_pay_type_6_1));
				break;
			case 7:
				iv.setImageDrawable(poContext.getResources().getDrawable(R.drawable.general_pay_type_7_1));
				break;
			case 8:
				iv.setImageDrawable(poContext.getResources().getDrawable(R.drawable.general_pay_type_8_1));
				break;
			case 9:
				iv.setImageDrawable(poContext.getResources().getDrawable(R.drawable.general_pay_type_9_1));
				break;
			case 10:
				iv.setImageDrawable(poContext.getResources().getDrawable(R.drawable.general_pay_type_10_1));
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Same lookup as setIconByTypeSmall but with the _2 drawables, e.g. "10" sets
	 * general_pay_type_10_2. When a type is added, the two switches must change together so both
	 * sizes stay available.
	 */
	public static void setIconByTypeBig(Context poContext, String type, ImageView iv) {
		if(null != poContext && !TextUtils.isEmpty(type) && null != iv){
			switch (Integer.parseInt(type)) {
			case 1:
				iv.setImageDrawable(poContext.getResources().getDrawable(R.drawable.general_pay_type_1_2));
				break;
			case 2:
				iv.setImageDrawable(poContext.getResources().getDrawable(R.drawable.general_pay_type_2_2));
				break;
			case 3:
				iv.setImageDrawable(poContext.getResources().getDrawable(R.drawable.general_pay_type_3_2));
				break;
			case 4:
				iv.setImageDrawable(poContext.getResources().getDrawable(R.drawable.general_pay_type_4_2));
				break;
			case 5:
				iv.setImageDrawable(poContext.getResources().getDrawable(R.drawable.general_pay_type_5_2));
				break;
			case 6:
				iv.setImageDrawable(poContext.getResources().getDrawable(R.drawable.general_pay_type_6_2));
				break;
			case 7:
				iv.setImageDrawable(poContext.getResources().getDrawable(R.drawable.general_pay_type_7_2));
				break;
			case 8:
				iv.setImageDrawable(poContext.getResources().getDrawable(R.drawable.general_pay_type_8_2));
				break;
			case 9:
				iv.setImageDrawable(poContext.getResources().getDrawable(R.drawable.general_pay_type_9_2));
				break;
			case 10:
				iv.setImageDrawable(poContext.getResources().getDrawable(R.drawable.general_pay_type_10_2));
				break;
			default:
				break;
			}
		}
	}
}
