package com.facebook.react

import com.facebook.react.shell.MainReactPackage
import com.splashview.SplashViewPackage

/** What React Native's autolinking generates: the packages of the app's native npm dependencies. */
class PackageList(private val host: ReactNativeHost) {
    val packages: List<ReactPackage>
        get() = listOf(MainReactPackage(), SplashViewPackage())
}
