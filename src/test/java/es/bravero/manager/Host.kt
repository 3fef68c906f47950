package es.bravero.manager

import android.app.Activity
import android.app.Dialog
import android.app.DownloadManager
import android.app.Service
import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.Color
import android.provider.MediaStore
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import android.widget.Button
import androidx.appcompat.app.AlertDialog
import com.google.android.material.navigation.NavigationView
import com.google.firebase.messaging.FirebaseMessaging
import es.bravero.manager.inicio.InicioActivity
import es.bravero.manager.main.MainActivity
import es.bravero.manager.utils.C
import es.bravero.manager.utils.FCM
import es.bravero.manager.utils.P
import es.bravero.manager.utils.db.DB
import es.bravero.manager.utils.db.DBL
import org.robolectric.Robolectric
import server.StandInServer
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import java.io.File
import java.io.FileNotFoundException
import java.net.URL

/**
 * The device's part, as Android plays it: starts the manifest's launcher activity (or an intent)
 * and opens each activity that the app then starts. Network replies arrive on AsyncTask threads,
 * so it waits in short steps while running the main looper.
 */
object Host {
    val app get() = RuntimeEnvironment.getApplication()
    private var current: ActivityController<Activity>? = null
    /** The activities under the current one, as Android's back stack keeps them. */
    private val below = ArrayList<ActivityController<Activity>>()
    val activity: Activity get() = current!!.get()
    /** What the app asked of other apps (installer, viewer, browser…), oldest first. */
    val outside = ArrayList<Intent>()

