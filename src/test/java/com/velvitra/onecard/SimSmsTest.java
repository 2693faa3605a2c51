package com.velvitra.onecard;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableNativeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;

@RunWith(RobolectricTestRunner.class)
public class SimSmsTest {
  private static SubscriptionInfo sim(int id, int slot, String carrier, String display) {
    return SubscriptionInfoBuilder.newBuilder().setId(id).setSimSlotIndex(slot)
        .setCarrierName(carrier).setDisplayName(display).setIccId("icc" + id).buildSubscriptionInfo();
  }

  private static void sims(AppHarness app, SubscriptionInfo... infos) {
    shadowOf(app.activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    SubscriptionManager sm = app.activity.getSystemService(SubscriptionManager.class);
    shadowOf(sm).setActiveSubscriptionInfos(infos);
  }

  @Test
  public void smsModuleReadsSimStateAndSlots() throws Throwable {
    AppHarness app = new AppHarness();
    TelephonyManager tm = (TelephonyManager) app.activity.getSystemService(Context.TELEPHONY_SERVICE);
    shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_ABSENT);
    AppHarness.Answer absent = new AppHarness.Answer();
    app.call("SmsModule", "checkIfSimPresent", absent);
    assertEquals(false, absent.value);

    AppHarness.Answer denied = new AppHarness.Answer();
    app.call("SmsModule", "getSimCardDetails", denied);
    assertEquals("PERMISSION_DENIED", denied.code);

    sims(app, sim(11, 0, "Jio", "SIM 1"), sim(22, 1, "", "SIM 2"));
    AppHarness.Answer details = new AppHarness.Answer();
    app.call("SmsModule", "getSimCardDetails", details);
    ReadableMap map = (ReadableMap) details.value;
    assertEquals("Jio", map.getMap("sim0").getString("carrierName"));
    assertEquals("Sim 2", map.getMap("sim1").getString("carrierName"));
    assertEquals(22, map.getMap("sim1").getInt("subscriptionId"));

    app.call("SmsModule", "sendSmsThroughSim", "1", "9876543210", "verify 42", 11);
    ShadowSmsManager.TextSmsParams sent = shadowOf(android.telephony.SmsManager.getSmsManagerForSubscriptionId(11)).getLastSentTextMessageParams();
    assertEquals("9876543210", sent.getDestinationAddress());
    assertEquals("verify 42", sent.getText());
  }

  @Test
  public void smsSendListsSimsAndAsksWhichSimToUse() throws Throwable {
    AppHarness app = new AppHarness();
    sims(app, sim(11, 0, "", ""), sim(22, 1, "", ""));
    AppHarness.Answer sims = new AppHarness.Answer();
    app.call("SMSSend", "getSims", sims);
    assertEquals("[{carrier=, slot=0}, {carrier=, slot=1}]", sims.value.toString());

    AppHarness.Answer status = new AppHarness.Answer();
    app.call("SMSSend", "checkSimStatus", status);
    assertEquals("22", ((ReadableArray) status.value).getString(1));

    app.call("SMSSend", "sendDualSimSMSOption", "1", "9876543210", "bind device", "granted", new WritableNativeMap(), new AppHarness.Answer());
    AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
    assertEquals("Sim 1", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
    assertEquals("Sim 2", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
    dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    shadowOf(android.os.Looper.getMainLooper()).idle();
    ShadowSmsManager.TextSmsParams sent = shadowOf(android.telephony.SmsManager.getSmsManagerForSubscriptionId(22)).getLastSentTextMessageParams();
    assertEquals("bind device", sent.getText());
  }

  @Test
  public void smsSendSimCheckAnswersFromTheSimState() throws Throwable {
    AppHarness app = new AppHarness();
    TelephonyManager tm = (TelephonyManager) app.activity.getSystemService(Context.TELEPHONY_SERVICE);
    shadowOf(app.activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
    shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
    AppHarness.Answer ready = new AppHarness.Answer();
    app.call("SMSSend", "checkIfSimPresent", "GRANTED", ready);
    assertEquals(true, ready.value);

    shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_PIN_REQUIRED);
    AppHarness.Answer locked = new AppHarness.Answer();
    app.call("SMSSend", "checkIfSimPresent", "granted", locked);
    assertEquals(false, locked.value);
    assertEquals("SIM card PIN required", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
  }
}
