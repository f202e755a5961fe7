/*
 * Drives the checks the app makes on launch under Robolectric: whether a user is signed in,
 * whether a type-1 user's subscription is paid, and whether a control period is running, plus the
 * broadcasts that end the app. Each test signs a user in, starts a test server or points requests
 * at a closed port, and launches. It then reads the latest dialog and whether the process was
 * killed. Control periods come from a record written straight into the app's preferences.
 */
package com.xh.calculator

import android.app.Activity
import com.xh.calculator.consts.MicroServerConst
import com.xuehai.provider.core.CPVDManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowProcess
import standin.PlatformServerStandIn

@RunWith(RobolectricTestRunner::class)
class EntryCheckTest {
    private var server: PlatformServerStandIn? = null

    @Before
    fun grant() = Platform.grantStorage()

    @After
    fun stop() = server?.stop() ?: Unit

    /** The server stand-in answering the subscription query with the given status: only tests may. */
    private fun answering(status: Int) = object : PlatformServerStandIn() {
        // Every subscription query gets this status. The tests read 1 as paid and 2 as expired.
        override fun status(userId: String, serviceId: String) = status
    }

    private fun controlPeriod() {
        val now = System.currentTimeMillis()
        // A period that began a minute ago and ends in an hour, so launch falls inside it.
        // commit() writes synchronously, so the app sees the record at once.
        Platform.app.getSharedPreferences("control_platform", 0).edit().putString(Platform.app.packageName,
            """{"packageName":"${Platform.app.packageName}","startTime":${now - 60_000},"endTime":${now + 3_600_000}}""").commit()
    }

    /** Starts the app for a signed-in user and waits until the entry check has had its answers. */
    private fun enter(type: Int, serverStandIn: PlatformServerStandIn? = PlatformServerStandIn(), id: Long = 1001): Activity {
        Platform.signIn(id, type)
        server = Platform.serve(serverStandIn)
        val activity = Platform.launch()
        // Waits for a dialog, or for the expected requests: two for user type 1, whose
        // subscription is also queried, and one for other types.
        Platform.settle { Platform.dialog().isNotEmpty() || server?.let { it.requestCount >= (if (type == 1) 2 else 1) } ?: false }
        // A real pause and one more looper round let work that follows the counted request run
        // before the test reads the screen.
        Thread.sleep(300)
        Platform.settle { true }
        return activity
    }

    @Test
    fun noSignedInUserMustSignInOnThePlatform() {
        val activity = Platform.launch()
        // With no stored user the app shows only the sign-in dialog. Both 确定 and, on a fresh
        // launch, the back key kill the process.
        assertEquals(listOf("请从智通平台登陆", "确定"), Platform.dialog())
        Platform.tap(activity, "确定")
        assertTrue(Platform.ended() && activity.isFinishing)
        // Robolectric keeps the killed pid, so clearing it lets the second launch's end be seen as
        // new.
        ShadowProcess.clearKilledProcesses()
        Platform.launch()
        ShadowDialog.getLatestDialog().onBackPressed()
        Platform.settle { true }
        assertTrue(Platform.ended())
    }

    @Test
    fun aTeacherAsksNoSubscriptionAndNoControl() {
        controlPeriod()
        enter(2)
        // User type 2 makes one request and gets no subscription query. Even inside a control
        // period, the control check lets it go on.
        assertEquals(1, server!!.requestCount)
        assertEquals(emptyList<String>(), Platform.dialog())
        assertFalse(Platform.ended())
        var wentOn = false
        ControlServerUtil.checkControlAndShow(Platform.app, object : ControlServerUtil.OnControlCallback {
            override fun onControlWithSure() { wentOn = true }
            override fun onControlWithExit() = Unit
            override fun showControlTipsDialog(title: String, message: String) = Unit
        })
        assertTrue(wentOn)
    }

    @Test
    fun anUnpaidStudentIsToldToSubscribeAndLeaves() {
        val activity = enter(1)
        // The default server answer leads to the not-subscribed dialog after a single query.
        assertEquals(1, server!!.subscriptionQueryCount)
        assertEquals(listOf("未订阅", "请先在平台订阅后再使用", "确定"), Platform.dialog())
        Platform.tap(activity, "确定")
        assertTrue(Platform.ended() && activity.isFinishing)
    }

