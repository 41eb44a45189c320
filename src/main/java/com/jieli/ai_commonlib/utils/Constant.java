package com.jieli.ai_commonlib.utils;

/**
 * Interface fields are implicitly public static final, so callers read them as Constant.NAME
 * without implementing the interface. They hold a volume step, a scan timeout in milliseconds and
 * string keys for passing or caching values.
 */
public interface Constant {

    int DEVICE_VOLUME_STEP = 6;

    /**********
     * 搜索蓝牙设备时长
     *********/
    long SCAN_TIME_OUT = 6 * 1000;

    /**********
     * intent传递参数
     *********/
    String KEY_FRAGMENT_TAG = "fragment_tag";

    /**********
     * 缓存设备地址
     ***********/
    String KEY_CACHE_DEVICE_ADDRESS = "KEY_CACHE_DEVICE_ADDRESS";

    /***********
     * 打开页面需要传递的参数
     ***********/
    String KEY_BUNDLE_DATA = "bundle_data";

    /****************
     * 闹钟页面序号
     ***************/
    String KEY_ALARM_INDEX_TAG = "aralm_index_tag";


    /*******
     * 播放mode,反馈到首页的图标
     *******/

    String MEDIA_PLAY_MODE = "media_play_mode";


}
