// Stand-in for Play Integrity (not served here). Play's integrity service cannot be reached from
// this machine, so preparing a token provider always fails.
package com.google.android.play.core.integrity;

import com.google.android.gms.tasks.Task;

public class StandardIntegrityManager {
  public Task<StandardIntegrityTokenProvider> prepareIntegrityToken(PrepareIntegrityTokenRequest request) {
    // This always fails; Play's manager asks the integrity service for a token provider instead.
    return Task.forException(new IllegalStateException(
        "Play Integrity is not available for project " + request.cloudProjectNumber));
  }

  public static class PrepareIntegrityTokenRequest {
    final long cloudProjectNumber;

    PrepareIntegrityTokenRequest(long cloudProjectNumber) {
      this.cloudProjectNumber = cloudProjectNumber;
    }

    public static Builder builder() {
      return new Builder();
    }

    public static class Builder {
      private long cloudProjectNumber;

      public Builder setCloudProjectNumber(long number) { cloudProjectNumber = number; return this; }
      public PrepareIntegrityTokenRequest build() { return new PrepareIntegrityTokenRequest(cloudProjectNumber); }
    }
  }

  public static class StandardIntegrityTokenRequest {
    final String requestHash;

    StandardIntegrityTokenRequest(String requestHash) {
      this.requestHash = requestHash;
    }

    public static Builder builder() {
      return new Builder();
    }

    public static class Builder {
      private String requestHash;

      public Builder setRequestHash(String hash) { requestHash = hash; return this; }
      public StandardIntegrityTokenRequest build() { return new StandardIntegrityTokenRequest(requestHash); }
    }
  }

  public interface StandardIntegrityToken {
    String token();
  }

  public interface StandardIntegrityTokenProvider {
    Task<StandardIntegrityToken> request(StandardIntegrityTokenRequest request);
  }
}
