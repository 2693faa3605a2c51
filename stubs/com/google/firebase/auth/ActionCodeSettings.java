// Stand-in for Firebase Auth (a sign-in service, not rebuilt): email-link settings.
// U() starts a builder; f sets the URL, d whether the app handles the code, a builds.
package com.google.firebase.auth;

public class ActionCodeSettings {
  private final String url;
  private final boolean handleCodeInApp;

  ActionCodeSettings(String url, boolean handleCodeInApp) {
    this.url = url;
    this.handleCodeInApp = handleCodeInApp;
  }

  public static Builder U() {
    return new Builder();
  }

  public static class Builder {
    private String url;
    private boolean handleCodeInApp;

    public Builder f(String url) { this.url = url; return this; }
    public Builder d(boolean handleCodeInApp) { this.handleCodeInApp = handleCodeInApp; return this; }
    public ActionCodeSettings a() { return new ActionCodeSettings(url, handleCodeInApp); }
  }
}
