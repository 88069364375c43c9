package com.syvenia.mdlExtension;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import app.util.Logger;

import java.util.HashMap;

public class ExtensionApplication extends Application {
    private static ExtensionApplication instance = null;
    private int launchCount = 0;
    private AppForegroundState state;

    public ExtensionApplication() {
        new HashMap<>();
        new HashMap<>();
        AppForegroundState initialState = AppForegroundState.FOREGROUND;
    }

    /**
     * Returns null until onCreate has run.
     */
    public static Context getAppContext() {
        return instance;
    }

    public static ExtensionApplication getInstance() {
        return instance;
    }

    public int getLaunchCount() {
        return this.launchCount;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registered before instance is set. Both happen before any activity starts, so the
        // tracker never sees an unset instance.
        registerActivityLifecycleCallbacks(new ActivityLifecycleTracker());
        instance = this;
        // The launch counter lives in preferences named after the package. Each process start adds
        // one, and the first launch stores 1.
        SharedPreferences sharedPreferences = getSharedPreferences(getPackageName(), 0);
        int i = sharedPreferences.getInt("COUNT_EXECUTE", 0);
        this.launchCount = i;
        this.launchCount = i + 1;
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putInt("COUNT_EXECUTE", this.launchCount);
        // apply() writes asynchronously, so the in-memory launchCount is the authoritative value
        // for this run.
        edit.apply();
    }

    /**
     * Counts started but not yet stopped activities to derive foreground state. The count going
     * from 0 to 1 marks a return to the foreground, and dropping back to 0 marks the background.
     */
    public class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {
        private int startedCount = 0;

        @Override // android.app.Application.ActivityLifecycleCallbacks
        public void onActivityCreated(Activity activity, Bundle bundle) {
        }

        @Override // android.app.Application.ActivityLifecycleCallbacks
        public void onActivityResumed(Activity activity) {
        }

        @Override // android.app.Application.ActivityLifecycleCallbacks
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        }

        @Override // android.app.Application.ActivityLifecycleCallbacks
        public void onActivityDestroyed(Activity activity) {
        }

        @Override // android.app.Application.ActivityLifecycleCallbacks
        public void onActivityStarted(Activity activity) {
            Logger.debug();
            int i = this.startedCount + 1;
            this.startedCount = i;
            // Only the 0 to 1 transition yields RETURNED_TO_FOREGROUND. Any further start while
            // another activity is visible yields FOREGROUND.
            if (i != 1) {
                if (i > 1) {
                    ExtensionApplication.this.state = AppForegroundState.FOREGROUND;
                    return;
                }
                return;
            }
            ExtensionApplication.this.state = AppForegroundState.RETURNED_TO_FOREGROUND;
        }

        @Override // android.app.Application.ActivityLifecycleCallbacks
        public void onActivityStopped(Activity activity) {
            this.startedCount--;
            if (this.startedCount == 0) {
                ExtensionApplication.this.state = AppForegroundState.BACKGROUND;
            }
        }

        @Override // android.app.Application.ActivityLifecycleCallbacks
        public void onActivityPaused(Activity activity) {
        }
    }

    public enum AppForegroundState {
        BACKGROUND,
        RETURNED_TO_FOREGROUND,
        FOREGROUND
    }
}
