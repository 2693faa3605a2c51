/*
 * Robolectric tests for three module groups. They cover the contact picker's result path through
 * MainActivity; app shortcuts from publishing through the opening event to removal, plus the
 * clipboard copy; and the call-status check against the audio mode. Results arrive either through
 * AppHarness.Answer callbacks or through events the harness records.
 */
package com.velvitra.onecard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.AudioManager;
import android.net.Uri;
import android.content.pm.ShortcutManager;
import android.provider.ContactsContract;

import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContactsShortcutsCallsTest {
  /** The contacts app's answer for one picked phone entry. */
  public static class PickedContact extends ContentProvider {
    @Override public boolean onCreate() { return true; }
    /**
     * Ignores the URI and every filter and returns one row with only the display name and number
     * columns, so the test controls exactly what the module reads.
     */
    @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
      MatrixCursor cursor = new MatrixCursor(new String[] {
          ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER});
      cursor.addRow(new Object[] {"Asha Rao", "+91 98765 43210"});
      return cursor;
    }
    @Override public String getType(Uri uri) { return null; }
    @Override public Uri insert(Uri uri, ContentValues v) { return null; }
    @Override public int delete(Uri uri, String s, String[] a) { return 0; }
    @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
  }

  @Test
  public void pickedContactReachesTheCallbackThroughMainActivity() throws Throwable {
    AppHarness app = new AppHarness();
    // Registers the provider under the authority that the result URI below uses, so resolving that
    // URI reaches PickedContact.
    Robolectric.buildContentProvider(PickedContact.class).create("picked.contacts");
    AppHarness.Answer success = new AppHarness.Answer();
    // pickContact takes the success callback first and the failure callback second.
    app.call("ContactPicker", "pickContact", success, new AppHarness.Answer());
    Intent pick = shadowOf(app.activity).getNextStartedActivityForResult().intent;
    assertEquals(Intent.ACTION_PICK, pick.getAction());

    // Feeding the result back to MainActivity checks that the activity passes results on to the
    // module.
    shadowOf(app.activity).receiveResult(pick, Activity.RESULT_OK,
        new Intent().setData(Uri.parse("content://picked.contacts/1")));
    // The success callback gets the display name and the number joined by a vertical bar.
    assertEquals("Asha Rao|+91 98765 43210", success.args[0]);

    AppHarness.Answer failed = new AppHarness.Answer();
    app.call("ContactPicker", "pickContact", new AppHarness.Answer(), failed);
    Intent again = shadowOf(app.activity).getNextStartedActivityForResult().intent;
    // A canceled pick with no data reaches the failure callback.
    shadowOf(app.activity).receiveResult(again, Activity.RESULT_CANCELED, null);
    assertEquals("Failed to pick contact", failed.args[0]);
  }

  @Test
  public void shortcutsArePublishedOpenedAndCleared() throws Throwable {
    AppHarness app = new AppHarness();
    // icon_folder_name and icon_name give a resource type and an entry, here the drawable
    // notification_icon.
    WritableNativeMap pay = WritableNativeMap.of("id", "pay", "short_label", "Pay", "long_label", "Pay bills",
        "icon_folder_name", "drawable", "icon_name", "notification_icon");
    app.call("AppShortcutsModule", "setDynamicShortcuts", WritableNativeArray.of(pay));
    ShortcutManager shortcuts = app.activity.getSystemService(ShortcutManager.class);
    assertEquals("pay", shortcuts.getDynamicShortcuts().get(0).getId());

    // A shortcut launch is simulated by putting shortcutId on the activity's intent; the resume
    // that follows emits openShortcut with that id.
    app.activity.setIntent(new Intent().putExtra("shortcutId", "pay"));
    app.controller.pause().resume();
    assertEquals("[pay]", app.events("openShortcut").toString());
    AppHarness.Answer handled = new AppHarness.Answer();
    app.call("AppShortcutsModule", "handleShortcut", handled);
    assertEquals("pay", handled.args[0]);

    // Removing the extra stops the next resume from emitting again, so the count stays at one.
    app.call("AppShortcutsModule", "removeExtraOnShortcutClick");
    app.call("AppShortcutsModule", "removeAllShortcuts");
    assertTrue(shortcuts.getDynamicShortcuts().isEmpty());
    app.controller.pause().resume();
    assertEquals(1, app.events("openShortcut").size());

    app.call("AppShortcutsModule", "secureCopyToClipboard", "4111111111111111");
    ClipboardManager clipboard = (ClipboardManager) app.activity.getSystemService(Context.CLIPBOARD_SERVICE);
    assertEquals("4111111111111111", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
  }

  @Test
  public void callStatusIsSentOnlyForAnOngoingCall() throws Throwable {
    AppHarness app = new AppHarness();
    AudioManager audio = (AudioManager) app.activity.getSystemService(Context.AUDIO_SERVICE);
    // In normal audio mode no CallDetect event is sent; MODE_IN_CALL is what produces
    // Call_Already_Connected.
    audio.setMode(AudioManager.MODE_NORMAL);
    app.call("CallDetect", "checkAndSendInitialCallStatus");
    assertTrue(app.events("CallDetect").isEmpty());

    audio.setMode(AudioManager.MODE_IN_CALL);
    app.call("CallDetect", "checkAndSendInitialCallStatus");
    assertTrue(app.events("CallDetect").contains("Call_Already_Connected"));
  }
}
