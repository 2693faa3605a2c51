// Stand-in for Google Identity's phone-number hint (a sign-in service, not served here).
package com.google.android.gms.auth.api.identity;

public class GetPhoneNumberHintIntentRequest {
  public static Builder builder() {
    return new Builder();
  }

  public static class Builder {
    public GetPhoneNumberHintIntentRequest build() {
      return new GetPhoneNumberHintIntentRequest();
    }
  }
}
