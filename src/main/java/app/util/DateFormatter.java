/*
 * Formats the current time with a caller-supplied SimpleDateFormat pattern in the device's default
 * locale, building a fresh formatter on every call.
 */
package app.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateFormatter
{
    /**
     * 現在の日付・時刻を指定されたフォーマットで文字列に変換する。
     * @param format Date Format
     * @return 文字列
     */
    public static String formatNow(String format)
    {
        final Date date = new Date();
        final SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
        return sdf.format(date);
    }
}
