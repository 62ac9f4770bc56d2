/*
 * Boots the app under Robolectric and calls its native modules the way JS would, through React
 * Native's own promise objects. Every promise outcome lands in one shared queue that each test
 * reads in order. Modules come from the package list of the app's real host, so the tests exercise
 * exactly what the app registers. OAID tests set the provider's private static flags and reuse its
 * executor. They put the device's answer into global settings, which the SDK helper reads.
 */
package com.fr.android.jdy

import android.content.Intent
import android.content.pm.ShortcutManager
import android.net.Uri
import android.provider.Settings.Global
import com.bun.miitmdid.core.MdidSdkHelper
import com.facebook.react.BaseReactPackage
import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.BridgeReactContext
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.PromiseImpl
import com.fr.android.jdy.env.EnvModule
import com.fr.android.jdy.env.OaidProvider
import com.fr.android.jdy.shortcut.DesktopShortcutModule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.util.UUID
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutorService
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit.SECONDS
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

@RunWith(RobolectricTestRunner::class)
class AppTest {
    private val app = RuntimeEnvironment.getApplication() as MainApplication

    /**
     * getPackages is protected on ReactNativeHost, so reflection is needed to read it. The result
     * is the list built by MainApplication's host, in its order.
     */
    @Suppress("UNCHECKED_CAST")
    private val packages = ReactNativeHost::class.java.getDeclaredMethod("getPackages")
        .apply { isAccessible = true }.invoke(app.reactNativeHost) as List<ReactPackage>

    /** The module that JS calls by [name], from the host's own packages. */
    private fun module(name: String) = packages.filter { it !is BaseReactPackage }
        .flatMap { it.createNativeModules(BridgeReactContext(app)) }.single { it.name == name }

    /**
     * Both promise callbacks append here. Use poll with a timeout to wait for an async answer;
     * toList reads only what has already arrived.
     */
    private val outcomes = LinkedBlockingQueue<String>()

    /** React Native's own promise, queueing "resolved X" or "rejected". */
    private val promise
        get() = PromiseImpl(Callback { outcomes.add("resolved ${it[0]}") }, Callback { outcomes.add("rejected") })

    /**
     * Lazy, so building every package's modules happens only in tests that actually use EnvModule.
     */
    private val env by lazy { module("EnvModule") as EnvModule }

    /**
     * These are static fields, so the tests pass null as the receiver when they read or set them.
     */
    private fun field(name: String) = OaidProvider::class.java.getDeclaredField(name).apply { isAccessible = true }

    /** OAID rule tests begin behind the SDK's certificate check, which nothing passes here. */
    private fun passCertificateCheck(passed: Boolean) =
        listOf("libraryLoaded", "initialized").forEach { field(it).setBoolean(null, passed) }

    /**
     * Writes the device's OAID and limit flag to global settings, then calls getOaid. Returns the
     * first queued outcome within five seconds, or null if none arrives.
     */
    private fun oaid(deviceOaid: String?, limited: Int = 0): String? {
        Global.putString(app.contentResolver, MdidSdkHelper.OAID_SETTING, deviceOaid)
        Global.putInt(app.contentResolver, MdidSdkHelper.LIMITED_SETTING, limited)
        env.getOaid(promise)
        return outcomes.poll(5, SECONDS)
    }

    @Before
    fun pauseVsync() = ShadowChoreographer.setPaused(true)

    @Test
    fun startShowsSplashAndHostsJdyWithItsPackages() {
        // setup takes the activity through create, start and resume, so the splash dialog must
        // already be showing when it returns.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        assertEquals("jdy", activity.reactActivityDelegate.mainComponentName)
        // The autolinked packages come first, followed by the app's own two packages.
        assertEquals(
            listOf("MainReactPackage", "SplashViewPackage", "EnvPackage", "DesktopShortcutPackage"),
            packages.map { it.javaClass.simpleName },
        )
    }

