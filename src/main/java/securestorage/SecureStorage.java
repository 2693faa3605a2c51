/*
 * Reads string items from one private SharedPreferences file, named SecureStorage unless a
 * subclass passes another name. Each call reopens that file through the given Context, and a
 * missing key gives false from exists and null from getItem.
 */
package securestorage;

import android.content.Context;
import android.content.SharedPreferences;

/** The app's current secure storage: items kept in its own private preferences file. */
public class SecureStorage {
  private final String preferencesName;

  public SecureStorage() {
    this("SecureStorage");
  }

  protected SecureStorage(String preferencesName) {
    this.preferencesName = preferencesName;
  }

  private SharedPreferences preferences(Context context) {
    return context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
  }

  public boolean exists(Context context, String key) {
    return preferences(context).contains(key);
  }

  public String getItem(Context context, String key) {
    return preferences(context).getString(key, null);
  }
}
