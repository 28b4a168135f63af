/*
 * Holds the string names used as intent actions for BLE connection events, watch data replies and
 * a system SMS event, plus integer codes for connection states and request results. The class is
 * final and has only constants, so it serves as a shared vocabulary: a broadcast and the filter
 * that should catch it must use the same string from here, or the event is not matched.
 */
package com.garravex.smartble.blelibrary;

/**
 * Action 列表，过滤器使用
 */
public final class Actions {
    /**
     * 蓝牙连接服务
     */
    public final static String ACTION_BLUETOOTH_DEVICE = "com.junkchen.blelib.ACTION_BLUETOOTH_DEVICE";

    /**
     * Gatt Action
     */
    public static final String ACTION_GATT_CONNECTING = "com.junkchen.blelib.ACTION_GATT_CONNECTING";
    /**
     * By name these connection actions line up with the STATE_ codes below: connecting with 1,
     * connected with 2, disconnecting with 3 and disconnected with 0.
     */
    public static final String ACTION_GATT_DISCONNECTING = "com.junkchen.blelib.ACTION_GATT_DISCONNECTING";
    public static final String ACTION_GATT_DISCONNECTED = "com.junkchen.blelib.ACTION_GATT_DISCONNECTED";
    public static final String ACTION_GATT_CONNECTED = "com.junkchen.blelib.ACTION_GATT_CONNECTED";
    public static final String ACTION_GATT_SERVICES_DISCOVERED = "com.junkchen.blelib.ACTION_GATT_SERVICES_DISCOVERED";

    public static final String ACTION_SCAN_FINISHED = "com.junkchen.blelib.ACTION_SCAN_FINISHED";

    /**
     * Unlike the other actions it has no package-style prefix, so a filter must match this exact
     * short string.
     */
    public static final String ACTION_GESTURE = "action.gesture";

    /**
     * 获取固件版本操作
     */
    public static final String ACTION_FWVER = "com.garravex.smartble.uwatch.FWVER";

    /**
     * 获取计步数据
     */
    public static final String ACTION_CUR_STEPS = "com.garravex.smartble.uwatch.CUR_STEPS";

    /**
     * 获取用户目标，用户ID等
     */
    public static final String ACTION_SYNC_USER = "com.garravex.smartble.uwatch.SYNC_USER";

    /**
     * 历史数据返回
     */
    public static final String ACTION_SYNC_STORE = "com.garravex.smartble.uwatch.SYNC_STORE";

    /**
     * 当前操作结果值返回，一般是命令执行后，会返回操作结果
     * 返回值为OpCode中的命令如SetInitOpCode返回
     */
    public static final String ACTION_OP_RESULT = "com.garravex.smartble.uwatch.OP_RESULT";

    /**
     * 返回手表支持的功能
     */
    public static final String ACTION_FUNS = "com.garravex.smartble.uwatch.FUNS";

    /**
     * SOS 开关
     */
    public static final String ACTION_SOS = "com.garravex.smartble.uwatch.SOS";

    /**
     * 音乐播放结束
     */
    public static final String ACTION_PLAY_FINISHED = "com.garravex.smartble.uwatch.PLAY_FINISHED";

    /**
     * 设置紧急联系人
     */
    public static final String ACTION_SOS_MAIL = "com.garravex.smartble.uwatch.SOS_MAIL";

    /**
     * 清除设备
     */
    public static final String ACTION_CLEAR_DEVICE = "com.garravex.smartble.uwatch.CLEAR_DEVICE";

    public static final String ACTION_CAMERA = "com.garravex.smartble.uwatch.CAMERA";

    /**
     * 支持的特征值、固件版本、蓝牙版本号
     */
    public static final String ACTION_BLE_INFO = "com.garravex.smartble.watch.BLE_INFO";

    /**
     * 时钟频率，演算法校正值
     */
    public static final String ACTION_USE_TIME = "com.garravex.smartble.watch.USE_TIME";

    /**
     * GPS状态、忙、闲、系统启动、关机
     */
    public static final String ACTION_GPS_STATUS = "com.garravex.smartble.watch.GPS_STATUS";

    /**
     * 来消息机制
     */
    public static final String ACTION_SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";

    /**
     * Values 0 to 3 follow the numbering of Android's BluetoothProfile connection states, so a
     * platform state integer can be compared with them directly.
     */
    public static final int STATE_DISCONNECTED = 0;
    public static final int STATE_CONNECTING = 1;
    public static final int STATE_CONNECTED = 2;
    public static final int STATE_DISCONNECTING = 3;

    /**
     * These codes reuse the integers 0 to 2 from the STATE_ values, so a handler must know which
     * set a number belongs to; for example, 2 means READ_COMPLETE here but CONNECTED above.
     */
    public static final int MESSAGE_REQ_FAILED = 0;
    public static final int MESSAGE_WRITE_COMPLETE = 1;
    public static final int MESSAGE_READ_COMPLETE = 2;
}
