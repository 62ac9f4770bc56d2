// Stand-in for the MSA OAID SDK's listener and supplier types; only the members that OaidProvider uses.
package com.bun.miitmdid.interfaces

fun interface IIdentifierListener {
    fun onSupport(supplier: IdSupplier?)
}

interface IdSupplier {
    val isSupported: Boolean
    val isLimited: Boolean
    val oaid: String?
}
