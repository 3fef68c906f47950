/*
 * Robolectric tests of the notifications and documents sections. Before each test a fresh server
 * starts, Ana logs in and MainActivity is reached; after each test the server is stopped. A test
 * first adds any extra rows to the server's "mensajes" or "documentos" lists, then opens a
 * section, waiting for the exact number of cards. It then taps cards and checks three things: the
 * cards' texts and icons, the files written under C.PATH.ARCHIVOS against the bytes the server
 * holds, and the intents collected in Host.outside.
 */
package es.bravero.manager

import android.app.DownloadManager
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import es.bravero.manager.inicio.InicioActivity
import es.bravero.manager.main.MainActivity
import es.bravero.manager.utils.C
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import server.StandInServer
import java.io.File

/**
 * The tall screen lets every card of a list be laid out at once, because the helpers count and
 * read RecyclerView children, which exist only for laid-out items.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h800dp")
class NotificacionesTest {
    /**
     * Set anew for every test by startServer; the tests that add rows write into this server's
     * store.
     */
    private lateinit var server: StandInServer

    @Before
    fun startServer() {
        // The server is started before logIn, because the log in is answered by it.
        server = Host.withServer()
        Host.logIn("ana", "ana123")
        Host.waitFor(MainActivity::class.java)
    }

    @After
    fun stopServer() = server.stop()

    /**
     * Read again on each use, so after open() switches section it finds the RecyclerView of the
     * screen now shown rather than one captured earlier.
     */
    private val list get() = Host.activity.findViewById<RecyclerView>(R.id.recyclerView)

    /**
     * `cards` must be the exact number of items the section will show, including rows a test
     * added; the wait ends only when childCount equals it.
     */
    private fun open(section: Int, cards: Int) {
        Host.openSection(section)
        Host.waitFor(MainActivity::class.java)
        Host.runUntil(what = "the list") { list.childCount == cards }
    }

    /**
     * The index is among laid-out children, so it matches the list position only while the list is
     * unscrolled.
     */
    private fun tap(card: Int) = list.getChildAt(card).performClick()

    /**
     * The bytes the server serves for that PDF name, used to check that the downloaded copy is
     * identical.
     */
    private fun served(name: String) = server.store.file("downloads.example", "/img_visuales_am/pdf/manager/$name").readBytes()

    /**
     * Waits until `opened` intents have left the app, then checks the last one views the PDF
     * through the app's content URI. A second open passes 2, because earlier intents stay in
     * Host.outside.
     */
    private fun assertOpened(name: String, opened: Int = 1) = Host.runUntil(what = "the viewer") { Host.outside.size == opened }.also { Host.outside.last().run {
        assertEquals(listOf(Intent.ACTION_VIEW, "content://es.bravero.manager.fileProvider/rpv/archivos/$name", "application/pdf"), listOf(action, data.toString(), type))
    } }

    @Test
    fun theNotificationsOfTheUsersTopicsAreListedNewestFirst() {
        // Each card reads header | message | date, plus " +" when the attachment icon is visible.
        open(C.FRAGMENT.NOTIFICATION.second, 3)
        val cards = (0 until 3).map { i ->
            listOf(R.id.tvCabecera, R.id.tvMensaje, R.id.tvDate).joinToString(" | ") { list.getChildAt(i).findViewById<TextView>(it).text } +
                if (list.getChildAt(i).findViewById<ImageView>(R.id.ivAttach).visibility == View.VISIBLE) " +" else ""
        }
        // The order is messages 4, 3, 5, so cards follow date and time, newest first, not the
        // message id.
        assertEquals(listOf(
            "4 Horario de carga\nDe: Luis Gil | Consulta el horario de mañana. | 06/06/2024\n07:40 +",
            "3 Manual nuevo\nDe: Luis Gil | Lee el manual de rutas. | 05/06/2024\n09:15 +",
            "5 Versión nueva\nDe: Luis Gil | Hay una versión nueva de la aplicación. | 01/06/2024\n12:00"), cards)
    }

    @Test
    fun aLinkOffersTheBrowsersWithItsWholeAddressAndAPdfOutsideTheFolderIsRefused() {
        // The added message is the newest, so it becomes card 0 and pushes the seeded link card to
        // index 1. Its action names a path that climbs out of the PDF folder.
        server.store.list("mensajes").add(JSONObject().put("idMensaje", 9).put("para", "rutas").put("accion", "pdf=../secreto.pdf").put("fecha", "07/06/2024").put("hora", "10:00"))
        open(C.FRAGMENT.NOTIFICATION.second, 4)
        tap(1)
        Host.runUntil(what = "the chooser") { Host.outside.size == 1 }
        val chooser = Host.outside.single()
        assertEquals("Elija navegador", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE))
        // The wrapped intent keeps the query string, so the whole address reaches the browser.
        assertEquals("http://intranet.example/horarios?turno=manana", chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.data.toString())
        tap(0)
        // Only the error dialog is expected; no intent is added for the refused path.
        assertEquals("Error en pdf", Host.dialogText())
    }

    @Test
    fun aPdfIsDownloadedFromTheServerThenOpenedAndLaterOpenedAtOnce() {
        open(C.FRAGMENT.NOTIFICATION.second, 3)
        // Card 1 is the "Manual nuevo" message, whose PDF is not yet on the device.
        tap(1)
        Host.download()
        assertArrayEquals(served("manual_rutas.pdf"), File(C.PATH.ARCHIVOS, "manual_rutas.pdf").readBytes())
        assertOpened("manual_rutas.pdf")
        // The second tap finds the file present, so it opens the PDF at once; requestCount below
        // stays 1.
        tap(1)
        assertOpened("manual_rutas.pdf", 2)
        assertEquals(1, shadowOf(Host.app.getSystemService(DownloadManager::class.java)).requestCount)
    }

    @Test
    fun aPdfTheServerLacksIsAskedForOnceInNotificationsAndDocuments() {
        // The message and the document both name a PDF that the server's store does not hold.
        server.store.list("mensajes").add(JSONObject().put("idMensaje", 9).put("para", "rutas").put("accion", "pdf=falta.pdf").put("fecha", "07/06/2024").put("hora", "10:00"))
        server.store.list("documentos").add(JSONObject().put("name", "falta.pdf").put("descripcion", "Falta").put("topic", "rutas"))
        open(C.FRAGMENT.NOTIFICATION.second, 4)
        tap(0)
        Host.download()
        // Three document cards: the two seeded ones plus the one just added, which is tapped at
        // index 2.
        open(C.FRAGMENT.DOCUMENT.second, 3)
        tap(2)
        Host.download()
        // Gives any late viewer intent time to appear before Host.outside is checked to be empty.
        Host.settle(500)
        // One download request per section: neither tap is skipped, and neither is repeated.
        assertEquals(2, shadowOf(Host.app.getSystemService(DownloadManager::class.java)).requestCount)
        assertEquals(listOf<Intent>(), Host.outside)
    }

    @Test
    fun theDocumentsOfTheUsersTopicsShowWhetherDownloadedAndATapFetchesAndOpensOne() {
        // The folder may not exist yet in a fresh test, so it is created before one PDF is written
        // into it to appear already downloaded.
        File(C.PATH.ARCHIVOS).mkdirs()
        File(C.PATH.ARCHIVOS, "normas_almacen.pdf").writeBytes(served("normas_almacen.pdf"))
        open(C.FRAGMENT.DOCUMENT.second, 2)
        // Each card gives its name and the resource id its status icon was created from, which
        // tells the download icon from the downloaded one.
        fun cards() = (0 until 2).map { i ->
            list.getChildAt(i).findViewById<TextView>(R.id.text1).text.toString() + " " + shadowOf(list.getChildAt(i).findViewById<ImageView>(R.id.ivStatus).drawable).createdFromResId
        }
        assertEquals(listOf("Manual de rutas ${R.drawable.ic_file_download}", "Normas del almacén ${R.drawable.ic_file_downloaded}"), cards())
        tap(0)
        Host.download()
        assertArrayEquals(served("manual_rutas.pdf"), File(C.PATH.ARCHIVOS, "manual_rutas.pdf").readBytes())
        // The first card's icon changes to downloaded only after the file is written.
        Host.runUntil(what = "the new icon") { cards()[0] == "Manual de rutas ${R.drawable.ic_file_downloaded}" }
        assertOpened("manual_rutas.pdf")
    }
}
