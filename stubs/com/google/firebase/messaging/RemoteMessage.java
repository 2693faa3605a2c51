// Stand-in for Firebase Messaging's RemoteMessage (not served here): a message that can travel as
// an intent extra.
package com.google.firebase.messaging;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import java.util.HashMap;
import java.util.Map;

public class RemoteMessage implements Parcelable {
  private final Bundle bundle;

  RemoteMessage(Bundle bundle) {
    this.bundle = bundle;
  }

  public String getMessageId() { return bundle.getString("google.message_id"); }

  public Map<String, String> getData() {
    Map<String, String> data = new HashMap<>();
    for (String key : bundle.keySet()) {
      if (!key.startsWith("google.") && !key.equals("message_type") && !key.equals("collapse_key")) {
        data.put(key, bundle.getString(key));
      }
    }
    return data;
  }

  @Override public int describeContents() { return 0; }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeBundle(bundle);
  }

  public static final Creator<RemoteMessage> CREATOR = new Creator<RemoteMessage>() {
    @Override public RemoteMessage createFromParcel(Parcel in) {
      return new RemoteMessage(in.readBundle(RemoteMessage.class.getClassLoader()));
    }

    @Override public RemoteMessage[] newArray(int size) { return new RemoteMessage[size]; }
  };

  public static class Builder {
    private final Bundle bundle = new Bundle();

    public Builder(String to) {
      bundle.putString("google.to", to);
    }

    public Builder setTtl(int ttl) { bundle.putInt("google.ttl", ttl); return this; }
    public Builder setMessageId(String messageId) { bundle.putString("google.message_id", messageId); return this; }
    public Builder setMessageType(String messageType) { bundle.putString("message_type", messageType); return this; }
    public Builder setCollapseKey(String collapseKey) { bundle.putString("collapse_key", collapseKey); return this; }
    public Builder addData(String key, String value) { bundle.putString(key, value); return this; }
    public RemoteMessage build() { return new RemoteMessage(new Bundle(bundle)); }
  }
}
