/*
 * Lists the bank cards passed in the "list" extra and, on a tap, returns the chosen card with
 * RESULT_OK and closes; leaving with back returns no card.
 */
package com.zalneno.community.finance.borrowing;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zalneno.community.BaseActivity;
import com.zalneno.community.R;

import java.util.ArrayList;
import java.util.Map;

/**
 * 选择收还款银行卡：列出传入的银行卡("list")，返回所选卡的信息
 */
public class SelectCardsListActivity extends BaseActivity {

	private ListView mLvList;
	private MyCardsAdapter mAdapter;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_cards_list);

		mLvList = (ListView) findViewById(R.id.select_cards_list_lv_list);
		// The extra is cast without checking its element type, so it must be an ArrayList of
		// string maps as the caller built it.
		mAdapter = new MyCardsAdapter(this, (ArrayList<Map<String, String>>) getIntent().getSerializableExtra("list"));
		mLvList.setAdapter(mAdapter);
		mLvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 选中的卡交回发送贷款申请页面
				Map<String, String> map = mAdapter.getItem(position);
				Intent data = new Intent();
				// Five keys are copied one by one, so the caller reads bankName, cardType, cardNo,
				// bankIcon and no; any other key of the card is dropped.
				data.putExtra("bankName", map.get("bankName"));
				data.putExtra("cardType", map.get("cardType"));
				data.putExtra("cardNo", map.get("cardNo"));
				data.putExtra("bankIcon", map.get("bankIcon"));
				data.putExtra("no", map.get("no"));
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}

}
