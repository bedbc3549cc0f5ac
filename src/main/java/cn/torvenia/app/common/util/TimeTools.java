/*
 * Date helpers built on SimpleDateFormat with the Chinese locale: compact list timestamps relative
 * to now, formatting by pattern, inclusive day counts between two dates, and hours converted to
 * whole days. Each call creates its own formatter.
 */
package cn.torvenia.app.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间显示
 */
public class TimeTools {

    private TimeTools() {

    }

    /**
     * 列表中的发布时间: 当天显示"HH:mm", 当年显示"MM-dd", 其他显示"yyyy-MM-dd"; 无法解析时原样返回
     *
     * @param time "yyyy-MM-dd HH:mm:ss"或"yyyy-MM-dd"
     */
    public static String getYTime(String time) {
        if (time == null) {
            return "";
        }
        Date date;
        try {
            // Any string longer than 10 characters is parsed as date plus time, otherwise as date
            // only, since a bare yyyy-MM-dd is exactly 10 characters.
            String pattern = time.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd";
            date = new SimpleDateFormat(pattern, Locale.CHINA).parse(time);
        } catch (ParseException e) {
            return time;
        }
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTime(date);
        // The year is compared first, so the day-of-year check below only matches dates in the
        // current year.
        if (now.get(Calendar.YEAR) != then.get(Calendar.YEAR)) {
            return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
        }
        if (now.get(Calendar.DAY_OF_YEAR) != then.get(Calendar.DAY_OF_YEAR)) {
            return new SimpleDateFormat("MM-dd", Locale.CHINA).format(date);
        }
        return new SimpleDateFormat("HH:mm", Locale.CHINA).format(date);
    }

    /** 按格式输出日期 */
    public static String parseDateToString(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    /**
     * 两个日期("yyyy-MM-dd")之间的天数, 首尾都算: 同一天为1, from在to之后时为0或负数
     */
    public static int getDayCount(String from, String to) throws ParseException {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        long millis = sdf.parse(to).getTime() - sdf.parse(from).getTime();
        // The difference is divided by a day's milliseconds and rounded, so an hour of clock shift
        // does not drop a day. The +1 counts both ends; e.g. dates two days apart give 2 + 1 = 3.
        return (int) Math.round(millis / (24.0 * 60 * 60 * 1000)) + 1;
    }

    /** 欢迎页的间隔(小时)折算成天数 */
    public static int getWelcomDate(int hours) {
        // Integer division truncates: 47 hours gives 1, anything under 24 gives 0.
        return hours / 24;
    }
}
