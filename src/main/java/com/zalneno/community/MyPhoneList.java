/*
 * Lists the device's phone contacts and finishes with the tapped row's number. onCreate wires the
 * click handler first, then either loads contacts at once or asks for READ_CONTACTS, and
 * onRequestPermissionsResult loads them once granted. loadPhones fills mPhones, which both the
 * adapter and the click handler index by position.
 */
package com.zalneno.community;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 手机通讯录: the chosen contact's number goes back to the caller as the extra "phone".
 */
public class MyPhoneList extends BaseActivity {

	private static final int REQUEST_READ_CONTACTS = 1;

	private ListView mLvPhones;
	/**
	 * Rows in query order, each with "name" and "phone"; click positions match these indexes
	 * because the adapter shows this same list without filtering.
	 */
	private List<Map<String, String>> mPhones = new ArrayList<Map<String, String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_phone_list);
		mLvPhones = (ListView) findViewById(R.id.my_phone_list_lv);
		mLvPhones.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent data = new Intent();
				data.putExtra("phone", mPhones.get(position).get("phone"));
				setResult(RESULT_OK, data);
				finish();
			}
		});
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
			loadPhones();
		} else {
			ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.READ_CONTACTS }, REQUEST_READ_CONTACTS);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// A denied or cancelled request (empty grantResults) never calls loadPhones, so no adapter
		// is set and the list stays empty.
		if (requestCode == REQUEST_READ_CONTACTS && grantResults.length > 0
				&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			loadPhones();
		}
	}

	/**
	 * 读取联系人的姓名和号码
	 */
	private void loadPhones() {
		// Sorted by DISPLAY_NAME; a contact with several numbers gives one row per number.
		Cursor cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				new String[] { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER },
				null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				Map<String, String> item = new HashMap<String, String>();
				// Column indexes 0 and 1 follow the projection order: name, then number.
				item.put("name", cursor.getString(0));
				item.put("phone", cursor.getString(1));
				mPhones.add(item);
			}
			cursor.close();
		}
		mLvPhones.setAdapter(new SimpleAdapter(this, mPhones, android.R.layout.simple_list_item_2,
				new String[] { "name", "phone" }, new int[] { android.R.id.text1, android.R.id.text2 }));
	}
}
