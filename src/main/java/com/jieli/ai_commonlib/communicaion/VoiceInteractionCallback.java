package com.jieli.ai_commonlib.communicaion;

/**
 * AI交互接口，{@link AiRcspManager}
 */
public interface VoiceInteractionCallback {
    /**
     * 开始录音
     */
    void onStartInput(byte way);

    /**
     * 语音说话结束
     */
    void onEndInput();

    /**
     * 语音取消
     */
    void onCancelInput();

    /**
     * 退出语音对话模式
     */
    void onExitChatMode();

    /**
     * 收到数据
     */
    void onSpeexDataReceive( byte[] data);
}