    fun launch(): Activity {
        newProcess()
        current = null
        below.clear()
        outside.clear()
        services.clear()
        serviceStarts.clear()
        return start(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
    }

    /**
     * A device starts each run of the app in a new process; here the app's singletons outlive a
     * test, so they are emptied and initialised again as App.onCreate does.
     */
    private var process: Any? = null
    fun newProcess() {
        // Robolectric gives each test a new Application, so the same instance means this test
        // already ran the reset. launch() calls this again after a test's setup, and the check
        // keeps that second call from resetting what the setup prepared, such as the stored user
        // in LaunchTest.
        if (process === app) return
        process = app
        // The private instance fields are set to null by reflection so that the init calls below
        // build new singletons.
        listOf(DB, DBL, P).forEach { it.javaClass.getDeclaredField("instance").apply { isAccessible = true }.set(it, null) }
        FCM.javaClass.getDeclaredField("mContext").apply { isAccessible = true }.set(FCM, null)
        FirebaseMessaging.getInstance().topics.clear()
        // One shared storage for every run, emptied: the app keeps its paths (C.PATH) in constants.
        val sdcard = File("target/sdcard").absoluteFile.apply { deleteRecursively(); mkdirs() }
        ShadowEnvironment.setExternalStorageDirectory(sdcard.toPath())
        DB.init(app); DBL.init(app); P.init(app); FCM.init(app)
    }

    /** Opens an intent from outside the app (launcher, notification) as the start of a new back stack. */
    fun start(intent: Intent): Activity = open(intent).also { below.clear() }

    @Suppress("UNCHECKED_CAST")
    private fun open(intent: Intent): Activity {
        // The screen being covered is paused and stopped. It is kept below unless it is finishing,
        // in which case it is destroyed.
        current?.let { it.pause().stop(); if (it.get().isFinishing) it.destroy() else below.add(it) }
        // setup() runs create, start and resume. The intent must name an explicit component.
        current = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup()
        return activity
    }

    /** Runs the app until the screen is an open T, or fails after the timeout. */
    fun <T : Activity> waitFor(screen: Class<T>, timeoutMs: Long = 30000): T {
        // A screen that is already finishing does not count as reached.
        runUntil(timeoutMs, "${screen.simpleName}") { screen.isInstance(activity) && !activity.isFinishing }
        return screen.cast(activity)!!
    }

    fun runUntil(timeoutMs: Long = 30000, what: String = "condition", done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + timeoutMs
        // done() is only tested after a step that opened no screen, so the condition is read on a
        // stable screen. After the timeout the error names the screen and any dialog text.
        while (System.currentTimeMillis() < deadline) if (step() && done()) return
        throw AssertionError("$what not reached; stuck on ${activity.javaClass.simpleName} ${dialogText()}")
    }

    /** Runs the app until nothing has changed for quietMs. */
    fun settle(quietMs: Long = 3000): Activity {
        var quietSince = System.currentTimeMillis()
        // The quiet clock restarts whenever a step opens or returns to a screen. settle(300)
        // therefore waits at least 300 ms with no screen change.
        while (System.currentTimeMillis() - quietSince < quietMs) if (!step()) quietSince = System.currentTimeMillis()
        return activity
    }

    private val services = HashMap<String, ServiceController<out Service>>()
    /** The class name of each service start the app asked for, oldest first. */
    val serviceStarts = ArrayList<String>()
    /** True once the running service has called stopSelf. */
    fun stoppedBySelf(service: Class<out Service>) = services[service.name]?.let { shadowOf(it.get()).isStoppedBySelf } == true

    /** Runs the main looper once, starts the services asked for and opens the next started activity, if any; true when nothing new was opened. */
    private fun step(): Boolean {
        shadowOf(Looper.getMainLooper()).idle()
        // As Android does: a service is created once, and each start reaches its onStartCommand.
        generateSequence { shadowOf(app).nextStartedService }.forEach { intent ->
            serviceStarts.add(intent.component!!.className)
            @Suppress("UNCHECKED_CAST")
            val service = services.getOrPut(intent.component!!.className) { Robolectric.buildService(Class.forName(intent.component!!.className) as Class<Service>, intent).create() }
            service.withIntent(intent).startCommand(0, services.size)
        }
        val next = shadowOf(app).nextStartedActivity
        // Only activities of the app's own package are opened. Other intents (camera, viewer,
        // browser) are only recorded.
        if (next?.component?.packageName == app.packageName) { open(next); return false }
        if (next != null) outside.add(next)
        // A finished activity gives the screen back to the one under it.
        below.removeAll { it.get().isFinishing }
        // The finished screen is destroyed and the top of the back stack is restarted and resumed,
        // as a back press would do.
        if (activity.isFinishing && below.isNotEmpty()) { current!!.pause().stop().destroy(); current = below.removeAt(below.size - 1).restart().resume(); return false }
        // The short sleep gives the AsyncTask threads time to deliver network replies.
        Thread.sleep(20)
        return true
    }

    /** The user switches to another app and back: the screen is paused and stopped, then started and resumed again. */
    fun leaveAndReturn() { current!!.pause().stop().restart().resume(); shadowOf(Looper.getMainLooper()).idle() }

    /** Runs until a dialog with a message is showing, and returns it. */
    fun waitForDialog(timeoutMs: Long = 30000): AlertDialog {
        runUntil(timeoutMs, "a dialog") { dialog() is AlertDialog }
        return dialog() as AlertDialog
    }

    /**
     * The camera app's part: writes a JPEG where the last ACTION_IMAGE_CAPTURE request asked and
     * returns OK to the activity that asked (needs @GraphicsMode(NATIVE) for a real JPEG).
     */
    fun takePicture() {
        // Throws if the app never asked for a picture.
        val request = outside.last { it.action == MediaStore.ACTION_IMAGE_CAPTURE }
        val jpeg = Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.rgb(200, 120, 40)) }
        app.contentResolver.openOutputStream(request.getParcelableExtra(MediaStore.EXTRA_OUTPUT)!!)!!.use { jpeg.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, Intent())
    }

    /**
     * The system's DownloadManager: fetches the last enqueued request's URL (through the proxy),
     * writes the file where the request said (nothing when the server has no such file) and
     * announces the completion, as it does for a failed download too.
     */
    fun download() {
        val downloads = shadowOf(app.getSystemService(DownloadManager::class.java))
        // The latest request's id is taken as the request count minus one.
        val id = downloads.requestCount - 1L
        val request = shadowOf(downloads.getRequest(id))
        try {
            URL(request.uri.toString()).openStream().use { input -> File(request.destination.path!!).outputStream().use { input.copyTo(it) } }
        } catch (e: FileNotFoundException) {}
        app.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id))
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** A new run of the app with the stand-in server answering and every permission granted; the test stops the server. */
    fun withServer(): StandInServer {
        val server = StandInServer().start()
        newProcess()
        // Every permission is granted, so no runtime permission prompt interrupts a test.
        shadowOf(app).grantPermissions(*C.PERMISSIONS.ALL)
        return server
    }

    /** The user's part in the drawer: opens the section with this menu id from the main screen. */
    fun openSection(id: Int) { waitFor(MainActivity::class.java).findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(id, 0) }

    /** The user's part at the login screen: launches the app, opens the login dialog and sends the credentials. */
    fun logIn(login: String, pass: String) {
        launch()
        waitFor(InicioActivity::class.java).findViewById<Button>(R.id.btnInicio).performClick()
        dialog()!!.apply {
            findViewById<TextView>(R.id.etLogin).text = login
            findViewById<TextView>(R.id.etPass).text = pass
            findViewById<Button>(R.id.btnLogin).performClick()
        }
    }

    /**
     * Only a dialog that is still showing counts. A dismissed latest dialog gives null.
     */
    fun dialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    /**
     * An empty string when nothing shows a message, which keeps the runUntil failure text usable.
     */
    fun dialogText() = dialog()?.findViewById<TextView>(android.R.id.message)?.text?.toString().orEmpty()

    /** Answers the open dialog with its OK button. */
    fun ok() {
        (dialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Answers the open dialog with its Cancel button, which must be showing. */
    fun cancel() {
        val button = (dialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE)
        // Fails with IllegalStateException when the negative button is hidden.
        check(button.visibility == View.VISIBLE) { "the dialog has no Cancel button" }
        button.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }
}
