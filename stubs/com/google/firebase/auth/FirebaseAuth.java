// Stand-in for Firebase Auth (a sign-in service, not rebuilt). No provider can be reached here,
// so a sign-in fails and there is no user, unless a test sets one with setSignInUser; there is
// never a pending sign-in result.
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

  public Task<AuthResult> getPendingAuthResult() {
    return null;
  }

  public synchronized Task<AuthResult> startActivityForSignInWithProvider(Activity activity, OAuthProvider provider) {
    if (signInUser == null) {
      return Task.forException(new IllegalStateException(
          "No sign-in provider is reachable for " + provider.getProviderId()));
    }
    currentUser = signInUser;
    FirebaseUser user = signInUser;
    return Task.forResult(() -> user);
  }

  public synchronized FirebaseUser getCurrentUser() {
    return currentUser;
  }

  public synchronized void signOut() {
    currentUser = null;
  }
}
