/*
 * Tests the clock-in section against the server's fichajes list, both through the drawer list and
 * through FichajeActivity. The helpers log in as Ana, open the section and wait for a given number
 * of cards; card() and texts() read a bound card's puesto, entry date and time and exit date and
 * time, while choose() and pickTime() drive a card's chooser and the platform time picker. Each
 * test checks the stored JSON through stored(id) and the cards as well, polling with runUntil
 * because saves and list refreshes finish asynchronously.
 */
package es.bravero.manager

import android.app.TimePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.provider.Settings
import android.view.View
import android.widget.Button
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import es.bravero.manager.inicio.InicioActivity
import es.bravero.manager.main.MainActivity
import es.bravero.manager.main.fichaje.FichajeActivity
import es.bravero.manager.tipos.TipoFichaje
import es.bravero.manager.utils.C
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import server.StandInServer
import java.text.SimpleDateFormat
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class FichajeTest {
    private lateinit var server: StandInServer
    /**
     * Formatted once per test instance as dd/MM/yyyy, the form in which both the records and the
     * cards show dates.
     */
    private val today = SimpleDateFormat("dd/MM/yyyy").format(Date())
    /**
     * A getter, so every use reads the server's list at that moment instead of a copy taken when
     * the test began.
     */
    private val fichajes get() = server.store.list("fichajes")
    /**
     * optInt gives 0 when a record has no idFichaje, and firstOrNull gives null when no record has
     * the id, which the delete test relies on.
     */
    private fun stored(id: Int) = fichajes.firstOrNull { it.optInt("idFichaje") == id }

    @Before
    fun startServer() {
        server = Host.withServer()
    }

    @After
    fun stopServer() = server.stop()

    private fun logIn() {
        Host.logIn("ana", "ana123")
        Host.waitFor(MainActivity::class.java)
    }

    /**
     * Looked up on the current activity at each use, so it follows activity changes; it is null
     * until a layout with recyclerView is showing, hence the safe calls in openSection.
     */
    private val list get() = Host.activity.findViewById<RecyclerView>(R.id.recyclerView)

    /** Logs in as Ana and opens the clock-in section from the drawer; waits for its cards. */
    private fun openSection(cards: Int) {
        logIn()
        Host.openSection(C.FRAGMENT.FICHAJE.second)
        // Waits on the adapter count, then settles so the view holders that card() asks for are
        // laid out; findViewHolderForAdapterPosition returns null for a position that is not
        // bound.
        Host.runUntil(what = "$cards cards") { list?.adapter?.itemCount == cards }
        Host.settle(300)
    }

    /**
     * The !! fails the test when the position has no bound view holder.
     */
    private fun card(position: Int) = list.findViewHolderForAdapterPosition(position)!!.itemView
    /**
     * Order: puesto, entry date, entry time, exit date, exit time; an open record shows both exit
     * fields empty.
     */
    private fun texts(position: Int) = listOf(R.id.tvImputacion, R.id.tvEntradaFecha, R.id.tvEntradaHora, R.id.tvSalidaFecha, R.id.tvSalidaHora)
        .map { card(position).findViewById<TextView>(it).text.toString() }

    /** Taps a card and picks an option of its chooser. */
    private fun choose(position: Int, option: String) {
        card(position).performClick()
        // The chooser is a MaterialDialog whose options are rows of its recyclerView; those rows
        // are laid out after the dialog appears, hence the second wait.
        Host.runUntil(what = "the chooser") { Host.dialog() is MaterialDialog }
        val options = (Host.dialog() as MaterialDialog).recyclerView
        Host.runUntil(what = option) { options.childCount > 0 }
        (0 until options.childCount).map { options.getChildAt(it) }
            .first { it.findViewById<TextView>(android.R.id.title).text == option }.performClick()
    }

    private fun pickTime(hour: Int, minute: Int) {
        Host.runUntil(what = "the time picker") { Host.dialog() is TimePickerDialog }
        (Host.dialog() as TimePickerDialog).apply { updateTime(hour, minute); getButton(DialogInterface.BUTTON_POSITIVE).performClick() }
    }

    /**
     * Adds record 9 for user 12 and person "100", entered today at 08:00 with no exit time, before
     * the section opens, so the list shows one more card; "" shows as open on the card, and the
     * clock-out test passes the "01/01/1900" exit date that a new open record gets in the clock-in
     * test.
     */
    private fun addOpenRecord(exitDate: String) = fichajes.add(JSONObject(TipoFichaje(9, 12, "100", "", today, "08:00", "08:00",
        exitDate, "", "", 0.0, 0.0, 0.0, 0.0, false).toJson()))

    @Test
    fun theListShowsThePersonsRecordsWithPuestoEntryAndExit() {
        addOpenRecord("")
        openSection(3)
        // Three cards: the record added above at position 0, then the two seeded records in the
        // order asserted.
        assertEquals(listOf("Jefa de ruta", today, "08:00", "", ""), texts(0))
        assertEquals(listOf("Almacén Norte", "14/05/2024", "09:15", "14/05/2024", "17:45"), texts(1))
        assertEquals(listOf("Jefa de ruta", "13/05/2024", "08:00", "13/05/2024", "15:30"), texts(2))
    }

    @Test
    fun clockInAsksForGpsThenOpensOneRecordAndRefusesASecond() {
        openSection(2)
        // With location off, adding must stop at the GPS dialog; after location is turned on, the
        // same menu item goes on to the confirmation.
        Settings.Secure.putInt(Host.app.contentResolver, Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF)
        shadowOf(Host.activity).clickMenuItem(R.id.action_add)
        Host.waitForDialog()
        assertEquals("DEBE ACTIVAR LA UBICACIÓN/GPS PARA PODER CONTINUAR", Host.dialogText())
        Host.ok()
        Settings.Secure.putInt(Host.app.contentResolver, Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY)
        shadowOf(Host.activity).clickMenuItem(R.id.action_add)
        Host.waitForDialog()
        assertTrue(Host.dialogText(), Host.dialogText().matches(Regex("¿Desea iniciar la jornada para el puesto Jefa de ruta a las \\d\\d:\\d\\d\\?")))
        Host.ok()
        Host.runUntil(what = "the open card") { list.adapter!!.itemCount == 3 }
        // The record created by the confirmation is looked up as id 4; while open it is stored
        // with exit date "01/01/1900" and an empty exit time.
        val opened = stored(4)!!
        assertEquals(listOf(12, "100", today, "01/01/1900", ""), listOf(opened.getInt("idUsuario"), opened.getString("idPersona"),
            opened.getString("fechaEntrada"), opened.getString("fechaSalida"), opened.getString("horaReporteS")))
        Host.settle(300)
        // The card's entry time is compared with the stored horaReporteE, so the check holds
        // whatever minute the test runs at.
        assertEquals(listOf("Jefa de ruta", today, opened.getString("horaReporteE"), "", ""), texts(0))
        // A second add while this record is open is refused with a dialog instead of a new
        // confirmation.
        shadowOf(Host.activity).clickMenuItem(R.id.action_add)
        Host.waitForDialog()
        assertEquals("Hay un horario abierto", Host.dialogText())
    }

    @Test
    fun clockOutClosesTheOpenRecordWithTodayAndTheTime() {
        addOpenRecord("01/01/1900")
        openSection(3)
        choose(0, "Cerrar")
        Host.waitForDialog()
        assertTrue(Host.dialogText().startsWith("¿Desea terminar la jornada para el puesto Jefa de ruta a las "))
        Host.ok()
        // Polls the server record, not the card: its exit time stays empty until the close request
        // has been stored.
        Host.runUntil(what = "the closed record") { stored(9)!!.getString("horaReporteS") != "" }
        assertEquals(today, stored(9)!!.getString("fechaSalida"))
        Host.runUntil(what = "the closed card") { texts(0)[3] == today }
    }

    @Test
    fun editingTimesRefusesAnEntryAfterTheExitAndSavesAValidOne() {
        openSection(2)
        choose(1, "Editar hora de entrada")
        // Record 1 is the 08:00 to 15:30 card at position 1; an entry of 16:00 is not before its
        // exit, so a toast refuses it and the stored entry stays 08:00.
        pickTime(16, 0)
        assertEquals("Error. La hora de entrada debe ser inferior a la hora de salida.", ShadowToast.getTextOfLatestToast())
        assertEquals("08:00", stored(1)!!.getString("horaReporteE"))
        choose(1, "Editar hora de salida")
        // Moving the exit to 16:05 keeps it after the 08:00 entry, so this edit is saved.
        pickTime(16, 5)
        Host.runUntil(what = "the update") { ShadowToast.getTextOfLatestToast() == "Fichaje actualizado con éxito" }
        assertEquals(listOf("08:00", "16:05"), listOf(stored(1)!!.getString("horaReporteE"), stored(1)!!.getString("horaReporteS")))
        Host.runUntil(what = "the new exit") { texts(1)[4] == "16:05" }
    }

    @Test
    fun aShiftEndingTheNextDayTakesAnEntryLaterThanItsExitClockTime() {
        fichajes.add(JSONObject(TipoFichaje(9, 12, "100", "", "12/05/2024", "22:00", "22:00", "13/05/2024", "06:00", "06:00", 0.0, 0.0, 0.0, 0.0, false).toJson()))
        openSection(3)
        // Finds the card by its entry date instead of a fixed position, since the place of this
        // record among the three cards is not asserted.
        choose((0 until 3).first { texts(it)[1] == "12/05/2024" }, "Editar hora de entrada")
        // 22:30 is later than the 06:00 exit clock time, but the exit falls on the next day, so
        // the edit is accepted.
        pickTime(22, 30)
        Host.runUntil(what = "the update") { ShadowToast.getTextOfLatestToast() == "Fichaje actualizado con éxito" }
        assertEquals("22:30", stored(9)!!.getString("horaReporteE"))
    }

    @Test
    fun deleteAsksAndRemovesTheRecordOnlyWhenConfirmed() {
        openSection(2)
        choose(1, "Eliminar")
        Host.waitForDialog()
        // Cancelling the confirmation must leave record 1 on the server.
        Host.cancel()
        Host.settle(300)
        assertTrue(stored(1) != null)
        choose(1, "Eliminar")
        Host.waitForDialog()
        assertEquals("¿Seguro que desea eliminar el registro horario #1?", Host.dialogText())
        Host.ok()
        Host.runUntil(what = "one card") { list.adapter!!.itemCount == 1 }
        assertEquals(null, stored(1))
        // The remaining card is the other seeded record.
        assertEquals("Almacén Norte", texts(0)[0])
    }

    private fun pickHourInActivity(): String {
        val activity = Host.activity
        activity.findViewById<Button>(R.id.btnHora).performClick()
        Host.settle(300)
        // The picker is looked up in the platform fragmentManager under the tag
        // "TimePickerDialog"; pressing its OK accepts the time it shows, which the button text
        // then reports.
        val picker = activity.fragmentManager.findFragmentByTag("TimePickerDialog")
        picker.view!!.findViewById<View>(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick()
        return activity.findViewById<Button>(R.id.btnHora).text.toString()
    }

    @Test
    fun fichajeActivityOpensARecordForTheChosenPuestoAndClosesOne() {
        logIn()
        Host.start(Intent(Host.app, FichajeActivity::class.java).putExtra("mode", "ADD"))
        // Saving before any time is chosen is refused with the opening-date message.
        Host.activity.findViewById<View>(R.id.btnSave).performClick()
        Host.waitForDialog()
        assertEquals("Seleccione una fecha de apertura", Host.dialogText())
        Host.ok()
        Host.activity.findViewById<Spinner>(R.id.spImputacion).setSelection(1)
        val hour = pickHourInActivity()
        Host.activity.findViewById<View>(R.id.btnSave).performClick()
        // Waits for both the stored record and the form finishing, so the assertions below run
        // only after the activity has closed.
        Host.runUntil(what = "the new record") { stored(4) != null && Host.activity.isFinishing }
        // Spinner position 1 gives user 11, the second user stored at login, not the 12 that the
        // drawer list uses.
        assertEquals(listOf(11, today, hour, ""), stored(4)!!.let { listOf(it.getInt("idUsuario"), it.getString("fechaEntrada"), it.getString("horaReporteE"), it.getString("horaReporteS")) })

        // EDIT mode takes the record as the "report" extra, built here from the server JSON of
        // record 4; the title shows its id.
        Host.start(Intent(Host.app, FichajeActivity::class.java).putExtra("mode", "EDIT").putExtra("report", TipoFichaje(stored(4)!!)))
        assertEquals("Horario #4", Host.activity.title)
        val exit = pickHourInActivity()
        Host.activity.findViewById<View>(R.id.btnSave).performClick()
        Host.runUntil(what = "the closed record") { stored(4)!!.getString("horaReporteS") == exit }
        // Closing from the form sets the exit date to today.
        assertEquals(today, stored(4)!!.getString("fechaSalida"))
    }
}
