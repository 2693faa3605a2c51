// Stand-in for Google Identity (a sign-in service, not served here). No Google account service
// runs here, so a hint request fails; a returned hint intent carries the number as "phone_number".
package com.google.android.gms.auth.api.identity;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import com.google.android.gms.tasks.Task;

public class Identity {
  public static SignInClient getSignInClient(Context context) {
    return new SignInClient();
  }

  public static class SignInClient {
    public Task<PendingIntent> getPhoneNumberHintIntent(GetPhoneNumberHintIntentRequest request) {
      return Task.forException(new IllegalStateException("Phone number hint is not available"));
    }

    public String getPhoneNumberFromIntent(Intent data) {
      String number = data.getStringExtra("phone_number");
      if (number == null) {
        throw new IllegalArgumentException("No phone number in the result");
      }
      return number;
    }
  }
}
