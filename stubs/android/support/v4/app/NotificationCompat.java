// Stand-in for the Android support library's NotificationCompat (android.support.v4.app), written
// for this project. Its Builder builds a real android.app.Notification through the framework's
// Notification.Builder.
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

public final class NotificationCompat {

    private NotificationCompat() {
    }

    public static class Builder {

        private final Context context;
        private CharSequence title;
        private CharSequence text;
        private CharSequence tickerText;
        private PendingIntent contentIntent;
        private int icon;
        private long when = System.currentTimeMillis();
        private boolean showWhen = true;
        private int flags;
        private int color = Notification.COLOR_DEFAULT;
        private int priority = Notification.PRIORITY_DEFAULT;
        private int visibility = Notification.VISIBILITY_PRIVATE;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setSmallIcon(int icon) {
            this.icon = icon;
            return this;
        }

        public Builder setContentTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setContentText(CharSequence text) {
            this.text = text;
            return this;
        }

        public Builder setTicker(CharSequence tickerText) {
            this.tickerText = tickerText;
            return this;
        }

        public Builder setContentIntent(PendingIntent intent) {
            contentIntent = intent;
            return this;
        }

        public Builder setWhen(long when) {
            this.when = when;
            return this;
        }

        public Builder setShowWhen(boolean show) {
            showWhen = show;
            return this;
        }

        public Builder setOngoing(boolean ongoing) {
            return setFlag(Notification.FLAG_ONGOING_EVENT, ongoing);
        }

        public Builder setAutoCancel(boolean autoCancel) {
            return setFlag(Notification.FLAG_AUTO_CANCEL, autoCancel);
        }

        private Builder setFlag(int mask, boolean value) {
            flags = value ? flags | mask : flags & ~mask;
            return this;
        }

        public Builder setColor(int argb) {
            color = argb;
            return this;
        }

        public Builder setPriority(int pri) {
            priority = pri;
            return this;
        }

        public Builder setVisibility(int visibility) {
            this.visibility = visibility;
            return this;
        }

        public Notification build() {
            Notification.Builder builder = new Notification.Builder(context);
            builder.setWhen(when)
                    .setShowWhen(showWhen)
                    .setSmallIcon(icon)
                    .setContentTitle(title)
                    .setContentText(text)
                    .setTicker(tickerText)
                    .setContentIntent(contentIntent)
                    .setPriority(priority)
                    .setColor(color)
                    .setVisibility(visibility);
            Notification notification = builder.build();
            notification.flags |= flags;
            return notification;
        }
    }
}