    @Test
    fun anExpiredStudentIsToldSo() {
        enter(1, answering(2))
        assertEquals(listOf("订阅已过期", "请续订后再使用", "确定"), Platform.dialog())
    }

    @Test
    fun aPaidStudentGoesOnOutsideAControlPeriod() {
        enter(1, answering(1))
        assertEquals(1, server!!.subscriptionQueryCount)
        assertEquals(emptyList<String>(), Platform.dialog())
        assertFalse(Platform.ended())
    }

    @Test
    fun aPaidStudentInAControlPeriodGoesOnOrLeaves() {
        controlPeriod()
        var activity = enter(1, answering(1))
        // Inside a control period a paid user gets the control prompt. 确定 closes it and the app
        // keeps running, while 退出 kills it.
        assertEquals("管控提示", Platform.dialog().first())
        Platform.tap(activity, "确定")
        assertEquals(emptyList<String>(), Platform.dialog())
        assertFalse(Platform.ended())
        server!!.stop()
        activity = enter(1, answering(1))
        Platform.tap(activity, "退出")
        assertTrue(Platform.ended() && activity.isFinishing)
    }

    @Test
    fun withTheServerDownTheCachedStatusDecides() {
        // A first run with the server up leaves user 1001 a paid status the app keeps. With no
        // server, that kept status still reaches the control prompt, while user 2002, who has none
        // kept, is told to subscribe.
        enter(1, answering(1))
        server!!.stop()
        controlPeriod()
        enter(1, null)
        assertEquals("管控提示", Platform.dialog().first())
        enter(1, null, id = 2002)
        assertEquals("未订阅", Platform.dialog().first())
    }

    @Test
    fun theLaunchersLogoutEndsTheApp() {
        enter(2)
        // Logout also leaves CPVDManager with no receiver.
        Platform.broadcast("com.xuehai.provider.action.LAUNCHER_LOGOUT")
        assertTrue(Platform.ended())
        assertNull(CPVDManager.cpvdReceiver)
    }

    @Test
    fun clearedAppDataEndsTheApp() {
        enter(2)
        Platform.broadcast("com.xuehai.provider.action.APP_DATA_CLEARED")
        assertTrue(Platform.ended())
    }

    @Test
    fun aRealTimeControlEndsTheApp() {
        enter(2)
        // A control that begins now and lasts a minute ends the app at once.
        Platform.broadcast("com.xuehai.service.control.action.CONTROL_BEGIN") {
            putExtra("startTime", System.currentTimeMillis()).putExtra("endTime", System.currentTimeMillis() + 60_000)
        }
        assertTrue(Platform.ended())
    }

    @Test
    fun requestsUseTheConfigMapOfTheUsersEnvironment() {
        // Environments 1 to 5 map to the release, test, develop, pre-release and release roots, so
        // 5 shares 1's root. For each one, the file-box entry is empty and the service-type entry
        // is ALL_SERVICE_CONTROL_ROOT.
        val roots = mapOf(1 to MicroServerConst.RELEASE_URL_ROOT, 2 to MicroServerConst.TEST_URL_ROOT,
            3 to MicroServerConst.DEVELOP_URL_ROOT, 4 to MicroServerConst.PRE_RELEASE_URL_ROOT, 5 to MicroServerConst.RELEASE_URL_ROOT)
        for ((env, root) in roots) {
            Platform.signIn(env = env)
            // There is no relaunch between environments, so the map must follow whichever user is
            // stored when it is read.
            val map = CalculatorApp.getApplication().appConfig.microServerDefaultMap
            assertEquals(mapOf(MicroServerConst.MICRO_SERVER_APP_ID to root, MicroServerConst.MICRO_SERVER_FILE_BOX_ID to "",
                MicroServerConst.MICRO_SERVICE_TYPE_ID to MicroServerConst.ALL_SERVICE_CONTROL_ROOT), map)
        }
    }
}
