package com.velvitra.onecard.backgroundProcess;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.text.Html;
import android.text.Spanned;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.velvitra.onecard.R;

/**
 * Shows a foreground notification for a copied card entry. It wipes the clipboard either after
 * durationMs or when the notification's CLEAR action is pressed, then stops itself.
 */
public class BackgroundProcessService extends Service {

    private final String stopAction = "ACTION_STOP_SERVICE";
    private String exp;
    private NotificationManager notificationManager;
    private CountDownTimer timer;
    private Service service = this;
    /**
     * Used both as the countdown length and as the notification timeout. 60000 ms matches the
     * "60s" text in the notification and the "60s" meaning of the toast, so change them together.
     */
    private long durationMs = 60000;

    private ClipboardManager getClipboardManager() {
        return (android.content.ClipboardManager)this.getSystemService(CLIPBOARD_SERVICE);
    }

    /**
     * On API 26+ the channel must exist before a notification can be posted on it. Creating a
     * channel whose id already exists does not add a second one.
     */
    private void showForegroundNotification() {
        String NOTIFICATION_CHANNEL_ID = "Important";
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // NotificationChannel
            String CHANNEL_ID = NOTIFICATION_CHANNEL_ID;
            String CHANNEL_NAME = "High Priority Alerts";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel notificationChannel = new
                    NotificationChannel(
                    CHANNEL_ID,
                    CHANNEL_NAME,
                    importance
            );
            // setting the colour of the notification LED
            notificationChannel.setLightColor(Color.RED);
            // enabling the lights on the notification LED
            notificationChannel.enableLights(true);
            // enabling vibration on the notification
            notificationChannel.enableVibration(true);
            // setting up the state of the notification on
            // the lock screen
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            // registering the channel with the notification manager
            notificationManager.createNotificationChannel(notificationChannel);
        }
        NotificationCompat.Builder notificationCompat = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
        // Flag 0 selects the legacy HTML parsing mode.
        Spanned text = Html.fromHtml("Expiry : <b>" + exp +"</b><br><small><i>Card number copied to clipboard</i></small>", 0);
        // The CLEAR action sends an intent back to this same service with stopAction, which
        // onStartCommand handles as a manual clear.
        Intent intent = new Intent(this, this.getClass());
        intent.setAction(stopAction);
        // FLAG_IMMUTABLE is required for PendingIntents on API 31+. FLAG_CANCEL_CURRENT replaces
        // any earlier PendingIntent for the same intent.
        PendingIntent pendingIntent = PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Action action = new NotificationCompat.Action.Builder(0, "CLEAR", pendingIntent).build();



        NotificationCompat.Builder notification = notificationCompat
                .setContentTitle("OneCard Details")
                .setContentText(text)
                .setSmallIcon(R.drawable.notification_icon)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text).setBigContentTitle("OneCard Details"))
                .setCategory("event")
                .setColor(getResources().getColor(R.color.notification_color))
                .setTicker("Data will be removed in 60s")
                .setUsesChronometer(true)
                .setTimeoutAfter(durationMs)
                .setWhen(System.currentTimeMillis() + durationMs)
                .addAction(action);
        notification.setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE);
//            Starting Service as foreground with a notification prevent service from closing
        startForeground(21, notification.build(), ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
    }

    /**
     * Each call builds a new timer and overwrites the field, so only the latest timer can be
     * cancelled by the CLEAR action.
     */
    public void startCountdown(){
        timer =new CountDownTimer(durationMs, 1000) {
            public void onTick(long millisUntilFinished){ }
            public void onFinish() {
                Toast.makeText(service, "Card number removed from clipboard for security purpose", Toast.LENGTH_LONG).show();
                // Clipboard manager is used to remove copied data from clipboard
                ClipboardManager clipboard = getClipboardManager();
                // Below code will remove other components of copied data from clipboard like data HTML
                // setPrimaryClip will make the last copied data empty so when performing paste data will be empty
                clipboard.setPrimaryClip(ClipData.newPlainText("",""));
                // Also clear the clip itself; failures are only logged
                try {
                    clipboard.clearPrimaryClip();
                }
                catch (Exception e){
                    e.printStackTrace();
                }
                // try to remove background notification after timeout
                try {
                    // Id 21 must match the id passed to startForeground, or the notification
                    // stays.
                    notificationManager.cancel(21);
                }
                catch (Exception e){
                    e.printStackTrace();
                }

                // Ends the service once the clipboard has been wiped on timeout.
                service.stopSelf();
            }

        }.start();
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if(intent != null){
            // Manual clear from the notification's CLEAR action. It does the same wipe as the
            // timeout and also stops the pending countdown.
            if (stopAction.equals(intent.getAction())) {
                Toast.makeText(service, "Card number cleared from clipboard", Toast.LENGTH_SHORT).show();
                // Clipboard manager is used to remove copied data from clipboard
                ClipboardManager clipboard = this.getClipboardManager();
                // Below code will remove other components of copied data from clipboard like data HTML
                // setPrimaryClip will make the last copied data empty so when performing paste data will be empty
                clipboard.setPrimaryClip(ClipData.newPlainText("",""));
                // Also clear the clip itself; failures are only logged
                try {
                    clipboard.clearPrimaryClip();
                }
                catch (Exception e){
                    e.printStackTrace();
                }
                // try to remove background notification
                try {
                    notificationManager.cancel(21);
                }
                catch (Exception e){
                    e.printStackTrace();
                }
                // Cancel timer if user clear copied data
                try {
                    // The catch also covers a timer that was never started in this service
                    // instance.
                    timer.cancel();
                }
                catch (Exception e){
                    e.printStackTrace();
                }
                // true also removes the foreground notification.
                stopForeground(true);
                service.stopSelf();
            }
            else {
                // Without extras, exp keeps its previous value, so the notification reuses the
                // last expiry.
                if(intent.getExtras() != null){
                    exp = (String) intent.getExtras().get("exp");
                }
                super.onStartCommand(intent, flags, startId);
                // The countdown starts even when exp is null, but in that case no foreground
                // notification is posted.
                startCountdown();
                if(exp != null){
                    showForegroundNotification();
                }
            }
        }
        else{
            // A null intent arrives when the system recreates this sticky service after killing
            // it. There is no data to show, so the service stops.
            try {
                service.stopSelf();
            }
            catch (Exception e){
                e.printStackTrace();
            }

        }
        // START_STICKY asks the system to recreate the service after it is killed, delivering the
        // null intent handled above.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
