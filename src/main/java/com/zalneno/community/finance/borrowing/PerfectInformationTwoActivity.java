/*
 * Second step of a borrowing profile form. It collects marital status, whether there are children,
 * and one relative's name, account, relation and phone. On creation it builds the views, wires the
 * listeners and creates the handler, then asks Business for the saved family info; the reply
 * arrives in the handler and pre-fills the form. The Next button sends the form through
 * Business.updateFamilyInfo with the same handler: success moves on to
 * PerfectInformationFourActivity, and either failure shows the reply text as a toast. A progress
 * dialog covers each request and is closed by each of the four handled replies.
 */
package com.zalneno.community.finance.borrowing;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalneno.community.BaseActivity;
import com.zalneno.community.R;
import com.zalneno.community.common.Business;
import com.zalneno.community.common.CustomToast;
import com.zalneno.community.common.MsgTypes;
import com.zalneno.community.common.Utils;

import java.util.ArrayList;
import java.util.Map;

/**
 * 完善个人信息(二)
 *
 */
public class PerfectInformationTwoActivity extends BaseActivity {
    /** 上下文 */
    private Context mContext;
    /** handler */
    private Handler mHandler;
    /** 加载 */
    private ProgressDialog moProgressLoading;
    /** 婚姻状态是否 */
    private boolean mFlagMarry;
    /** 子女状态是否 */
    private boolean mFlagChild;
    /** 结婚 */
    private Button mBtnMarried;
    /** 单身 */
    private Button mBtnAlone;
    /** 有子女 */
    private Button mBtnHasChild;
    /** 无子女 */
    private Button mBtnNoChild;
    /** 姓名 */
    private EditText mEtName;
    /** 账号 */
    private EditText mEtAccount;
    /** 与申请人关系 */
    private TextView mTvRelation;
    /** 下拉关系 */
    private ListView mLvRelation;
    /** 电话 */
    private EditText mEtPhone;
    /** 下一步 */
    private Button mBtnNext;
    /** 下拉的适配器 */
    private ProvinceAndCityAdapter mAdapterRelation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_perfect_information_two);
        mContext = this;
        // initView must run before setListener, because the listeners attach to the views it looks
        // up and the relation toggle reads the adapter it sets. setHandler must run before
        // getNetData, because the request is given mHandler and would otherwise receive null.
        initView();
        setListener();
        setHandler();
        getNetData();
    }

    /** 获取网络数据 */
    private void getNetData() {
        // The dialog is closed by whichever GET_FAMILY_INFO success or failure message the handler
        // receives.
        showProgressDialog();
        Business.getFamilyInfo(this, mHandler);
    }

    /** handler接收信息 **/
    private void setHandler() {
        // The no-argument Handler constructor binds to the looper of the thread running onCreate,
        // which is the main thread, so replies from Business are handled where views may be
        // changed. Both the load and the save requests share this one handler and are told apart
        // by msg.what.
        mHandler = new Handler() {
            @SuppressWarnings("unchecked")
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    /** 网络回来的数据 */
                    case MsgTypes.GET_FAMILY_INFO_SUCESS:
                        progressDialogFinish();
                        // On success msg.obj is cast to a String-to-String map; a null map only
                        // closes the dialog and leaves the form as it is.
                        Map<String, String> map = (Map<String, String>) msg.obj;
                        if (map != null) {
                            String maritalStatus = map.get("maritalStatus");
                            String isChildren = map.get("isChildren");
                            String relativeName = map.get("relativeName");
                            String relativeAccount = map.get("relativeAccount");
                            String relation = map.get("relation");
                            String mobile = map.get("mobile");

                            // Only the exact string "1" means married; null, a missing key or any
                            // other value falls to the single branch. The orange background marks
                            // the chosen button and black the other, the same as the click
                            // listeners, so the flag and the highlight agree.
                            if ("1".equals(maritalStatus)) {
                                mFlagMarry = true;
                                mBtnMarried.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_btn_orange_and_white));
                                mBtnAlone.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_btn_black_and_white));
                            } else {
                                mFlagMarry = false;
                                mBtnMarried.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_btn_black_and_white));
                                mBtnAlone.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_btn_orange_and_white));
                            }
                            // Same rule for children: "1" means has children, and anything else
                            // means none.
                            if ("1".equals(isChildren)) {
                                mFlagChild = true;
                                mBtnHasChild.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_btn_orange_and_white));
                                mBtnNoChild.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_btn_black_and_white));
                            } else {
                                mFlagChild = false;
                                mBtnHasChild.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_btn_black_and_white));
                                mBtnNoChild.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_btn_orange_and_white));
                            }
                            // Text fields are overwritten only by non-empty values, so an empty or
                            // missing entry keeps the field's current text.
                            if (!TextUtils.isEmpty(relativeName)) {
                                mEtName.setText(relativeName);
                            }
                            if (!TextUtils.isEmpty(relativeAccount)) {
                                mEtAccount.setText(relativeAccount);
                            }
                            if (!TextUtils.isEmpty(relation)) {
                                // The relation from the server is shown as it comes and need not
                                // be one of the three drop-down entries.
                                mTvRelation.setText(relation);
                            }
                            if (!TextUtils.isEmpty(mobile)) {
                                mEtPhone.setText(mobile);
                            }
                        }
                        break;
                    /** 网络数据错误 */
                    case MsgTypes.GET_FAMILY_INFO_FAILED:
                        progressDialogFinish();
                        // Failure replies carry the error text in msg.obj, which is shown with a
                        // duration argument of 1000.
                        CustomToast.showToast(mContext, (String) msg.obj, 1000);
                        break;
                    /** 更新数据成功 */
                    case MsgTypes.UPDATE_FAMILY_INFO_SUCESS:
                        progressDialogFinish();
                        // Only a successful save moves on to the next screen.
                        Utils.gotoActivity(PerfectInformationTwoActivity.this, PerfectInformationFourActivity.class, false, null);
                        break;
                    /** 更新数据失败 */
                    case MsgTypes.UPDATE_FAMILY_INFO_FAILED:
                        progressDialogFinish();
                        CustomToast.showToast(mContext, (String) msg.obj, 1000);
                        break;
                }
            }
        };
    }

    /** 设置监听器 **/
    private void setListener() {
        // The married/single and children/no-children pairs work as two-way toggles: each click
        // sets its flag and swaps the two backgrounds, using the same pattern the handler uses
        // when pre-filling.
        mBtnMarried.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mFlagMarry = true;
                mBtnMarried.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_btn_orange_and_white));
                mBtnAlone.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_btn_black_and_white));
            }
        });
        mBtnAlone.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mFlagMarry = false;
                mBtnMarried.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_btn_black_and_white));
                mBtnAlone.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_btn_orange_and_white));
            }
        });
        mBtnHasChild.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mFlagChild = true;
                mBtnHasChild.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_btn_orange_and_white));
                mBtnNoChild.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_btn_black_and_white));
            }
        });
        mBtnNoChild.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mFlagChild = false;
                mBtnHasChild.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_btn_black_and_white));
                mBtnNoChild.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_btn_orange_and_white));
            }
        });
        // Tapping the relation text opens or closes the drop-down list of choices.
        setListShowOrGone(mTvRelation, mLvRelation);
        mLvRelation.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking an entry copies its text into the relation field, closes the list and
                // resets the arrow to point down, the same result as a second tap on the field.
                String name = mAdapterRelation.getItem(position);
                mTvRelation.setText(name);
                mLvRelation.setVisibility(View.GONE);
                mTvRelation.setBackgroundDrawable(getResources().getDrawable(R.drawable.add_act_down));
            }
        });
        mBtnNext.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Utils.isFastDoubleClick is checked first so that a rapid repeat tap is dropped
                // and one press does not send the update twice.
                if (Utils.isFastDoubleClick()) {
                    return;
                } else {
                    // Fields are sent exactly as typed, including empty strings, and the relation
                    // is whatever text the relation view currently shows.
                    String name = mEtName.getText().toString();
                    String account = mEtAccount.getText().toString();
                    String relation = mTvRelation.getText().toString();
                    String phone = mEtPhone.getText().toString();
                    String maritalStatus;
                    // The booleans are turned back into the same "1"/"0" codes the handler reads
                    // from the server.
                    if (mFlagMarry) {
                        maritalStatus = "1";
                    } else {
                        maritalStatus = "0";
                    }
                    String isChildren;
                    if (mFlagChild) {
                        isChildren = "1";
                    } else {
                        isChildren = "0";
                    }
                    showProgressDialog();
                    // The reply comes back to mHandler as UPDATE_FAMILY_INFO_SUCESS or
                    // UPDATE_FAMILY_INFO_FAILED.
                    Business.updateFamilyInfo(mContext, mHandler, maritalStatus, isChildren, name, account, relation, phone);
                }
            }
        });
    }

    /** 判断name是否为空，是则返回true */
    private boolean toastErrorText(String name, String text) {
        // When name is null or empty, shows text as a toast and returns true so a caller can stop;
        // otherwise it returns false and shows nothing.
        if (TextUtils.isEmpty(name)) {
            CustomToast.showToast(mContext, text, 1000);
            return true;
        }
        return false;
    }

    private void setListShowOrGone(TextView tv, final ListView list) {
        tv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // isShown is false while the list is GONE, so this branch opens it; an adapter
                // with no items leaves it closed.
                if (!list.isShown()) {
                    int count = list.getAdapter().getCount();
                    if (count > 0) {
                        ViewGroup.LayoutParams para = list.getLayoutParams();
                        // The list is made tall enough to show every entry without scrolling: each
                        // row counts as 40 dp converted by Utils.dip2px plus 1 px. If dip2px
                        // returns 80, the three relation entries give 3 × 81 = 243 px.
                        para.height = list.getAdapter().getCount() * (Utils.dip2px(mContext, 40) + 1);
                        list.setLayoutParams(para);
                        list.setVisibility(View.VISIBLE);
                        // The add_act_up and add_act_down backgrounds show whether the list is
                        // open or closed.
                        v.setBackgroundDrawable(getResources().getDrawable(R.drawable.add_act_up));
                    }
                } else {
                    list.setVisibility(View.GONE);
                    v.setBackgroundDrawable(getResources().getDrawable(R.drawable.add_act_down));
                }
            }
        });
    }

    /** 初始化控件 */
    private void initView() {
        mEtName = (EditText) findViewById(R.id.perfect_info_two_et_name);
        mEtAccount = (EditText) findViewById(R.id.perfect_info_two_et_account);
        mEtPhone = (EditText) findViewById(R.id.perfect_info_two_et_phone);
        mBtnMarried = (Button) findViewById(R.id.perfect_info_two_btn_married);
        mBtnAlone = (Button) findViewById(R.id.perfect_info_two_btn_alone);
        mBtnHasChild = (Button) findViewById(R.id.perfect_info_two_btn_has_child);
        mBtnNoChild = (Button) findViewById(R.id.perfect_info_two_btn_no_child);
        mBtnNext = (Button) findViewById(R.id.perfect_info_two_btn_next);

        mTvRelation = (TextView) findViewById(R.id.perfect_info_two_tv_relation);
        mLvRelation = (ListView) findViewById(R.id.perfect_info_two_lv_relation);
        // The relation choices are fixed to three entries and are set before setListener runs, so
        // the toggle finds a non-empty adapter.
        ArrayList<String> listrelation = new ArrayList<String>();
        listrelation.add("配偶");
        listrelation.add("父母");
        listrelation.add("子女");
        mAdapterRelation = new ProvinceAndCityAdapter(mContext, listrelation);
        mLvRelation.setAdapter(mAdapterRelation);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes a dialog that is still showing when the activity is destroyed, for example when
        // the screen is left before a reply arrives.
        progressDialogFinish();
    }

    /** 显示加载数据框 */
    private void showProgressDialog() {
        // The new dialog is stored so that progressDialogFinish can close it later.
        moProgressLoading = ProgressDialog.show(mContext, null, "正在加载数据");
    }

    /** 关闭加载数据框 */
    private void progressDialogFinish() {
        // The null and isShowing checks make this do nothing when no dialog is open, and the field
        // is cleared after dismissing.
        if (moProgressLoading != null && moProgressLoading.isShowing()) {
            moProgressLoading.dismiss();
            moProgressLoading = null;
        }
    }
}
