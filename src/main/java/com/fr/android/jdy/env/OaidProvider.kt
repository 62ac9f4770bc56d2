/*
 * Reads the device OAID for JS and resolves every caller's promise with the value or null, never
 * rejecting. Calls made while a lookup is pending join that Request. The first call starts a
 * main-thread timeout and queues the work on one background thread, which loads the native library
 * and sets up the SDK certificate once per process before starting the SDK. The SDK callback, the
 * timeout or any error settles the Request, whichever comes first.
 */
package com.fr.android.jdy.env

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.bun.miitmdid.core.MdidSdkHelper
import com.facebook.react.bridge.Promise
import java.util.concurrent.Executors

object OaidProvider {
    /**
     * Set above the SDK's own 5 s limit, so the SDK normally reports first. This limit still
     * settles the request if no callback ever arrives.
     */
    private const val TIMEOUT_MS = 6_000L
    private const val SDK_TIMEOUT_MS = 5_000L
    private const val TAG = "JdyOaid"

    private val handler = Handler(Looper.getMainLooper())
    private val executor = Executors.newSingleThreadExecutor()
    private val lock = Any()
    /**
     * Both flags are read and written only on the single executor thread, so they need no lock.
     * initialized stays false after a failed certificate setup, so the next request tries it
     * again.
     */
    private var initialized = false
    private var libraryLoaded = false
    private var pendingRequest: Request? = null

    fun getOaid(context: Context, promise: Promise) {
        val request =
            synchronized(lock) {
                val current = pendingRequest
                if (current != null) {
                    current.promises.add(promise)
                    return
                }
                Request().also {
                    it.promises.add(promise)
                    pendingRequest = it
                }
            }

        handler.postDelayed(request.timeout, TIMEOUT_MS)
        executor.execute {
            // The timeout may already have settled the request before this task runs.
            if (!request.isPending) return@execute
            try {
                val appContext = context.applicationContext
                if (!libraryLoaded) {
                    System.loadLibrary("msaoaidsec")
                    libraryLoaded = true
                }
                if (!initialized) {
                    val cert = appContext.assets.open("${appContext.packageName}.cert.pem")
                        .bufferedReader(Charsets.UTF_8)
                        .use { it.readText() }
                    if (!MdidSdkHelper.InitCert(appContext, cert)) {
                        diagnostic("cert_init_failed")
                        return@execute request.finish(null)
                    }
                    MdidSdkHelper.setGlobalTimeout(SDK_TIMEOUT_MS)
                    initialized = true
                    diagnostic("cert_init_ok package=${appContext.packageName}")
                }
                // Checked again because the timeout may have fired during library loading and
                // certificate setup.
                if (!request.isPending) return@execute
                val code = MdidSdkHelper.InitSdk(
                    appContext,
                    false,
                    true,
                    false,
                    false,
                ) { supplier ->
                    try {
                        // With a null supplier both flags come out false, so the user counts as
                        // limited and no OAID is read.
                        val supported = supplier?.isSupported == true
                        val trackingAllowed = supplier?.isLimited == false
                        val userLimited = !trackingAllowed
                        // For example, " 0000-0000 " becomes null after trimming and the check
                        // below, while " a1b2 " becomes "a1b2".
                        val oaid = if (supported && trackingAllowed) supplier?.oaid else null
                        // An OAID made only of zeros and dashes counts as absent.
                        val normalized = oaid
                            ?.trim()
                            ?.takeIf { value -> value.any { it != '0' && it != '-' } }
                        diagnostic(
                            "result supported=$supported limited=$userLimited present=${normalized != null}",
                        )
                        request.finish(normalized)
                    } catch (_: Exception) {
                        request.finish(null)
                    } catch (_: LinkageError) {
                        request.finish(null)
                    }
                }
                diagnostic("sdk_code=$code")
                // Only these two return codes leave the request open for the callback or the
                // timeout. Any other code settles it with null at once, and finish ignores a
                // callback that arrives later.
                if (code != 1008610 && code != 1008614) request.finish(null)
            } catch (error: Exception) {
                // SDK 运行时错误不能扩散到 JS，降级为空值。
                diagnostic("read_failed type=${error.javaClass.simpleName}")
                request.finish(null)
            } catch (error: LinkageError) {
                // 原生库加载失败时降级为空值。
                diagnostic("load_failed type=${error.javaClass.simpleName}")
                request.finish(null)
            }
        }
    }

    private fun diagnostic(message: String) {
        Log.i(TAG, message)
    }

    private class Request {
        val promises = mutableListOf<Promise>()
        val timeout = Runnable {
            diagnostic("timeout")
            finish(null)
        }

        val isPending: Boolean
            get() = synchronized(lock) { pendingRequest === this }

        fun finish(value: String?) {
            val currentPromises = synchronized(lock) {
                // A Request settles at most once. Later calls from the callback, the timeout or
                // the error paths return here.
                if (pendingRequest !== this) return
                pendingRequest = null
                promises.toList().also { promises.clear() }
            }
            // Promises are resolved outside the lock after the timeout is cancelled, so a settled
            // request leaves nothing scheduled on the main handler.
            handler.removeCallbacks(timeout)
            currentPromises.forEach { it.resolve(value) }
        }
    }
}
