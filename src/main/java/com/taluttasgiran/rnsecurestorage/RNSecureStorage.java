package com.taluttasgiran.rnsecurestorage;

import securestorage.SecureStorage;

/** The older secure storage, in its own preferences file. */
public class RNSecureStorage extends SecureStorage {
  public RNSecureStorage() {
    super("RNSecureStorage");
  }
}
