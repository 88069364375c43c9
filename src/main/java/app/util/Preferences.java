/*
 * Wraps a SharedPreferences file opened in MODE_MULTI_PROCESS and stores every value as a string.
 * Ints and Dates are converted on the way in and out, Dates with the pattern yyyy/MM/dd HH:mm:ss
 * in the default locale, and every put writes synchronously through commit.
 */
package app.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Preferences
{
	/**
	 * The prefs file that this instance opened.
	 */
	private SharedPreferences prefs;

	@SuppressLint("WrongConstant")
	public Preferences(Activity activity)
	{
		prefs = activity.getSharedPreferences("DataSave", Context.MODE_MULTI_PROCESS);
	}
	
	public Preferences(Activity activity, String name)
	{
		prefs = activity.getSharedPreferences(name, Context.MODE_MULTI_PROCESS);
	}
	
	public Date getDate(String key, Date val)
	{
		try {
			String sVal = getString(key, "");
			if (!sVal.isEmpty()) {
				// A string that fails to parse has its stack trace printed, and the passed default
				// is returned.
				val = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").parse(sVal);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return val;
	}

	public int getInt(String key, int val)
	{
		String sVal = prefs.getString(key,"");
		if (!sVal.equals("")) {
			// A stored value that is not a decimal int throws NumberFormatException, while an
			// empty string returns the default.
			val = Integer.parseInt(sVal);
		}
		return val;
	}

	public String getString(String key, String val)
	{
		return prefs.getString(key, val);
	}
	
	public void putDate(String key, Date val)
	{
		putString(key, new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(val));
	}
	
	public void putInt(String key, int val)
	{
		putString(key, String.valueOf(val));
	}

	@SuppressLint("ApplySharedPref")
	public void putString(String key, String val)
	{
		SharedPreferences.Editor editor = prefs.edit();		
		editor.putString(key, val);
		editor.commit();
		editor.apply();
	}
}
