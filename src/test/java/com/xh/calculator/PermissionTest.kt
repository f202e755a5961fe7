/*
 * Covers the app's handling of the storage permission and PermissionHeleper's camera check,
 * answering each prompt through Platform.answer. Unless a test grants storage first, the app
 * starts without it and asks at once. A denial that still allows asking brings a retry dialog. A
 * denial for good opens the settings screen for user type 4 and, for type 2, offers to clear data.
 */
package com.xh.calculator

import android.app.Activity
import android.provider.Settings
import com.xh.dict.common.IPermissionCallBack
import com.xh.dict.common.PermissionHeleper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PermissionTest {
    private fun launch(type: Int = 2): Activity {
        Platform.signIn(type = type)
        Platform.serve(null)
        return Platform.launch()
    }

    @Test
    fun grantedStorageLoadsTheHistory() {
        Platform.app.getSharedPreferences("计算器", 0).edit().putString("historys_1001", "1+1:2").commit()
        val activity = launch()
        // History is read only after storage is granted. The stored formula:result pair shows as
        // 1+1=2.
        assertEquals(emptyList<String>(), Platform.history(activity))
        Platform.answer(activity, grant = true)
        assertEquals(listOf("1+1=2"), Platform.history(activity))
    }

    @Test
    fun deniedStorageAsksAgainOrEndsTheApp() {
        val activity = launch()
        val first = shadowOf(activity).lastRequestedPermission
        Platform.answer(activity, grant = false, askAgain = true)
        assertEquals(listOf("您拒绝了该权限", "请授予权限，否则应用无法正常工作", "取消", "确定"), Platform.dialog())
        Platform.tap(activity, "确定")
        // 确定 makes a new request. 取消 after a second denial kills the process.
        assertNotSame(first, shadowOf(activity).lastRequestedPermission)
        Platform.answer(activity, grant = false, askAgain = true)
        Platform.tap(activity, "取消")
        assertTrue(Platform.ended())
    }

    @Test
    fun storageDeniedForGoodOpensTheSettingsForUserType4() {
        val prefs = Platform.app.getSharedPreferences("计算器", 0)
        prefs.edit().putString("historys_1001", "1+1:2").commit()
        val activity = launch(type = 4)
        Platform.answer(activity, grant = false)
        assertEquals("如果没有存储权限，此应用无法正常工作。打开应用程序设置屏幕以修改应用程序权限", Platform.dialog()[1])
        Platform.tap(activity, "确定")
        val settings = shadowOf(activity).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        assertEquals("package:com.xh.calculator", settings.dataString)
        assertFalse(Platform.ended())
        // Without the permission the stored history is not loaded, and a new result doesn't overwrite it.
        Platform.keys(activity, "2 + 2 =")
        assertEquals(listOf("2+2=4"), Platform.history(activity))
        assertEquals("1+1:2", prefs.getString("historys_1001", null))
    }

    @Test
    fun storageDeniedForGoodOffersToClearTheData() {
        val activity = launch()
        Platform.answer(activity, grant = false)
        // For user type 2 a denial for good offers to clear the app's data instead, and leaving
        // kills the process.
        assertEquals(listOf("所需权限", "存储功能无使用权限，需清除应用数据。", "暂时退出应用", "清除应用数据"), Platform.dialog())
        Platform.tap(activity, "暂时退出应用")
        assertTrue(Platform.ended())
    }

    @Test
    fun theCameraHelperNeverEndsTheApp() {
        Platform.grantStorage()
        val activity = launch()
        var granted = 0
        val callback = object : IPermissionCallBack {
            override fun onGranted() { granted++ }
        }
        PermissionHeleper.checkCameraPermission(activity, callback)
        Platform.answer(activity, grant = false, askAgain = true)
        // The camera check shows nothing while asking again is allowed, and the leave button of
        // its for-good dialog does not kill the process. onGranted runs once, only on the grant.
        assertEquals(emptyList<String>(), Platform.dialog())
        PermissionHeleper.checkCameraPermission(activity, callback)
        Platform.answer(activity, grant = false)
        assertEquals("拍照功能无使用权限，需清除应用数据。", Platform.dialog()[1])
        Platform.tap(activity, "暂时退出应用")
        PermissionHeleper.checkCameraPermission(activity, callback)
        Platform.answer(activity, grant = true)
        assertEquals(1, granted)
        assertFalse(Platform.ended())
    }
}
