/*
 * A singleton holding date formatters built from string resources. init must run before
 * getInstance, which otherwise returns null. Server time strings are parsed in GMT by FORMAT,
 * while display formatters use the device's default locale and time zone. timeAgo turns a parsed
 * time into relative text through PrettyTime. The day comparisons use Calendar in the default time
 * zone.
 */
package kr.cysavik.photoping.android.util;

import android.content.Context;
import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import kr.cysavik.photoping.android.CentralRepository;
import kr.cysavik.photoping.android.R;

import org.ocpsoft.prettytime.PrettyTime;

public class TimeUtils {
    private static TimeUtils instance;
    /**
     * Parser for server timestamps. Every parse helper here, and timeAgo(String), reads input
     * through this one instance.
     */
    private SimpleDateFormat FORMAT;
    private SimpleDateFormat FORMAT_DEFAULT;
    private SimpleDateFormat IDOL_MEDIA_RANK;
    private SimpleDateFormat chatAndTalkTimeSimpleDateForamt;
    private SimpleDateFormat chatAndTalkDateSimpleDateForamt;
    private SimpleDateFormat emailVerifySimpleDateFormat;
    private SimpleDateFormat noticeSimpleDateFormat;
    private Locale LOCALE_GMT;
    private PrettyTime prettyTime;
    private Context context;

    private TimeUtils(Context context) {
        this.context = context;
        this.LOCALE_GMT = new Locale("GMT");
        this.FORMAT = new SimpleDateFormat(context.getString(R.string.time_format), LOCALE_GMT);
        // A pattern without a zone is read as UTC, so parsed Dates are absolute instants
        // independent of the device zone.
        this.FORMAT.setTimeZone(TimeZone.getTimeZone("GMT+00"));
        this.FORMAT_DEFAULT = new SimpleDateFormat(context.getString(R.string.time_format), Locale.getDefault());
        this.IDOL_MEDIA_RANK = new SimpleDateFormat(context.getString(R.string.time_format_4_idol_media_rank), Locale.getDefault());
        this.chatAndTalkTimeSimpleDateForamt = new SimpleDateFormat(context.getString(R.string.time_format_chat_and_talk_time), Locale.getDefault());
        this.chatAndTalkDateSimpleDateForamt = new SimpleDateFormat(context.getString(R.string.time_format_chat_and_talk_date), Locale.getDefault());
        this.emailVerifySimpleDateFormat = new SimpleDateFormat(context.getString(R.string.time_format_4_email_verification), Locale.getDefault());
        this.noticeSimpleDateFormat = new SimpleDateFormat(context.getString(R.string.time_format_4_notice), Locale.getDefault());
        this.prettyTime = new PrettyTime();
    }

    public static void init(Context context) {
        // Only the first context is used. Later init calls are ignored.
        if (instance == null) {
            instance = new TimeUtils(context);
        }
    }

    public static TimeUtils getInstance() {
        return instance;
    }

    public long getTime(String dateString) throws ParseException {
        Date t = FORMAT.parse(dateString);
        // Returns epoch milliseconds of the string parsed in GMT. A ParseException propagates to
        // the caller.
        return t.getTime();
    }

    public Date getDateTime(String dateString) throws ParseException {
        Date d = FORMAT.parse(dateString);
        return d;
    }

    public String getDefaultDateFormat(Date date) {
        return FORMAT_DEFAULT.format(date);
    }

    public String getIdolMediaRankFormat(Date date) {
        // For English the label precedes the date with a space. Other languages append the label
        // directly after the date with no space.
        if (CentralRepository.displayLanguage.equals("en")) {
            return new StringBuilder(context.getString(R.string.ranking)).append(" ").append(IDOL_MEDIA_RANK.format(date)).toString();
        }
        return new StringBuilder(IDOL_MEDIA_RANK.format(date)).append(context.getString(R.string.ranking)).toString();
    }

    public String getMainHotPhotoRankFormat(Date date) {
        return IDOL_MEDIA_RANK.format(date);
    }

    public String getChatAndTalkDateFormat(Date date) {
        return this.chatAndTalkDateSimpleDateForamt.format(date);
    }

    public String getChatAndTalkTimeFormat(Date date) {
        return this.chatAndTalkTimeSimpleDateForamt.format(date);
    }

    public String getNoticePostTimeFormat(Date date) {
        return this.noticeSimpleDateFormat.format(date);
    }

    public String getEmailVerificationTimeFormat() {
        Date date = null;

        try {
            // A string that fails to parse yields an empty result instead of an exception.
            date = getDateTime(CentralRepository.account.getEmailVerifySentTime());
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }

        return this.emailVerifySimpleDateFormat.format(date);
    }

    public final long getTodayBySeconds() {
        // getTimeInMillis is epoch time regardless of the calendar's zone, so this is the current
        // epoch time in whole seconds.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+00"));
        return calendar.getTimeInMillis() / 1000;
    }

    public final long getSeconds(String dateString) throws ParseException {
        // Integer division truncates: 5,999 ms gives 5 seconds.
        return getTime(dateString) / 1000;
    }

    public String timeAgo(Date date) {

        return this.prettyTime.format(date);
    }

    public String timeAgo(String dateStr) {
        // Null or empty input returns an empty string without parsing.
        if (dateStr == null || TextUtils.isEmpty(dateStr)) {
            return "";
        }

        String ret;

        GZLog.d("time string: " + dateStr);
        GZLog.d("prettytime locale: " + this.prettyTime.getLocale());

        try {
            // Parsed in GMT like the other parse helpers. An unparseable string is logged and
            // gives an empty string.
            Date date = this.FORMAT.parse(dateStr);
            GZLog.d("time: " + date);

            ret = timeAgo(date);
        } catch (ParseException e) {
            e.printStackTrace();
            ret = "";
        }

        return ret;
    }

    public boolean isSameYearMonthDay(Date date1, Date date2){
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(date1);

        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(date2);

        // Matching year and day of year implies the same month and day. Both dates are read in the
        // device's default time zone.
        return cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR)
                && cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR);
    }

    public boolean isToday(Date date) {
        return isSameYearMonthDay(date, new Date());
    }

    public boolean isYesterday(Date date) {
        Calendar yesterday = Calendar.getInstance();
        // Calendar.add rolls across the year boundary, so on day 1 the YEAR field also moves back
        // and the comparison still holds.
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        Calendar targetDate = Calendar.getInstance();
        targetDate.setTime(date);

        return yesterday.get(Calendar.YEAR) == targetDate.get(Calendar.YEAR)
                && yesterday.get(Calendar.DAY_OF_YEAR) == targetDate.get(Calendar.DAY_OF_YEAR);
    }

    public String getFormatted(String format, Date date) {
        String formattedDate = null;
        try {
            // A new formatter is built per call. An invalid pattern throws
            // IllegalArgumentException, which leaves the result null.
            SimpleDateFormat formatter = new SimpleDateFormat(format, Locale.getDefault());
            formattedDate = formatter.format(date);
        } catch (IllegalArgumentException e) {
        }

        return formattedDate;
    }
}
