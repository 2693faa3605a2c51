package resources;

import com.velvitra.onecard.R;

/** Drawable resources used by the app's notifications. */
public final class Drawables {
  public static final int notificationIcon = R.drawable.notification_icon;

  private Drawables() {}
}
