// Stand-in for Firebase Auth (a sign-in service, not rebuilt): an OAuth provider request.
package com.google.firebase.auth;

import java.util.HashMap;
import java.util.Map;

public class OAuthProvider {
  private final String providerId;
  /**
   * Custom parameters are kept but never read here, while Firebase passes them to the provider's
   * sign-in page.
   */
  private final Map<String, String> parameters;

  OAuthProvider(String providerId, Map<String, String> parameters) {
    this.providerId = providerId;
    this.parameters = parameters;
  }

  public String getProviderId() { return providerId; }

  public static Builder newBuilder(String providerId) {
    return new Builder(providerId);
  }

  public static class Builder {
    private final String providerId;
    private final Map<String, String> parameters = new HashMap<>();

    Builder(String providerId) { this.providerId = providerId; }

    public Builder addCustomParameter(String key, String value) { parameters.put(key, value); return this; }
    public OAuthProvider build() { return new OAuthProvider(providerId, new HashMap<>(parameters)); }
  }
}
