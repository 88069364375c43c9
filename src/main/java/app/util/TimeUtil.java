package app.util;

import java.util.Date;

public class TimeUtil
{
    /**
     * 与えられた日時からの経過時間を計算する。
     * @param time 日時
     * @return 経過時間（ミリ秒）
     */
    public static long elapsedSince(Date time)
    {
        Date now = new Date();
        // Positive for times in the past and negative for times in the future; a null time throws.
        return now.getTime() - time.getTime();
    }
}
