/*
 * A horizontal row of three wheels for year, month and day, each taking an equal share of the
 * width, where the day wheel's range follows the chosen month. Turning the year or month wheel
 * fires changeListener, which rebuilds the day adapter through setDayRange so the day count
 * matches that month. init starts with years 1950 to the current year. setDate later replaces that
 * year range and the selection by parsing a year-month-day string. getFormatDate and getDate read
 * the wheel positions back by adding startYear, or 1, to each index.
 */
package com.qualatec.cloudcampus.view.datepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.qualatec.cloudcampus.R;
import com.qualatec.cloudcampus.view.datepicker.wheel.adapter.NumericWheelAdapter;
import com.qualatec.cloudcampus.view.datepicker.wheel.WheelChangedListener;
import com.qualatec.cloudcampus.view.datepicker.wheel.WheelView;

import java.util.Calendar;

/**
 * 自定义的日期选择View
 */
public class DatePickerView extends LinearLayout {

	public enum WheelStyle {
		// 带阴影效果的
		with_shadow,
		// 不同颜色的
		different_color
	};


	private WheelView yearWheel;
	private WheelView monthWheel;
	private WheelView dayWheel;
	private WheelStyle wheelStyle = WheelStyle.with_shadow;

	/**
	 * startYear is the offset between year wheel indexes and real years: index 0 is startYear, so
	 * every read and write of the year wheel adds or subtracts it.
	 */
	private int startYear;
	private int endYear;

