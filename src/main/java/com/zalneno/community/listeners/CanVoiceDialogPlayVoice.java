package com.zalneno.community.listeners;

/**
 * 是否能播放音频
 */
public interface CanVoiceDialogPlayVoice {
    /**
     * 是否能播放音频
     *
     * @return 是否能播放音频
     */
    public boolean canPlayVoice();
}
