/*
 * Lists the user's peer-to-peer chats so one contact can be picked as the recipient of a red
 * envelope. On create it requests the chats through Business.getP2pChats and shows a loading
 * dialog. Results come back as messages to mHandler, which replaces dataList and hands the list to
 * the adapter. Pull-to-refresh repeats the same request, and load-more is switched off. The give
 * button reads the selection from the adapter and then finishes this screen: it opens the send
 * list when the launching intent has no "redNo" extra, and otherwise a chat prefilled with that
 * envelope.
 */
package com.zalneno.community.redenvelope;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.zalneno.community.BaseActivity;
import com.zalneno.community.ChatActivity;
import com.zalneno.community.R;
import com.zalneno.community.common.Business;
import com.zalneno.community.common.CustomToast;
import com.zalneno.community.common.MsgTypes;
import com.zalneno.community.common.Utils;
import com.zalneno.community.redenvelope.adapter.RedEnvelopeChatListAdapter;
import com.zalneno.community.widget.XListView;

import java.util.ArrayList;
import java.util.Map;

public class RedEnvelopeChatListActivity extends BaseActivity implements XListView.IXListViewListener {
    private Handler mHandler;
    private ProgressDialog moProgressLoading;
    private XListView mXlvChatlist;
    private Button mBtnGive;


    /**
     * Replaced by each successful load, so the give button indexes the same list the adapter was
     * last given; it starts as the empty list passed to the adapter in initView.
     */
    private ArrayList<Map<String, String>> dataList;
    private RedEnvelopeChatListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redenvelope_chatlist);
        setHandler();
        initView();
        setListener();
        // The dialog created next is closed by progressDialogFinish when either result message
        // arrives or in onDestroy.
        Business.getP2pChats(this, mHandler, Utils.getUserNo(this), "", 10);
        moProgressLoading = ProgressDialog.show(this, null, getResources().getString(R.string.loading_p2pmsgchat));
    }

    private void setListener() {
        mXlvChatlist.setXListViewListener(this);
        mXlvChatlist.setPullRefreshEnable(true);
        mXlvChatlist.setPullLoadEnable(false);
        mBtnGive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Rapid repeated taps are ignored, so a quick burst starts at most one next
                // screen.
                if (!Utils.isFastDoubleClick()) {
                    String id = adapter.getSenderNo();
                    // An empty sender number means no chat row has been chosen yet, so a toast
                    // asks the user to pick a recipient.
                    if (TextUtils.isEmpty(id)) {
                        CustomToast.showToast(RedEnvelopeChatListActivity.this, "请选择赠送对象", 1000);
                    } else {
                        Intent intent = RedEnvelopeChatListActivity.this.getIntent();
                        // Without a "redNo" extra only the chosen id is forwarded, to the send
                        // list screen.
                        if (intent == null || TextUtils.isEmpty(intent.getStringExtra("redNo"))) {
                            Intent gotoIntent = new Intent(RedEnvelopeChatListActivity.this, RedEnvelopeSendListActivity.class);
                            gotoIntent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                            gotoIntent.putExtra("receive_redbag_id", id);
                            RedEnvelopeChatListActivity.this.startActivity(gotoIntent);
                            RedEnvelopeChatListActivity.this.finish();
                        } else {
                            Intent gotoIntent = new Intent(RedEnvelopeChatListActivity.this, ChatActivity.class);
                            gotoIntent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                            // The adapter reports the selected row as a String, which must parse
                            // to a valid index into dataList or parseInt or get throws; "2", for
                            // example, takes senderId, nickName and receiverId from the third
                            // chat.
                            int cur = Integer.parseInt(adapter.getCurPostion());
                            gotoIntent.putExtra("senderId", dataList.get(cur).get("senderId"));
                            gotoIntent.putExtra("nickName", dataList.get(cur).get("nickName"));
                            gotoIntent.putExtra("receiverId", dataList.get(cur).get("receiverId"));
                            gotoIntent.putExtra("receive_redbag_id", id);
                            // The envelope number goes to the chat screen as a one-element
                            // ArrayList under "redNo", not as a plain string.
                            ArrayList<String> redNoList = new ArrayList<String>();
                            redNoList.add(intent.getStringExtra("redNo"));
                            gotoIntent.putExtra("redNo", redNoList);
                            RedEnvelopeChatListActivity.this.startActivity(gotoIntent);
                            RedEnvelopeChatListActivity.this.finish();
                        }
                    }
                }
            }
        });
    }

    private void initView() {
        mXlvChatlist = (XListView) findViewById(R.id.red_chatlist_xlv);
        mBtnGive = (Button) findViewById(R.id.red_chatlist_btn_give);
        dataList = new ArrayList<Map<String, String>>();
        adapter = new RedEnvelopeChatListAdapter(this, dataList);
        mXlvChatlist.setAdapter(adapter);

    }

    private void setHandler() {
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MsgTypes.GET_NEW_P2P_CHATS_SUCCESS:
                        mXlvChatlist.stopRefresh();
                        // The refresh time label is updated only on success.
                        mXlvChatlist.setRefreshTime(Utils.getTime(System.currentTimeMillis()));
                        progressDialogFinish();
                        ArrayList<Map<String, String>> llData = (ArrayList<Map<String, String>>) msg.obj;
                        // A null payload keeps the previous list both here and in the adapter.
                        if (llData != null) {
                            dataList = llData;
                            adapter.setData(llData);
                        }
                        break;
                    case MsgTypes.GET_NEW_P2P_CHATS_FAILED:
                        mXlvChatlist.stopRefresh();
                        progressDialogFinish();
                        // The error text from msg.obj is shown only while the activity is not
                        // finishing.
                        if (!isFinishing()) {
                            CustomToast.showToast(RedEnvelopeChatListActivity.this, msg.obj.toString(), 1000);
                        }
                        break;
                    default:
                        break;
                }
            }
        };
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        progressDialogFinish();
    }

    /**
     * Clearing the field after dismissing it makes a second call, such as from onDestroy after a
     * result, do nothing.
     */
    private void progressDialogFinish() {
        if (this.moProgressLoading != null
                && this.moProgressLoading.isShowing()) {
            this.moProgressLoading.dismiss();
            this.moProgressLoading = null;
        }
    }

    @Override
    public void onRefresh() {
        // Refresh repeats the same arguments as the first load, so it reloads the same range of
        // chats.
        Business.getP2pChats(this, mHandler, Utils.getUserNo(this), "", 10);
    }

    @Override
    public void onLoadMore() {

    }

}
