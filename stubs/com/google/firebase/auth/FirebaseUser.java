// Stand-in for Firebase Auth (a sign-in service, not rebuilt): a signed-in user; I() is the
// email, j() the uid.
package com.google.firebase.auth;

public class FirebaseUser {
  private final String email;
  private final String uid;

  public FirebaseUser(String email, String uid) {
    this.email = email;
    this.uid = uid;
  }

  public String I() { return email; }
  public String j() { return uid; }
}
