// Stand-in for VasDolly's channel reader, which no registry serves: reads the channel tag that
// packaging wrote into the installed APK, here the APK's zip comment.
package com.tencent.vasdolly.helper

import android.content.Context
import java.util.zip.ZipFile

object ChannelReaderUtil {
    /** The channel tag, or null when the APK has none or can't be read. */
    @JvmStatic
    fun getChannel(context: Context): String? =
        try {
            ZipFile(context.applicationInfo.sourceDir).use { it.comment }?.trim()?.ifEmpty { null }
        } catch (_: Exception) {
            null
        }
}
