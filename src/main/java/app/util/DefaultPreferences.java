/*
 * A Preferences subclass whose constructor ignores key and opens the same "DataSave" file as
 * Preferences(Activity).
 */
package app.util;

import android.annotation.SuppressLint;
import android.app.Activity;

@SuppressLint("DefaultLocale")
public class DefaultPreferences extends Preferences
{
    /**
     * コンストラクタ
     *
     * @param activity アクティビティ
     * @param key  キー（未使用）
     */
    @SuppressLint("WrongConstant")
    public DefaultPreferences(Activity activity, String key)
    {
        super(activity);
    }
}
