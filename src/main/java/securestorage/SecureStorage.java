package securestorage;

import android.content.Context;
import android.content.SharedPreferences;

/** The app's current secure storage: items kept in its own private preferences file. */
public class SecureStorage {
  static final String PREFERENCES = "SecureStorage";

  private SharedPreferences preferences(Context context) {
    return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
  }

  public boolean exists(Context context, String key) {
    return preferences(context).contains(key);
  }

  public String getItem(Context context, String key) {
    return preferences(context).getString(key, null);
  }
}
