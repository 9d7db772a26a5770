/*
 * Shows the user's total score and a row of level logo images loaded from the member-center
 * server; tapping the score or the level area opens other member screens. onCreate binds the
 * views, attaches the click listeners and then sends one GET request, so the view fields are set
 * before the listeners or the callback touch them. On success the body is parsed as a JSON object
 * and passed to setViewData; on failure the server's rtnMsg is shown as a toast. A progress dialog
 * is shown before the request and closed by either callback or by onDestroy, whichever runs first.
 */
package com.zalneno.community.membercenter;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会员中心
 */
public class MemberCenterActivity extends BaseActivity {
    private Context mContext;

    private ProgressDialog moProgressLoading;

    private TextView mTvNum;
    private LinearLayout mLlLevel;
    private LinearLayout mLlLevelOut;

    /**
     * The same drawable is used while loading, for an empty URL and on failure, and images are
     * cached in memory and on disk so logos already seen are not downloaded again.
     */
    DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.drawable.member_center_icon_img_load_fail)
            .showImageOnLoading(R.drawable.member_center_icon_img_load_fail)
            .showImageOnFail(R.drawable.member_center_icon_img_load_fail).cacheInMemory(true)
            .cacheOnDisc(true).build();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_center);

        mContext = this;

        // The order matters: setListener and setViewData use the view fields that initView
        // assigns.
        initView();
        setListener();
        getNetData();
    }

    /**
     * 设置界面数据
     *
     * @param nData 积分和等级信息数据
     * @throws JSONException
     */
    private void setViewData(final JSONObject nData) throws JSONException {
        // getString throws JSONException when totalScore is absent, which stops setViewData before
        // any logo is added; onSuccess catches that exception.
        String num = nData.getString("totalScore");
        if (!Utils.isStrEmpty(num)) {
            mTvNum.setText(num);
        }

        // Each entry is a relative path joined to Consts.RESOURCES_URL; one 20 dp square ImageView
        // is appended to mLlLevel per entry, so three entries give three 20×20 dp icons in that
        // order.
        JSONArray urlArray = nData.getJSONArray("levelLogos");
        if (null != urlArray && urlArray.length() > 0) {
            for (int i = 0; i < urlArray.length(); i++) {
                ImageView imageView = new ImageView(mContext);
                LinearLayout.LayoutParams params;
                params = new LinearLayout.LayoutParams(Utils.dip2px(mContext, 20.0F), Utils.dip2px(mContext, 20.0F));
                imageView.setLayoutParams(params);

                String imgUrl = Consts.RESOURCES_URL + urlArray.getString(i);
                ImageLoader.getInstance().displayImage(imgUrl, imageView, options);
                mLlLevel.addView(imageView);
            }
        }
    }

    /**
     * 获取网络数据
     */
    private void getNetData() {
        showProgressDialog();
        // The URL is the server base, then "/merId/" with a fixed literal, then "/userScore/" and
        // the number returned by Utils.getUserNo.
        String url = Consts.URL_HTTP_SERVER_MEMBER_CENTER + "/merId/" + "049053160121003" + "/userScore/"
                + Utils.getUserNo(mContext);
        Business.okHttpRequest(mContext, Consts.OkHttpType.GET, url, null, null, new HttpCallback() {
            @Override
            public void onSuccess(int successCode, String result) {
                super.onSuccess(successCode, result);
                // The dialog is closed before parsing, so it also goes away when the body is not
                // valid JSON.
                progressDialogFinish();
                try {
                    JSONObject jsonData = new JSONObject(result);
                    if (null != jsonData) {
                        setViewData(jsonData);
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
                    // The failure message is read as JSON with an rtnMsg key; if it isn't, the
                    // JSONException is printed and no toast appears.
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
        mTvNum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.gotoActivity(MemberCenterActivity.this, MemberNumActivity.class, false, null);
            }
        });

        mLlLevelOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.gotoActivity(MemberCenterActivity.this, MemberLevelActivity.class, false, null);
            }
        });
    }

    /**
     * 初始化界面
     */
    private void initView() {
        mTvNum = (TextView) findViewById(R.id.member_center_tv_num);
        mLlLevel = (LinearLayout) findViewById(R.id.member_center_ll_level);
        mLlLevelOut = (LinearLayout) findViewById(R.id.member_center_ll_level_out);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The request may still be running when the activity ends, so any open dialog is closed
        // here rather than left on a destroyed window.
        progressDialogFinish();
    }

    private void progressDialogFinish() {
        // Because of the isShowing check, a second call, such as a callback that arrives after
        // onDestroy, does nothing; the reference is cleared only when a dialog was actually
        // dismissed.
        if (moProgressLoading != null && moProgressLoading.isShowing()) {
            moProgressLoading.dismiss();
            moProgressLoading = null;
        }
    }

    private void showProgressDialog() {
        moProgressLoading = ProgressDialog.show(this, null, "正在加载...");
    }
}
