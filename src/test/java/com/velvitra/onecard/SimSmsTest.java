/*
 * Drives the app's two SMS native modules, SmsModule and SMSSend, through AppHarness calls against
 * Robolectric's telephony shadows, and checks the value or error code each call leaves in its
 * AppHarness.Answer. The sim and sims helpers build subscription fixtures and install them as the
 * active list, granting READ_PHONE_STATE first, so a call made before sims sees no permission.
 * Sent messages are read back from ShadowSmsManager by subscription id, and dialogs from
 * ShadowAlertDialog. After a dialog button is clicked, the main looper is idled so that posted
 * work runs before anything is asserted.
 */
package com.velvitra.onecard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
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
  /**
   * Builds one SubscriptionInfo whose ICC id is derived from the subscription id, so sim(11, ...)
   * gets "icc11" and each fixture stays distinct.
   */
  private static SubscriptionInfo sim(int id, int slot, String carrier, String display) {
    return SubscriptionInfoBuilder.newBuilder().setId(id).setSimSlotIndex(slot)
        .setCarrierName(carrier).setDisplayName(display).setIccId("icc" + id).buildSubscriptionInfo();
  }

  /**
   * Grants READ_PHONE_STATE and replaces the active subscription list with infos. With no infos
   * the list is empty. A later call overwrites an earlier one, which the three-SIM step below
   * relies on.
   */
  private static void sims(AppHarness app, SubscriptionInfo... infos) {
    shadowOf(app.activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    SubscriptionManager sm = app.activity.getSystemService(SubscriptionManager.class);
    shadowOf(sm).setActiveSubscriptionInfos(infos);
  }

  @Test
  public void smsModuleReadsSimStateAndSlots() throws Throwable {
    AppHarness app = new AppHarness();
    TelephonyManager tm = (TelephonyManager) app.activity.getSystemService(Context.TELEPHONY_SERVICE);
    // An absent SIM must make checkIfSimPresent answer false rather than fail.
    shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_ABSENT);
    AppHarness.Answer absent = new AppHarness.Answer();
    app.call("SmsModule", "checkIfSimPresent", absent);
    assertEquals(false, absent.value);

    // sims has not been called yet, so READ_PHONE_STATE is still ungranted and the module answers
    // with the PERMISSION_DENIED code instead of a value.
    AppHarness.Answer denied = new AppHarness.Answer();
    app.call("SmsModule", "getSimCardDetails", denied);
    assertEquals("PERMISSION_DENIED", denied.code);

    // The second SIM has an empty carrier name, and the module is expected to label it "Sim 2"
    // rather than use the empty carrier or the "SIM 2" display name. Entries are keyed sim0 and
    // sim1.
    sims(app, sim(11, 0, "Jio", "SIM 1"), sim(22, 1, "", "SIM 2"));
    AppHarness.Answer details = new AppHarness.Answer();
    app.call("SmsModule", "getSimCardDetails", details);
    ReadableMap map = (ReadableMap) details.value;
    assertEquals("Jio", map.getMap("sim0").getString("carrierName"));
    assertEquals("Sim 2", map.getMap("sim1").getString("carrierName"));
    assertEquals(22, map.getMap("sim1").getInt("subscriptionId"));

    AppHarness.Answer handedOff = new AppHarness.Answer();
    // Sends through subscription 11 and then reads the message from that subscription's own
    // SmsManager shadow, which shows the module used the per-subscription manager.
    app.call("SmsModule", "sendSmsThroughSim", "1", "9876543210", "verify 42", 11, handedOff);
    ShadowSmsManager.TextSmsParams sent = shadowOf(android.telephony.SmsManager.getSmsManagerForSubscriptionId(11)).getLastSentTextMessageParams();
    assertEquals("9876543210", sent.getDestinationAddress());
    assertEquals("verify 42", sent.getText());
    assertEquals(true, handedOff.value);

    AppHarness.Answer failed = new AppHarness.Answer();
    // An empty destination number must come back as the NATIVE_ERROR code instead of true.
    app.call("SmsModule", "sendSmsThroughSim", "1", "", "verify 42", 11, failed);
    assertEquals("NATIVE_ERROR", failed.code);
  }

  @Test
  public void smsSendListsSimsAndAsksWhichSimToUse() throws Throwable {
    AppHarness app = new AppHarness();
    // sims grants the permission with an empty list, and the list is then set to null, so getSims
    // and checkSimStatus must cope with a null subscription list and answer empty arrays.
    sims(app);
    shadowOf(app.activity.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfoList(null);
    AppHarness.Answer none = new AppHarness.Answer();
    app.call("SMSSend", "getSims", none);
    assertEquals(0, ((ReadableArray) none.value).size());
    AppHarness.Answer noStatus = new AppHarness.Answer();
    app.call("SMSSend", "checkSimStatus", noStatus);
    assertEquals(0, ((ReadableArray) noStatus.value).size());

    sims(app, sim(11, 0, "", ""), sim(22, 1, "", ""));
    AppHarness.Answer sims = new AppHarness.Answer();
    app.call("SMSSend", "getSims", sims);
    // Here empty carrier names pass through unchanged, unlike SmsModule's "Sim N" fallback, and
    // each entry carries only carrier and slot.
    assertEquals("[{carrier=, slot=0}, {carrier=, slot=1}]", sims.value.toString());

    AppHarness.Answer status = new AppHarness.Answer();
    app.call("SMSSend", "checkSimStatus", status);
    // checkSimStatus answers subscription ids as strings in list order, so index 1 holds "22".
    assertEquals("22", ((ReadableArray) status.value).getString(1));

    AppHarness.Answer picked = new AppHarness.Answer();
    // With two SIMs a dialog offers the first SIM on the positive button and the second on the
    // negative button. picked is read only after the click and the looper idle.
    app.call("SMSSend", "sendDualSimSMSOption", "1", "9876543210", "bind device", "granted", new WritableNativeMap(), picked);
    AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
    assertEquals("Sim 1", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
    assertEquals("Sim 2", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
    // Choosing the negative button must send through subscription 22. Idling the main looper lets
    // the click's posted work finish before the shadow is read.
    dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    shadowOf(android.os.Looper.getMainLooper()).idle();
    ShadowSmsManager.TextSmsParams sent = shadowOf(android.telephony.SmsManager.getSmsManagerForSubscriptionId(22)).getLastSentTextMessageParams();
    assertEquals("bind device", sent.getText());
    assertEquals(true, picked.value);

    // With three SIMs, the negative button must name the second SIM's carrier "Airtel", so
    // non-empty carrier names become button labels.
    sims(app, sim(11, 0, "Jio", ""), sim(22, 1, "Airtel", ""), sim(33, 2, "Vi", ""));
    app.call("SMSSend", "sendDualSimSMSOption", "1", "9876543210", "bind device", "granted", new WritableNativeMap(), new AppHarness.Answer());
    AlertDialog three = (AlertDialog) ShadowAlertDialog.getLatestDialog();
    assertEquals("Airtel", three.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
  }

  @Test
  public void smsSendSimCheckAnswersFromTheSimState() throws Throwable {
    AppHarness app = new AppHarness();
    TelephonyManager tm = (TelephonyManager) app.activity.getSystemService(Context.TELEPHONY_SERVICE);
    // Declares the telephony feature before the SIM state is read, so these checks run on a device
    // that reports telephony.
    shadowOf(app.activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
    shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
    AppHarness.Answer ready = new AppHarness.Answer();
    // The permission flag is a string and is matched without regard to case: "GRANTED" here and
    // "granted" below both lead to an answer that depends on the SIM state.
    app.call("SMSSend", "checkIfSimPresent", "GRANTED", ready);
    assertEquals(true, ready.value);

    // A PIN-locked SIM answers false and shows an alert with the message "SIM card PIN required".
    // Clicking its positive button and idling the looper must dismiss the alert.
    shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_PIN_REQUIRED);
    AppHarness.Answer locked = new AppHarness.Answer();
    app.call("SMSSend", "checkIfSimPresent", "granted", locked);
    assertEquals(false, locked.value);
    AlertDialog pin = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals("SIM card PIN required", shadowOf(pin).getMessage().toString());
    pin.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    shadowOf(android.os.Looper.getMainLooper()).idle();
    assertFalse(pin.isShowing());

    AppHarness.Answer denied = new AppHarness.Answer();
    app.call("SMSSend", "checkIfSimPresent", "denied", denied);
    assertEquals(false, denied.value);

    AppHarness.Answer notSent = new AppHarness.Answer();
    // With "denied", smsSend must send nothing through the default SmsManager and answer false.
    app.call("SMSSend", "smsSend", "1", "9876543210", "verify 7", "denied", notSent);
    ShadowSmsManager sms = shadowOf(android.telephony.SmsManager.getDefault());
    assertNull(sms.getLastSentTextMessageParams());
    assertEquals(false, notSent.value);
    AppHarness.Answer sentAnswer = new AppHarness.Answer();
    // new String makes a distinct instance, so the flag must be compared by content, not by
    // reference, for the message to go out.
    app.call("SMSSend", "smsSend", "1", "9876543210", "verify 7", new String("granted"), sentAnswer);
    assertEquals("verify 7", sms.getLastSentTextMessageParams().getText());
    assertEquals(true, sentAnswer.value);
  }
}
