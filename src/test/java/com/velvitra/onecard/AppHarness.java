/*
 * Shared test fixture: it starts MainActivity fully, keeps its React context, and lets tests call
 * native modules, read emitted events and capture what a module hands back through Answer.
 */
package com.velvitra.onecard;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactContext;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Starts the app as its launcher does and calls native modules by name, as JavaScript does. */
public class AppHarness {
  public final ActivityController<MainActivity> controller;
  public final MainActivity activity;
  public final ReactContext react;

  public AppHarness() {
    // setup runs create, start and resume, so the React context is read only after the activity is
    // live.
    controller = Robolectric.buildActivity(MainActivity.class).setup();
    activity = controller.get();
    react = activity.getReactInstanceManager().getCurrentReactContext();
  }

  public Object call(String module, String method, Object... args) throws Throwable {
    Object result = react.callMethod(module, method, args);
    // Draining the main looper lets work that a module posts, such as callbacks, events or bound
    // services, finish before the test asserts.
    shadowOf(Looper.getMainLooper()).idle();
    return result;
  }

  public List<String> events(String name) {
    List<String> found = new ArrayList<>();
    for (ReactContext.Event event : react.getEmittedEvents()) {
      // Event data is turned into text with String.valueOf, so tests compare string forms, and a
      // null payload becomes the text null.
      if (event.name.equals(name)) found.add(String.valueOf(event.data));
    }
    return found;
  }

  /** A promise that keeps how it was settled. */
  public static class Answer implements Promise, Callback {
    public Object value;
    public String code;
    public String message;
    public Throwable error;
    public Object[] args;
    /**
     * Set by each of the four methods, so a test can tell a promise that is still pending from one
     * settled with null.
     */
    public boolean settled;

    @Override public void resolve(Object v) { value = v; settled = true; }
    @Override public void reject(String c, String m) { code = c; message = m; settled = true; }
    @Override public void reject(Throwable e) { error = e; settled = true; }
    @Override public void invoke(Object... a) { args = a; settled = true; }
  }
}
