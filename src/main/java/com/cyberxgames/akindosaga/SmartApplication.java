/*
 * Tracks the current activity through lifecycle callbacks registered in onCreate: an activity
 * becomes current when it is created or resumed, and it is cleared when it is destroyed while
 * still current.
 */
package com.cyberxgames.akindosaga;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * The app's Application. It keeps the activity in front for the services, which need one to start
 * their screens and purchase flows. An activity counts from its onCreate, so the launcher can start
 * the services there.
 */
public class SmartApplication extends Application implements Application.ActivityLifecycleCallbacks {
    /**
     * Set only in onCreate, so getInstance returns null until the Application has been created.
     */
    private static SmartApplication instance = null;

    private Activity activity = null;

    public static SmartApplication getInstance() {
        return instance;
    }

    public Activity getActivity() {
        return activity;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        this.activity = activity;
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Resuming makes an activity current again when the user returns to it from another one.
        this.activity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // The check keeps a newer activity that became current before the old one was destroyed.
        if (this.activity == activity)
            this.activity = null;
    }
}
