// Stand-in for React Native's runtime: an Application that owns the React host.
package com.facebook.react

interface ReactApplication {
    val reactNativeHost: ReactNativeHost
    val reactHost: ReactHost?
        get() = null
}
