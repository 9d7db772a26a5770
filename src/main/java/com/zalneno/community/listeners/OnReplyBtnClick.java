package com.zalneno.community.listeners;

import android.widget.TextView;

import java.util.Map;

/**
 * 打开评论对话框---回调
 */
public interface OnReplyBtnClick {
    /**
     * 打开评论对话框
     *
     * @param nData        评论相关数据
     * @param nTvCommonNum 评论数量TextView
     */
    public void onOpenReplyDialog(final Map<String, String> nData, final TextView nTvCommonNum);
}
