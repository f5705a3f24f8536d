/*
 * Turns each incoming Firebase data message into a system notification that opens SplashActivity
 * when tapped. onMessageReceived passes only the "message" data field to showNotification, which
 * puts that text in the notification and in the launch intent's "request" extra.
 */
package logici.omagency;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.RemoteMessage;

import logici.omagency.activity.SplashActivity;

public class FirebaseMessagingService extends com.google.firebase.messaging.FirebaseMessagingService {
  @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // A payload without a "message" key gives null here, which the big text then shows as
        // "message- null".
        showNotification(remoteMessage.getData().get("message"));
    }

    private void showNotification(String message) {
        Intent intent = new Intent(this, SplashActivity.class);
        // CLEAR_TOP means that if SplashActivity is already in the task, the activities above it
        // are closed and not stacked again.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("request", message);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one pending
        // intent, whose "request" extra is replaced by the newest message.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Uri defaultSoundUri= RingtoneManager. getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setAutoCancel(true)
                .setContentTitle("Fuel Station")
                .setStyle(new NotificationCompat.BigTextStyle().bigText("message- "+message))
                .setContentText(message)
                .setSound(defaultSoundUri)
                .setDefaults(Notification.DEFAULT_ALL)
                .setSmallIcon(R.mipmap.indianoil)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // A fixed id means each new notification replaces the one shown before instead of adding
        // another.
        int id = 0;

        notificationManager.notify(id /* ID of notification */, notificationBuilder.build());
    }
}
