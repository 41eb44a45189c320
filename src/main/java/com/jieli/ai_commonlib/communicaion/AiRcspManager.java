/*
 * Routes AI voice-interaction traffic between the app and the Bluetooth device through one shared
 * instance. Outbound requests (finish speech, forbid or allow recording) all go through
 * sendCmdTodevice, which hands the bytes to the application's BLE send. Inbound data arrives
 * through parseCmd, which dispatches on the first byte, or through parseDeviceVoice for speex
 * audio. Each event is then fanned out to the registered VoiceInteractionCallback list. Callbacks
 * run on whatever thread calls the parse methods, in registration order.
 */
package com.jieli.ai_commonlib.communicaion;

import com.jieli.ai_commonlib.BluetoothApplication;
import com.jieli.ai_commonlib.utils.DeviceCommand;
import com.jieli.bluetooth.rcsp.JL_BluetoothRcsp;
import com.jieli.bluetooth.rcsp.JL_BluetoothRcspRespond;

import java.util.ArrayList;
import java.util.List;

/**
 * AI rcsp命令监听
 */
public class AiRcspManager {

    /**
     * Eagerly created singleton, so every caller of getInstance shares the same callback list.
     */
    private static final AiRcspManager INSTANCE = new AiRcspManager();
    /**
     * Registered listeners in registration order; the register and unregister checks keep each
     * listener at most once.
     */
    private List<VoiceInteractionCallback> mVoiceInteractionCallbacks;
    private JL_BluetoothRcsp mJl_bluetoothRcsp;

    private AiRcspManager() {
        mVoiceInteractionCallbacks = new ArrayList<>();
        mJl_bluetoothRcsp = JL_BluetoothRcsp.instantiate(null);
    }

    /**
     * Adding a listener that is already present is ignored, so it will not receive each event
     * twice.
     */
    public void registerVoiceInteractionCallback(VoiceInteractionCallback voiceInteractionCallback){
        if (!mVoiceInteractionCallbacks.contains(voiceInteractionCallback))
            mVoiceInteractionCallbacks.add(voiceInteractionCallback);
    }

    /**
     * Removing a listener that was never registered is a no-op.
     */
    public void unregisterVoiceInteractionCallback(VoiceInteractionCallback voiceInteractionCallback) {
        if (mVoiceInteractionCallbacks.contains(voiceInteractionCallback))
            mVoiceInteractionCallbacks.remove(voiceInteractionCallback);
    }

    public static AiRcspManager getInstance() {
        return INSTANCE;
    }

    /** -------------------------------- APP发给设备---------------------------------------------*/
    /**
     * 通知设备语音结束
     * @param respond rcsp命令
     */
    public void sendHandleSpeechFinishCmd(JL_BluetoothRcspRespond respond) {
        // Sends an empty payload through the common BLE path, so the device receives no command
        // bytes from this call.
        sendCmdTodevice(new byte[]{}, respond);
    }

    /**
     * 让设备停止录音
     * @param respond rcsp命令
     */
    public void forbidDeviceInput(JL_BluetoothRcspRespond respond) {
        sendCmdTodevice(new byte[]{}, respond);
    }

    /**
     * 让设备允许录音
     * @param respond rcsp命令
     */
    public void allowDeviceInput(JL_BluetoothRcspRespond respond) {
        sendCmdTodevice(new byte[]{}, respond);
    }

    /**
     * 操作设备的方式发送在此
     * @param cmd rcsp命令
     * @param respond rcsp命令
     */
    private void sendCmdTodevice(byte[] cmd, JL_BluetoothRcspRespond respond) {
        // 普通的BLE连接的方式发送
        BluetoothApplication.getApplication().sendCmdToBle(cmd);
    }

    /** ---------------------------------设备发给APP---------------------------------------------*/

    /**
     * 解析命令
     * @param cmd rcsp命令
     */
    public void parseCmd(byte[] cmd) {
        // Null or empty frames are dropped before the first byte is read.
        if (null == cmd || cmd.length < 1) return;
        // The byte is masked to an unsigned 0–255 value so it can match command constants above
        // 127; for example, byte -1 becomes 255. Codes not listed fall through and are ignored.
        switch (0xFF&cmd[0]) {
            case DeviceCommand.CMD_RECEIVE_SPEECH_START:
                // The byte after the opcode is passed unchanged to listeners as the input "way".
                notifyStartInput(cmd[1]);
                break;
            case DeviceCommand.CMD_RECEIVE_SPEECH_STOP:
                notifyEndInput();
                break;
            case DeviceCommand.CMD_RECEIVE_SPEECH_CANCEL:
                notifyCancelInput();
                break;
            case DeviceCommand.CMD_EXIT_CHAT_MODE:
                notifyExitChatMode();
                break;
        }
    }

    /**
     * 解析语音数据
     * @param data speex语音数据
     */
    public void parseDeviceVoice(byte[] data) {
        // Speex frames are not inspected here; each buffer goes straight to every listener.
        notifySpeexDataReceive(data);
    }

    /**通知语音开始*/
    private void notifyStartInput(byte way){
        // Each listener is called in turn on the caller's thread, so a slow listener delays the
        // ones after it.
        for (VoiceInteractionCallback callback: mVoiceInteractionCallbacks) {
            callback.onStartInput(way);
        }
    }

    /**通知语音结束*/
    private void notifyEndInput(){
        for (VoiceInteractionCallback callback: mVoiceInteractionCallbacks) {
            callback.onEndInput();
        }
    }

    /**通知语音取消*/
    private void notifyCancelInput(){
        for (VoiceInteractionCallback callback: mVoiceInteractionCallbacks) {
            callback.onCancelInput();
        }
    }

    /**通知退出语音模式*/
    private void notifyExitChatMode(){
        for (VoiceInteractionCallback callback: mVoiceInteractionCallbacks) {
            callback.onExitChatMode();
        }
    }

    /**通知语音数据*/
    private void notifySpeexDataReceive(byte[] data) {
        for (VoiceInteractionCallback callback: mVoiceInteractionCallbacks) {
            callback.onSpeexDataReceive(data);
        }
    }
}
