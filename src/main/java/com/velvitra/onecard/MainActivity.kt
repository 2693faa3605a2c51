/*
 * Hosts the React Native app as the "OneCard" component and connects activity lifecycle events to
 * native modules. Contact-pick results are routed to ContactPickerModule, and InAppBrowserModule
 * is told when the activity starts. Each stop is sent to JS as a StateChanged event through
 * emitEvent.
 */
package com.velvitra.onecard

import android.content.Intent
import android.content.pm.ApplicationInfo
import android.os.Bundle
import android.webkit.WebView
import com.velvitra.onecard.ContactPicker.ContactPickerModule
import com.velvitra.onecard.inAppBrowser.InAppBrowserModule
import com.facebook.react.ReactActivity
import com.facebook.react.ReactActivityDelegate
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.WritableMap
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint
import com.facebook.react.defaults.DefaultReactActivityDelegate
import com.facebook.react.modules.core.DeviceEventManagerModule

class MainActivity : ReactActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        // Passing null rather than savedInstanceState means no saved view state is restored after
        // the process is recreated; the JS app starts fresh.
        super.onCreate(null)

        // WebView debugging is turned on only when the build is marked debuggable.
        if ((applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true)
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Without this, getIntent would keep returning the intent that first created the activity
        // and not the newest one delivered.
        setIntent(intent)
    }

    override fun getMainComponentName(): String = "OneCard"

    override fun createReactActivityDelegate(): ReactActivityDelegate =
        DefaultReactActivityDelegate(
            this,
            mainComponentName,
            DefaultNewArchitectureEntryPoint
                .fabricEnabled,
        )

    /**
     * If no React context is available, for example before JS has loaded, the event is dropped
     * with a printed line. Events are not queued.
     */
    fun emitEvent(event: String, params: WritableMap) {
        val context =
            reactInstanceManager
                ?.currentReactContext as? ReactApplicationContext
        if (context != null) {
            context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
                .emit(event, params)
        } else {
            println("Not initialized")
        }
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?,
    ) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only REQUEST_PICK_CONTACT is forwarded to ContactPickerModule, a cancelled pick without
        // data too. Results are not passed on when the module is not registered.
        if (requestCode ==
            ContactPickerModule.REQUEST_PICK_CONTACT
        ) {
            val context =
                reactInstanceManager
                    ?.currentReactContext as? ReactApplicationContext
            val contactPickerModule =
                context?.getNativeModule(ContactPickerModule::class.java)
            if (contactPickerModule !=
                null
            ) {
                contactPickerModule.handleActivityResult(requestCode, resultCode, data)
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Returning to the app settles an open in-app browser page.
        InAppBrowserModule.onStart(this)
    }

    override fun onStop() {
        super.onStop()

        // This is sent after every onStop, that is, each time the activity stops being visible,
        // with currentState set to app_stopped.
        val data =
            Arguments.createMap().apply {
                putString(
                    "currentState",
                    "app_stopped",
                )
            }

        emitEvent("StateChanged", data)
    }
}
