/*
 * Shows the user's houses in a list and lets them set the house as public or private, saving both
 * through Business calls whose replies come back to one Handler. onCreate looks up the views,
 * builds the handler, requests the room data for the current user number and then wires the
 * listeners. The room reply fills the list and sets the visibility icons, and the OK button sends
 * the chosen house and flag. A successful save stores the flag locally and closes the screen,
 * returning the picked room number as its result.
 */
package com.zalneno.community;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalneno.community.adapter.ModifyRoomAdapter;
import com.zalneno.community.common.Business;
import com.zalneno.community.common.MsgTypes;
import com.zalneno.community.common.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 房产 */
public class ModifyRoomActivity extends BaseActivity {
	private List<Map<String, String>> data;
	/**
	 * Visibility flag sent on save: the code only sets "1" or "0", and a reply without the value
	 * is treated as "0".
	 */
	String houseIsOpen;
	private Handler moHandler;
	private ListView molv;
	private ImageView moImgGongkai;
	private ImageView moImgBaomi;
	private String house;
	private String roomnum;
	private TextView moTextok;
	private TextView moTextCancel;
	/**
	 * Callback handed to the adapter; it records the house and room the user picks, which the OK
	 * button and the returned result later read.
	 */
	private ModifyRoomAdapter.IUpdateRoomNo updateroom;
	String room;
	private int miResultCode;
	String houseNo;
	String isDefault;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_room);
		room = getIntent().getStringExtra("room");
		initMember(room);
		setHandler();
		Business.getRoom(this, moHandler,
				Utils.getUserNo(this));
		setListener();
	}

	private void setListener() {

		updateroom = new ModifyRoomAdapter.IUpdateRoomNo() {

			@Override
			public void update(String houseNo, String roomNo) {
				house = houseNo;
				roomnum = roomNo;
			}
		};
		// The visible icon shows the current state: tapping the public icon switches the flag to
		// "0" and shows the private icon, and the private icon does the reverse.
		moImgGongkai.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				houseIsOpen = "0";
				moImgGongkai.setVisibility(View.GONE);
				moImgBaomi.setVisibility(View.VISIBLE);
			}
		});

		moImgBaomi.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				houseIsOpen = "1";
				moImgGongkai.setVisibility(View.VISIBLE);
				moImgBaomi.setVisibility(View.GONE);
			}
		});

		moTextok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Business.updateRoom(ModifyRoomActivity.this, moHandler,
						Utils.getUserNo(ModifyRoomActivity.this), house,
						houseIsOpen);
			}
		});

		moTextCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		molv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {
			}
		});
	}

	private void setHandler() {
		moHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MsgTypes.GET_USER_ROOM_SUCCESS:
					Map<String, Object> lmRoomData = (Map<String, Object>) msg.obj;

					// A null reply leaves the list empty and the icons as the layout defines them.
					if (lmRoomData != null) {
						houseIsOpen = (String) lmRoomData.get("houseIsOpen");
						if (houseIsOpen == null) {
							houseIsOpen = "0";
						}
						if (houseIsOpen.equals("1")) {
							moImgGongkai.setVisibility(View.VISIBLE);
							moImgBaomi.setVisibility(View.GONE);
						} else {
							moImgGongkai.setVisibility(View.GONE);
							moImgBaomi.setVisibility(View.VISIBLE);
						}
						data = (List<Map<String, String>>) lmRoomData
								.get("dataList");

						// The list is built only when setListener has already created updateroom,
						// so the adapter always receives a non-null callback.
						if (data != null && updateroom != null) {

							// Preselects the default house: each entry flagged "1" overwrites
							// house, so with flags "0","1","1" the third entry's houseNo wins;
							// with no flagged entry, house keeps its earlier value.
							for (Map<String, String> itemMap : data) {
								if (itemMap != null) {
									isDefault = itemMap.get("isDefault");
									if ("1".equals(isDefault)) {
										house = itemMap.get("houseNo");
									}
								}
							}

							ModifyRoomAdapter adapter = new ModifyRoomAdapter(
									ModifyRoomActivity.this, data, updateroom);
							adapter.notifyDataSetChanged();
							molv.setAdapter(adapter);
						}

					}

					break;
				case MsgTypes.GET_USER_ROOM_FAILED:
					Toast.makeText(ModifyRoomActivity.this, "获取失败",
							Toast.LENGTH_LONG).show();
					break;
				case MsgTypes.UPDATE_USER_ROOM_SUCCESS:
					Toast.makeText(ModifyRoomActivity.this, "修改成功",
							Toast.LENGTH_LONG).show();
					// Only the visibility flag is written to the locally stored user info.
					Map<String, String> map = new HashMap<String, String>();
					map.put("houseIsOpen", houseIsOpen);
					Utils.saveUserInfoLocal(ModifyRoomActivity.this, map, false);
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					// roomnum is set only by the adapter callback, so the returned roomNo is null
					// when no room was picked on this screen.
					bundle.putSerializable("roomNo", roomnum);
					intent.putExtras(bundle);
					setResult(miResultCode, intent);
					finish();

					break;
				case MsgTypes.UPDATE_USER_ROOM_FAILED:
					Toast.makeText(ModifyRoomActivity.this, "修改失败",
							Toast.LENGTH_LONG).show();
					break;

				}
			}
		};
	}

	private void initMember(String room) {

		molv = (ListView) findViewById(R.id.room_modify_list_room);
		// Result code reported to the caller after a successful save.
		miResultCode = 14;
		moTextok = (TextView) findViewById(R.id.room_mofify_text_ok);
		moTextCancel = (TextView) findViewById(R.id.room_mofify_text_cancel);

		moImgGongkai = (ImageView) findViewById(R.id.room_modify_img_gongkai);
		moImgBaomi = (ImageView) findViewById(R.id.room_modify_img_baomi);

	}
}
