package es.bravero.manager

import android.app.Notification
import android.app.NotificationManager
import android.widget.Button
import android.widget.Spinner
import android.widget.Switch
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.google.firebase.messaging.RemoteMessage
import es.bravero.manager.inicio.InicioActivity
import es.bravero.manager.main.MainActivity
import es.bravero.manager.main.mensaje.MensajeActivity
import es.bravero.manager.main.notificaciones.NotificacionesFragment
import es.bravero.manager.services.MyFirebaseMessagingService
import es.bravero.manager.tipos.TipoTopic
import es.bravero.manager.utils.C
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.StandInServer

@RunWith(RobolectricTestRunner::class)
class MensajeTest {
    private lateinit var server: StandInServer

    @Before
    fun startServer() {
        // withServer runs first because it resets the app's singletons and grants permissions;
        // logIn then starts a new back stack on top of that.
        server = Host.withServer()
        Host.logIn("ana", "ana123")
        Host.waitFor(MainActivity::class.java)
    }

    @After
    fun stopServer() = server.stop()

    /**
     * A drawer section swaps the fragment inside MainActivity, so the screen stays MainActivity
     * and the wait only lets the looper run.
     */
    private fun open(section: Int): MainActivity {
        Host.openSection(section)
        return Host.waitFor(MainActivity::class.java)
    }

    private val list get() = Host.activity.findViewById<RecyclerView>(R.id.recyclerView)

    /** Each card's texts as the user sees them: header, text, date. */
    private fun cards() = (0 until list.childCount).map { i ->
        listOf(R.id.tvCabecera, R.id.tvMensaje, R.id.tvDate).joinToString(" | ") { list.getChildAt(i).findViewById<TextView>(it).text.toString() }
    }

    /**
     * Finds a message in the server's store by idMensaje; null once it is deleted.
     */
    private fun saved(id: Int) = server.store.list("mensajes").firstOrNull { it.optInt("idMensaje") == id }

    @Test
    fun theListShowsOnlyTheMessagesThePersonSent() {
        open(C.FRAGMENT.MENSAJE.second)
        Host.runUntil(what = "the list") { list.childCount > 0 }
        // Exactly one card is expected. Its header, text and date are joined by " | ", and the
        // header and date each hold a line break.
        assertEquals(listOf("1 Revisión de furgonetas\nPara: Perfil conductores | El lunes se revisan las furgonetas de la ruta 4. | 03/06/2024\n08:30"), cards())
    }

    @Test
    fun sendingAMessageAsksForCategoryAndTitleThenListsIt() {
        shadowOf(open(C.FRAGMENT.MENSAJE.second)).clickMenuItem(R.id.action_add)
        val form = Host.waitFor(MensajeActivity::class.java)
        val save = form.findViewById<Button>(R.id.btnSave)
        save.performClick()
        // With nothing chosen, saving stops at the category check before the title is looked at.
        assertEquals("Seleccione una categoría", Host.dialogText())
        Host.ok()
        val categoria = form.findViewById<Spinner>(R.id.spCategoria)
        val destinatario = form.findViewById<Spinner>(R.id.spDestinatario)
        fun recipients() = (0 until destinatario.adapter.count).map { (destinatario.adapter.getItem(it) as TipoTopic).descripcion }
        // Each category change reloads the recipient spinner from the server, hence the waits:
        // position 2 lists users by name, position 1 lists profiles.
        categoria.setSelection(2)
        Host.runUntil(what = "the users") { recipients() == listOf("Luis Gil", "Ana Ruiz") }
        categoria.setSelection(1)
        Host.runUntil(what = "the profiles") { recipients() == listOf("Perfil conductores", "Perfil almacén") }
        destinatario.setSelection(1)
        save.performClick()
        assertEquals("Introduzca un título", Host.dialogText())
        Host.ok()
        form.findViewById<TextView>(R.id.etTitulo).text = "Inventario"
        form.findViewById<TextView>(R.id.etMensaje).text = "Contad los palés."
        form.findViewById<Switch>(R.id.swtSonido).isChecked = true
        save.performClick()
        Host.waitFor(MainActivity::class.java)
        Host.runUntil(what = "the new card") { cards().size == 2 }
        // The new message is expected under id 6. Its fecha and hora are read back from the store
        // because they depend on when the test runs.
        val sent = saved(6)!!
        assertTrue(cards()[1].startsWith("6 Inventario\nPara: Perfil almacén | Contad los palés. | ${sent.getString("fecha")}\n${sent.getString("hora")}"))
        // The chosen profile is stored by its key almacen, not by its shown description; the
        // switch sets sonido while vibracion stays false.
        assertEquals(listOf("almacen", 11, "100", "Ana Ruiz", true, false), listOf(sent["para"], sent["idUser"], sent["idPersona"], sent["remitente"], sent["sonido"], sent["vibracion"]))
    }

