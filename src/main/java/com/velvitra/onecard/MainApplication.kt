/*
 * Sets up the application-wide React Native host that MainActivity's delegate runs on, plus a
 * process-wide crash handler. The host's package list joins the autolinked packages to the in-app
 * native packages. The host loads the index bundle with developer support off, Hermes on, and the
 * new architecture off. onCreate initialises SoLoader before any React Native native code loads,
 * then replaces the default uncaught-exception handler.
 */
package com.velvitra.onecard

import android.app.Application
import android.content.Intent
import android.os.Process
import android.util.Log
import com.airbnb.android.react.lottie.LottiePackage
import com.alvinia.AlviNiaPackage
import com.velvitra.onecard.ActivityAlias.ActivityAliasPackage
import com.velvitra.onecard.ContactPicker.ContactPickerPackage
import com.velvitra.onecard.EndSplash.EndSplashPackage
import com.velvitra.onecard.SMSSend.SMSSendPackage
import com.velvitra.onecard.Rating.InAppRatingPackage
import com.velvitra.onecard.SmsModule.SmsPackage
import com.velvitra.onecard.appShortcuts.AppShortcutsPackage
import com.velvitra.onecard.backgroundProcess.BackgroundProcessPackage
import com.velvitra.onecard.buildConfig.AppConfigPackage
import com.velvitra.onecard.callDetection.CallDetectionPackage
import com.velvitra.onecard.dortarix.DortaRixPackage
import com.velvitra.onecard.exitApp.ExitAppPackage
import com.velvitra.onecard.extraAuth.ExtraAuthPackage
import com.velvitra.onecard.inAppBrowser.InAppBrowserPackage
import com.velvitra.onecard.installedApplist.InstalledAppListPackage
import com.velvitra.onecard.oneacs.OneAcsPackage
import com.velvitra.onecard.rootcheck.RootCheckPackage
import com.velvitra.onecard.update.AppUpdatePackage
import com.velvitra.onecard.upiSuggestions.UpiSuggestionsPackage
import com.facebook.react.PackageList
import com.facebook.react.ReactApplication
import com.facebook.react.ReactHost
import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactPackage
import com.facebook.react.defaults.DefaultReactHost
import com.facebook.react.defaults.DefaultReactNativeHost
import com.facebook.soloader.SoLoader

class MainApplication :
    Application(),
    ReactApplication {
    override val reactNativeHost: ReactNativeHost =
        object : DefaultReactNativeHost(this) {
            override fun getPackages(): MutableList<ReactPackage> {
                // PackageList supplies the autolinked packages; the in-app packages are appended
                // after them in the order listed.
                val packages = PackageList(this)
                    .packages
                packages.add(LottiePackage())
                packages.add(AlviNiaPackage())
                packages.add(ActivityAliasPackage())
                packages.add(RootCheckPackage())
                packages.add(ContactPickerPackage())
                packages.add(EndSplashPackage())
                packages.add(OneAcsPackage())
                packages.add(AppShortcutsPackage())
                // Adicione o pacote de configuração aqui
                packages.add(AppConfigPackage())
                packages.add(AppUpdatePackage())
                packages.add(BackgroundProcessPackage())
                packages.add(InAppRatingPackage())
                packages.add(InstalledAppListPackage())
                packages.add(CallDetectionPackage())
                packages.add(SMSSendPackage())
                packages.add(SmsPackage())
                packages.add(DortaRixPackage())
                packages.add(ExitAppPackage())
                packages.add(ExtraAuthPackage())
                packages.add(InAppBrowserPackage())
                packages.add(UpiSuggestionsPackage())
                return packages
            }

            // "index" is the JS entry module that the bundle is built from.
            override fun getJSMainModuleName(): String = "index"

            // With developer support off there is no dev menu, and JS comes from the bundle
            // packaged with the app.
            override fun getUseDeveloperSupport(): Boolean = false

            // The old architecture stays in use, with Hermes as the JS engine.
            override val isNewArchEnabled: Boolean = false
            override val isHermesEnabled: Boolean = true
        }

    override val reactHost: ReactHost
        get() =
            DefaultReactHost.getDefaultReactHost(
                applicationContext,
                reactNativeHost,
            )

    override fun onCreate() {
        super.onCreate()
        // SoLoader must be initialised before React Native loads its native libraries.
        SoLoader.init(this, false)
        // An uncaught crash opens the native error screen in its own process, which logs the trace
        // and exits; the crashed process ends here.
        Thread.setDefaultUncaughtExceptionHandler { _, error ->
            startActivity(
                Intent(this, CustomNativeErrorHandlerActivity::class.java)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .putExtra("stack_trace_string", Log.getStackTraceString(error)),
            )
            // No previously set default handler is called, so this handler is the only code that
            // sees the uncaught error.
            Process.killProcess(Process.myPid())
        }
    }
}
