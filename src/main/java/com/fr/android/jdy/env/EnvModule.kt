/*
 * Native module that gives JS a fresh install id, hands OAID lookup to OaidProvider, and exposes
 * fixed build constants together with the distribution channel read from the installed package.
 */
package com.fr.android.jdy.env

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.tencent.vasdolly.helper.ChannelReaderUtil
import java.util.UUID

class EnvModule(reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext) {
    override fun getName() = "EnvModule"

    @ReactMethod
    fun createInstallId(promise: Promise) {
        // Returns a new random UUID on every call. Nothing here stores it, so the caller must
        // persist it to keep it stable.
        promise.resolve(UUID.randomUUID().toString())
    }

    @ReactMethod
    fun getOaid(promise: Promise) {
        OaidProvider.getOaid(reactApplicationContext.applicationContext, promise)
    }

    override fun getConstants(): Map<String, Any> {
        // Falls back to "default" when no channel can be read from the package.
        val channel = ChannelReaderUtil.getChannel(reactApplicationContext.applicationContext) ?:
            "default"
        return mapOf(
            "APP_ENV" to "prod",
            "HOST" to "https://www.workspace.example",
            "WEBVIEW_DEBUGGING_ENABLED" to false,
            "CHANNEL" to channel,
            "WECHAT_APP_ID" to "YOUR_WECHAT_APP_ID",
            "WECHAT_UNIVERSAL_LINK" to ""
        )
    }
}
