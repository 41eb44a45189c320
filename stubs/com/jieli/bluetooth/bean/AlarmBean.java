// A small stand-in for the chip vendor's Bluetooth SDK (a device link): one alarm kept on the device.
package com.jieli.bluetooth.bean;

/**
 * One alarm of the device: its slot index, name, time, repeat mode and whether it is on.
 * The repeat mode is 1 for once; otherwise bit 1 (Monday) to bit 7 (Sunday) mark the weekdays.
 */
public class AlarmBean {
    private static final String[] WEEKDAYS = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};

    private byte index;
    private String name;
    private byte hour;
    private byte min;
    private byte repeatMode;
    private boolean open;

    public AlarmBean(byte index, byte hour, byte min) {
        this.index = index;
        this.hour = hour;
        this.min = min;
    }

    public byte getIndex() {
        return index;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public byte getHour() {
        return hour;
    }

    public void setHour(byte hour) {
        this.hour = hour;
    }

    public byte getMin() {
        return min;
    }

    public void setMin(byte min) {
        this.min = min;
    }

    public byte getRepeatMode() {
        return repeatMode;
    }

    public void setRepeatMode(byte repeatMode) {
        this.repeatMode = repeatMode;
    }

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    public AlarmBean copy() {
        AlarmBean bean = new AlarmBean(index, hour, min);
        bean.name = name;
        bean.repeatMode = repeatMode;
        bean.open = open;
        return bean;
    }

    /**
     * The repeat mode in words: 1 once, 62 Monday to Friday, -2 (0xFE) every day, else the
     * weekdays of bits 1..7, Monday first.
     */
    public static String getRepeatDescsModify(AlarmBean bean) {
        byte mode = bean.getRepeatMode();
        if (mode == 1) {
            return "单次";
        } else if (mode == 62) {
            return "周一至周五";
        } else if (mode == -2) {
            return "每天";
        }
        StringBuilder days = new StringBuilder();
        for (int bit = 1; bit <= 7; bit++) {
            if ((mode >> bit & 1) != 0) {
                days.append(days.length() == 0 ? "" : " ").append(WEEKDAYS[bit - 1]);
            }
        }
        return days.toString();
    }

    @Override
    public String toString() {
        return "AlarmBean{index=" + index + ", name='" + name + "', hour=" + hour + ", min=" + min
                + ", repeatMode=" + repeatMode + ", open=" + open + "}";
    }
}
