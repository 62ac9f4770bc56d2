/*
 * Configures React Native for the whole app process. The host built here supplies the native
 * packages, the JS entry module and the runtime flags, and the React host is derived from it.
 * Startup then prepares native library loading, loads the New Architecture entry point and hooks
 * the push module into activity lifecycle callbacks, in that order.
 */
package com.fr.android.jdy

import android.app.Application
import cn.jiguang.plugins.push.JPushModule
import com.facebook.react.PackageList
import com.facebook.react.ReactApplication
import com.facebook.react.ReactHost
import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactPackage
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint
import com.facebook.react.defaults.DefaultReactHost
import com.facebook.react.defaults.DefaultReactNativeHost
import com.facebook.react.soloader.OpenSourceMergedSoMapping
import com.facebook.soloader.SoLoader
import com.fr.android.jdy.env.EnvPackage
import com.fr.android.jdy.shortcut.DesktopShortcutPackage

class MainApplication : Application(), ReactApplication {

  override val reactNativeHost: ReactNativeHost =
      object : DefaultReactNativeHost(this) {
        override fun getPackages(): List<ReactPackage> {
          // Copies the autolinked package list into a mutable list so the two app-local packages
          // can be added after it.
          val packages = PackageList(this).packages.toMutableList()
          packages.add(EnvPackage())
          packages.add(DesktopShortcutPackage())
          return packages
        }

        override fun getJSMainModuleName(): String = "index"

        override fun getUseDeveloperSupport(): Boolean = false

        override val isNewArchEnabled: Boolean = true
        override val isHermesEnabled: Boolean = true
      }

  override val reactHost: ReactHost
    get() = DefaultReactHost.getDefaultReactHost(applicationContext, reactNativeHost)

  override fun onCreate() {
    super.onCreate()
    // SoLoader has to be ready before the entry point below loads its native libraries.
    SoLoader.init(this, OpenSourceMergedSoMapping)
    DefaultNewArchitectureEntryPoint.load()
    JPushModule.registerActivityLifecycle(this)
  }
}
