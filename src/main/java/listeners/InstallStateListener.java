package listeners;

import androidx.annotation.NonNull;

import com.google.android.play.core.install.InstallState;

/** Told each change of an in-app update's install status. */
public interface InstallStateListener {
  void onStateUpdate(@NonNull InstallState installState);
}
