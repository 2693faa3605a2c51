// Stand-in for the NPCI common library (not served here): carries a ResultReceiver to the service.
package org.npci.upi.security.services;

import android.os.ResultReceiver;

public class CLRemoteResultReceiver {
  public static final String a = "org.npci.upi.security.services.CLRemoteResultReceiver";
  private final ResultReceiver receiver;

  public CLRemoteResultReceiver(ResultReceiver receiver) {
    this.receiver = receiver;
  }

  public ResultReceiver getResultReceiver() {
    return receiver;
  }
}
