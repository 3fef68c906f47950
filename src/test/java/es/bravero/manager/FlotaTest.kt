/*
 * Tests the fleet section: work sheets listed per puesto from the server's hvs list, the
 * HVActivity form with plate lookup and vehicle registration, closing and deleting a sheet, and
 * each sheet's tickets and its vehicle's revisions. Small helpers read, type into and click views
 * of Host.activity by id, settling after each click; find() locates a view by its exact text
 * anywhere under a dialog, and question() and message() read the next dialog, the latter also
 * pressing OK. rows() waits until both adapter count and laid-out child count reach a number, so
 * later getChildAt calls see bound rows. Results are read back from server.store lists and its
 * photos.
 */
package es.bravero.manager

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import es.bravero.manager.inicio.InicioActivity
import es.bravero.manager.main.MainActivity
import es.bravero.manager.main.flota.hv.HVActivity
import es.bravero.manager.main.flota.revisiones.RevisionActivity
import es.bravero.manager.main.flota.revisiones.RevisionesListActivity
import es.bravero.manager.main.flota.ticket.TicketVActivity
import es.bravero.manager.main.flota.ticket.TicketVListActivity
import es.bravero.manager.utils.C
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.StandInServer

@RunWith(RobolectricTestRunner::class)
class FlotaTest {
    private lateinit var server: StandInServer

    @Before
    fun startServer() {
        server = Host.withServer()
    }

    @After
    fun stopServer() = server.stop()

    /**
     * The user decides which sheets are listed: ana sees sheet 1 and luis sees sheet 2.
     */
    private fun openFlota(login: String, pass: String, rows: Int): RecyclerView {
        Host.logIn(login, pass)
        Host.openSection(C.FRAGMENT.FLOTA.second)
        return rows(rows)
    }

    private fun rows(count: Int): RecyclerView {
        var list: RecyclerView? = null
        // Both counts must match: the adapter can report its items before the RecyclerView has
        // laid them out, and getChildAt only returns laid-out rows.
        Host.runUntil(what = "$count rows") {
            list = Host.activity.findViewById(R.id.recyclerView)
            // list is looked up again on every poll, because the current activity can change while
            // waiting.
            list?.adapter?.itemCount == count && list!!.childCount == count
        }
        return list!!
    }

    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    private fun <T : View> view(id: Int): T = Host.activity.findViewById(id)

    private fun shown(id: Int) = view<TextView>(id).text.toString()

    private fun type(id: Int, text: String) = view<TextView>(id).setText(text)

    /**
     * Each click is followed by settle(300), so the work the click posts has run before the next
     * step.
     */
    private fun click(id: Int) { view<View>(id).performClick(); Host.settle(300) }

    /** Taps the card at `row`, then the chooser's option `option`. */
    private fun choose(list: RecyclerView, row: Int, option: String) {
        list.getChildAt(row).findViewById<View>(R.id.cardView).performClick()
        // The chooser's options appear after the dialog opens, so the wait polls until a view with
        // the option's text exists under its decor view.
        Host.runUntil(what = "the chooser") { Host.dialog()?.let { find(it.window!!.decorView, option) } != null }
        // Clicks the parent of the matching text view, not the text view itself.
        find(Host.dialog()!!.window!!.decorView, option)!!.let { (it.parent as View).performClick() }
        Host.settle(300)
    }

