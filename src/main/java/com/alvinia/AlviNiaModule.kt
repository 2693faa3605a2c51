/*
 * Exposes a React Native module to JS under NAME that works on the current activity window, the
 * installed packages and the media router. forbid and allow set or clear FLAG_SECURE on the
 * current activity's window from the UI thread. areScreenMirroringAppsInstalled checks every
 * installed app against appIds and returns each match's label, package and PNG icon as Base64.
 * startListening registers the one shared mediaRouterCallback, which emits ScreenMirroringStatus
 * events until stopListening removes that same object. launchApp and launchAppSetting open a
 * package's launcher activity or its system details page.
 */
package com.alvinia

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.media.MediaRouter
import android.net.Uri
import android.util.Base64
import android.util.Log
import android.view.WindowManager
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.UiThreadUtil
import com.facebook.react.modules.core.DeviceEventManagerModule
import java.io.ByteArrayOutputStream

/**
 * The base class supplies reactApplicationContext and currentActivity, which every method below
 * reads.
 */
class AlviNiaModule(
    reactContext: ReactApplicationContext,
) : ReactContextBaseJavaModule(reactContext) {
    companion object {
        /**
         * getName returns this value, and JS looks the module up by it.
         */
        const val NAME = "AlviNia"
    }

    /**
     * Matches are exact, case-sensitive package names found with contains. An installed package
     * that is not listed here is never reported.
     */
    private val appIds =
        listOf(
            "com.anydesk.anydeskandroid",
            "me.getscreen.agent",
            "com.sand.airsos",
            "com.sand.airdroid",
            "com.sand.airmirror",
            "com.awesun.control",
            "com.webkey",
            "com.teamviewer.teamviewer.market.mobile",
            "com.teamviewer.host.market",
            "com.zuler.deskin",
            "com.teamviewer.quicksupport.market",
            "com.splashtop.streamer.csrs",
            "com.apowersoft.mirror",
            "com.zoho.assist",
            "com.zoho.assist.agent",
            "example.vnchost.droidvnc_ng",
            "com.aomei.anyviewer",
            "com.remotepc.host",
            "com.sand.airdroidkidp",
            "com.panalinks.webkey",
        )

    private val TAG = "AlviNia"
    /**
     * This is the reject code for both forbid and allow, so JS can tell a window-flag failure
     * apart from the other rejections in this module.
     */
    private val PREVENT_SCREENSHOT_ERROR_CODE = "PREVENT_SCREENSHOT_ERROR_CODE"

    // Obtém o PackageManager do contexto do reactApplicationContext
    private val packageManager: PackageManager =
        reactApplicationContext.packageManager
    /**
     * The router is fetched once, at construction, and shared by startListening and stopListening.
     */
    private val mediaRouter =
        reactContext.getSystemService(Context.MEDIA_ROUTER_SERVICE) as MediaRouter
    /**
     * There is one callback instance. stopListening must pass this same object to removeCallback,
     * or the registration stays active.
     */
    private val mediaRouterCallback =
        object : MediaRouter.Callback() {
            // Only live-video routes other than the phone's own raise events; types are bit flags.
            // ScreenMirroringStatus carries "started" here and "stopped" on unselect.
            override fun onRouteSelected(
                router: MediaRouter?,
                type: Int,
                info: MediaRouter.RouteInfo?,
            ) {
                Log.d(TAG, "onRouteSelected: onRouteSelected $type")
                // In Kotlin the infix and binds tighter than !=. With type 3 (live audio 1 or live
                // video 2), 3 and 2 = 2, which is not 0, so the check passes. If router is null,
                // defaultRoute compares as null, so any non-null info emits the event.
                if (type and MediaRouter.ROUTE_TYPE_LIVE_VIDEO != 0 &&
                    info != router?.defaultRoute
                ) {
                    sendEvent("started")
                }
            }

            override fun onRouteUnselected(
                router: MediaRouter?,
                type: Int,
                info: MediaRouter.RouteInfo?,
            ) {
                Log.d(TAG, "onRouteSelected: onRouteUnselected $type")
                if (type and MediaRouter.ROUTE_TYPE_LIVE_VIDEO != 0 &&
                    info != router?.defaultRoute
                ) {
                    sendEvent("stopped")
                }
            }

            // Only selection changes matter here; grouping, adding, changing, removing and volume
            // changes emit nothing.
            override fun onRouteGrouped(
                router: MediaRouter?,
                info: MediaRouter.RouteInfo?,
                group: MediaRouter.RouteGroup?,
                index: Int,
            ) {}

            override fun onRouteAdded(
                router: MediaRouter?,
                info: MediaRouter.RouteInfo?,
            ) {}

            override fun onRouteChanged(
                router: MediaRouter?,
                info: MediaRouter.RouteInfo?,
            ) {}

            override fun onRouteRemoved(
                router: MediaRouter?,
                info: MediaRouter.RouteInfo?,
            ) {}

            override fun onRouteUngrouped(
                router: MediaRouter?,
                info: MediaRouter.RouteInfo?,
                group: MediaRouter.RouteGroup?,
            ) {}

            override fun onRouteVolumeChanged(
                router: MediaRouter?,
                info: MediaRouter.RouteInfo?,
            ) {}
        }

    /**
     * Copies every installed application (queried with GET_META_DATA) into a new list and prints
     * each package name to standard output.
     */
    private fun getListOfAllInstalledApps(): List<ApplicationInfo> {
        val res = mutableListOf<ApplicationInfo>()
        val packs = packageManager.getInstalledApplications(PackageManager.GET_META_DATA)
        for (p in packs) {
            println(p.packageName + " " + p.name)
            res.add(p)
        }
        return res
    }

    /**
     * Each call emits one event named ScreenMirroringStatus whose payload is the given string; JS
     * must subscribe to that exact name.
     */
    private fun sendEvent(eventName: String) {
        reactApplicationContext
            .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
            .emit("ScreenMirroringStatus", eventName)
    }

    @ReactMethod
    fun forbid(promise: Promise) {
        // Window flags must be changed on the UI thread, so the work is posted there. The method
        // returns at once and the promise settles later.
        UiThreadUtil.runOnUiThread {
            try {
                val activity: Activity?

                activity = currentActivity
                // If there is no current activity, !! throws; the catch below turns that into a
                // rejection instead of a crash.
                activity!!.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE)
                Log.d(TAG, "forbid: Started")
                promise.resolve("Done. Screenshot is disabled.")
            } catch (e: Exception) {
                promise.reject(PREVENT_SCREENSHOT_ERROR_CODE, "Screenshot disabling failed.")
            }
        }
    }

    @ReactMethod
    fun areScreenMirroringAppsInstalled(promise: Promise) {
        // Any failure while reading a label or icon rejects the whole call, so JS never gets a
        // partial list.
        try {
            val result = Arguments.createMap()
            val list = getListOfAllInstalledApps()
            val newArray = Arguments.createArray()
            for (app in list) {
                if (appIds.contains(app.packageName)) {
                    val map = Arguments.createMap()
                    val drawable = packageManager.getApplicationIcon(app.packageName)
                    val base64Icon = drawableToBase64(drawable)
                    map.putString("appName", packageManager.getApplicationLabel(app).toString())
                    map.putString("packageName", app.packageName)
                    map.putString("appIcon", base64Icon)
                    newArray.pushMap(map)
                }
            }
            // hasApps is true only when at least one package matched; installedApps is sent even
            // when it is empty.
            result.putBoolean("hasApps", newArray.size() > 0)
            result.putArray("installedApps", newArray)
            promise.resolve(result)
        } catch (e: Exception) {
            promise.reject(e)
        }
    }

    // Convertendo um Drawable (ícone do app) para PNG em Base64
    fun drawableToBase64(drawable: Drawable): String {
        val bitmap: Bitmap = drawableToBitmap(drawable)
        val byteArrayOutputStream = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream)
        val byteArray = byteArrayOutputStream.toByteArray()

        return Base64.encodeToString(byteArray, Base64.NO_WRAP)
    }

    /**
     * A drawable with no intrinsic size reports -1 and gets a 1x1 bitmap instead. A 96x96 icon
     * gives a 96x96 bitmap. setBounds makes the drawable fill whichever bitmap was chosen.
     */
    fun drawableToBitmap(drawable: Drawable): Bitmap {
        val bitmap =
            if (drawable.intrinsicWidth > 0 && drawable.intrinsicHeight > 0) {
                Bitmap.createBitmap(
                    drawable.intrinsicWidth,
                    drawable.intrinsicHeight,
                    Bitmap.Config.ARGB_8888,
                )
            } else {
                Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
            }

        val canvas = Canvas(bitmap)
        drawable.setBounds(0, 0, canvas.width, canvas.height)
        drawable.draw(canvas)
        return bitmap
    }

    @ReactMethod
    fun allow(promise: Promise) {
        // This reverses forbid using the same UI-thread posting and null-activity handling.
        UiThreadUtil.runOnUiThread {
            try {
                val activity: Activity?

                activity = currentActivity
                activity!!.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
                Log.d(TAG, "allow: Removed")
                promise.resolve("Done. Screenshot is enabled.")
            } catch (e: Exception) {
                promise.reject(PREVENT_SCREENSHOT_ERROR_CODE, "Screenshot enabling failed.")
            }
        }
    }

    @ReactMethod
    fun startListening() {
        // Only live-video routes are reported. The active-scan flag makes the router search for
        // routes for as long as the callback stays registered.
        mediaRouter.addCallback(
            MediaRouter.ROUTE_TYPE_LIVE_VIDEO,
            mediaRouterCallback,
            MediaRouter.CALLBACK_FLAG_PERFORM_ACTIVE_SCAN,
        )
    }

    @ReactMethod
    fun stopListening() {
        // After this call no more ScreenMirroringStatus events are sent until startListening runs
        // again.
        mediaRouter.removeCallback(mediaRouterCallback)
    }

    @ReactMethod
    fun launchApp(
        packageName: String,
        promise: Promise,
    ) {
        val pm: PackageManager = reactApplicationContext.packageManager
        // The result is null when the package is not installed or has no launcher activity; that
        // case rejects with APP_NOT_FOUND.
        val launchIntent: Intent? = pm.getLaunchIntentForPackage(packageName)

        if (launchIntent != null) {
            // startActivity is called on the application context, not an activity, so NEW_TASK is
            // required.
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            try {
                reactApplicationContext.startActivity(launchIntent)
                promise.resolve(true)
            } catch (e: Exception) {
                promise.reject("ERROR_LAUNCHING_APP", e.message)
            }
        } else {
            promise.reject("APP_NOT_FOUND", "App with package $packageName not found or not launchable.")
        }
    }

    @ReactMethod
    fun launchAppSetting(
        packageName: String,
        promise: Promise,
    ) {
        val pm: PackageManager = reactApplicationContext.packageManager
        // The package: URI picks which app's details page opens. Whether the package is installed
        // is not checked here; a failure to start rejects below.
        val intent = Intent("android.settings.APPLICATION_DETAILS_SETTINGS")
        val uri = Uri.parse("package:$packageName")
        intent.setData(uri)

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            reactApplicationContext.startActivity(intent)
            promise.resolve(true)
        } catch (e: Exception) {
            promise.reject("ERROR_LAUNCHING_APP", e.message)
        }
    }

    override fun getName() = NAME
}
