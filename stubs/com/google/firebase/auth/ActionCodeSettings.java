// Stand-in for Firebase Auth (a sign-in service, not rebuilt): email-link settings.
package com.google.firebase.auth;

public class ActionCodeSettings {
  private final String url;
  private final boolean handleCodeInApp;

  ActionCodeSettings(String url, boolean handleCodeInApp) {
    this.url = url;
    this.handleCodeInApp = handleCodeInApp;
  }

  public static Builder newBuilder() {
    return new Builder();
  }

  public static class Builder {
    private String url;
    private boolean handleCodeInApp;

    public Builder setUrl(String url) { this.url = url; return this; }
    public Builder setHandleCodeInApp(boolean handleCodeInApp) { this.handleCodeInApp = handleCodeInApp; return this; }
    /**
     * This builds even when setUrl was never called; Firebase's builder throws for a missing URL.
     */
    public ActionCodeSettings build() { return new ActionCodeSettings(url, handleCodeInApp); }
  }
}
