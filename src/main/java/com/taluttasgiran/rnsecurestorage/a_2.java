package com.taluttasgiran.rnsecurestorage;

import android.content.Context;

import securestorage.SecureStorage;

/** The older secure storage, in its own preferences file: h tells whether an item exists, l reads it. */
public class a_2 extends SecureStorage {
  public a_2() {
    super("RNSecureStorage");
  }

  public boolean h(Context context, String key) {
    return exists(context, key);
  }

  public String l(Context context, String key) {
    return getItem(context, key);
  }
}
