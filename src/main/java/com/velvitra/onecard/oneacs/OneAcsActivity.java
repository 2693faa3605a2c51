package com.velvitra.onecard.oneacs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.net.Uri;
import android.webkit.WebView;

import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;

/**
 * Opened by the ACS notification and the auth flow. OVERLAY sends the user to the overlay
 * permission screen; START_AUTH shows the payment page at the URL in a web view, titled with the
 * merchant and the amount of the payment message.
 */
public class OneAcsActivity extends Activity {
  private String url;
  private RemoteMessage notificationData;
  private WebView page;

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
      if (page == null) {
        page = new WebView(this);
        // Card issuers' authentication pages run scripts.
        page.getSettings().setJavaScriptEnabled(true);
        setContentView(page);
      }
      setTitle(title(notificationData));
      page.loadUrl(url);
    }
  }

  /** "Merchant · ₹500" from the message's transactionData; empty when it cannot be read. */
  private static String title(RemoteMessage message) {
    try {
      JSONObject transaction = new JSONObject(message.getData().get("transactionData"));
      return transaction.getString("merchantName") + " · "
          + OneAcsUtils.getCurrencySymbol(transaction.getString("currency")) + transaction.getString("amount");
    } catch (Exception e) {
      return "";
    }
  }
}
