package com.xh.calculator

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.os.Process
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowProcess
import org.robolectric.shadows.ShadowToast
import standin.PlatformServerStandIn
import java.time.Duration

/**
 * Plays the tablet platform and its user for the tests and the Launcher: signs a user in through the
 * sign-in stand-in's store, runs the server stand-in, starts the app's launcher activity from the
 * manifest, taps keys by their labels and reads what the screen shows.
 */
object Platform {
    val app get() = RuntimeEnvironment.getApplication()

    fun signIn(id: Long = 1001, type: Int = 2, env: Int = 1) {
        val user = """{"userId":$id,"username":"u$id","userType":$type,"loginStatus":1,"schoolId":1,"environment":$env}"""
        app.getSharedPreferences("cpvd_platform", 0).edit().putString("user", user).commit()
    }

    fun grantStorage() = shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)

    /** Starts the server stand-in and points the micro-service root at it; null points it at a closed port. */
    fun serve(server: PlatformServerStandIn? = PlatformServerStandIn()): PlatformServerStandIn? {
        server?.start()
        System.setProperty("xh.microservice.root", server?.rootUrl ?: "http://127.0.0.1:9")
        return server
    }

    fun launch(): Activity {
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val activity = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        return Robolectric.buildActivity(activity, intent).setup().get()
    }

    /** Runs the main looper, 100 ms of its clock at a time, until done() or the rounds have passed. */
    fun settle(rounds: Int = 60, done: () -> Boolean = { false }) {
        repeat(rounds) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            if (done()) return
            Thread.sleep(50)
        }
    }

    fun views(root: View): List<View> =
        listOf(root) + ((root as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    fun tap(activity: Activity, label: String) {
        val dialog = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView
        (listOfNotNull(dialog, activity.window.decorView)).flatMap { views(it) }.first { (it as? TextView)?.text?.toString() == label || it.contentDescription == label }.performClick()
        settle { true }
    }

    /** The tablet's user answers the app's last permission prompt; a denial with askAgain false is for good. */
    fun answer(activity: Activity, grant: Boolean, askAgain: Boolean = false) {
        val request = shadowOf(activity).lastRequestedPermission
        val permissions = request.requestedPermissions
        permissions.forEach { shadowOf(activity.packageManager).setShouldShowRequestPermissionRationale(it, askAgain) }
        if (grant) shadowOf(app).grantPermissions(*permissions)
        val result = if (grant) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        val prompt = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(prompt.intent, Activity.RESULT_OK, Intent()
            .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, permissions)
            .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, IntArray(permissions.size) { result }))
        settle { true }
    }

    fun keys(activity: Activity, keys: String) = keys.split(" ").forEach { tap(activity, it) }

    fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    fun history(activity: Activity) = views(activity.findViewById(R.id.rvHistory)).filter { it.id == R.id.formula }
        .map { it as TextView; it.text.toString() + (it.parent as View).findViewById<TextView>(R.id.result).text }

    fun dialog(): List<String> {
        val dialog = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing } ?: return emptyList()
        return views(dialog.window!!.decorView).filter { it.isShown && it is TextView && it.text.isNotEmpty() }.map { (it as TextView).text.toString() }
    }

    fun ended() = ShadowProcess.wasKilled(Process.myPid())

    fun broadcast(action: String, extras: Intent.() -> Unit = {}) {
        app.sendBroadcast(Intent(action).putExtra("packageName", app.packageName).apply(extras))
        settle { true }
    }

    fun screen(activity: Activity) = "expression: ${text(activity, R.id.etInfix)} | result: ${text(activity, R.id.tvResult)}" +
            " | history: ${history(activity)} | dialog: ${dialog()} | toast: ${ShadowToast.getTextOfLatestToast()} | ended: ${ended()}"
}
