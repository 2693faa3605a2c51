package com.taluttasgiran.rnsecurestorage;

import android.content.Context;
import android.content.SharedPreferences;

/** The older secure storage: h tells whether an item exists, l reads it. */
public class a_2 {
  static final String PREFERENCES = "RNSecureStorage";

  private SharedPreferences preferences(Context context) {
    return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
  }

  public boolean h(Context context, String key) {
    return preferences(context).contains(key);
  }

  public String l(Context context, String key) {
    return preferences(context).getString(key, null);
  }
}
