/*
 * Lets JavaScript open the system contact picker, filtered to phone entries, and get back the
 * chosen contact's name and number. pickContact stores the two callbacks in fields and starts the
 * picker with REQUEST_PICK_CONTACT; handleActivityResult later reads the returned row and reports
 * through those stored callbacks, so it relies on pickContact having run first. Each new
 * pickContact call replaces the callbacks of any earlier pick.
 */
package com.velvitra.onecard.ContactPicker;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Log;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import com.facebook.react.module.annotations.ReactModule;

@ReactModule(name = ContactPickerModule.NAME)
public class ContactPickerModule extends ReactContextBaseJavaModule{
  public static final String NAME = "ContactPicker";
  /**
   * Request code passed to startActivityForResult; handleActivityResult treats a result as a pick
   * only when it carries this code and RESULT_OK.
   */
  public static final int REQUEST_PICK_CONTACT = 1;
  /**
   * Set by pickContact only when an activity exists, and read by handleActivityResult; null until
   * then.
   */
  private Callback successCallback;
  private Callback errorCallback;

  public ContactPickerModule(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public String getName() {
    return NAME;
  }

  /**
   * A RESULT_OK reply to REQUEST_PICK_CONTACT with a name and a number goes to the success
   * callback. A cancelled or failed pick, or a contact without them, goes to the error callback.
   */
  public void handleActivityResult(int requestCode, int resultCode, Intent data) {
    if (requestCode == REQUEST_PICK_CONTACT && resultCode == Activity.RESULT_OK) {
        Uri contactUri = data == null ? null : data.getData();
        Cursor cursor = null;

        if (contactUri != null) {
            // A null projection returns every column of the picked row; the cursor stays null when
            // no URI came back.
            cursor = getReactApplicationContext().getContentResolver().query(contactUri, null, null, null, null);
        }

        if (cursor != null && cursor.moveToFirst()) {
            // getColumnIndex gives -1 for a missing column, which leaves that value as the empty
            // string and so sends the pick to the error callback.
            int nameColumnIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
            int phoneNumberColumnIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);

            String contactName = "";
            String phoneNumber = "";

            if (nameColumnIndex != -1) {
                contactName = cursor.getString(nameColumnIndex);
            }

            if (phoneNumberColumnIndex != -1) {
                phoneNumber = cursor.getString(phoneNumberColumnIndex);
            }

            if (!contactName.isEmpty() && !phoneNumber.isEmpty()) {
                // For the name Ann and the number 555 0100, the success callback receives Ann|555
                // 0100.
                String result = contactName + "|" + phoneNumber;
                successCallback.invoke(result); // Sending both name and phone number separated by '|'
            } else {
                Log.e(NAME, "Contact name or phone number not found");
                errorCallback.invoke("Contact name or phone number not found");
            }

            cursor.close();
        } else {
            // A cursor with no first row is still closed before the failure is reported.
            if (cursor != null) {
                cursor.close();
            }
            Log.e(NAME, "Failed to query contact");
            errorCallback.invoke("Failed to query contact");
        }
    } else {
        Log.e(NAME, "Failed to pick contact");
        errorCallback.invoke("Failed to pick contact");
    }
  }

  @ReactMethod
  public void pickContact(Callback successCallback, Callback errorCallback) {
      Activity currentActivity = getCurrentActivity();
      if (currentActivity != null) {
          this.successCallback = successCallback;
          this.errorCallback = errorCallback;

          Intent intent = new Intent(Intent.ACTION_PICK);
          intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);

          currentActivity.startActivityForResult(intent, REQUEST_PICK_CONTACT);
      } else {
          // The callbacks are not stored on this path, so no later result can reach them.
          errorCallback.invoke("Activity is null");
      }
  }

}
