/*
 * Checks that a normal start registers every listed native module under its JavaScript name and
 * makes MainActivity the React context's current activity, and that stopping the activity emits a
 * StateChanged event.
 */
package com.velvitra.onecard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.facebook.react.bridge.ReactContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
  @Test
  public void startRegistersEveryPackageModuleAndReportsStop() {
    AppHarness app = new AppHarness();
    assertTrue(RuntimeEnvironment.getApplication() instanceof MainApplication);
    String[] names = {"AlviNia", "ActivityAlias", "ContactPicker", "EndSplash", "AppShortcutsModule",
        "BackgroundProcess", "CallDetect", "DortaRix", "androidExitApp", "ExtraAuth", "InAppBrowser",
        "UpiSuggestions", "OneAcsModule", "AppConfig", "AppUpdateModule", "InAppRating",
        "InstalledAppListModule", "SMSSend", "SmsModule", "RootCheck"};
    // The module name is the assertion message, so a failure names the missing module.
    for (String name : names) {
      assertNotNull(name, app.react.getNativeModule(name));
    }
    assertEquals(app.activity, app.react.getCurrentActivity());
    System.out.println("Started " + app.activity.getComponentName().flattenToShortString() + " through "
        + RuntimeEnvironment.getApplication().getClass().getSimpleName() + " with native modules "
        + String.join(", ", names));

    // Pause then stop is the order the platform uses; the stop's event must be the last one
    // emitted, carrying the app_stopped state.
    app.controller.pause().stop();
    ReactContext.Event last = app.react.getEmittedEvents().get(app.react.getEmittedEvents().size() - 1);
    assertEquals("StateChanged", last.name);
    assertEquals("{currentState=app_stopped}", last.data.toString());
  }
}
