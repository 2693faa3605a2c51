/*
 * Shown after a native crash: it reports the stack trace from the intent extra stack_trace_string
 * to Firebase, then ends the process. An analytics event named Error gets a shortened copy and
 * Crashlytics gets the full text.
 */
package com.velvitra.onecard;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.Objects;

public class CustomNativeErrorHandlerActivity extends Activity {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    try {
        String stacktrace = Objects.requireNonNull(getIntent().getExtras())
                .getString("stack_trace_string");

              FirebaseAnalytics crashAnalytics = FirebaseAnalytics.getInstance(getApplicationContext());

              Bundle crashBundle = new Bundle();
              crashBundle.putString("methodName", "handleNativeException");
              crashBundle.putString("fileName", "MainApplication.java");
              // Keeps at most 99 characters: a 250-character trace is cut to 99, while a
              // 40-character one is kept whole.
              crashBundle.putString("error", stacktrace.substring(0, Math.min(99, stacktrace.length())));

              crashAnalytics.logEvent("Error", crashBundle);

              FirebaseCrashlytics.getInstance().log(stacktrace);

    } catch (Exception e) {
        // Missing extras or a missing trace make the calls above throw; the exception is only
        // printed, so the exit below still gets scheduled.
        e.printStackTrace();
    }

    // The exit is posted 2500 ms later on the main looper, whether or not reporting succeeded.
    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
      @Override
      public void run() {

        System.exit(0);

      }
    }, 2500);
  }  
}
