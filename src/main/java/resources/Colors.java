package resources;

import com.velvitra.onecard.R;

/** Colour resources used by the app's notifications. */
public final class Colors {
  public static final int notificationColor = R.color.notification_color;

  private Colors() {}
}
