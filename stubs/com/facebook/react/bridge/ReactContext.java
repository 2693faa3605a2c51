// Stand-in for React Native's runtime. It holds the registered native modules, the current
// activity and the lifecycle listeners; JavaScript's calls into a module and the events sent to
// JavaScript pass through here, so a caller can make the one and read the other.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class ReactContext extends ContextWrapper {
  /** An event sent to JavaScript: its name and its data. */
  public static final class Event {
    public final String name;
    public final Object data;

    Event(String name, Object data) {
      this.name = name;
      this.data = data;
    }
  }

  private final Map<String, NativeModule> modules = new LinkedHashMap<>();
  private final List<LifecycleEventListener> listeners = new CopyOnWriteArrayList<>();
  private final List<Event> emitted = Collections.synchronizedList(new ArrayList<>());
  private Activity currentActivity;

  public ReactContext(Context base) {
    super(base);
  }

  public void registerModule(NativeModule module) {
    modules.put(module.getName(), module);
  }

  public NativeModule getNativeModule(String name) {
    return modules.get(name);
  }

  public <T extends NativeModule> T getNativeModule(Class<T> type) {
    for (NativeModule module : modules.values()) {
      if (type.isInstance(module)) {
        return type.cast(module);
      }
    }
    return null;
  }

  /** Calls a module's @ReactMethod by name, as the JavaScript side does. */
  public Object callMethod(String moduleName, String methodName, Object... args) throws Throwable {
    NativeModule module = modules.get(moduleName);
    if (module == null) {
      throw new IllegalArgumentException("No native module " + moduleName);
    }
    for (Class<?> c = module.getClass(); c != null; c = c.getSuperclass()) {
      for (Method method : c.getDeclaredMethods()) {
        if (method.getName().equals(methodName)
            && method.isAnnotationPresent(ReactMethod.class)
            && method.getParameterCount() == args.length) {
          method.setAccessible(true);
          try {
            return method.invoke(module, args);
          } catch (InvocationTargetException e) {
            throw e.getCause();
          }
        }
      }
    }
    throw new IllegalArgumentException("No method " + moduleName + "." + methodName);
  }

  @SuppressWarnings("unchecked")
  public <T> T getJSModule(Class<T> type) {
    // Only the device event emitter is served here; React Native gives a proxy for any
    // JavaScriptModule, while this stub throws for every other type.
    if (type != DeviceEventManagerModule.RCTDeviceEventEmitter.class) {
      throw new IllegalArgumentException("No JavaScript module " + type.getName());
    }
    return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
        (proxy, method, args) -> {
          if (method.getName().equals("emit")) {
            // The event is stored for getEmittedEvents instead of being delivered to JavaScript,
            // as React Native does.
            emitted.add(new Event((String) args[0], args[1]));
          }
          return null;
        });
  }

  public List<Event> getEmittedEvents() {
    return new ArrayList<>(emitted);
  }

  public boolean hasActiveCatalystInstance() {
    // Always true here; in React Native it reports whether a live catalyst instance exists.
    return true;
  }

  public Activity getCurrentActivity() {
    return currentActivity;
  }

  public void addLifecycleEventListener(LifecycleEventListener listener) {
    listeners.add(listener);
  }

  public void onHostResume(Activity activity) {
    currentActivity = activity;
    for (LifecycleEventListener listener : listeners) {
      listener.onHostResume();
    }
  }

  public void onHostPause() {
    for (LifecycleEventListener listener : listeners) {
      listener.onHostPause();
    }
  }

  public void onHostDestroy() {
    for (LifecycleEventListener listener : listeners) {
      listener.onHostDestroy();
    }
    currentActivity = null;
  }

  public void setCurrentActivity(Activity activity) {
    currentActivity = activity;
  }
}
