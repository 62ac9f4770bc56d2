// Stand-in for the JPush React Native module, whose Java needs the JPush SDK that no registry serves.
// Push is an outside service, not rebuilt here: nothing is tracked.
package cn.jiguang.plugins.push

import android.app.Application

object JPushModule {
    @JvmStatic
    fun registerActivityLifecycle(application: Application) {}
}
