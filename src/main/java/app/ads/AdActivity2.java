package app.ads;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import app.util.DefaultPreferences;
import app.util.Preferences;

/**
 * Base of the app's activities. Values are kept through the "DataSave" preferences.
 */
public class AdActivity2 extends FragmentActivity {

    protected Preferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = new DefaultPreferences(this, null);
    }

    public int getInt(String key, int val) {
        return preferences.getInt(key, val);
    }

    public void putInt(String key, int val) {
        preferences.putInt(key, val);
    }
}
