/*
 * Screen where the user picks which of their communities is the default, toggles the houseIsOpen
 * flag, adds communities and deletes them. onResume asks Business for the room list; the replies
 * come back as Messages to mHandler. The handler fills the inner adapter, stores community numbers
 * and names in the "user_info" config, and registers them as JPush tags. OK sends the checked row
 * and the toggle state back through Business. On success the row is saved locally, and the screen
 * either leads to MainFragmentActivity (whoOpen "0") or returns a roomInfo summary to the caller.
 * Swiping a row left shows its delete button, and each delete is followed by a fresh list request.
 */
package com.zalneno.community;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalneno.community.common.Business;
import com.zalneno.community.common.CustomToast;
import com.zalneno.community.common.JPushUtils;
import com.zalneno.community.common.MsgTypes;
import com.zalneno.community.common.Utils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Map;

/**
 * 选择默认社区/社群 or 修改默认社区/社群
 */
public class ModifyDefalutRoomActivity extends BaseActivity {
    private Button mBtnOk;/*确定按钮*/
    private TextView mTvAdd;/*添加按钮*/
    private ListView mLvList;/*默认社区/社群列表*/

    /**
     * Activity context handed to Business, Utils and the adapter; set in onCreate before any
     * request is made.
     */
    private Context moContext;
    /**
     * At most one loading dialog at a time: showProgressDialog closes the previous one before
     * opening a new one.
     */
    private ProgressDialog moProgressLoading;
    /**
     * Gets every Business reply. It is built in onCreate, and onResume only runs after that, so
     * getNetData always has a handler to pass.
     */
    private Handler mHandler;
    /**
     * Read once from the "whoOpen" intent extra. The value "0" later chooses the dialog-then-home
     * path over returning a result.
     */
    private String mWhoOpen;/*打开来源，登入后默认打开时为0*/
    private Button mBtnSelect;
    /**
     * Kept in step with mBtnSelect's background. Each list load overwrites it from houseIsOpen, so
     * an unsaved toggle is lost when onResume reloads.
     */
    private boolean mIsOpenFlag;/*默认社区/社群是否开启选择，默认为否*/
    /**
     * Records whether the row whose delete button was pressed had isDefault "1"; the delete reply
     * handlers read it.
     */
    private boolean mIsDefalutDel;/*默认的社区/社群删除标志*/
    /**
     * Set true when the default row's delete succeeds and false when it fails; it changes only
     * while mIsDefalutDel is true.
     */
    private boolean mIsDefalutDelOk;/*删除成功标志*/
    /**
     * Holds the exact map object from the adapter's list, so the SET success handler can also
     * write houseIsOpen into it.
     */
    private Map<String, String> mSelectRoomMap;/*点击确定时选中的社区/社群*/

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_modify_defalut_room);
        moContext = this;

        // The intent extra is read before the listeners exist, because the success handler depends
        // on mWhoOpen.
        getSendData();
        // initView must run before setListener, which attaches listeners to the views it looks up.
        initView();
        setListener();
        setHandler();
    }

    private void getSendData() {
        mWhoOpen = getIntent().getStringExtra("whoOpen");
    }

    private void setListener() {
        // Changes only the local flag and the switch image; the server learns the value only when
        // OK is pressed.
        mBtnSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIsOpenFlag) {
                    mIsOpenFlag = false;
                    mBtnSelect.setBackgroundDrawable(getResources().getDrawable(R.drawable.green_off));
                } else {
                    mIsOpenFlag = true;
                    mBtnSelect.setBackgroundDrawable(getResources().getDrawable(R.drawable.green_up));
                }
            }
        });

        mBtnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Drops a second tap that comes too soon, so two set-default requests are not
                // sent.
                if (Utils.isFastDoubleClick2()) {
                    return;
                }
                // Nothing happens before the first list reply, because no adapter is attached
                // until then.
                if (mLvList.getAdapter() != null) {
                    SelectDealutRoomAdapter loAdapter = (SelectDealutRoomAdapter) mLvList.getAdapter();
                    ArrayList<Map<String, String>> loSelectList = loAdapter.getSelectList();
                    if (loSelectList != null && loSelectList.size() > 0) {
                        // The adapter's single-choice listener leaves at most one row checked, so
                        // index 0 is the chosen row.
                        Map<String, String> loMap = loSelectList.get(0);
                        mSelectRoomMap = loMap;
                        // The toggle is sent as "1" for on and "0" for off, e.g. the switch on
                        // sends "1".
                        String to_str = "0";
                        if (mIsOpenFlag) {
                            to_str = "1";
                        }
                        showProgressDialog();
                        // Sends houseNo, the toggle, commNo and typeNo with the "write" mode. The
                        // reply comes back as SET_USER_DEFALUT_ROOM_SUCCESS or FAIL.
                        Business.setUserDefalutRoom(moContext, mHandler, loMap.get("houseNo"), to_str, loMap.get("commNo"), loMap.get("typeNo"), "write");
                    } else {
                        // What -1 does is set inside Utils.alertInfoDialog; no case in mHandler
                        // handles -1.
                        Utils.alertInfoDialog(ModifyDefalutRoomActivity.this, mHandler, "请选择社区/社群", -1);
                    }
                }
            }
        });

        mTvAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.gotoActivity(ModifyDefalutRoomActivity.this, AddRoomSelectActivity.class, false, null);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on first show and on every return, e.g. from AddRoomSelectActivity, so a room added
        // there appears in the list.
        getNetData();
    }

    private void getNetData() {
        showProgressDialog();
        Business.getUserRoomList(moContext, mHandler);
    }

    private void setHandler() {
        // All Business callbacks meet here. The message's what picks the branch, and obj carries
        // the payload: a map on success, an error string on failure.
        mHandler = new Handler() {
            @SuppressWarnings("unchecked")
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MsgTypes.GET_USER_ROOM_LIST_SUCCESS:
                        /*获取社区/社群列表*/
                        progressDialogFinish();
                        Map<String, Object> loRoomData = (Map<String, Object>) msg.obj;
                        if (loRoomData != null) {
                            // The server's saved toggle replaces the local one, and the switch
                            // image is redrawn to match.
                            String to_str = (String) loRoomData.get("houseIsOpen");
                            if ("1".equals(to_str)) {
                                mIsOpenFlag = true;
                                mBtnSelect.setBackgroundDrawable(getResources().getDrawable(R.drawable.green_up));
                            } else {
                                mIsOpenFlag = false;
                                mBtnSelect.setBackgroundDrawable(getResources().getDrawable(R.drawable.green_off));
                            }
                            ArrayList<Map<String, String>> loData = (ArrayList<Map<String, String>>) loRoomData.get("dataList");
                            // Both the JPush tags and the stored config lists need at least one
                            // row, so they are skipped when the list is empty.
                            if (loData != null && loData.size() > 0) {
                                String alias = Utils.getCfg(moContext, "user_info", "uuid");
                                StringBuffer sberr = new StringBuffer();
                                for (Map<String, String> map : loData) {
                                    sberr.append(map.get("commNo")).append(",");
                                }
                                // Drops the trailing comma: rows with commNo "A" and "B" build
                                // "A,B," and give "A,B". The list is non-empty here, so the length
                                // is at least 1.
                                String tags = sberr.substring(0, sberr.length() - 1);
                                JPushUtils.setAliasAndTags(moContext, alias, tags);

                                // Builds two comma lists that line up by position, e.g. commNos
                                // "A,B" next to commNames "Park,Lake", and saves them under
                                // "user_info".
                                StringBuffer commNos = new StringBuffer();
                                StringBuffer commNames = new StringBuffer();
                                for (Map<String, String> map : loData) {
                                    commNos.append(map.get("commNo")).append(",");
                                    commNames.append(map.get("commName")).append(",");
                                }
                                commNos.deleteCharAt(commNos.length() - 1);
                                commNames.deleteCharAt(commNames.length() - 1);
                                Utils.setCfg(moContext, "user_info", "commNos", commNos.toString());
                                Utils.setCfg(moContext, "user_info", "commNames", commNames.toString());

                                mLvList.setAdapter(new SelectDealutRoomAdapter(moContext, loData));
                                ViewGroup.LayoutParams lp = mLvList.getLayoutParams();
                                // Sizes the list to fit every row without its own scrolling. If
                                // dip2px returns 100 for 50, three rows give a height of 300
                                // pixels.
                                lp.height = Utils.dip2px(moContext, 50) * loData.size();
                                mLvList.setLayoutParams(lp);
                                mLvList.setVisibility(View.VISIBLE);
                            } else {
                                // The adapter turns a null list into an empty one, so an empty
                                // adapter replaces the old rows even though the list is hidden.
                                mLvList.setAdapter(new SelectDealutRoomAdapter(moContext, loData));/*不显示*/
                                mLvList.setVisibility(View.GONE);
                            }
                        }
                        break;

                    case MsgTypes.GET_USER_ROOM_LIST_FAIL:
                        /*获取社区/社群列表失败*/
                        progressDialogFinish();
                        CustomToast.showToast(moContext, (String) msg.obj, 1000);
                        break;

                    case MsgTypes.SET_USER_DEFALUT_ROOM_SUCCESS:
                        /*设置默认社区/社群成功*/
                        progressDialogFinish();
                        // The server returns the new userType and realType for the chosen room,
                        // and they are written over the stored ones.
                        Map<String, String> oChangeInfo = (Map<String, String>) msg.obj;
                        if (oChangeInfo != null) {
                            //修改userType和realType
                            Utils.setCfg(moContext, "user_info", "userType", oChangeInfo.get("userType"));
                            Utils.setCfg(moContext, "user_info", "realType", oChangeInfo.get("realType"));
                        }
                        SelectDealutRoomAdapter loAdapter2 = (SelectDealutRoomAdapter) mLvList.getAdapter();
                        ArrayList<Map<String, String>> loSelectList2 = loAdapter2.getSelectList();
                        // Reads the row selected when OK was pressed. That row was kept when the
                        // request was sent, so a list reload in between does not change it.
                        Map<String, String> loMap = mSelectRoomMap;

                        String userType = loMap.get("typeNo");
                        // Only rows with typeNo "1" get a houseIsOpen entry before the row map is
                        // saved as the local user info.
                        if ("1".equals(userType)) {
                            /*被选中业主往本地写入houseIsOpen*/
                            String to_str = "0";
                            if (mIsOpenFlag) {
                                to_str = "1";
                            }
                            loMap.put("houseIsOpen", to_str);
                            Utils.saveUserInfoLocal(ModifyDefalutRoomActivity.this, loMap, false);
                            // Both branches reset delete_defalut_room to "0" after a default is
                            // saved.
                            Utils.setCfg(moContext, "user_info", "delete_defalut_room", "0");/*删除默认社区标记*/
                        } else {
                            Utils.saveUserInfoLocal(ModifyDefalutRoomActivity.this, loMap, false);
                            Utils.setCfg(moContext, "user_info", "delete_defalut_room", "0");/*删除默认社区标记*/
                        }
                        if ("0".equals(mWhoOpen)) {
                            // Passes 999 as the message code. Case 999 below opens the home
                            // screen, so the first-login flow ends there.
                            Utils.alertInfoDialog(ModifyDefalutRoomActivity.this, mHandler, "亲爱的用户，如果以后您要管理您的其他社区/社群，可以在个人中心的个人资料中的我的社区/社群中进行切换哦", 999);
                        } else {
                            CustomToast.showToast(moContext, "修改成功", 1000);
                            Intent intentRoom = new Intent();
                            StringBuffer sbRoom = new StringBuffer();
                            // For typeNo "1" the summary is the community name and then the room
                            // fields joined by dashes, e.g. commName "Park", floorNo "3", unitNo
                            // "2", floorNum "5", roomNo "501" give "Park 3—2—5—501". Other rows
                            // use only the community name.
                            if ("1".equals(userType)) {
                                sbRoom.append(loMap.get("commName")).append(" ");
                                sbRoom.append(loMap.get("floorNo")).append("—");
                                sbRoom.append(loMap.get("unitNo")).append("—");
                                sbRoom.append(loMap.get("floorNum")).append("—");
                                sbRoom.append(loMap.get("roomNo"));
                            } else {
                                sbRoom.append(loMap.get("commName"));
                            }
                            intentRoom.putExtra("roomInfo", sbRoom.toString());
                            setResult(RESULT_OK, intentRoom);
                            ModifyDefalutRoomActivity.this.finish();
                        }
                        // Posted on both paths so EventBus subscribers can react to the changed
                        // default room.
                        EventBus.getDefault().post(0);
                        break;

                    case MsgTypes.SET_USER_DEFALUT_ROOM_FAIL:
                        /*删除成功后重新获取列表*/
                        CustomToast.showToast(moContext, (String) msg.obj, 1000);
                        // Reloads the list so the checked row and the switch show the server's
                        // state again; the success branch of that reload closes the dialog.
                        Business.getUserRoomList(moContext, mHandler);
                        break;

                    case MsgTypes.DEL_USER_ROOM_SUCCESS:
                        /*删除后恢复默认显示账号*/
                        Map<String, String> oshowInfo = (Map<String, String>) msg.obj;
                        if (oshowInfo != null) {
                            //修改userType和realType
                            Utils.setCfg(moContext, "user_info", "userType", oshowInfo.get("userType"));
                            Utils.setCfg(moContext, "user_info", "realType", oshowInfo.get("realType"));
                        }
                        if (mIsDefalutDel) {
                            mIsDefalutDelOk = true;
                        }
                        // The dialog opened for the delete stays up until this reload's reply
                        // closes it.
                        Business.getUserRoomList(moContext, mHandler);
                        break;

                    case MsgTypes.DEL_USER_ROOM_FAIL:
                        // No reload follows a failed delete, so the dialog must be closed here.
                        progressDialogFinish();
                        CustomToast.showToast(moContext, (String) msg.obj, 1000);
                        if (mIsDefalutDel) {
                            mIsDefalutDelOk = false;
                        }
                        break;

                    case 999:
                        /*登入如果没有选择社区默认登入后跳到首页*/
                        Utils.gotoActivity(ModifyDefalutRoomActivity.this, MainFragmentActivity.class, true, null);
                        break;

                    default:
                        break;
                }
            }
        };
    }

    protected void onDestroy() {
        super.onDestroy();

        // Closes a dialog that is still showing when the activity is destroyed, so no window is
        // left behind.
        progressDialogFinish();
    }

    private void showProgressDialog() {/*Progress Loading*/
        // Closes any earlier dialog first. Without this, a reload started during a delete would
        // open a second dialog that could not be closed.
        progressDialogFinish();
        moProgressLoading = ProgressDialog.show(moContext, null, "正在加载...");
    }

    private void progressDialogFinish() {
        // The field is cleared only when the dialog was showing; otherwise it keeps its old value
        // until the next show replaces it.
        if (moProgressLoading != null && moProgressLoading.isShowing()) {
            moProgressLoading.dismiss();
            moProgressLoading = null;
        }
    }

    private void initView() {
        mBtnOk = (Button) findViewById(R.id.act_room_btn_ok);
        mTvAdd = (TextView) findViewById(R.id.act_room_tv_add);
        mBtnSelect = (Button) findViewById(R.id.act_room_btn_select);
        mLvList = (ListView) findViewById(R.id.act_room_lv_list);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {/*未选择社区/社群时拦截返回键*/
            // Back only leaves when a type is set: while both the current and original user types
            // are "0", the user is held on this screen.
            if ("0".equals(Utils.getUserType(moContext)) && "0".equals(Utils.getOriginalUserType(moContext))) {
                Utils.alertInfoDialog(ModifyDefalutRoomActivity.this, mHandler, "请选择社区/社群", -1);
            } else {
                finish();
            }
        }
        // Returns false on both paths, and super is not called, so the Activity's own back
        // handling does not take part.
        return false;
    }

    /*ListView的Adapter*/
    private class SelectDealutRoomAdapter extends BaseAdapter {
        /**
         * Shows rooms as single-choice rows that can be swiped to delete. mSelectArray holds which
         * row is checked, and chechBoxArray holds each row's latest CheckBox so the others can be
         * cleared.
         */
        private Context mContext;/*上下文*/
        private LayoutInflater inflater;
        private ArrayList<Map<String, String>> dataList;
        private CheckBox[] chechBoxArray;
        private boolean[] mSelectArray;

        /**
         * A null list is replaced by an empty one, so getCount and the two arrays never fail on
         * null. Both arrays get one slot per row.
         */
        public SelectDealutRoomAdapter(Context mContext, ArrayList<Map<String, String>> dataList) {
            if (mContext != null) {
                this.mContext = mContext;
                inflater = LayoutInflater.from(this.mContext);
            }
            if (dataList != null) {
                this.dataList = dataList;
            } else {
                this.dataList = new ArrayList<Map<String, String>>();
            }
            chechBoxArray = new CheckBox[this.dataList.size()];
            mSelectArray = new boolean[this.dataList.size()];
        }

        /**
         * Returns the checked rows in list order; with the single-choice listener this is zero or
         * one row.
         */
        public ArrayList<Map<String, String>> getSelectList() {
            ArrayList<Map<String, String>> loSelectData = new ArrayList<Map<String, String>>();
            for (int i = 0; i < mSelectArray.length; i++) {
                if (mSelectArray[i]) {
                    loSelectData.add(dataList.get(i));
                }
            }
            return loSelectData;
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
            return position;
        }

        /**
         * Inflates a new row on every call and never reuses convertView, so listeners and
         * animations belong to one view only. Each call resets that row's selection from
         * isDefault.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = inflater.inflate(R.layout.item_select_defalut_room, null);
            final CheckBox mCbLeft = (CheckBox) view.findViewById(R.id.item_room_cb_left);
            final TextView mTvName = (TextView) view.findViewById(R.id.item_room_tv_comm_name);
            final TextView mTvInfo = (TextView) view.findViewById(R.id.item_room_tv_room_info);
            final RelativeLayout mRlOut = (RelativeLayout) view.findViewById(R.id.item_room_rl_out);
            final LinearLayout mLlBig = (LinearLayout) view.findViewById(R.id.item_room_ll_big);
            final Button mBtnDel = (Button) view.findViewById(R.id.item_room_btn_del);
            final Map<String, String> info = dataList.get(position);

            String to_str = info.get("commName");
            if (!TextUtils.isEmpty(to_str)) {
                mTvName.setText(to_str);
            }
            to_str = info.get("typeNo");
            if ("1".equals(to_str)) {/*业主*/
                mTvInfo.setVisibility(View.VISIBLE);
                // The room fields are joined with dashes; a missing field shows up as "null"
                // inside the text.
                to_str = info.get("floorNo") + "—" + info.get("unitNo") + "—" + info.get("floorNum") + "—" + info.get("roomNo");
                if (!TextUtils.isEmpty(to_str)) {
                    mTvInfo.setText(to_str);
                }
            } else {/*游客*/
                mTvInfo.setVisibility(View.GONE);
            }

            final String isDefault = info.get("isDefault");
            if ("1".equals(isDefault)) {/*1默认社区*/
                mSelectArray[position] = true;
                mCbLeft.setChecked(true);
                // Saves the box so another row's listener can uncheck it. setChecked runs before
                // the listener is attached, so the initial state fires no callback.
                chechBoxArray[position] = mCbLeft;
            } else {
                mSelectArray[position] = false;
                mCbLeft.setChecked(false);
                chechBoxArray[position] = mCbLeft;
            }

            // Keeps one row checked. Checking a row clears every stored box and flag, then checks
            // this one again. CompoundButton does not call its listener again while that listener
            // is running, so the calls on this row's own box only set its state.
            mCbLeft.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        for (CheckBox checkBox : chechBoxArray) {
                            if (checkBox != null) {
                                checkBox.setChecked(false);
                            }
                        }
                        for (int i = 0; i < mSelectArray.length; i++) {
                            mSelectArray[i] = false;
                        }
                        chechBoxArray[position].setChecked(true);
                        mSelectArray[position] = true;
                    } else {
                        // Unchecking a row leaves nothing selected, and OK then shows the prompt.
                        chechBoxArray[position].setChecked(false);
                        mSelectArray[position] = false;
                    }
                }
            });

            // Slides the row 80 dp left and back. With fillAfter the row stays shifted, so the
            // delete button stays showing.
            final TranslateAnimation loAnimLeft = new TranslateAnimation(0, -Utils.dip2px(mContext, 80), 0, 0);
            final TranslateAnimation loAnimRight = new TranslateAnimation(-Utils.dip2px(mContext, 80), 0, 0, 0);
            loAnimLeft.setDuration(300);
            loAnimRight.setDuration(300);
            loAnimLeft.setFillAfter(true);
            loAnimRight.setFillAfter(true);
            loAnimLeft.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    mBtnDel.setVisibility(View.VISIBLE);
                    // Shown at once but disabled until the slide ends, so a tap during the 300 ms
                    // animation does nothing.
                    mBtnDel.setEnabled(false);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mBtnDel.setEnabled(true);
                }
            });

            loAnimRight.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    mBtnDel.setEnabled(false);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Hidden only after the slide back has finished.
                    mBtnDel.setVisibility(View.GONE);
                }
            });

            // Uses the distance between the down and up points: a drag of more than 50 pixels to
            // the left shows delete, and one to the right hides it. For example, down at 300 and
            // up at 220 gives -80, which shows delete. isBtnShowFlag keeps the same animation from
            // playing twice.
            mRlOut.setOnTouchListener(new View.OnTouchListener() {
                float downX;
                boolean isBtnShowFlag;

                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        downX = event.getX();
                    } else if (MotionEvent.ACTION_UP == event.getAction()) {
                        if (event.getX() - downX > 50) {
                            if (isBtnShowFlag) {
                                isBtnShowFlag = false;
                                mLlBig.startAnimation(loAnimRight);
                            }
                        } else if (event.getX() - downX < -50) {
                            if (!isBtnShowFlag) {
                                isBtnShowFlag = true;
                                mLlBig.startAnimation(loAnimLeft);
                            }
                        }
                    }
                    // Takes every touch event, so the whole drag reaches this listener, including
                    // the up event it needs.
                    return true;
                }
            });

            mBtnDel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Utils.isFastDoubleClick2()) {
                        return;
                    }
                    // Records whether this row was the default, so the delete reply handlers know
                    // which case they are in.
                    if ("1".equals(isDefault)) {
                        mIsDefalutDel = true;
                    } else {
                        mIsDefalutDel = false;
                    }
                    showProgressDialog();
                    // Deletes by houseNo and commNo. The reply comes back as DEL_USER_ROOM_SUCCESS
                    // or FAIL, and success then triggers a list reload.
                    Business.deleteUserRoom(mContext, mHandler, info.get("houseNo"), info.get("commNo"));
                }
            });

            return view;
        }
    }
}
