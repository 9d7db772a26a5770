/*
 * Lets the user pick a city from the T_City table in a SQLite file under the app's data directory
 * and returns the chosen name to the caller as a "cityName" extra with RESULT_OK. onCreate finds
 * the views, loads every city sorted by NameSort behind two empty placeholder rows, and then wires
 * the listeners. Every call to setAdapter builds a new ListAdapter, which also rebuilds the shared
 * alphaIndexer that the letter bar uses to jump to a group. Typing in the search box swaps in a
 * filtered list, and clearing the box restores the full one. The database stays open until
 * onDestroy.
 */
package com.zalneno.community.selectcomm;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalneno.community.BaseActivity;
import com.zalneno.community.R;
import com.zalneno.community.widget.MyLetterListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CityListActivity extends BaseActivity {
	private Context mContext;
	private EditText mEtSerch;
	private MyLetterListView mLlvLetter;
	private ListView mLvCityList;

	private SQLiteDatabase mDatabase;
	private ArrayList<CityModel> mCityNames;
	private BaseAdapter mAdapter;

	// 字母索引
	private HashMap<String, Integer> alphaIndexer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_city_list);

		mContext = this;

		// initView must run first, because initCityData sets the adapter on mLvCityList.
		initView();
		initCityData();
		setListener();

	}

	private void initView() {
		mEtSerch = (EditText) findViewById(R.id.city_list_et_serch);
		mLlvLetter = (MyLetterListView) findViewById(R.id.city_list_llv_letter);
		mLvCityList = (ListView) findViewById(R.id.city_list_lv_list);
	}

	private void initCityData() {
		String filePath = getApplicationInfo().dataDir + "/" + DBManager.DB_NAME;
		// openOrCreateDatabase creates an empty file if none exists. The T_City query then fails
		// and is caught, so only the two placeholder rows appear.
		mDatabase = SQLiteDatabase.openOrCreateDatabase(filePath, null);
		mCityNames = new ArrayList<CityModel>();
		// 两个空条目分别占位“当前”和“热门”两行
		mCityNames.add(new CityModel());
		mCityNames.add(new CityModel());
		mCityNames.addAll(getCityNames());
		// mCityNames is kept so that an emptied search box can restore the full list without
		// querying again.
		setAdapter(mCityNames);
	}

	private void setListener() {
		// 选择城市事件
		mLvCityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				CityModel cityModel = (CityModel) mAdapter.getItem(position);
				String cityName = cityModel.getCityName();
				// Placeholder rows have an empty name, so clicking them does nothing here; their
				// inner TextViews return a city through TvListener instead.
				if (!TextUtils.isEmpty(cityName)) {
					Intent intent = new Intent();
					intent.putExtra("cityName", cityName);
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		});

		// 字母索引触发事件
		mLlvLetter
				.setOnTouchingLetterChangedListener(new MyLetterListView.OnTouchingLetterChangedListener() {
					@Override
					public void onTouchingLetterChanged(final String s) {
						// The two labels jump to the fixed placeholder rows; any other letter goes
						// to its first position in alphaIndexer.
						if ("当前".equals(s)) {
							mLvCityList.setSelection(0);
						} else if ("热门".equals(s)) {
							mLvCityList.setSelection(1);
						} else if (alphaIndexer.get(s) != null) {
							int position = alphaIndexer.get(s);
							mLvCityList.setSelection(position);
						}
					}
				});

		// 输入框输入城市监听
		mEtSerch.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Every edit rebuilds the adapter: non-empty text runs the LIKE query, and empty
				// text goes back to mCityNames.
				String cityName = s.toString();
				if (!TextUtils.isEmpty(cityName)) {
					setAdapter(getCityNames(s.toString()));
				} else {
					setAdapter(mCityNames);
				}
			}
		});
	}

	/**
	 * 设置Adapter
	 * 
	 * @param list
	 */
	private void setAdapter(List<CityModel> list) {
		// Both query methods return an empty list rather than null on failure, so this check does
		// not hide query errors.
		if (list != null) {
			mAdapter = new ListAdapter(mContext, list);
			mLvCityList.setAdapter(mAdapter);
		}
	}

	/**
	 * ListView的适配器
	 * 
	 */
	private class ListAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private List<CityModel> list;

		public ListAdapter(Context context, List<CityModel> list) {
			this.inflater = LayoutInflater.from(context);
			this.list = list;

			// This assignment replaces the activity's index, so the letter bar always follows the
			// most recently built adapter.
			alphaIndexer = new HashMap<String, Integer>();
			for (int i = 0; i < list.size(); i++) {
				// 当前汉语拼音首字母
				String currentStr = list.get(i).getNameSort();
				// 上一个汉语拼音首字母，如果不存在为" "
				String previewStr = (i - 1) >= 0 ? list.get(i - 1).getNameSort()
						: " ";
				// A position is recorded only where NameSort differs from the previous row, and
				// the current one must be non-empty. Row 0 compares with " ". E.g. NameSort A, A, B gives A→0
				// and B→2.
				if (!TextUtils.isEmpty(currentStr)
						&& !currentStr.equals(previewStr)) {
					String name = list.get(i).getNameSort();
					alphaIndexer.put(name, i);
				}
			}
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			// Holder pattern: views are looked up once per inflated row and reused through the tag
			// when the ListView recycles the row.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_city, null);
				holder = new ViewHolder();
				holder.mLlDangqian = (LinearLayout) convertView
						.findViewById(R.id.item_city_ll_dangqian);
				holder.mLlRemen = (LinearLayout) convertView
						.findViewById(R.id.item_city_ll_renmen);
				holder.mLlPutong = (LinearLayout) convertView
						.findViewById(R.id.item_city_ll_putong);
				holder.alpha = (TextView) convertView
						.findViewById(R.id.item_city_tv_up);
				holder.name = (TextView) convertView
						.findViewById(R.id.item_city_tv_down);
				holder.mTvDangqian = (TextView) convertView
						.findViewById(R.id.item_city_tv_dangqian);
				holder.mTvJinan = (TextView) convertView
						.findViewById(R.id.item_city_tv_jinan);
				holder.mTvQindao = (TextView) convertView
						.findViewById(R.id.item_city_tv_qindao);
				holder.mTvLiaocheng = (TextView) convertView
						.findViewById(R.id.item_city_tv_liaocheng);
				holder.mTvTaian = (TextView) convertView
						.findViewById(R.id.item_city_tv_taian);
				holder.mTvZhangqiu = (TextView) convertView
						.findViewById(R.id.item_city_tv_zhangqiu);
				holder.mTvDezhou = (TextView) convertView
						.findViewById(R.id.item_city_tv_dezhou);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// A filtered list has no placeholders, so its rows 0 and 1 hold real names and fall
			// through to the plain-row branch.
			if (TextUtils.isEmpty(list.get(position).getCityName())
					&& position == 0) {
				holder.mLlDangqian.setVisibility(View.VISIBLE);
				holder.mLlRemen.setVisibility(View.GONE);
				holder.mLlPutong.setVisibility(View.GONE);

				// The current city comes from the "cityName" extra of the launching intent; if it
				// is missing, the failure text is shown instead.
				String name = getIntent().getStringExtra("cityName");
				if (TextUtils.isEmpty(name)) {
					holder.mTvDangqian.setText("定位失败，请选择一个城市");
				} else {
					holder.mTvDangqian.setText(name);
				}
			} else if (TextUtils.isEmpty(list.get(position).getCityName())
					&& 1 == position) {
				holder.mLlDangqian.setVisibility(View.GONE);
				holder.mLlRemen.setVisibility(View.VISIBLE);
				holder.mLlPutong.setVisibility(View.GONE);
			} else {
				holder.mLlDangqian.setVisibility(View.GONE);
				holder.mLlRemen.setVisibility(View.GONE);
				holder.mLlPutong.setVisibility(View.VISIBLE);

				holder.name.setText(list.get(position).getCityName());
				String currentStr = list.get(position).getNameSort();
				String previewStr = (position - 1) >= 0 ? list.get(
						position - 1).getNameSort() : " ";
				// The letter header appears only on the first row of each NameSort group. For
				// example, NameSort A, A, B shows headers on the first and third rows.
				if (!currentStr.equals(previewStr)) {
					holder.alpha.setVisibility(View.VISIBLE);
					holder.alpha.setText(currentStr);
				} else {
					holder.alpha.setVisibility(View.GONE);
				}
			}

			// Each listener captures the text the TextView holds at bind time, so a click returns
			// exactly the name that is displayed.
			holder.mTvDangqian.setOnClickListener(new TvListener(holder.mTvDangqian.getText().toString()));
			holder.mTvJinan.setOnClickListener(new TvListener(holder.mTvJinan.getText().toString()));
			holder.mTvQindao.setOnClickListener(new TvListener(holder.mTvQindao.getText().toString()));
			holder.mTvLiaocheng.setOnClickListener(new TvListener(holder.mTvLiaocheng.getText().toString()));
			holder.mTvTaian.setOnClickListener(new TvListener(holder.mTvTaian.getText().toString()));
			holder.mTvZhangqiu.setOnClickListener(new TvListener(holder.mTvZhangqiu.getText().toString()));
			holder.mTvDezhou.setOnClickListener(new TvListener(holder.mTvDezhou.getText().toString()));
			return convertView;
		}

		private class ViewHolder {
			LinearLayout mLlDangqian;
			LinearLayout mLlRemen;
			LinearLayout mLlPutong;
			TextView alpha, name;
			TextView mTvDangqian, mTvJinan, mTvQindao, mTvLiaocheng, mTvTaian,
					mTvZhangqiu, mTvDezhou;
		}

		/**
		 * Returns its captured name as the activity result. The location-failure text is rejected,
		 * so it never comes back as a city.
		 */
		private class TvListener implements View.OnClickListener {
			private String mCityName;

			public TvListener(String cityName) {
				mCityName = cityName;
			}

			@Override
			public void onClick(View v) {
				if (!"定位失败，请选择一个城市".equals(mCityName)) {
					Intent intent = new Intent();
					intent.putExtra("cityName", mCityName);
					setResult(RESULT_OK, intent);
					finish();
				}

			}
		}
	}

	/**
	 * Reads every row ordered by NameSort, the same order that alphaIndexer and the letter headers
	 * rely on. A failed query returns an empty list.
	 */
	private ArrayList<CityModel> getCityNames() {
		ArrayList<CityModel> names = new ArrayList<CityModel>();
		Cursor cursor;
		try {
			cursor = mDatabase.rawQuery("SELECT * FROM T_City ORDER BY NameSort", null);
		} catch (Exception e) {
			e.printStackTrace();
			return names;
		}

		for (int i = 0; i < cursor.getCount(); i++) {
			cursor.moveToPosition(i);
			CityModel model = new CityModel();
			model.setCityName(cursor.getString(cursor.getColumnIndex("CityName")));
			model.setNameSort(cursor.getString(cursor.getColumnIndex("NameSort")));
			model.setCityNameSpell(cursor.getString(cursor.getColumnIndex("CityNameSpell")));
			names.add(model);
		}
		cursor.close();
		return names;
	}

	private ArrayList<CityModel> getCityNames(String queryName) {
		ArrayList<CityModel> names = new ArrayList<CityModel>();
		Cursor cursor;
		try {
			// The values are bound as parameters. CityName matches anywhere in the string, while
			// both spelling columns match only as a prefix; for example, "ji" matches any
			// CityNameSpell that starts with "ji".
			cursor = mDatabase.rawQuery("select * from T_City where CityName like ? or CityNameSpell like ? or CityNameShortSpell like ? ORDER BY NameSort", new String[] { "%" + queryName + "%", queryName + "%", queryName + "%" });
		} catch (Exception e) {
			e.printStackTrace();
			return names;
		}

		for (int i = 0; i < cursor.getCount(); i++) {
			cursor.moveToPosition(i);
			CityModel model = new CityModel();
			model.setCityName(cursor.getString(cursor.getColumnIndex("CityName")));
			model.setNameSort(cursor.getString(cursor.getColumnIndex("NameSort")));
			model.setCityNameSpell(cursor.getString(cursor.getColumnIndex("CityNameSpell")));
			names.add(model);
		}
		cursor.close();
		return names;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Closes the database opened in initCityData.
		mDatabase.close();
	}
}