    @Test
    fun deletingASentMessageAsksAndRemovesIt() {
        open(C.FRAGMENT.MENSAJE.second)
        Host.runUntil(what = "the list") { list.childCount > 0 }
        list.getChildAt(0).performClick()
        // The card click opens a MaterialDialog list whose rows appear only after the looper runs,
        // hence waiting for its single row.
        val options = (Host.dialog() as MaterialDialog).recyclerView
        Host.runUntil(what = "the options") { options.childCount == 1 }
        assertEquals("Eliminar", options.getChildAt(0).findViewById<TextView>(android.R.id.title).text.toString())
        options.getChildAt(0).performClick()
        assertEquals("¿Seguro que desea eliminar el mensaje?", Host.dialogText())
        Host.ok()
        Host.runUntil(what = "the empty list") { list.childCount == 0 }
        // Confirming removes message 1 from the server's store, not only from the list.
        assertEquals(null, saved(1))
    }

    @Test
    fun aSystemMessageNeedsTheIdOfAHeldMessage() {
        val main = open(C.FRAGMENT.MENSAJE_SISTEMA.second)
        val id = main.findViewById<TextView>(R.id.etIdNotificacion)
        fun send(text: String): String {
            id.text = text
            main.findViewById<Button>(R.id.btnSave).performClick()
            val shown = Host.waitForDialog().let { Host.dialogText() }
            Host.ok()
            return shown
        }
        // The checks run in order. Text that is not a number fails the format check. An unknown id
        // is refused and keeps the field's text. A held id answers Ok, empties the field and
        // stores exactly one system message.
        assertEquals("Id Notificación tiene un formato no válido", send("12a"))
        assertEquals("No existe el mensaje 99", send("99"))
        assertEquals("99", id.text.toString())
        assertEquals("Ok", send("2"))
        assertEquals("", id.text.toString())
        assertEquals(2, server.store.list("mensajesSistemas").single().getInt("idMensaje"))
    }

    @Test
    fun aPushForTheUsersTopicShowsANotificationThatOpensTheNotifications() {
        val service = Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get()
        // The push carries one aviso entry holding a JSON string with title, message, sound,
        // vibrate and the target topic para.
        fun push(para: String) = service.onMessageReceived(RemoteMessage(mapOf("aviso" to JSONObject()
            .put("title", "Descarga").put("message", "Muelle 2").put("sound", "Sí").put("vibrate", "no").put("para", para).toString())))
        val notices = shadowOf(Host.app.getSystemService(NotificationManager::class.java))
        // A push for conductores raises no notification, while the one for almacen raises exactly
        // one.
        push("conductores")
        assertTrue(notices.allNotifications.isEmpty())
        push("almacen")
        val notice = notices.allNotifications.single()
        assertEquals(Host.app.getString(R.string.default_notification_channel_id), notice.channelId)
        assertEquals("Descarga / Muelle 2", "${notice.extras.getCharSequence(Notification.EXTRA_TITLE)} / ${notice.extras.getCharSequence(Notification.EXTRA_TEXT)}")
        // Sound "Sí" turns on only the default sound; vibrate "no" adds no flag, so defaults
        // equals DEFAULT_SOUND exactly.
        assertEquals(Notification.DEFAULT_SOUND, notice.defaults)
        // Opening the notification's saved intent as a new back stack, as a tap would, must show
        // NotificacionesFragment.
        Host.start(shadowOf(notice.contentIntent).savedIntent)
        assertTrue((Host.activity as FragmentActivity).supportFragmentManager.findFragmentById(R.id.content_frame) is NotificacionesFragment)
    }
}
