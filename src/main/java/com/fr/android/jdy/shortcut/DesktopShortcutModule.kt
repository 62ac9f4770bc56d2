/*
 * Lets JS ask the launcher to pin a home-screen shortcut that opens MainActivity with a given URL,
 * answering through a promise. An empty label is rejected before anything reaches the launcher.
 */
package com.fr.android.jdy.shortcut

import android.content.Intent
import android.net.Uri
import androidx.core.content.pm.ShortcutInfoCompat
import androidx.core.content.pm.ShortcutManagerCompat
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.fr.android.jdy.MainActivity

class DesktopShortcutModule(reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext) {
    override fun getName() = "DesktopShortcut"

    /** Resolves whether the launcher took the request; false where pinning is not supported. */
    @ReactMethod
    fun pinShortcut(id: String, label: String, url: String, promise: Promise) {
        if (label.isEmpty()) return promise.reject("E_EMPTY_LABEL", "A shortcut needs a label")
        val context = reactApplicationContext.applicationContext
        // The explicit component makes MainActivity the target, and the URL travels as the
        // intent's data, which is where the activity finds it when the shortcut is tapped.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url), context, MainActivity::class.java)
        val shortcut = ShortcutInfoCompat.Builder(context, id).setShortLabel(label).setIntent(intent).build()
        // Reports only whether the request went through, not whether the user went on to place the
        // shortcut.
        promise.resolve(ShortcutManagerCompat.requestPinShortcut(context, shortcut, null))
    }
}
