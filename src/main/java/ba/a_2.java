package ba;

import android.app.Activity;

import com.facebook.react.ReactActivityDelegate;

/** The activity delegate MainActivity creates, carrying whether Fabric is on. */
public class a_2 extends ReactActivityDelegate {
  private final boolean fabricEnabled;

  public a_2(Activity activity, String mainComponentName, boolean fabricEnabled) {
    super(activity, mainComponentName);
    this.fabricEnabled = fabricEnabled;
  }

  @Override
  protected boolean isFabricEnabled() {
    return fabricEnabled;
  }
}
