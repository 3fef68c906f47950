package es.bravero.manager

import android.graphics.Bitmap
import android.graphics.Canvas
import es.bravero.manager.utils.C
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import server.StandInServer
import java.io.File

/**
 * The README's start command (`-Dtest=Start`; the normal test run leaves it out): the stand-in
 * server, then the app as a device would start it, with the user accepting the permission
 * request. Prints the screen it reached and saves a PNG of it, with the dialog on top if one is open.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start {
    @Test
    fun start() {
        val server = StandInServer().start()
        // Granted before launch, so the app's permission request finds every permission accepted,
        // as when the user accepts.
        shadowOf(Host.app).grantPermissions(*C.PERMISSIONS.ALL)
        Host.launch()
        val screen = Host.settle()
        val root = screen.window.decorView
        // createBitmap throws on a zero width or height, so the window must already be laid out.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        root.draw(canvas)
        // An open dialog has its own window, outside this decor view, so it is drawn on top,
        // centred. For example, a 900-wide dialog on a 1080-wide screen is shifted 90 pixels.
        Host.dialog()?.window?.decorView?.let {
            canvas.translate((root.width - it.width) / 2f, (root.height - it.height) / 2f)
            it.draw(canvas)
        }
        val png = File("target/screen.png").absoluteFile
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen reached: ${screen.javaClass.simpleName} (${screen.title}) ${Host.dialogText()}; picture: $png")
        server.stop()
    }
}
