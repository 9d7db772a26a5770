/*
 * Shows the comments of a post in a list view and handles the per-row actions. Each row shows
 * avatar, nickname, relative time and content, with the reply prefix coloured, plus either a
 * delete control, when the comment's userNo equals the current user's, or a reply control. Reply
 * puts a tag map on the shared input field of the bottom comment bar and shows that bar. Delete
 * records the position and comment number, then shows a confirm dialog whose confirm message
 * reaches poHandler, which calls Business.deleteReply with the caller's handler. Tapping the
 * avatar opens a bottom dialog for profile, private chat and red envelopes, with actions gated by
 * mUserPermissionsFlag.
 */
package com.zalneno.community.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalneno.community.ChatActivity;
import com.zalneno.community.ChatUserInfoActivity;
import com.zalneno.community.R;
import com.zalneno.community.common.Business;
import com.zalneno.community.common.Consts;
import com.zalneno.community.common.Utils;
import com.zalneno.community.redenvelope.RedEnvelopeSendListActivity;
import com.zalneno.community.widget.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PostCommentAdapter extends BaseAdapter {
    
    /**
     * The adapter's own list; the constructor and setData copy entries into it, but the maps
     * inside are the caller's objects, so changes such as the "senderId" entry show in both.
     */
    private List<Map<String, String>> mCommentList = new ArrayList<Map<String,String>>();
    private Context mCtx;
    private LayoutInflater mInflater;
    
    private DisplayImageOptions options;
    /**
     * False until the setter runs; it decides whether reply, private chat and send-red-envelope
     * are offered.
     */
    private boolean mUserPermissionsFlag;

    /**
     * The listeners read the flag when clicked, so a change applies to later clicks without
     * rebinding rows.
     */
    public void setUserPermissionsFlag(boolean userPermissionsFlag) {
        this.mUserPermissionsFlag = userPermissionsFlag;
    }
    
    /*
     * 回复输入框
     */
    private EditText mEtComment;
    /**
     * Defaults to an empty string when no user number is stored, so the ownership check compares
     * against a non-null value.
     */
    private String mMyUserNO;
    
    // 底部发布跟帖栏
    private LinearLayout mLlComment;
    
    @SuppressLint("HandlerLeak")
    private Handler mHandler;
    
    /**
     * The context must be an Activity, because the delete and navigation paths cast it, and
     * llComment must contain the reply input field looked up below.
     */
    public PostCommentAdapter(Context pCtx, List<Map<String, String>> pList, Handler handler, ListView pLv, String mPostUserNo, LinearLayout llComment){
        mCtx = pCtx;
        mCommentList.addAll(pList);
        mHandler = handler;
        mInflater = LayoutInflater.from(mCtx);
        
        mLlComment = llComment;
        
        options = new DisplayImageOptions.Builder()  
        .showImageForEmptyUri(R.drawable.default_photo)  
        .showImageOnLoading(R.drawable.default_photo)  
        .showImageOnFail(R.drawable.default_photo)  
        .cacheInMemory(true)  
        .displayer(new CircleBitmapDisplayer())
        .cacheOnDisc(true)
        .build();   
        
        mEtComment = (EditText) mLlComment.findViewById(R.id.dialog_reply_et_text);
        
        mMyUserNO = Utils.getUserNo(mCtx);
        if (mMyUserNO == null) {
            mMyUserNO = "";
        }
        inputManager = (InputMethodManager)mCtx.getSystemService(Context.INPUT_METHOD_SERVICE);  
    }
    
    /**
     * Replaces all rows with the new data and redraws.
     */
    public void setData(List<Map<String, String>> poData) {
        mCommentList.clear();
        mCommentList.addAll(poData);
        notifyDataSetChanged();
    }
    
    /**
     * Removes one row by index, such as the one recorded in deletePosition, and redraws; an
     * out-of-range index throws from List.remove.
     */
    public void deleteRefresh(int position){
        mCommentList.remove(position);
        notifyDataSetChanged();
    }
    
    public void clearData() {
        mCommentList.clear();
        notifyDataSetChanged();
    }
    
    /**
     * Set by the delete click before the confirm dialog opens, so the caller can tell which row a
     * finished delete refers to.
     */
    private int deletePosition;
    private InputMethodManager inputManager;

    public int getDeletePosition() {
        return deletePosition;
    }

    public void setDeletePosition(int deletePosition) {
        this.deletePosition = deletePosition;
    }

    /**
     * The message code handed to alertConfirmDialog for the confirm button and matched in
     * poHandler.
     */
    private static final int MSG_TYPE_BTN_CONFIRM = -1;
    
    /**
     * Runs the delete only when the confirm message arrives; the outcome goes to mHandler, the
     * handler the caller passed in.
     */
    private Handler poHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_TYPE_BTN_CONFIRM: {
                Business.deleteReply(mCtx, mHandler, lsNo);
                break ;
            }
            
            default:
                break;
            }
        }
    };
    
    /**
     * Comment number of the pending delete; a later delete click overwrites it, so only the most
     * recent choice is sent.
     */
    private String lsNo;

    @Override
    public int getCount() {
        return mCommentList != null ? mCommentList.size():0;
    }

    @Override
    public Object getItem(int pos) {
        return mCommentList != null ? mCommentList.get(pos) : null;
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }
    
    @Override
    public View getView(final int pos, View v, ViewGroup group) {
        Holder holder ;
        String lsReplyContent, lsNickName, lsReplyTime, lsReplationNo, lsImageUrl;
        // A new row is inflated and its views cached; a recycled row is reset first so no old
        // avatar or text flashes before rebinding.
        if(v == null){
            v = mInflater.inflate(R.layout.item_post_comment, null);
            holder = new Holder();
            holder.iv_headImg_circle = (ImageView) v.findViewById(R.id.item_headImg_circle);
            holder.iv_headImg = (ImageView) v.findViewById(R.id.item_headImg);
            holder.tv_name = (TextView) v.findViewById(R.id.item_name);
            holder.tv_content = (TextView) v.findViewById(R.id.item_comment);
            holder.tv_time = (TextView) v.findViewById(R.id.item_time);
            holder.tv_del = (TextView) v.findViewById(R.id.item_comment_tv_del);
            holder.iv_reply = (ImageView) v.findViewById(R.id.item_comment_iv_reply);
            holder.mViewTop = v.findViewById(R.id.item_comment_view_top);
            v.setTag(holder);
        }else{
            holder = (Holder) v.getTag();
            holder.reset();
        }
        if(pos > mCommentList.size()){
            v = null;
            return v;
        }
        
        // The spacer above each row is hidden only for the first row.
        if(pos == 0){
            holder.mViewTop.setVisibility(View.GONE);
        }else{
            holder.mViewTop.setVisibility(View.VISIBLE);
        }
        
        lsReplyContent = mCommentList.get(pos).get("replyContent");
        lsReplyTime = mCommentList.get(pos).get("replyTime");
        lsReplationNo = mCommentList.get(pos).get("replationNo");
        lsImageUrl = mCommentList.get(pos).get("imageUrl");
        lsNickName = mCommentList.get(pos).get("nickName");
        final String lsUserNo = mCommentList.get(pos).get("userNo");
        final String lsReplyNo = mCommentList.get(pos).get("no");
        
        final String lsReylyToReplyNo = mCommentList.get(pos).get("replyNo");
        final String lsRelationName = mCommentList.get(pos).get("relationName");
        
        // The avatar goes through options that use the default photo for empty, loading or failed
        // images and round it with CircleBitmapDisplayer.
        ImageLoader.getInstance().displayImage(Consts.RESOURCES_URL + lsImageUrl, holder.iv_headImg, options);
        holder.tv_name.setText(lsNickName);
        
        
        // True only when the commenter is the current user; it switches the row between delete and
        // reply below.
        final boolean canDelete = lsUserNo.equals(mMyUserNO);
        
        // A replyNo other than "0" marks a reply to another comment. For nickname "A" and
        // relationName "B" the prefix "A 回复 B : " is 9 characters, so chars 0 to 8 are orange and
        // the content after them keeps the default colour.
        if (!lsReylyToReplyNo.equals("0")) {
            String moStr = lsNickName + " 回复 " + lsRelationName + " : ";
            
            StringBuilder sb = new StringBuilder() ;
            sb.append(moStr).append(lsReplyContent) ;
            
            Spannable wordToSpan = new SpannableString(sb) ;
            wordToSpan.setSpan(new ForegroundColorSpan(mCtx.getResources().getColor(R.color.orange)), 0, moStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE) ;
            
            holder.tv_content.setText(wordToSpan) ;
        } else {
            holder.tv_content.setText(lsReplyContent);
        }
        // The stored reply time is turned into relative text by Utils.getDatebefore.
        holder.tv_time.setText(Utils.getDatebefore(lsReplyTime));
        
        // Only acts on other users' comments. With permission it opens the soft keyboard, focuses
        // the shared input, and stores a map there: "who" set to replyBtn, the comment's "no" as
        // replyNo and the commenter's userNo as replationNo. Code that reads the field's tag can
        // use this map to address the reply. Without permission, the permission dialog is shown.
        holder.iv_reply.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
                if (!canDelete) {
                    // 回复
                    if (mUserPermissionsFlag) {
                        inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                        mEtComment.requestFocus();
                        
                        //记录些这条评论的信息
                        HashMap<String, String> replyMap = new HashMap<String, String>();
                        replyMap.put("who", "replyBtn");
                        replyMap.put("replyNo", lsReplyNo);
                        replyMap.put("replationNo", lsUserNo);
                        mEtComment.setTag(replyMap);
                        
                        mLlComment.setVisibility(View.VISIBLE);
                    } else {
                        Utils.showDialogPermission();
                    }
                }
            }
        });
        
        // Records the row position and comment number before showing the confirm dialog, because
        // poHandler reads lsNo only after the user confirms.
        holder.tv_del.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
                if (canDelete) {
                    deletePosition = pos;
                    
                    lsNo = mCommentList.get(pos).get("no");
                    Utils.alertConfirmDialog((Activity) mCtx, poHandler, 
                            "确认删除此条评论？", 
                            MSG_TYPE_BTN_CONFIRM, 
                            mCtx.getResources().getString(R.string.ok), 
                            mCtx.getResources().getString(R.string.modifyphone_tv_title_cancle)
                            );
                
                }
            }
        });
        
        // Both controls are set either way because recycled rows keep the previous state.
        if (canDelete) {
            holder.tv_del.setVisibility(View.VISIBLE);
            holder.iv_reply.setVisibility(View.GONE);
        } else {
            holder.tv_del.setVisibility(View.GONE);
            holder.iv_reply.setVisibility(View.VISIBLE);
        }
        final Holder holder1 = holder;
        // Shows the highlight ring while the avatar is pressed and hides it when the finger moves
        // outside the view's bounds, lifts, or the gesture is cancelled. It returns false so the
        // click listener below still fires.
        holder.iv_headImg.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:          //第一个发生的事件
                        holder1.iv_headImg_circle.setVisibility(View.VISIBLE);
                        break;
                    case MotionEvent.ACTION_MOVE:          //第二个发生的事件 
                        if (event.getX()<0||event.getX()>v.getWidth()||event.getY()<0||event.getY()>v.getHeight()) { 
                            // 滑出头像范围时隐藏黄圈
                            holder1.iv_headImg_circle.setVisibility(View.GONE);
                        }
                        break;
                    case MotionEvent.ACTION_UP:              //第三个发生的事件，此时没有按下，所以不算滑动
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_OUTSIDE:
                        holder1.iv_headImg_circle.setVisibility(View.GONE);
                        break;
                }
                return false;
            }
        });
        
        // A new bottom dialog is built on every avatar tap.
        holder.iv_headImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                
                final Dialog dialog = new Dialog(mCtx, R.style.MyDialogStyleBottom);
                View contentview = View.inflate(mCtx, R.layout.dialog_personlinfo_p2pmsg, null);

                Button personInfoBtn = (Button) contentview.findViewById(R.id.personl_info);
                Button lookPostBtn = (Button) contentview.findViewById(R.id.send_p2pmsg);
                if (mUserPermissionsFlag) {
                    lookPostBtn.setVisibility(View.VISIBLE);
                } else {
                    lookPostBtn.setVisibility(View.GONE);
                }
                Button spreadRedBtn = (Button) contentview.findViewById(R.id.spread_redbag);
                Button sendRedBtn = (Button) contentview.findViewById(R.id.send_redbag);
                Button cancelBtn = (Button) contentview.findViewById(R.id.btn_cancel);
                RelativeLayout loRel = (RelativeLayout) contentview.findViewById(R.id.dialog_person_linearlayout);

                dialog.setContentView(contentview);
                // Copies the commenter's userNo into "senderId" of the row map, which is then
                // passed whole to the profile and chat screens.
                mCommentList.get(pos).put("senderId", mCommentList.get(pos).get("userNo"));
                // Tapping the dialog's outer layout dismisses it.
                loRel.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                personInfoBtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Utils.gotoActivity((Activity) mCtx, ChatUserInfoActivity.class, false, mCommentList.get(pos));
                        Log.i("info", mCommentList.get(pos).toString());
                        dialog.dismiss();
                    }
                });

                lookPostBtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Reads the current user number again at click time and refuses a chat
                        // with oneself.
                        if (!Utils.getUserNo(mCtx).equals(mCommentList.get(pos).get("userNo"))) {
                            Utils.gotoActivity((Activity) mCtx, ChatActivity.class, false, mCommentList.get(pos));
                            dialog.dismiss();
                        } else {
                            Toast.makeText(mCtx, "不能和自己私聊", 2000).show();
                            dialog.dismiss();
                        }
                    }
                });

                // This button only closes the dialog.
                spreadRedBtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                // Hidden without permission; the click handler is still attached.
                if (!mUserPermissionsFlag) {
                    sendRedBtn.setVisibility(View.GONE);
                }
                sendRedBtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The commenter's userNo travels as "receive_redbag_id" to the red
                        // envelope screen, unless the commenter is the current user.
                        if (!Utils.getUserNo(mCtx).equals(mCommentList.get(pos).get("userNo"))) {
                            Intent intent = new Intent(mCtx, RedEnvelopeSendListActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                            intent.putExtra("receive_redbag_id", mCommentList.get(pos).get("userNo"));
                            mCtx.startActivity(intent);
                            dialog.dismiss();
                        } else {
                            Toast.makeText(mCtx, "不能给自己赠送红包", 2000).show();
                            dialog.dismiss();
                        }
                    }
                });

                cancelBtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                // Anchors the dialog to the bottom of the screen at full width and content height.
                Window diaWindow = dialog.getWindow();
                diaWindow.setGravity(Gravity.BOTTOM);
                diaWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                dialog.show();
            
            }
        });
        return v;
    }

    /**
     * Converts dp to pixels by passing this adapter's context and the value to Utils.dip2px.
     */
    public int dp(int x){
        return Utils.dip2px(mCtx, x);
    }
    
    class Holder{
        ImageView iv_headImg ;
        ImageView iv_headImg_circle ;
        View mViewTop;
        TextView tv_del;
        ImageView iv_reply ;
        TextView tv_name;
        TextView tv_content;
        TextView tv_time;
        /**
         * Clears the avatar and texts of a recycled row before it is bound to another comment.
         */
        public void reset(){
            iv_headImg.setImageDrawable(null);
            tv_name.setText(null);
            tv_content.setText(null);
            tv_time.setText(null);
        }
    }
    
}