    @Test
    fun newIntentBecomesTheActivityIntent() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val intent = Intent(Intent.ACTION_VIEW)
        controller.newIntent(intent)
        // Checking for the same object proves that newIntent replaces the activity's intent rather
        // than only delivering it.
        assertSame(intent, controller.get().intent)
    }

    @Test
    fun installIdIsANewUuidOnEachCall() {
        repeat(2) { env.createInstallId(promise) }
        // Each outcome must parse as a UUID, and a set of size two proves the two values differ.
        assertEquals(2, outcomes.map { UUID.fromString(it.removePrefix("resolved ")) }.toSet().size)
    }

    @Test
    fun oaidIsNullWithoutTheSdkCertificateAndTheLogSaysWhy() {
        passCertificateCheck(false)
        // With both flags false, the device's OAID is never returned. The promise still resolves,
        // with null, and the only JdyOaid log line names the exception type.
        assertEquals("resolved null", oaid("1a2b-3c4d"))
        assertEquals(listOf("read_failed type=FileNotFoundException"), ShadowLog.getLogsForTag("JdyOaid").map { it.msg })
    }

    @Test
    fun oaidRulesBehindTheCertificate() {
        passCertificateCheck(true)
        // Surrounding spaces are trimmed. Then 0000-0000 resolves null, a limit flag of 1 hides
        // even a real id, and a null setting makes the SDK report no OAID service, so it also
        // resolves null.
        assertEquals("resolved 1a2b-3c4d", oaid(" 1a2b-3c4d "))
        assertEquals("resolved null", oaid("0000-0000"))
        assertEquals("resolved null", oaid("1a2b-3c4d", limited = 1))
        assertEquals("resolved null", oaid(null))
    }

    @Test
    fun concurrentOaidCallsShareOneLookupThatTimesOutOnce() {
        passCertificateCheck(true)
        val busy = CountDownLatch(1)
        val executor = field("executor").get(null) as ExecutorService
        // The latch holds the provider's executor busy, so both getOaid calls queue behind this
        // task.
        executor.execute { busy.await() }
        repeat(2) { env.getOaid(promise) }
        // Advancing the main looper six seconds fires the timeout that the two calls share. Both
        // resolve null, and only one timeout line is logged.
        ShadowLooper.idleMainLooper(6, SECONDS)
        busy.countDown()
        // Releasing the latch and then waiting on an empty task lets the queued lookup finish.
        // This proves the lookup adds no third outcome and no second log line.
        executor.submit {}.get()
        assertEquals(listOf("resolved null", "resolved null"), outcomes.toList())
        assertEquals(listOf("timeout"), ShadowLog.getLogsForTag("JdyOaid").map { it.msg })
    }

    @Test
    fun constantsCarryTheApkChannelOrDefault() {
        val apk = File.createTempFile("app", ".apk")
        // The APK path now points at a temporary zip, and the channel tag is read from that zip's
        // comment.
        app.applicationInfo.sourceDir = apk.path
        for ((comment, channel) in listOf("huawei" to "huawei", null to "default")) {
            ZipOutputStream(apk.outputStream()).use { it.putNextEntry(ZipEntry("classes.dex")); it.setComment(comment) }
            // The second pass, with no comment, expects "default", which holds only if the
            // constants are computed again on every read.
            assertEquals(channel, env.constants["CHANNEL"])
        }
    }

    @Test
    fun pinnedShortcutsOpenTheirUrlsInMainActivity() {
        val shortcuts = module("DesktopShortcut") as DesktopShortcutModule
        shortcuts.pinShortcut("a", "Reports", "https://x.example/reports", promise)
        shortcuts.pinShortcut("b", "Tasks", "https://x.example/tasks", promise)
        shortcuts.pinShortcut("c", "", "https://x.example/", promise)
        // The empty label is rejected, while the other two pins resolve true.
        assertEquals(listOf("resolved true", "resolved true", "rejected"), outcomes.toList())
        // Sorting by id makes pinned[1] shortcut b, so the activity below starts from the Tasks
        // intent.
        val pinned = app.getSystemService(ShortcutManager::class.java)!!.pinnedShortcuts.sortedBy { it.id }
        assertEquals(listOf("Reports", "Tasks"), pinned.map { it.shortLabel })
        val activity = Robolectric.buildActivity(MainActivity::class.java, pinned[1].intent).setup().get()
        // The tasks URL reaches the launched activity as its intent data.
        assertEquals(Uri.parse("https://x.example/tasks"), activity.intent.data)
    }
}
