// Stand-in for Firebase Auth (a sign-in service, not rebuilt). No provider can be reached here,
// so a sign-in fails and there is no user, unless a test sets one with setSignInUser.
// n() is the pending sign-in result (none), F signs in with a provider, j() is the current user,
// E() signs out.
package com.google.firebase.auth;

import android.app.Activity;
import com.google.android.gms.tasks.Task;

public class FirebaseAuth {
  private static final FirebaseAuth INSTANCE = new FirebaseAuth();
  private FirebaseUser signInUser;
  private FirebaseUser currentUser;

  public static FirebaseAuth getInstance() {
    return INSTANCE;
  }

  /** Makes the next provider sign-in succeed with this user (tests only; null restores failure). */
  public synchronized void setSignInUser(FirebaseUser user) {
    signInUser = user;
  }

  public Task<AuthResult> n() {
    return null;
  }

  public synchronized Task<AuthResult> F(Activity activity, OAuthProvider provider) {
    if (signInUser == null) {
      return Task.forException(new IllegalStateException(
          "No sign-in provider is reachable for " + provider.getProviderId()));
    }
    currentUser = signInUser;
    FirebaseUser user = signInUser;
    return Task.forResult(() -> user);
  }

  public synchronized FirebaseUser j() {
    return currentUser;
  }

  public synchronized void E() {
    currentUser = null;
  }
}
