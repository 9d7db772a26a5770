/*
 * Hour and minute picker built from two PickerView wheels inflated from the hm_time layout. The
 * selection is held as two zero-padded strings, set at first to the device's current time. Each
 * wheel's select callback overwrites its string and then reports both values through
 * onSelectedTimeListener, if one is set. setCurrentTime rewrites both strings and reloads the
 * wheels, and getCurrentTime joins them as "HH:MM".
 */
package com.zalneno.community.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.zalneno.community.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class HmPicker extends LinearLayout {

    private PickerView hourView;
    private PickerView minuteView;
    /**
     * setData fills these lists once, with "00" to "23" and "00" to "59". Every later setData call
     * on the wheels reuses the same lists.
     */
    private List<String> hourData = new ArrayList<String>();
    private List<String> minuteData = new ArrayList<String>();
    private onSelectedTimeListener selectedTimeListener;
    private Calendar calendar;
    /**
     * Kept as a two-digit string so it matches an entry in hourData, for example "07" for seven
     * o'clock.
     */
    private String hour;
    private String minute;

    public HmPicker(Context context) {
        super(context);
        initView(context);
    }

    public HmPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public HmPicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.hm_time, this, true);
        hourView = (PickerView) findViewById(R.id.hour_pv);
        minuteView = (PickerView) findViewById(R.id.minute_pv);

        //设置当前时间
        calendar = Calendar.getInstance();
        // HOUR_OF_DAY gives 0 to 23, and values under ten get a leading zero so the string matches
        // the list entries. For example, 9 becomes "09" while 14 stays "14".
        hour = calendar.get(Calendar.HOUR_OF_DAY) + "";
        hour = Integer.parseInt(hour) < 10 ? "0" + hour : hour;
        minute = calendar.get(Calendar.MINUTE) + "";
        minute = Integer.parseInt(minute) < 10 ? "0" + minute : minute;

        setData();
        addListener();

    }

    private void setData() {
        for (int i = 0; i < 24; i++) {
            if (i < 10) {
                hourData.add("0" + i);
            } else {
                hourData.add(i + "");
            }
        }
        for (int i = 0; i < 60; i++) {
            if (i < 10) {
                minuteData.add("0" + i);
            } else {
                minuteData.add(i + "");
            }
        }
        hourView.setData(hourData, hour);
        minuteView.setData(minuteData, minute);
    }

    private void addListener() {
        hourView.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                hour = text;
                onPreform();
            }
        });

        minuteView.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                minute = text;
                onPreform();
            }
        });
    }

    /**
     * Does nothing when no listener is set. Otherwise it passes the latest hour and minute
     * strings, so a minute change also reports the hour last chosen.
     */
    public void onPreform() {
        if (selectedTimeListener != null) {
            selectedTimeListener.onSelected(hour, minute);
        }
    }

    public interface onSelectedTimeListener {
        public void onSelected(String hour, String minute);
    }

    public onSelectedTimeListener getOnSelectedListener() {
        return selectedTimeListener;
    }

    public void setOnSelectedTimeListener(onSelectedTimeListener selectedListener) {
        selectedTimeListener = selectedListener;
    }

    /**
     * 设置滚轮为当前时间
     */
    public void setCurrentTime() {
        Calendar ca = Calendar.getInstance();
        hour = ca.get(Calendar.HOUR_OF_DAY) + "";
        hour = Integer.parseInt(hour) < 10 ? "0" + hour : hour;
        minute = ca.get(Calendar.MINUTE) + "";
        minute = Integer.parseInt(minute) < 10 ? "0" + minute : minute;
        hourView.setData(hourData, hour);
        minuteView.setData(minuteData, minute);
    }

    /**
     * 设置滚轮为指定时间
     * time形式如05:00
     */
    public void setCurrentTime(String time) {
        // hourData stops at "23", so "24:00" is mapped to midnight to give a selectable hour.
        if ("24:00".equals(time)) {
            time = "00:00";
        }
        // Expects exactly "HH:MM". For "05:30", characters 0–1 give "05" and 3–4 give "30"; a
        // shorter string makes substring throw.
        hour = time.substring(0, 2);
        minute = time.substring(3, 5);
        hourView.setData(hourData, hour);
        minuteView.setData(minuteData, minute);
    }

    /**
     * 获取当前的时间
     * 形式如08:04
     */
    public String getCurrentTime() {
        // Returns the values last set by a wheel or by setCurrentTime, for example "08:04".
        return hour + ":" + minute;
    }

}
