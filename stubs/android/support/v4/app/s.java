// Stand-in for the Android support library's NotificationCompat (android.support.v4.app, obfuscated
// name `s`), written for this project. Its builder `s.d` builds a real android.app.Notification
// through the framework's Notification.Builder.
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

public final class s {

    private s() {
    }

    /** NotificationCompat.Builder. */
    public static class d {

        private final Context context;
        private CharSequence title;
        private CharSequence text;

        /** The notification being built (its when, icon, ticker and flags). */
        public Notification B = new Notification();
        /** Color. */
        public int y = Notification.COLOR_DEFAULT;
        /** Show the when time. */
        public boolean k = true;
        /** Content intent. */
        public PendingIntent d;
        /** Priority. */
        public int j = Notification.PRIORITY_DEFAULT;
        /** Visibility. */
        public int z = Notification.VISIBILITY_PRIVATE;

        public d(Context context) {
            this.context = context;
            B.when = System.currentTimeMillis();
        }

        /** setSmallIcon. */
        public d a(int icon) {
            B.icon = icon;
            return this;
        }

        /** setContentTitle. */
        public d a(CharSequence title) {
            this.title = title;
            return this;
        }

        /** setContentText. */
        public d b(CharSequence text) {
            this.text = text;
            return this;
        }

        /** setTicker. */
        public d c(CharSequence tickerText) {
            B.tickerText = tickerText;
            return this;
        }

        /** Sets a Notification.FLAG_* flag. */
        public void b(int flag) {
            B.flags |= flag;
        }

        /** build. */
        public Notification a() {
            Notification.Builder builder = new Notification.Builder(context);
            builder.setWhen(B.when)
                    .setShowWhen(k)
                    .setSmallIcon(B.icon)
                    .setContentTitle(title)
                    .setContentText(text)
                    .setTicker(B.tickerText)
                    .setContentIntent(d)
                    .setPriority(j)
                    .setColor(y)
                    .setVisibility(z);
            Notification notification = builder.build();
            notification.flags |= B.flags;
            return notification;
        }
    }
}
