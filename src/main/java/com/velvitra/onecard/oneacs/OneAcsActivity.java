package com.velvitra.onecard.oneacs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.net.Uri;

import com.google.firebase.messaging.RemoteMessage;

/**
 * Opened by the ACS notification and the auth flow. OVERLAY sends the user to the overlay
 * permission screen; START_AUTH keeps the URL and the payment message for the authentication.
 */
public class OneAcsActivity extends Activity {
  private String url;
  private RemoteMessage notificationData;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    handle(getIntent());
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    setIntent(intent);
    handle(intent);
  }

  private void handle(Intent intent) {
    url = intent.getStringExtra("URL");
    notificationData = intent.getParcelableExtra("NOTIFICATION_DATA");
    if (intent.getBooleanExtra("OVERLAY", false)) {
      startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
          Uri.parse("package:" + getPackageName())));
      finish();
    } else if (intent.getBooleanExtra("START_AUTH", false)) {
      OneAcsUtils.cancelNotification(this, 101101);
    }
  }

  public RemoteMessage getNotificationData() {
    return notificationData;
  }
}
