package com.welvelix.smslocker;

import android.graphics.drawable.Drawable;

import com.welvelix.common.DebugLog;

/**
 * Identity comes from the package and activity names; ordering comes from the label, ignoring
 * case.
 */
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
        // The argument must not be null, because its hashCode is called whenever the references
        // differ.
        return super.equals(o) || this.hashCode() == o.hashCode();
    }

    @Override
    public int compareTo(Object o) {
        // Both labels must be non-null, or the comparison throws.
        AppEntry that = (AppEntry) o;
        return label.compareToIgnoreCase(that.label);
    }

}
