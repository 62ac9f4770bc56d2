// Stand-in for the MSA OAID SDK (no registry serves it): InitCert refuses every certificate (a licence
// issued to the app's maker); InitSdk answers as the phone's OAID service would, from its settings.
package com.bun.miitmdid.core

import android.content.Context
import android.provider.Settings.Global
import com.bun.miitmdid.interfaces.IIdentifierListener
import com.bun.miitmdid.interfaces.IdSupplier

object MdidSdkHelper {
    /** The device's OAID (none without an OAID service), and 1 when its user limits tracking. */
    const val OAID_SETTING = "msa_oaid"
    const val LIMITED_SETTING = "msa_oaid_limited"

    @JvmStatic fun InitCert(context: Context, cert: String) = false

    @JvmStatic fun setGlobalTimeout(timeoutMs: Long) {}

    /** 1008610 once the listener has the answer; 1008612 on a device without the OAID service. */
    @JvmStatic
    fun InitSdk(context: Context, vararg options: Boolean, listener: IIdentifierListener): Int {
        val id = Global.getString(context.contentResolver, OAID_SETTING) ?: return 1008612
        val limited = Global.getInt(context.contentResolver, LIMITED_SETTING, 0) == 1
        listener.onSupport(object : IdSupplier {
            override val isSupported = true
            override val isLimited = limited
            override val oaid = id
        })
        return 1008610
    }
}
