/*
 * A year-month-day selector built from three PickerView wheels in an inflated layout. The
 * constructors fill a hundred-year list around the current year, start on today's month and day,
 * load the wheels through setData and attach listeners. Each wheel listener updates the shared
 * year, month and day strings. When a new month or year has fewer days, it pulls the day back and
 * rebuilds the day list, then reports all three values through onPreform. Month and day are kept
 * as two-digit strings, which setData and the month checks compare against.
 */
package com.zalneno.community.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.zalneno.community.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 年月日自定义控件
 *
 */
public class YmdPicker extends LinearLayout {

    /** 年滚轮 **/
    private PickerView yearView;
    /** 月滚轮 **/
    private PickerView monthView;
    /** 日滚轮 **/
    private PickerView dayView;

    private String year;
    private String month;
    private String day;

    /** 年数据 **/
    private List<String> yearData = new ArrayList<String>();
    /** 月数据 **/
    private List<String> monthData = new ArrayList<String>();
    /** 日数据 **/
    private List<String> dayData = new ArrayList<String>();

    /* 监听器 */
    private onSelectedListener selectedListener;

    private Calendar calendar;

    public YmdPicker(Context context) {
        super(context);
        initView(context);
    }

    public YmdPicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public YmdPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.ymd_date, this, true);
        yearView = (PickerView) findViewById(R.id.year_pv);
        monthView = (PickerView) findViewById(R.id.month_pv);
        dayView = (PickerView) findViewById(R.id.day_pv);
        
        
        calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR)+"";
        yearData.clear();
        // Stepping back 50 years and adding one before each read yields 100 years, from 49 before
        // the current year to 50 after.
        calendar.add(Calendar.YEAR, -50);
        for(int i = 0; i < 100; i++) {
        	calendar.add(Calendar.YEAR, 1);
			String string=calendar.get(Calendar.YEAR)+"";
			Log.i("year", "year="+string);
			yearData.add(string);
        }
        
        
        // Calendar months are zero-based, so one is added; values below 10 get a leading zero to
        // match the wheel entries.
        month = (calendar.get(Calendar.MONTH)+1)+"";
        Log.i("skf", month);
        if(Integer.parseInt(month)<10){
        	month="0"+month;
        }
        day = calendar.get(Calendar.DAY_OF_MONTH)+"";
        if(Integer.parseInt(day)<10){
        	day="0"+day;
        }

        setData();
        addListener();

    }

    private static final int NORMAL_NUMBER = 10;

    /**
     * 设置滚动的数据
     */
   private void setData() {
        monthData.clear();
        for (int i = 1; i <= 12; i++) {
            if (i < NORMAL_NUMBER) {
                monthData.add("0" + i);
            } else {
                monthData.add("" + i);
            }
        }

        dayData.clear();
        // The day list matches the selected month: 29 entries for February in a leap year, 28
        // otherwise, 30 for April, June, September and November, and 31 for the rest.
        for (int i = 1; i < 32; i++) {
            if("02".equals(month)) {
            	if(isRunNian(year)) { // 是否为闰年
            		if(i<10) {
    					dayData.add("0" + i);
            		} else if(i>=10 && i<=29) {
    					dayData.add("" + i);
            		}
            	} else {
            		if(i<10) {
    					dayData.add("0" + i);
            		} else if(i>=10 && i<=28) {
    					dayData.add("" + i);
            		}
            	}
            } else if("04".equals(month)||"06".equals(month)||"09".equals(month)||"11".equals(month)) {
            	if(i<10) {
					dayData.add("0" + i);
            	} else if(i>=10 && i<=30) {
					dayData.add("" + i);
            	}
            } else {
            	if (i < NORMAL_NUMBER) {
					dayData.add("0" + i);
				} else {
					dayData.add("" + i);
				}
            }
        }
        yearView.setData(yearData, year);
        monthView.setData(monthData, month);
        dayView.setData(dayData, day);
    }

    /**
     * 是否为闰年
     */
    public boolean isRunNian(String year) { 
		// A year divisible by 400 is leap; otherwise it must be divisible by 4 but not by 100.
		// Non-numeric input makes parseInt throw.
		return (Integer.parseInt(year)%400 == 0) || ((Integer.parseInt(year)%4 == 0) && (Integer.parseInt(year)%100 != 0));
    }

    // 是否是31天的月份
    public boolean isTureMonth(String month) {
    	// True for the seven 31-day months, matched as two-digit strings, so "1" gives false.
    	if("01".equals(month)||"03".equals(month)||"05".equals(month)||"07".equals(month)||"08".equals(month)||"10".equals(month)||"12".equals(month)) {
			return true;
    	} else {
			return false;
    	}
    }

   
    /**
     * 给滚动控件添加监听
     */
    private void addListener() {
        yearView.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                year = text;//当前选中的：年份
                //判断是否滚到了2月份
                if("02".equals(month)) {
                   //判断是否是闰年
                	if(!isRunNian(year) && Integer.parseInt(day) > 28) {
                		// In a non-leap February, a day past the 28th becomes 28.
                		day = "28";
                	}
                	// The day list is rebuilt only when February is selected, since only its
                	// length depends on the year.
                	setData();
                }
                onPreform();
            }
        });

        monthView.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                month = text;//当前选中的：月份
                //判断当前是否为31天日期
                if ("31".equals(day) && !isTureMonth(month)) {
                    if ("02".equals(month)) {
                        if (isRunNian(year)) {
                            day = "29";
                        } else {
                            day = "28";
                        }
                        setData();
                    } else {
                    	day = "30";
                    	setData();
                    }
                }
                //规避2月和4个小月bug----begin
              if(("30".equals(day)||"29".equals(day))&&!isTureMonth(month)) {
            	    //如果上次选择前为大月，选择后为小月
                	if("02".equals(month)) {
                    	if(isRunNian(year)) {
							day = "29";
                    	} else {
							day = "28";
                    	}
                    	setData();
                	}
              }
                //规避bug---end
                setData();
                // setData has just run unconditionally, so the day list matches the new month even
                // when the day was not clamped.
                onPreform();
            }
        });

        dayView.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                day = text;//当前选中的：天
                onPreform();
            }
        });
    }

    /**
     * 滑动的监听接口
     */
    public interface onSelectedListener{
        void onSelected(String year,String month,String day);
    }

    /**
     * Sends the three current strings to the listener if one is set; every wheel listener calls
     * this after a selection.
     */
    public void onPreform() {
        if (selectedListener != null) {
            selectedListener.onSelected(year, month, day);
        }
    }

    public onSelectedListener getOnSelectedListener() {
        return selectedListener;
    }

    public void setOnSelectedListener(onSelectedListener listener) {
        this.selectedListener = listener;
    }
    
    
    /**
     * Resets the stored values to today's date and reloads all wheels, repeating the constructor's
     * year-list setup without attaching listeners again.
     */
    public void setCurrentTime(){
    	Calendar calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR)+"";
        yearData.clear();
        calendar.add(Calendar.YEAR, -50);
        for(int i = 0; i < 100; i++) {
        	calendar.add(Calendar.YEAR, 1);
			String string=calendar.get(Calendar.YEAR)+"";
			Log.i("year", "year="+string);
			yearData.add(string);
        }
        month = (calendar.get(Calendar.MONTH)+1)+"";
        if(Integer.parseInt(month)<10){
        	month="0"+month;
        }
        day = calendar.get(Calendar.DAY_OF_MONTH)+"";
        if(Integer.parseInt(day)<10){
        	day="0"+day;
        }
        setData();
    }
    
    /**
     * Expects a four-digit year at positions 0 to 3, the month at 5 to 6 and the day at 8 to 9, as
     * in the yyyy-MM-dd form getCurrentTime produces; shorter input makes substring throw. The
     * values are not checked against the wheel lists.
     */
    public void setCurrentTime(String time){
    	year=time.substring(0, 4);
        month=time.substring(5, 7);
        day=time.substring(8, 10);
        setData();
    }
    
    public String getCurrentTime(){
    	// Joins the stored strings with hyphens, giving the same layout setCurrentTime(String)
    	// reads.
    	return new StringBuilder(String.valueOf(year)).append("-").append(month).append("-").append(day).toString();
    }

}
