// Stand-in for the NPCI common library (not served here): told when the CL service binds.
package org.npci.upi.security.services;

public interface ServiceConnectionStatusNotifier {
  void serviceConnected(CLServices clServices);

  void serviceDisconnected();
}
