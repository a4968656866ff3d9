package net.ixvetec.eschool.sharedlib.utils;

import android.content.Context;
import android.text.format.DateUtils;

import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import net.ixvetec.eschool.sharedlib.models.DateInterval;

/**
 * Server dates are "yyyy-MM-dd'T'HH:mm:ss" with optional milliseconds; dates sent to the server are
 * "M/d/yyyy". Display formats follow the current language.
 */
public class DateUtil {

    // Index of R.array.intervals_array: today, last 7, 30, 90 and 365 days.
    private static final int[] INTERVAL_DAYS = {0, 7, 30, 90, 365};

    public static Calendar getInstance(Context context) {
        return Calendar.getInstance(new Locale(LocaleHelper.getLanguage(context)));
    }

    /**
     * Never null: a missing or malformed date gives the current time.
     */
    public static Calendar GetCalendarDateTimeFromString(String date) {
        Calendar calendar = Calendar.getInstance();
        String pattern = date.contains(".") ? "yyyy-MM-dd'T'HH:mm:ss.SSS" : "yyyy-MM-dd'T'HH:mm:ss";
        try {
            calendar.setTime(new SimpleDateFormat(pattern, Locale.ENGLISH).parse(date));
        } catch (ParseException e) {
        }
        return calendar;
    }

    /**
     * Relative text, e.g. "5 minutes ago".
     */
    public static String GetFormattedTimestamp(long timeInMillis) {
        return DateUtils.getRelativeTimeSpanString(timeInMillis, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS).toString();
    }

    public static String GetDateFormat_D_M_Y(Calendar calendar) {
        return new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(calendar.getTime());
    }

    public static String GetTimeFormat_H_M_AM_PM(Calendar calendar) {
        return new SimpleDateFormat("hh:mm a", Locale.getDefault()).format(calendar.getTime());
    }

    /**
     * For the server: no zero padding and English digits, e.g. "3/5/2024".
     */
    public static String GetDateFormat_M_D_Y(Calendar calendar) {
        return new SimpleDateFormat("M/d/yyyy", Locale.ENGLISH).format(calendar.getTime());
    }

    /**
     * From the start of the day the interval begins on, to now.
     */
    public static DateInterval GetDateInterval(int which, Context context) {
        DateInterval interval = new DateInterval();
        interval.toDate = getInstance(context);
        interval.fromDate = getInstance(context);
        interval.fromDate.set(Calendar.HOUR_OF_DAY, 0);
        interval.fromDate.set(Calendar.MINUTE, 0);
        interval.fromDate.set(Calendar.SECOND, 0);
        interval.fromDate.set(Calendar.MILLISECOND, 0);
        interval.fromDate.add(Calendar.DATE, -INTERVAL_DAYS[which]);
        return interval;
    }

    /**
     * Week day name in the current language; ids follow Calendar.DAY_OF_WEEK (1 Sunday ... 7
     * Saturday).
     */
    public static String GetDateFromId(int dayId) {
        return new DateFormatSymbols(Locale.getDefault()).getWeekdays()[dayId];
    }

    /**
     * "Sunday" gives the Arabic name of Sunday; an unknown name is returned as it is.
     */
    public static String GetArabicDateNameFromEnglishDate(String englishDayName) {
        String[] englishDays = new DateFormatSymbols(Locale.ENGLISH).getWeekdays();
        String[] arabicDays = new DateFormatSymbols(new Locale("ar")).getWeekdays();
        for (int i = 1; i < englishDays.length; i++) {
            if (englishDays[i].equalsIgnoreCase(englishDayName)) {
                return arabicDays[i];
            }
        }
        return englishDayName;
    }
}