    /**
     * Depth-first, children in index order: returns the first TextView, buttons included, whose
     * text equals text exactly, or null when none does.
     */
    private fun find(view: View, text: String): View? = when {
        view is TextView && view.text.toString() == text -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), text) }
        else -> null
    }

    private fun add() = shadowOf(Host.activity).clickMenuItem(R.id.action_add)

    /** Ana's new sheet form. */
    private fun newSheet() { openFlota("ana", "ana123", 1); add(); Host.waitFor(HVActivity::class.java) }

    /**
     * first throws when no sheet has that id, so a missing sheet fails the test at the call.
     */
    private fun sheet(id: Int) = server.store.list("hvs").first { it.optInt("idHoja") == id }

    /** The text of the dialog that opens, left open. */
    private fun question(): String { Host.waitForDialog(); return Host.dialogText() }

    private fun message() = question().also { Host.ok() }

    /** Opens the picker of the button and accepts what it shows (now). */
    private fun pick(button: Int) {
        click(button)
        // mdtp_ok accepts the picker's initial value without changing it.
        Host.dialog()!!.findViewById<View>(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick()
    }

    @Test
    fun theSheetsOfTheCurrentPuestoAreListed() {
        val card = openFlota("ana", "ana123", 1).getChildAt(0)
        // Kilometres show with a thousands comma and " km", money with two decimals and " €".
        assertEquals(listOf("1", "Ford Transit", "1234BCD", "03/02/2025 08:00", "120,500 km", "03/02/2025 17:30", "120,742 km", "Jefa de ruta", "52.70 €"),
            listOf(R.id.tvHV, R.id.tvModelo, R.id.tvMatricula, R.id.tvFechaIni, R.id.tvKmIni, R.id.tvFechaFin, R.id.tvKmFin, R.id.tvImputacion, R.id.tvTotalTickets).map { text(card, it) })
        // For this sheet the ITV icon is shown and the revision icon is gone.
        assertEquals(listOf(View.VISIBLE, View.GONE), listOf(R.id.ivItv, R.id.ivRevision).map { card.findViewById<View>(it).visibility })
    }

    @Test
    fun aNewSheetLooksUpItsPlateIsSavedAndListedAndASecondOneIsRefused() {
        newSheet()
        // "12ab" is refused before any lookup; the lowercase "9012jkl" below is accepted and
        // listed upper-cased.
        type(R.id.etMatricula, "12ab")
        click(R.id.ibSearch)
        assertEquals("introduzca una matrícula válida", message())
        type(R.id.etMatricula, "9012jkl")
        click(R.id.ibSearch)
        Host.runUntil(what = "the model") { shown(R.id.tvModelo) == "Seat León" }
        // Typed as 5000, listed as "5,000 km".
        type(R.id.etKmIni, "5000")
        click(R.id.btnSave)
        Host.waitFor(MainActivity::class.java)
        val card = rows(2).getChildAt(0)
        assertEquals(listOf("9012JKL", "Seat León", "5,000 km"), listOf(R.id.tvMatricula, R.id.tvModelo, R.id.tvKmIni).map { text(card, it) })
        // The new sheet is still open, so a second add is refused.
        add()
        assertEquals("Hay una hoja abierta", message())
    }

    @Test
    fun aPlateOpenOnAnotherSheetIsClosedThereWhenTheUserAgrees() {
        newSheet()
        type(R.id.etMatricula, "5678FGH")
        type(R.id.etKmIni, "88200")
        click(R.id.btnSave)
        // Saving a plate that has not been searched asks first; cancelling keeps the form, and the
        // test then searches.
        assertEquals("No ha comprobado la matrícula.\n¿Desea comprobarla?", question())
        Host.cancel()
        click(R.id.ibSearch)
        // Counted after the search, so the refused save below can be shown to add no sheet.
        val sheets = server.store.list("hvs").size
        click(R.id.btnSave)
        // The plate is open on sheet 2; cancelling keeps sheet 2 open and adds nothing.
        assertEquals("La matrícula 5678FGH tiene una hoja abierta (hoja #2)\n¿Desea cerrarla?", question())
        Host.cancel()
        Host.settle(300)
        assertEquals(sheets, server.store.list("hvs").size)
        assertEquals("", sheet(2).optString("fechaFin"))
        click(R.id.btnSave)
        // Accepting closes sheet 2 with the new sheet's start km, 88200, as its end km and a
        // non-empty end date, and the new sheet is then listed first.
        assertEquals("La matrícula 5678FGH tiene una hoja abierta (hoja #2)\n¿Desea cerrarla?", message())
        Host.waitFor(MainActivity::class.java)
        assertEquals("5678FGH", text(rows(2).getChildAt(0), R.id.tvMatricula))
        assertTrue(sheet(2).optInt("kmFin") == 88200 && sheet(2).optString("fechaFin") != "")
    }

    @Test
    fun anUnknownVehicleIsRegisteredAndThenLooksUp() {
        newSheet()
        // Add inside HVActivity opens the vehicle dialog; the plate typed in lowercase comes back
        // upper-cased in the form.
        add()
        Host.dialog()!!.apply {
            findViewById<TextView>(R.id.etMatricula).text = "3456xyz"
            findViewById<TextView>(R.id.etModelo).text = "Citroën Berlingo"
            findViewById<Spinner>(R.id.spTipo).setSelection(2)
            findViewById<Spinner>(R.id.spContrato).setSelection(1)
            findViewById<Button>(R.id.btnOk).performClick()
        }
        Host.runUntil(what = "the model") { shown(R.id.tvModelo) == "Citroën Berlingo" }
        assertEquals("3456XYZ", shown(R.id.etMatricula))
        // Spinner position 2 is stored as tipo 2 on the newest vehicle.
        assertEquals(2, server.store.list("vehiculos").last().optInt("tipo"))
    }

    @Test
    fun aSheetIsClosedWithEndKmNotBelowTheStartAndDeleted() {
        // Luis's only row is sheet 2.
        choose(openFlota("luis", "luis123", 1), 0, "Modificar")
        Host.waitFor(HVActivity::class.java)
        assertEquals("Modificar Hoja #2", Host.activity.title)
        // The end date is picked first, so the next save fails only on the missing hour.
        pick(R.id.btnFechaFin)
        click(R.id.btnSave)
        assertEquals("Seleccione una hora de cierre", message())
        pick(R.id.btnHoraFin)
        // 87000 is refused as below the sheet's start km; 88150 is accepted and listed as "88,150
        // km".
        type(R.id.etKmFin, "87000")
        click(R.id.btnSave)
        assertEquals("Incoherencia en los km realizados", message())
        type(R.id.etKmFin, "88150")
        click(R.id.btnSave)
        Host.waitFor(MainActivity::class.java)
        val list = rows(1)
        Host.runUntil(what = "the closed sheet") { text(list.getChildAt(0), R.id.tvKmFin) == "88,150 km" }
        choose(list, 0, "Eliminar")
        assertEquals("¿Seguro que desea eliminar la hoja #2?", message())
        rows(0)
        // Deletion only flags the record: sheet 2 stays in hvs with deleted true while the list
        // drops to no rows.
        assertTrue(server.store.list("hvs").first { it.optInt("idHoja") == 2 }.optBoolean("deleted"))
    }

    @Test
    fun ticketsOfASheetAreListedCheckedAddedKeepingTheFormAcrossAReturnAndDeleted() {
        choose(openFlota("ana", "ana123", 1), 0, "Tickets")
        Host.waitFor(TicketVListActivity::class.java)
        // Sheet 1 has two tickets, the first of 45.50 €.
        assertEquals("45.50 €", text(rows(2).getChildAt(0), R.id.tvImporte))
        add()
        Host.waitFor(TicketVActivity::class.java)
        click(R.id.btnSave)
        assertEquals("Seleccione un tipo de gasto", message())
        view<Spinner>(R.id.spTipo).setSelection(2)
        // Leaving and coming back must keep the spinner choice, since the next save fails on the
        // amount, not on the type.
        Host.leaveAndReturn()
        type(R.id.etImporte, "0")
        click(R.id.btnSave)
        // An amount of 0 is refused; with 12.30 the save moves on to the kilometres check.
        assertEquals("Introduzca un importe válido", message())
        type(R.id.etImporte, "12.30")
        click(R.id.btnSave)
        assertEquals("Introduzca unos kilómetros válido", message())
        type(R.id.etKms, "120800")
        click(R.id.btnSave)
        Host.waitFor(TicketVListActivity::class.java)
        val list = rows(3)
        // The new ticket is the third row, showing the type picked at spinner position 2.
        assertEquals("Lavado", text(list.getChildAt(2), R.id.text2))
        choose(list, 2, "Eliminar")
        assertEquals("¿Seguro que desea eliminar el ticket actual?", message())
        rows(2)
        // Tickets are deleted by flag as well: the last stored ticket has deleted true.
        assertTrue(server.store.list("tickets").last().optBoolean("deleted"))
    }

    @Test
    fun revisionsOfTheVehicleAreListedAddedWithTheirHelpKeepingTheFormAcrossAReturnAndDeleted() {
        choose(openFlota("ana", "ana123", 1), 0, "Revisiones")
        Host.waitFor(RevisionesListActivity::class.java)
        assertEquals("Revisiones 1234BCD", Host.activity.title)
        assertEquals("Mantenimiento", text(rows(1).getChildAt(0), R.id.text2))
        add()
        Host.waitFor(RevisionActivity::class.java)
        click(R.id.imgAyudaMantenimiento)
        // The help dialog must contain this exact text in a single view.
        assertTrue(find(Host.dialog()!!.window!!.decorView, "ITV: inspección técnica.\nMantenimiento: revisión periódica.") != null)
        Host.dialog()!!.dismiss()
        click(R.id.btnSave)
        assertEquals("Seleccione un tipo de revisión", message())
        view<Spinner>(R.id.spTipo).setSelection(1)
        // As with tickets, the type chosen before leaving must survive, since the next save only
        // needs kilometres.
        Host.leaveAndReturn()
        type(R.id.etKms, "121000")
        click(R.id.btnSave)
        Host.waitFor(RevisionesListActivity::class.java)
        val list = rows(2)
        assertEquals("ITV", text(list.getChildAt(1), R.id.text2))
        choose(list, 1, "Eliminar")
        assertEquals("¿Seguro que desea eliminar la revisión actual?", message())
        rows(1)
    }

    @Test
    fun aTicketsPhotoIsUploadedAndItsCameraIconGoes() {
        choose(openFlota("ana", "ana123", 1), 0, "Tickets")
        Host.waitFor(TicketVListActivity::class.java)
        choose(rows(2), 0, "Realizar foto")
        Host.takePicture()
        // Success is seen on the card: its camera icon becomes GONE once the upload has finished.
        Host.runUntil(what = "the uploaded photo") { rows(2).getChildAt(0).findViewById<View>(R.id.ivFoto).visibility == View.GONE }
        // The photo name stored on the first ticket must be a key of server.store.photos.
        assertTrue(server.store.list("tickets").first().optString("foto") in server.store.photos)
    }
}
