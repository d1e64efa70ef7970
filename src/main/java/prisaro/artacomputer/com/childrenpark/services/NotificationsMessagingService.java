/*
 * Receives push messages through the Pusher FCM MessagingService and shows each one's title and
 * body as a local notification by way of Notification on channel "0".
 */
package prisaro.artacomputer.com.childrenpark.services;

import android.util.Log;

import com.google.firebase.messaging.RemoteMessage;
import com.pusher.pushnotifications.fcm.MessagingService;

import prisaro.artacomputer.com.childrenpark.utils.Notification;

public class NotificationsMessagingService extends MessagingService {
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.i("NotificationsService", "Got a remote message \uD83C\uDF89");

        try {
            Notification notification = new Notification(getBaseContext(), "0");

            // getNotification() is null for messages without a notification payload, and the
            // resulting NullPointerException is caught below, so such messages are only logged.
            // The payload's hashCode serves as the notification id.
            notification.sendNotification(remoteMessage.getNotification().getBody(),
                    remoteMessage.getNotification().getTitle(), remoteMessage.getNotification().hashCode());
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }
}
