/*
 * Lists score levels, each with a logo and the score it needs, in a GridView filled from one GET
 * request that carries a level|ASC sort parameter. initView creates mDataList and gives that same
 * list to the adapter. setViewData therefore refreshes the grid by replacing the list's contents
 * and calling notifyDataSetChanged, without building a new adapter. Tapping the top text opens the
 * score list screen. A progress dialog covers the request and is closed by either callback or by
 * onDestroy.
 */
package com.zalneno.community.membercenter;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalneno.community.BaseActivity;
import com.zalneno.community.R;
import com.zalneno.community.common.Business;
import com.zalneno.community.common.Consts;
import com.zalneno.community.common.CustomToast;
import com.zalneno.community.common.Utils;
import com.zalneno.httprequesttools.HttpCallback;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 积分等级说明
 */
public class MemberLevelActivity extends BaseActivity {
    private Context mContext;

    private ProgressDialog moProgressLoading;

    private TextView mTvTop;
    private GridView mGvList;

    /**
     * This list is the one the adapter reads, so it must be changed in place and never reassigned.
     */
    private ArrayList<Map<String, String>> mDataList;
    private MemberLevelAdapter mAdapter;

    /**
     * The same placeholder is used while loading, for an empty URL and on failure, and logos are
     * cached in memory and on disk.
     */
    DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.drawable.member_level_icon_img_load_fail)
            .showImageOnLoading(R.drawable.member_level_icon_img_load_fail)
            .showImageOnFail(R.drawable.member_level_icon_img_load_fail).cacheInMemory(true)
            .cacheOnDisc(true).build();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_level);

        mContext = this;

        initView();
        setListener();
        getNetData();
    }

    /**
     * 设置网络数据
     *
     * @param nArray 网络数据
     * @throws JSONException
     */
    private void setViewData(final JSONArray nArray) throws JSONException {
        // Results go into a new list first, so a JSONException partway through leaves mDataList
        // and the grid as they were.
        ArrayList<Map<String, String>> dataList = new ArrayList<>();

        if (nArray != null && nArray.length() > 0) {
            for (int i = 0; i < nArray.length(); i++) {
                JSONObject item = (JSONObject) nArray.get(i);
                Iterator<String> loIterator = item.keys();
                Map<String, String> itemMap = new HashMap<>();
                while (loIterator.hasNext()) {
                    String lsKey = loIterator.next();
                    // Each value is stored as a string; for example, a numeric horizonScore of 500
                    // becomes "500".
                    itemMap.put(lsKey, item.getString(lsKey));
                }

                dataList.add(itemMap);
            }
        }
        // Clearing and refilling the shared list keeps the adapter's reference valid; an empty
        // array empties the grid.
        mDataList.clear();
        mDataList.addAll(dataList);

        mAdapter.notifyDataSetChanged();
    }

    /**
     * 获取网络数据
     */
    private void getNetData() {
        showProgressDialog();
        // The URL is the server base, then "/merId/" with a fixed literal, then "/scoreLevel". The
        // _sort entry goes in the parameter map; the grid keeps the order in which items arrive
        // and does no sorting of its own.
        String url = Consts.URL_HTTP_SERVER_MEMBER_CENTER + "/merId/" + "049053160121003" + "/scoreLevel";
        Map<String, String> getMap = new HashMap<>();
        getMap.put("_sort", "level|ASC");
        Business.okHttpRequest(mContext, Consts.OkHttpType.GET, url, null, getMap, new HttpCallback() {
            @Override
            public void onSuccess(int successCode, String result) {
                super.onSuccess(successCode, result);
                progressDialogFinish();
                try {
                    // The success body must be a JSON array; a JSON object or other text throws
                    // JSONException, which is printed, and the grid is left unchanged.
                    JSONArray jsonArray = new JSONArray(result);
                    if (null != jsonArray) {
                        setViewData(jsonArray);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                progressDialogFinish();
                try {
                    // The failure message is read as JSON with an rtnMsg key; otherwise the
                    // exception is printed and no toast is shown.
                    JSONObject jsonObj = new JSONObject(msg);
                    CustomToast.showToast(mContext, jsonObj.getString("rtnMsg"), 1000);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 设置监听器
     */
    private void setListener() {
        mTvTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.gotoActivity(MemberLevelActivity.this, MemberNumListActivity.class, false, null);
            }
        });
    }

    /**
     * 初始化界面
     */
    private void initView() {
        mTvTop = (TextView) findViewById(R.id.member_level_tv_top);
        mGvList = (GridView) findViewById(R.id.member_level_gv_list);

        mDataList = new ArrayList<>();
        mAdapter = new MemberLevelAdapter(mContext, mDataList);
        mGvList.setAdapter(mAdapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        progressDialogFinish();
    }

    /**
     * 关闭正在加载的对话框
     */
    private void progressDialogFinish() {
        // Because of the isShowing check, repeated calls are no-ops; the reference is cleared only
        // after a real dismiss.
        if (moProgressLoading != null && moProgressLoading.isShowing()) {
            moProgressLoading.dismiss();
            moProgressLoading = null;
        }
    }

    /**
     * 显示正在加载的对话框
     */
    private void showProgressDialog() {
        moProgressLoading = ProgressDialog.show(this, null, "正在加载...");
    }

    /**
     * 积分等级 GridView适配器
     */
    private class MemberLevelAdapter extends BaseAdapter {
        private Context mContext;

        private LayoutInflater inflater;
        private ArrayList<Map<String, String>> dataList;

        /**
         * 构造方法
         *
         * @param context  上下文
         * @param dataList 数据源
         */
        public MemberLevelAdapter(Context context, ArrayList<Map<String, String>> dataList) {
            // If context is null, inflater stays null, and getView would fail the first time it
            // needs to inflate a row.
            if (context != null) {
                mContext = context;
                inflater = LayoutInflater.from(mContext);
            }

            if (dataList != null) {
                this.dataList = dataList;
            } else {
                // A null list is replaced by an empty one, so getCount returns 0 instead of
                // throwing.
                this.dataList = new ArrayList<>();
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
            // The row id is just the position, so ids are not stable when the data is replaced.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // A recycled convertView already carries its ViewHolder in its tag, so the child views
            // are looked up only when a row is first inflated.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_member_level, null);
                holder.mIvImg = (ImageView) convertView.findViewById(R.id.item_member_level_iv_img);
                holder.mTvNum = (TextView) convertView.findViewById(R.id.item_member_level_tv_num);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final Map<String, String> dataMap = dataList.get(position);
            // For example, a horizonScore of "500" shows as "500积分", and a missing value shows
            // only "积分".
            holder.mTvNum.setText(getMapValue(dataMap, "horizonScore") + "积分");

            // If the logo is missing, the URL is just Consts.RESOURCES_URL and the loader's
            // placeholder or failure image decides what is shown.
            String imgUrl = Consts.RESOURCES_URL + getMapValue(dataMap, "logo");
            ImageLoader.getInstance().displayImage(imgUrl, holder.mIvImg, options);

            return convertView;
        }

        /**
         * 获取MAP中VALUE值
         *
         * @param nMap 数据源映射集合
         * @param nKey 映射集合Key值
         * @return 映射集合VALUE值
         */
        private String getMapValue(final Map<String, String> nMap, final String nKey) {
            // Returns "" for a null value or for any value Utils.isStrEmpty treats as empty, so
            // callers never join "null" into text or URLs.
            String str = nMap.get(nKey);
            return Utils.isStrEmpty(str) ? "" : str;
        }

        /**
         * Holds one row's image and text views, kept in that row's tag for reuse.
         */
        class ViewHolder {
            ImageView mIvImg;
            TextView mTvNum;
        }
    }
}
