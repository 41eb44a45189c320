/*
 * Buffers ASR entries (PCM paths or text, per put's doc) in a FIFO queue and drops all of them if
 * no new entry arrives for ten seconds. Each put restarts a delayed clear message on a Handler. A
 * successful poll, or an empty check, cancels that pending clear, and release removes every
 * pending message. The Handler is built without a Looper argument, so the constructor must run on
 * a thread that has a Looper, and the timed clear runs on that thread.
 */
package com.jieli.ai_commonlib.utils;

import android.os.Handler;
import android.os.Message;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * 保存语音识别（ASR）的语音列表缓存
 */

public class AsrQueue {

    /**
     * Message code for the timed clear; the constructor's callback acts on this code alone.
     */
    private static final int MSG_CLEAR_QUEUE = 0x1213;
    /**
     * Idle timeout in milliseconds: 10 * 1000 = 10 seconds, counted from the latest put.
     */
    private static final int DELAY_TIME = 10 * 1000;


    /**
     * Created by the first getInstance call; the constructor is public, so other instances can
     * also exist.
     */
    private static AsrQueue instance;
    private Handler mHandler;

    private LinkedBlockingQueue<String> mQueue;

    public AsrQueue() {
        mHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                if (message != null) {
                    switch (message.what) {
                        case MSG_CLEAR_QUEUE:
                            clear();
                            break;
                    }
                }
                // Returning false lets the Handler also run its own handleMessage, which is empty
                // for a plain Handler.
                return false;
            }
        });
        mQueue = new LinkedBlockingQueue<>();
    }

    public static AsrQueue getInstance() {
        if (instance == null) {
            synchronized (AsrQueue.class) {
                if (instance == null) {
                    instance = new AsrQueue();
                }
            }
        }
        return instance;
    }

    /***
     * 添加数据
     * @param path 语音的PCM路径或者文本
     */
    public void put(String path) {
        mQueue.offer(path);
        /*发送清空缓存的延时*/
        if (mHandler != null) {
            // Removing before sending leaves at most one pending clear, so puts at 0 s and 7 s
            // clear the queue at 17 s, not at 10 s.
            mHandler.removeMessages(MSG_CLEAR_QUEUE);
            mHandler.sendEmptyMessageDelayed(MSG_CLEAR_QUEUE, DELAY_TIME);
        }
    }

    /***
     * 读取顶部数据，不删除
     */
    public String peek() {
        return mQueue.peek();
    }

    /***
     * 获取顶部数据，并删除
     */
    public String poll() {
        // On an empty queue poll returns null and leaves the pending clear in place; after a
        // successful take the remaining entries are not cleared on a timer until the next put.
        String asr = mQueue.poll();
        if (asr != null && mHandler != null) {
            mHandler.removeMessages(MSG_CLEAR_QUEUE);
        }
        return asr;
    }

    /***
     * 判断集合是否为空
     */
    public boolean isEmpty() {
        boolean ret = mQueue.isEmpty();
        if (ret) {
            mHandler.removeMessages(MSG_CLEAR_QUEUE);
        }
        return ret;
    }

    /***
     * 清空集合
     */
    public void clear() {
        mQueue.clear();
    }

    public int size() {
        return mQueue.size();
    }

    public void release() {
        if (mHandler != null) {
            // A null token removes every pending message and callback, including the clear; the
            // queued entries stay.
            mHandler.removeCallbacksAndMessages(null);
        }
    }
}
