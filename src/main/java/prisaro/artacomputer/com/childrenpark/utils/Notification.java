/*
 * Builds and posts a system notification that vibrates, plays the default notification sound,
 * shows the app icon and opens MainActivity when tapped. The constructor fixes the context and
 * channel id, and sendNotification can then be called any number of times, each call posting under
 * the id it is given.
 */
package prisaro.artacomputer.com.childrenpark.utils;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;

import prisaro.artacomputer.com.childrenpark.R;
import prisaro.artacomputer.com.childrenpark.view.activity.MainActivity;

public class Notification {
    /**
     * Channel id passed to the builder; NotificationsMessagingService supplies "0".
     */
    private String chanelId;
    private Context mContext;

    public Notification(Context context, String chanelId) {
        this.mContext = context;
        this.chanelId = chanelId;
    }

    /**
     * Posting with an id already in use replaces that notification instead of adding another.
     */
    public void sendNotification(String text, String subject, int mNotificationId) {
        Vibrator v = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
        // Android reads the array as alternating off and on durations in milliseconds: wait 200,
        // buzz 600, wait 0, buzz 200, wait 600, buzz 0, wait 200, buzz 600, wait 0, about 2.4 s in
        // all, and -1 plays it once without repeating.
        long[] pattern = {200, 600, 0, 200, 600, 0, 200, 600, 0};
        v.vibrate(pattern, -1);

        Bitmap icon = BitmapFactory.decodeResource(mContext.getResources(),
                R.drawable.ic_app);

        android.support.v4.app.NotificationCompat.Builder mBuilder =
                new android.support.v4.app.NotificationCompat.Builder(mContext, chanelId)
                        .setContentTitle(subject)
                        .setLargeIcon(icon);
        // Creates an explicit intent for an Activity in your app
        Intent resultIntent = new Intent(mContext, MainActivity.class);
        // NEW_TASK is needed when the context is not an activity. CLEAR_TOP closes what lies above
        // an existing MainActivity, which then starts again.
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
        // PendingIntent, which is updated with the latest intent instead of a new one being
        // created per call.
        PendingIntent resultPendingIntent =
                PendingIntent.getActivity(mContext, 0, resultIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);

        mBuilder.setContentIntent(resultPendingIntent);
        // Auto-cancel removes the notification from the shade once the user taps it.
        mBuilder.setAutoCancel(true);

        mBuilder.setContentText(text);

        // BigTextStyle shows the full text when expanded, while setContentText gives the collapsed
        // one-line form.
        mBuilder.setStyle(new android.support.v4.app.NotificationCompat.BigTextStyle()
                .bigText(text));

        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        mBuilder.setSound(alarmSound);
        mBuilder.setSmallIcon(R.drawable.ic_app);

        // Gets an instance of the NotificationManager service
        NotificationManager mNotifyMgr =
                (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // Builds the notification and issues it.
        mNotifyMgr.notify(mNotificationId, mBuilder.build());
    }
}
