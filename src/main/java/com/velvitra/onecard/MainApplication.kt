package com.velvitra.onecard

import android.app.Application
import android.content.Intent
import android.os.Process
import android.util.Log
import com.airbnb.android.react.lottie.LottiePackage
import com.velvitra.onecard.SMSSend.SMSSendPackage
import com.velvitra.onecard.Rating.InAppRatingPackage
import com.velvitra.onecard.SmsModule.SmsPackage
import com.velvitra.onecard.buildConfig.AppConfigPackage
import com.velvitra.onecard.installedApplist.InstalledAppListPackage
import com.velvitra.onecard.oneacs.OneAcsPackage
import com.velvitra.onecard.rootcheck.RootCheckPackage
import com.velvitra.onecard.update.AppUpdatePackage
import com.facebook.react.PackageList
import com.facebook.react.ReactApplication
import com.facebook.react.ReactHost
import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactPackage
import com.facebook.react.defaults.DefaultReactHost
import com.facebook.react.defaults.DefaultReactNativeHost
import com.facebook.soloader.SoLoader
import i5.a_2

class MainApplication :
    Application(),
    ReactApplication {
    override val reactNativeHost: ReactNativeHost =
        object : DefaultReactNativeHost(this) {
            override fun getPackages(): MutableList<ReactPackage> {
                // Starts from the PackageList packages and appends the manually registered ones in
                // this order.
                val packages = PackageList(this)
                    .packages
                packages.add(LottiePackage())
                packages.add(a_2())
                packages.add(q5.a_2())
                packages.add(RootCheckPackage())
                packages.add(k5.a_2())
                packages.add(o5.a_2())
                packages.add(OneAcsPackage())
                packages.add(r5.a_2())
                // Adicione o pacote de configuração aqui
                packages.add(AppConfigPackage())
                packages.add(AppUpdatePackage())
                packages.add(j5.a_2())
                packages.add(InAppRatingPackage())
                packages.add(InstalledAppListPackage())
                packages.add(m5.b_2())
                packages.add(SMSSendPackage())
                packages.add(SmsPackage())
                packages.add(l5.b_2())
                packages.add(n5.a_2())
                packages.add(p5.b_2())
                packages.add(h5.a_2())
                packages.add(g5.a_2())
                kk.a_2()
                return packages
            }

            override fun getJSMainModuleName(): String = "index"

            // With developer support off, JS is loaded from the bundled index module rather than a
            // development server.
            override fun getUseDeveloperSupport(): Boolean = false

            // Uses the bridge architecture with the Hermes engine.
            override val isNewArchEnabled: Boolean = false
            override val isHermesEnabled: Boolean = true
        }

    /**
     * Derived from reactNativeHost, so its package list and flags apply here too.
     */
    override val reactHost: ReactHost
        get() =
            DefaultReactHost.getDefaultReactHost(
                applicationContext,
                reactNativeHost,
            )

    override fun onCreate() {
        super.onCreate()
        // SoLoader must be initialised before any React code loads native libraries.
        SoLoader.init(this, false)
        // An uncaught crash opens the native error screen in its own process, which logs the trace
        // and exits; the crashed process ends here.
        Thread.setDefaultUncaughtExceptionHandler { _, error ->
            startActivity(
                Intent(this, CustomNativeErrorHandlerActivity::class.java)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .putExtra("stack_trace_string", Log.getStackTraceString(error)),
            )
            Process.killProcess(Process.myPid())
        }
    }
}
