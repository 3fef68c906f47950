package es.bravero.manager

import android.app.Activity
import android.content.Intent
import android.os.Looper
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * The device's part, as Android plays it: starts the manifest's launcher activity and opens each
 * activity that the app then starts, until the one asked for (or, with none asked for, until the
 * app has been quiet for a while). Network replies arrive on AsyncTask threads, so it waits in
 * short steps while running the main looper.
 */
object Host {
    val app get() = RuntimeEnvironment.getApplication()

    fun launch(until: Class<out Activity>? = null, timeoutMs: Long = 30000): Activity =
        follow(app.packageManager.getLaunchIntentForPackage(app.packageName)!!, until, timeoutMs)

    fun follow(intent: Intent, until: Class<out Activity>? = null, timeoutMs: Long = 30000): Activity {
        var current = open(intent)
        val deadline = System.currentTimeMillis() + timeoutMs
        var quietSince = System.currentTimeMillis()
        while (System.currentTimeMillis() < deadline) {
            if (until != null && until.isInstance(current.get()) && !current.get().isFinishing) return current.get()
            shadowOf(Looper.getMainLooper()).idle()
            val next = shadowOf(app).nextStartedActivity
            if (next?.component?.packageName == app.packageName) {
                current.pause().stop()
                if (current.get().isFinishing) current.destroy()
                current = open(next)
                quietSince = System.currentTimeMillis()
            } else if (until == null && System.currentTimeMillis() - quietSince > 3000) return current.get()
            Thread.sleep(20)
        }
        throw AssertionError("${until?.simpleName ?: "a quiet screen"} not reached; stuck on ${current.get().javaClass.simpleName}")
    }

    @Suppress("UNCHECKED_CAST")
    private fun open(intent: Intent): ActivityController<Activity> =
        Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup()
}
