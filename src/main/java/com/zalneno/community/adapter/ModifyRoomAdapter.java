/*
 * Lists rooms by their roomNo and lets the user pick one as the default. Each row shows either the
 * check image or the alternate text, chosen from the row map's isDefault value. Tapping a row
 * reports its houseNo and roomNo through IUpdateRoomNo. It then sets isDefault to "1" on that row
 * and "0" on every other non-null row, and redraws. The maps are edited in place, so the caller's
 * list also carries the new default afterwards.
 */
package com.zalneno.community.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalneno.community.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * ClassName: ModifyRoomAdapter
 * Description: 修改房间号指定默认房。
 */
public class ModifyRoomAdapter extends BaseAdapter {

	private List<Map<String, String>> data;
	private Context moContext ;
	/**
	 * Scratch holder for an isDefault value. Both the click loop and each getView call overwrite
	 * it, so it carries no state from one row to the next.
	 */
	private String isDefault = "0";
	private IUpdateRoomNo updateRoom;

	public ModifyRoomAdapter(Context context, List<Map<String, String>> data, IUpdateRoomNo updateRoom) {
		this.moContext = context;
		this.data = data;
		// A null list becomes an empty one, so getCount returns 0 instead of failing.
		if (this.data == null) this.data = new ArrayList<Map<String,String>>();
		this.updateRoom = updateRoom; 
	}

	@Override
	public int getCount() {
		return data.size(); 
	}

	@Override
	public Map<String, String> getItem(int position) {
		Map<String, String> map = data.get(position);
		// A null entry yields a fresh empty map, so callers' get calls return null rather than
		// throwing; anything written into that map is not kept.
		if (map == null) map = new HashMap<String, String>();
		return map; 
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder; 
		if(convertView == null){
			convertView = View.inflate(moContext, R.layout.item_modify_room, null);
			holder = new ViewHolder();
			holder.moRelunit = (RelativeLayout) convertView.findViewById(R.id.room_modify_rel_department);
			holder.moTextDepartment = (TextView) convertView.findViewById(R.id.room_modify_text_department);
			holder.moRoom1 = (TextView) convertView.findViewById(R.id.room_modify_img_department_text);
			holder.moImgDepartment = (ImageView) convertView.findViewById(R.id.room_modify_img_department);
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();
		
		holder.moTextDepartment.setText(""+getItem(position).get("roomNo"));
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The tapped row switches at once; notifyDataSetChanged below then redraws every
				// row from the updated flags.
				holder.moImgDepartment.setVisibility(View.VISIBLE);
				holder.moRoom1.setVisibility(View.GONE);
				
				String houseNo = getItem(position).get("houseNo");
				String roomNo = getItem(position).get("roomNo");
				
				updateRoom.update(houseNo, roomNo);
				
				for (int i = 0; i < data.size(); i++) {
					if (i == position) {
//						默认的房号状态为默认
						isDefault = "1";
						if (data.get(i) != null)
							data.get(i).put("isDefault", isDefault);
					} else {
//						其余的房号状态变为"0"
						isDefault = "0";
						if (data.get(i) != null)
							data.get(i).put("isDefault", isDefault);
					}
				}
				ModifyRoomAdapter.this.notifyDataSetChanged();
			}
		});
		
		// Only "1" and "0" change visibility. Any other value, including a missing key, leaves
		// whatever state the recycled view last had.
		isDefault = getItem(position).get("isDefault");
		if ("1".equals(isDefault)) {
			holder.moImgDepartment.setVisibility(View.VISIBLE);
			holder.moRoom1.setVisibility(View.GONE);
		} else if ("0".equals(isDefault)) {
			holder.moImgDepartment.setVisibility(View.GONE);
			holder.moRoom1.setVisibility(View.VISIBLE);
		}
		
		return convertView; 
	}
	
	class ViewHolder { 
		RelativeLayout moRelunit ;
		TextView moTextDepartment ;
		ImageView moImgDepartment ;
		TextView moRoom1 ;
	}

	public interface IUpdateRoomNo {
		/**
		 * 回调房屋配置信息.
		 */
		public void update(String houseNo, String roomNo);
	}
	
}
