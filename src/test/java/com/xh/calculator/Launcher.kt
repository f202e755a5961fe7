/*
 * Runs the app once, with system properties choosing the user, the storage answer and the server.
 * It then taps the given keys and prints the screen after each tap. The defaults give user 1001 of
 * type 2 in environment 1, with storage already granted and the server on.
 */
package com.xh.calculator

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.PlatformServerStandIn

/**
 * Starts the app as the platform and a user would (see README):
 * mvn -q test -Dtest=Launcher -Dkeys="7 × () 2 + 3 () =" [-DuserType=2|1|4|none] [-DuserId=1001] [-Denv=1]
 * [-Dstorage=granted|grant|deny|never] [-Dserver=on|off]
 */
@RunWith(RobolectricTestRunner::class)
class Launcher {
    @Test
    fun start() {
        // With server=off no server starts, and requests go to a closed port.
        val server = Platform.serve(PlatformServerStandIn().takeIf { System.getProperty("server", "on") == "on" })
        val type = System.getProperty("userType", "2")
        if (type != "none") {
            Platform.signIn(System.getProperty("userId", "1001").toLong(), type.toInt(), System.getProperty("env", "1").toInt())
        }
        val storage = System.getProperty("storage", "granted")
        if (storage == "granted") Platform.grantStorage()
        val activity = Platform.launch()
        Platform.settle(rounds = 10)
        // An answer is given only if the app asked. grant grants, deny allows asking again, and
        // any other value denies for good.
        shadowOf(activity).lastRequestedPermission?.let { request ->
            println("storage permission asked: ${request.requestedPermissions.toList()}, the user answers $storage")
            Platform.answer(activity, storage == "grant", storage == "deny")
        }
        println("started: ${Platform.screen(activity)}")
        for (key in System.getProperty("keys", "").split(" ").filter { it.isNotEmpty() }) {
            Platform.tap(activity, key)
            println("$key -> ${Platform.screen(activity)}")
        }
        server?.stop()
    }
}
