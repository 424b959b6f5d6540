package com.VALREVIO.ChengHao.Other;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide list of the open screens, oldest first, so that a whole stack above a screen can be
 * closed at once.
 */
public class Global {
    private static Global instance;
    public List<Activity> activities = new ArrayList<>();

    public static Global getInstance() {
        if (instance == null) {
            instance = new Global();
        }
        return instance;
    }

    public void addActivities(Activity activity) {
        activities.add(activity);
    }

    /**
     * Finishes and drops every tracked screen from index i to the top; an index past the end does
     * nothing.
     */
    public void removeForActivity(int i) {
        // Closes the top screen first. Example: with four screens and i = 1, indexes 3, 2 and 1
        // finish in that order and only index 0 stays; i = 0 closes all.
        while (activities.size() > i) {
            activities.remove(activities.size() - 1).finish();
        }
    }

    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An empty string stands for an unknown version.
            return "";
        }
    }
}