	/**
	 * 日期的改变监听
	 */
	private WheelChangedListener changeListener = new WheelChangedListener() {
		// Only the year and month wheels register this listener, so scrolling the day wheel alone
		// never rebuilds the day adapter.
		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			// 获取年、月、日的当前选中值
			int year = startYear + yearWheel.getCurrentItem();
			// Month indexes 0 to 11 map to months 1 to 12. The current day is passed along so
			// setDayRange keeps the same day position on the new adapter.
			int month = 1 + monthWheel.getCurrentItem();
			int day = 1 + dayWheel.getCurrentItem();
			// 根据年、月、日的当前选中值来设置
			// 日滚轮可选中的的具体日期
			setDayRange(year, month, day);
		}
	};

	public DatePickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public DatePickerView(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		// 初始化出年、月、日的显示的范围
		Calendar calendar = Calendar.getInstance();
		startYear = 1950; // 从1950年开始显示
		endYear = calendar.get(Calendar.YEAR);
		// 设置线性控件的布局属性，weight设为1表示所有子控件平分空间，gravity表示内容居中显示
		LayoutParams layoutParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
		// One LayoutParams object is shared by all three wheels. Width 0 with weight 1 gives each
		// wheel a third of the row.
		layoutParams.weight = 1;
		layoutParams.gravity = Gravity.CENTER;

		// 初始化出年滚轮的控件
		yearWheel = new WheelView(getContext());
		yearWheel.setLayoutParams(layoutParams);
		addView(yearWheel);
		NumericWheelAdapter numericWheelAdapter = new NumericWheelAdapter(getContext(), startYear, endYear);
		// 设置显示的样式，就是label的显示
		numericWheelAdapter.setLabel("年");
		// 设置label的最大显示的具体年份的字符的个数
		numericWheelAdapter.setMaxTextLength(5);
		if (wheelStyle.equals(WheelStyle.different_color)) {
			// 设置这个显示的颜色和阴影
			numericWheelAdapter.setTextColor(R.color.grey); // 选中的文本的颜色
			yearWheel.setDrawShadows(false);
		} else if (wheelStyle.equals(WheelStyle.with_shadow)) {
			yearWheel.setDrawShadows(true);
		}
		// 用于配置适配器的信息，关联到view
		yearWheel.setViewAdapter(numericWheelAdapter);
		// 设置选中的当前值
		yearWheel.setCurrentItem(2000 - startYear);
		// 设置不是循环的，就是没有最大最小值重合的情况
		yearWheel.setCyclic(false);
		// 给这个view添加事件监听器
		yearWheel.addChangingListener(changeListener);

		// 个月控件的初始化
		monthWheel = new WheelView(getContext());
		monthWheel.setLayoutParams(layoutParams);
		this.addView(monthWheel);
		NumericWheelAdapter monthAdapter = new NumericWheelAdapter(getContext(), 1, 12, "%02d");// %02d控制该数字始终是两位显示的
		monthAdapter.setLabel("月");
		if (wheelStyle.equals(WheelStyle.different_color)) {
			monthAdapter.setTextColor(R.color.grey);
			monthWheel.setDrawShadows(false);
		} else if (wheelStyle.equals(WheelStyle.with_shadow)) {
			monthWheel.setDrawShadows(true);
		}
		monthWheel.setViewAdapter(monthAdapter);
		// Cyclic month and day wheels wrap, so scrolling past December reaches January again.
		monthWheel.setCyclic(true);
		monthWheel.addChangingListener(changeListener);

		// 日控件初始化
		dayWheel = new WheelView(getContext());
		dayWheel.setLayoutParams(layoutParams);
		this.addView(dayWheel);
		// 根据年月的当前日期设置day View适配器的显示最大最小值和步进控制
		setDayRange(2000, 1, 1);
		// 设置日滚轮是否可以循环
		dayWheel.setCyclic(true);

	}

	/**
	 * 设置日期的range
	 *
	 * @param yearMin 可选择的最小年
	 * @param yearMax 可选择的年数
	 * @param date    选中的日期，格式为 年-月-日
	 */
	public void setDate(int yearMin, int yearMax, String date) {
        // The second argument is a count of years, turned here into the last year of the range.
        // For example, setDate(2000, 20, "2010-05-09") gives the years 2000 to 2019, year index
        // 10, month index 4 and day index 8.
        yearMax = yearMin + yearMax - 1;
		// The date needs three dash-separated integer parts. Fewer parts throw
		// ArrayIndexOutOfBoundsException, and a non-numeric part throws NumberFormatException from
		// parseInt.
		String[] timeEles = date.split("-");
		int yearPick = parseNumber(timeEles[0]);
		int monthPick = parseNumber(timeEles[1]);
		int dayPick = parseNumber(timeEles[2]);
		applyDate(yearMin, yearMax, yearPick, monthPick, dayPick);
	}

	private int parseNumber(String valueStr) {
		return Integer.parseInt(valueStr);
	}

	/**
	 * 应用日期
	 *
	 * @param yearMin
	 *            可选择的最小年
	 * @param yearMax
	 *            可选择的最大年
	 */
	private void applyDate(int yearMin, int yearMax, int yearPick, int monthPick, int dayPick) {
		// startYear must be replaced before the year index is computed below, because the getters
		// later add this same startYear back.
		startYear = yearMin;
		endYear = yearMax;
		NumericWheelAdapter numericWheelAdapter = new NumericWheelAdapter(getContext(), startYear, endYear);
		// 设置显示的样式，就是label的显示
		numericWheelAdapter.setLabel("年");
		// 设置label的最大显示的具体年份的字符的个数
		numericWheelAdapter.setMaxTextLength(5);
		if (wheelStyle.equals(WheelStyle.different_color)) {
			// 设置这个显示的颜色和阴影
			numericWheelAdapter.setTextColor(R.color.grey); // 选中的文本的颜色
			yearWheel.setDrawShadows(false);
		} else if (wheelStyle.equals(WheelStyle.with_shadow)) {
			yearWheel.setDrawShadows(true);
		}
		// 用于配置适配器的信息，关联到view
		yearWheel.setViewAdapter(numericWheelAdapter);
		// 设置选中的当前值
		yearWheel.setCurrentItem(yearPick - startYear);
		monthWheel.setCurrentItem(toIndex(monthPick));
		// Rebuilds the day wheel for the picked year and month, so February gets 28 or 29 entries
		// before the day is selected.
		setDayRange(yearPick, monthPick, dayPick);
	}

	private int toIndex(int lengthInClosed) {
		// Turns a 1-based value into a 0-based wheel index, clamped at 0: 1 gives 0, and 0 or a
		// negative value also gives 0.
		return Math.max((lengthInClosed - 1), 0);
	}

	/**
	 * 设置日滚轮中可选中的具体日期
	 *
	 * @param year
	 *            年
	 * @param month
	 *            月
	 * @param day
	 *            日
	 */
	private void setDayRange(int year, int month, int day) {
		int curMonthMax = daysInMonth(year, month);
		// Each call builds a new adapter from 1 to the month's length, with two-digit text.
		NumericWheelAdapter numericWheelAdapter = new NumericWheelAdapter(getContext(), 1, curMonthMax, "%02d");
		numericWheelAdapter.setLabel("日");
		numericWheelAdapter.setMaxTextLength(3);
		if (wheelStyle.equals(WheelStyle.different_color)) {
			numericWheelAdapter.setTextColor(R.color.grey);
			dayWheel.setDrawShadows(false);
		} else if (wheelStyle.equals(WheelStyle.with_shadow)) {
			dayWheel.setDrawShadows(true);
		}
		dayWheel.setViewAdapter(numericWheelAdapter);
		dayWheel.setCurrentItem(toIndex(day));
	}

	/**
	 * Any year divisible by 4 counts as a leap year here. So 2000 and 2024 give February 29 days,
	 * while 2023 gives 28.
	 */
	private int daysInMonth(int year, int lengthInClosed) {
		int leapyear;
		switch (year % 4) {
			case 0:
				leapyear = 1;
				break;
			default:
				leapyear = 0;
				break;
		}
		switch (lengthInClosed) {
			case 1:
			case 3:
			case 5:
			case 7:
			case 8:
			case 10:
			case 12:
				return 31;
			case 2:
				return leapyear != 0 ? 29 : 28;
			// Months 4, 6, 9 and 11, and any value outside 1 to 12, fall through to 30 days.
			default:
				return 30;
		}
	}

	/**
	 * 获取日期字符串，格式为 年-月-日
	 */
	public String getFormatDate() {
		// Pads month and day to two digits. For example, startYear 1950 with year index 50, month
		// index 2 and day index 8 gives "2000-03-09".
		return (yearWheel.getCurrentItem() + startYear) + "-"
				+ (monthWheel.getCurrentItem() + 1 < 10 ? "0" + (monthWheel.getCurrentItem() + 1) : "" + (monthWheel.getCurrentItem() + 1)) + "-"
				+ (dayWheel.getCurrentItem() + 1 < 10 ? "0" + (dayWheel.getCurrentItem() + 1) : "" + (dayWheel.getCurrentItem() + 1));
	}

	/**
	 * 获取日期字符串，格式为 年月日
	 */
	public String getDate() {
		// Same values as getFormatDate but without separators, so the same selection gives
		// "20000309".
		return (yearWheel.getCurrentItem() + startYear)
				+ (monthWheel.getCurrentItem() + 1 < 10 ? "0" + (monthWheel.getCurrentItem() + 1) : "" + (monthWheel.getCurrentItem() + 1))
				+ (dayWheel.getCurrentItem() + 1 < 10 ? "0" + (dayWheel.getCurrentItem() + 1) : "" + (dayWheel.getCurrentItem() + 1));
	}

	public WheelStyle getWheelStyle() {
		return wheelStyle;
	}

}
