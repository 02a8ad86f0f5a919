/*
 * Holds one activity, identified by package and activity name, with its display label, icon,
 * timestamp and a selected flag. Equality and hashing use only the two names, so entries with
 * different labels or icons still match in lists and sets. Sorting compares labels without regard
 * to case.
 */
package com.welvelix.smslocker;

import android.graphics.drawable.Drawable;

import com.welvelix.common.DebugLog;

public class AppEntry implements Comparable<Object> {
    static final DebugLog log = new DebugLog(AppEntry.class.getSimpleName());

    public String packageName;
    public String activityName;
    public String label;
    public Drawable icon = null;
    public long timestamp;
    public boolean selected;

    public AppEntry(String pkgName, String actName) {
        this.packageName = pkgName;
        this.activityName = actName;
    }

    @Override
    public int hashCode() {
        return (packageName + activityName).hashCode();
    }

    @Override
    public boolean equals(Object o) {
        // Equal when both the package and the activity names match.
        return super.equals(o) || o instanceof AppEntry
                && java.util.Objects.equals(packageName, ((AppEntry) o).packageName)
                && java.util.Objects.equals(activityName, ((AppEntry) o).activityName);
    }

    @Override
    public int compareTo(Object o) {
        AppEntry that = (AppEntry) o;
        // Both labels must be set before sorting, because a null label on either side throws
        // NullPointerException here.
        return label.compareToIgnoreCase(that.label);
    }

}
