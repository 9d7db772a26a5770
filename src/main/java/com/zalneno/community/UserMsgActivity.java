package com.zalneno.community;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zalneno.community.common.Business;
import com.zalneno.community.common.MsgTypes;
import com.zalneno.community.common.Utils;

import java.util.Map;

/**
 * Shows red dots for new chat messages and new replies, and keeps the shared "show_msg_red_flag"
 * setting in step with them. It asks the server again on every resume.
 */
@SuppressLint("HandlerLeak") public class UserMsgActivity extends BaseActivity implements OnClickListener
{
    private Handler mHandler;

    private Context mContext;

    private ImageView moImgNewMsg;

    private ImageView moImgNewReply;

    private LinearLayout moLinearLayoutChat;
    private LinearLayout moLinearLayoutReply;
    private LinearLayout moLinearLayoutMyPublic;

    private boolean mbStarted = false;

    private Map<String, String> mmMsgTips;

    @Override public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_msg);

        mContext = this;

        setHandler();
        initView();
        setListener();

    }

    // 增加消息处理器
    private void setHandler()
    {
        // What 370 carries: "1" in a status field sets that dot and the shared flag. The returned
        // "time" is stored as the start point for the next check.
        mHandler = new Handler()
        {
            @Override public void handleMessage(Message msg)
            {
                switch(msg.what)
                { // 检查新消息的返回数据
                case MsgTypes.CHECK_NEW_MSGS_SUCCESS:
                    Map<String, String> lmMsgTipData = (Map<String, String>)msg.obj;
                    if("1".equals(lmMsgTipData.get("directMessStatus")))
                    { // 是否有点对点聊天消息
                        moImgNewMsg.setVisibility(View.VISIBLE);
                        Utils.setCfg(getBaseContext(), "user_info", "show_msg_red_flag", "1");

                    }
                    if("1".equals(lmMsgTipData.get("replayConStatus")))
                    {// 是否有跟贴消息
                        moImgNewReply.setVisibility(View.VISIBLE);
                        Utils.setCfg(getBaseContext(), "user_info", "show_msg_red_flag", "1");
                    }
                    // This replaces the time that checkNewChatMsg kept when it sent the request.
                    Utils.setCfg(mContext, "cfg_utils", "LastCheckMsgTime", lmMsgTipData.get("time"));
                    break;
                default:
                    break;
                }
            }
        };
    }

    private void initView()
    {
        moImgNewMsg = (ImageView)findViewById(R.id.msg_img_new_msg_chat); // 聊天消息提醒
        moImgNewReply = (ImageView)findViewById(R.id.msg_img_new_msg_reply); // 回复消息提醒

        moLinearLayoutChat = (LinearLayout)findViewById(R.id.msg_linearLayout_chat);
        moLinearLayoutReply = (LinearLayout)findViewById(R.id.msg_linearLayout_reply);
        moLinearLayoutMyPublic = (LinearLayout)findViewById(R.id.msg_linearLayout_mypublic);
    }

    @Override public void onStart()
    {
        super.onStart();
        mbStarted = true;
        visible(mmMsgTips);
    }

    @Override public void onStop()
    {
        super.onStop();
        mbStarted = false;
    }

    /**
     * Merges pushed tips into any not yet shown. A status that has reached "1" stays "1" until
     * visible() uses the map. Example: old directMessStatus "1", new "0", result "1". A null or
     * empty value never overwrites a stored one.
     */
    public void setMsgTips(Map<String, String> pmMsgTips)
    {
        if(mmMsgTips == null)
        { // 没有被赋值
            mmMsgTips = pmMsgTips;
        } else
        { // 已经赋过值
            String lsNewP2P = pmMsgTips.get("directMessStatus");
            String lsNewReply = pmMsgTips.get("replayConStatus");

            String lsOldP2P = mmMsgTips.get("directMessStatus");
            String lsOldReply = mmMsgTips.get("replayConStatus");

            // 只要新旧值中有一个为“1”
            if(!Utils.isStrEmpty(lsNewP2P) && lsNewP2P.equals("1")) lsOldP2P = "1";
            if(!Utils.isStrEmpty(lsNewReply) && lsNewReply.equals("1")) lsOldReply = "1";

            if(!Utils.isStrEmpty(lsOldP2P)) mmMsgTips.put("directMessStatus", lsOldP2P);
            if(!Utils.isStrEmpty(lsOldReply)) mmMsgTips.put("replayConStatus", lsOldReply);

        }

        visible(mmMsgTips);
    }

    /**
     * Before onStart, or after onStop, the map is kept so that onStart can show it later.
     */
    private void visible(Map<String, String> lmTestData)
    {
        if(lmTestData == null || !mbStarted) return;

        String p2pmsg = lmTestData.get("directMessStatus");
        String reply = lmTestData.get("replayConStatus");

        // The tips count as used once they reach a started activity, so the next setMsgTips starts
        // a fresh map.
        mmMsgTips = null;

        // No dot is raised while that page is already on top.
        boolean lbIsMsgPageTop = Utils.isActivityTop(mContext, P2pmsgActivity.class);
        boolean lbIsReplyPageTop = Utils.isActivityTop(mContext, ReplyActivity.class);

        // This only ever makes a dot visible. Dots are hidden only by onClick.
        if(moImgNewMsg != null && !lbIsMsgPageTop)
            if(p2pmsg != null && p2pmsg.equals("1")) moImgNewMsg.setVisibility(View.VISIBLE);

        if(moImgNewReply != null && !lbIsReplyPageTop)
            if(reply != null && reply.equals("1")) moImgNewReply.setVisibility(View.VISIBLE);

    }

    private void setListener()
    {
        moLinearLayoutChat.setOnClickListener(this);
        moLinearLayoutReply.setOnClickListener(this);
        moLinearLayoutMyPublic.setOnClickListener(this);
    }

    @Override public void onClick(View v)
    {
        int id = v.getId();
        switch(id)
        {
        // The shared flag is cleared only when neither dot is visible. isShown() also needs every
        // ancestor to be visible.
        case R.id.msg_linearLayout_chat: // 聊天
            moImgNewMsg.setVisibility(View.GONE);
            if(!moImgNewReply.isShown()) { // 如果回复消息提醒也没有显示
                Utils.setCfg(getBaseContext(), "user_info", "show_msg_red_flag", "0");
                if (MyApplication.getInstance().getMainFragment() != null)
                	MyApplication.getInstance().getMainFragment().setMsgRed();
            }
            Utils.gotoActivity(this, P2pmsgActivity.class, false, null);
            break;
        case R.id.msg_linearLayout_reply: // 回复
            moImgNewReply.setVisibility(View.GONE);
            if(!moImgNewMsg.isShown()) { // 如果聊天消息提醒也没有显示
                Utils.setCfg(getBaseContext(), "user_info", "show_msg_red_flag", "0");
                if (MyApplication.getInstance().getMainFragment() != null)
                	MyApplication.getInstance().getMainFragment().setMsgRed();
            }
            Utils.gotoActivity(this, ReplyActivity.class, false, null);
            break;
        case R.id.msg_linearLayout_mypublic: // 我的发贴
            Utils.gotoActivity(this, MyPostActivity.class, false, null);
            break;
        }
    }

    @Override public void onResume()
    {
        super.onResume();
        checkNewChatMsg();
    }

    /**
     * With no saved time, the check starts from now.
     */
    private void checkNewChatMsg()
    {
        String lsLastMsgTime = Utils.getCfg(mContext, "cfg_utils", "LastCheckMsgTime");
        if(TextUtils.isEmpty(lsLastMsgTime)) lsLastMsgTime = Utils.getTime(System.currentTimeMillis());

        Business.checkNewMsgs(mContext, mHandler, Utils.getUserNo(mContext), lsLastMsgTime);
        // The time used is kept until the 370 reply stores the server time, so a failed check
        // loses no messages.
        Utils.setCfg(mContext, "cfg_utils", "LastCheckMsgTime", lsLastMsgTime);
    }

    /**
     * 显示新消息标记
     */
    public void showMsgTip()
    {
        moImgNewMsg.setVisibility(View.VISIBLE);
    }


    /**
     * 显示新帖子回复标记
     */
    public void showReplayTip()
    {
        moImgNewReply.setVisibility(View.VISIBLE);
    }


    @Override protected void onDestroy()
    {
        super.onDestroy();

        // Clears the flag only if both dots are hidden, so unread tips still mark the main screen.
        if(!moImgNewReply.isShown() && !moImgNewMsg.isShown()) { // 聊天消息提醒和回复消息提醒 都没有显示
            Utils.setCfg(getBaseContext(), "user_info", "show_msg_red_flag", "0");
            if (MyApplication.getInstance().getMainFragment() != null)
            	MyApplication.getInstance().getMainFragment().setMsgRed();
        } 
    }

}
