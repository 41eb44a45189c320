/*
 * Numeric codes for device commands: an operation code, file-playback and status commands, AI
 * playback actions, speech-assistant commands and message or notice types. The speech-assistant
 * codes 0xa0 to 0xa7 are ints because they exceed the byte maximum of 127. Some names share a
 * value, so a value alone cannot be mapped back to one name.
 */
package com.jieli.ai_commonlib.utils;

public class DeviceCommand {
    public static final byte OP = -80;

    public static final byte CMD_UPDATE_DEV_STATUS = 0x1;

    public static final byte CMD_PLAY_FILE_BY_CLUST = 0x0;
    public static final byte CMD_PLAY_FILE_BY_FOLDER_AND_IDX = 0x14;

    @Deprecated
    public static final byte CMD_CHILD_LOCK_STATE_SETTINGS = 0x04;
    @Deprecated
    public static final byte CMD_CHILD_LOCK_STATE_GET = 0x05;

    public static final byte CMD_TIMING_SHUNDOWN_SETTINGS = 0x06;
    @Deprecated
    public static final byte CMD_TIMING_SHUNDOWN_STATE_GET = 0x07;

    /**
     * CMD_AI_ACTIVE_CHANGE_MODE_MODE and CMD_AI_FINISH_PREV are both 0x02, and CMD_AI_FINISH_NEXT
     * and CMD_AI_FINISH below are both 0x03, so comparing a received byte matches both names of a
     * pair.
     */
    public static final byte CMD_AI_ACTIVE_CHANGE_MODE_MODE = 0x02;
    public static final byte CMD_AI_FINISH_PREV = 0x02;

    public static final byte CMD_AI_FINISH_NEXT = 0x03;
    public static final byte CMD_AI_FINISH = 0x03;

    public static final byte CMD_AI_FINISH_PAUSE = 0x04;

    public static final byte CMD_AI_FINISH_PLAY = 0x5;

    /**
     * 0x1 here equals CMD_UPDATE_DEV_STATUS, so the meaning depends on which command field carries
     * it.
     */
    public static final byte CMD_AI_FINISH_RESUME = 0x1;

    //语音助手命令标志
    //语音触发命令
    public static final int CMD_RECEIVE_SPEECH_START = 0xa0;
    //语音停止命令
    public static final int CMD_RECEIVE_SPEECH_STOP = 0xa1;
    //语音处理结束响应，返回语音处理结果
    public static final int CMD_HANDLE_SPEECH_FINISH = 0xa2;
    //语音命令触发被取消
    public static final int CMD_RECEIVE_SPEECH_CANCEL = 0xa3;
    //保持语音命令触发的响应服务
    public static final int CMD_HOLD_SPEECH_RECEIVE = 0xa4;
    //通知设备蓝牙连接状态状态
    public static final int CMD_NOTIFY_DEVICE_BT_CONNECT_STATE = 0xa5;
    //继续语音命令触发的响应服务，连续对话
    public static final int CMD_CONTINUE_SPEECH = 0xa6;
    //退出连续对话
    public static final int CMD_EXIT_CHAT_MODE = 0xa7;

    public static final int STATE_HOLD_RECEIVE = 1;


// =================================== 微信信息数据 =========================================

    /*---- msg type---*/
    public static final int MODE_PCM_INPUT = 0x00;
    /**
     * The message types run 0x00 to 0x03; MODE_WECHAT_INPUT below reuses 0x01 as a notice type, so
     * the two groups must not be compared against each other.
     */
    public static final int MODE_SPEECH_INPUT = 0x01;
    public static final int MODE_CH_2_EN_INPUT = 0x02;
    public static final int MODE_EN_2_CH_INPUT = 0x03;


    /*---- notice type---*/
    public static final int MODE_WECHAT_INPUT = 0x01;


}
