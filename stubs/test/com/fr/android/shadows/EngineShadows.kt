// Stand-in for React Native's native engine, which can't run on a JVM: Robolectric shadows loading no
// library. Feature flags come from C++ there, so SoLoader.init sets their test defaults.
package com.fr.android.shadows

import android.content.Context
import com.facebook.jni.HybridData
import com.facebook.react.internal.featureflags.ReactNativeFeatureFlagsForTests
import com.facebook.react.runtime.hermes.HermesInstance
import com.facebook.soloader.ExternalSoMapping
import com.facebook.soloader.SoLoader
import com.facebook.soloader.nativeloader.NativeLoader
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@Implements(SoLoader::class)
class ShadowSoLoader {
    companion object {
        @JvmStatic @Implementation
        fun init(context: Context, mapping: ExternalSoMapping) = ReactNativeFeatureFlagsForTests.setUp()

        @JvmStatic @Implementation
        fun loadLibrary(name: String) = true
    }
}

@Implements(NativeLoader::class)
class ShadowNativeLoader {
    companion object {
        @JvmStatic @Implementation
        fun loadLibrary(name: String) = true
    }
}

@Implements(HermesInstance::class)
class ShadowHermesInstance {
    companion object {
        @JvmStatic @Implementation
        fun initHybrid(allocInOldGenBeforeTTI: Boolean) = HybridData()
    }
}
