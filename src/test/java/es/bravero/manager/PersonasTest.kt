/*
 * Robolectric tests of the people-in-my-charge section, run as Ana, for usuario 12. They cover the
 * list with its word search, the add dialog, route editing in EditUserPersonasActivity, the route
 * dialog's date checks, and retrying a failed save. Each test logs in through openSection. The
 * helpers then drive the route dialog and its date pickers, answer confirmation dialogs, and read
 * rows of any RecyclerView, including ones inside a dialog's window. Results are checked in the
 * server's "asignaciones" and "personas" lists.
 */
package es.bravero.manager

import android.app.Activity
import android.app.AlertDialog
import android.app.DatePickerDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import es.bravero.manager.inicio.InicioActivity
import es.bravero.manager.main.MainActivity
import es.bravero.manager.main.gestionUsers.EditUserPersonasActivity
import es.bravero.manager.utils.C
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.json.JSONObject
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import server.StandInServer
import java.text.SimpleDateFormat
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class PersonasTest {
    private lateinit var server: StandInServer

    @Before
    fun startServer() {
        // No log in happens here; each test does it through openSection.
        server = Host.withServer()
    }

    @After
    fun stopServer() = server.stop()

    /** Ana (usuario 12) logs in and opens people in my charge. */
    private fun openSection() {
        Host.logIn("ana", "ana123")
        Host.openSection(C.FRAGMENT.GESTION_USUARIOS.second)
        // Ana has two people in her charge, Luis Gil (200) and Marta Sanz (310).
        Host.runUntil { rows(R.id.rc_PersonasAmiCargo).size == 2 }
    }

    /**
     * Only VISIBLE children count, so rows the app hides are left out of sizes and texts. `root`
     * lets the same lookup search a dialog's decorView, whose views are not in the activity's
     * window.
     */
    private fun rows(list: Int, root: View = Host.activity.window.decorView) = root.findViewById<RecyclerView>(list).let { rc ->
        (0 until rc.childCount).map { rc.getChildAt(it) }.filter { it.visibility == View.VISIBLE }
    }

    /**
     * The first child of each row is taken as its TextView; a row laid out otherwise would throw
     * ClassCastException.
     */
    private fun texts(list: Int, root: View = Host.activity.window.decorView) = rows(list, root).map { ((it as ViewGroup).getChildAt(0) as TextView).text.toString() }

    private fun openPerson(index: Int): EditUserPersonasActivity {
        rows(R.id.rc_PersonasAmiCargo)[index].performClick()
        return Host.waitFor(EditUserPersonasActivity::class.java)
    }

    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()

    /**
     * A day offset from today, so date(0) is today and date(-10) is ten days back, formatted like
     * the FechaIni and FechaFin strings the server stores.
     */
    private fun day(days: Int) = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, days) }
    private fun date(days: Int) = SimpleDateFormat("dd/MM/yyyy").format(day(days).time)

    /** Fills the route dialog (dates through the pickers) and saves it. */
    private fun fill(dialog: Dialog, ini: Int, fin: Int, titular: Boolean, ruta: Int = 0): Dialog {
        if (ruta > 0) dialog.findViewById<Spinner>(R.id.spnRutas_rutasPosibles).setSelection(ruta)
        for ((label, days) in listOf(R.id.lblFechaINI_rutasPosibles to ini, R.id.lblFechaFin_rutasPosibles to fin)) {
            dialog.findViewById<TextView>(label).performClick()
            val d = day(days)
            (Host.dialog() as DatePickerDialog).apply {
                updateDate(d[Calendar.YEAR], d[Calendar.MONTH], d[Calendar.DAY_OF_MONTH])
                getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            }
            shadowOf(Looper.getMainLooper()).idle()
        }
        dialog.findViewById<CheckBox>(R.id.cBoxTitular_rutasPosibles).isChecked = titular
        dialog.findViewById<Button>(R.id.btnGuardar_rutasPosibles).performClick()
        return dialog
    }

    /**
     * Fails unless the open AlertDialog asks exactly this question; then presses the positive
     * button and runs the work it posts.
     */
    private fun answerYes(question: String) {
        val dialog = Host.dialog() as AlertDialog
        assertEquals(question, Host.dialogText())
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun addRoute(edit: EditUserPersonasActivity, ruta: Int, ini: Int, fin: Int, titular: Boolean): Dialog {
        edit.click(R.id.btnAddRuta_EditUserPersona)
        return fill(Host.dialog()!!, ini, fin, titular, ruta)
    }

    /**
     * Null when the person has no assignment for that usuario, which the delete test uses to check
     * removal.
     */
    private fun asignacion(idPersona: String, idUsuario: Int) =
        server.store.list("asignaciones").firstOrNull { it.optString("IdPersona") == idPersona && it.optInt("IdUsuario") == idUsuario }

    /**
     * In the order Titular, FechaIni, FechaFin, to compare with listOf(boolean, date, date).
     */
    private fun JSONObject.fields() = listOf(getBoolean("Titular"), getString("FechaIni"), getString("FechaFin"))

    @Test
    fun thePeopleInMyChargeShowTheirRoutesAndTheSearchFiltersWordByWord() {
        openSection()
        // Marta lists ruta 5 before ruta 4; later tests rely on that row order.
        assertEquals(listOf("Id Persona: 200\nNombre: Luis Gil\n\nRutas:\nConductor ruta 4",
            "Id Persona: 310\nNombre: Marta Sanz\n\nRutas:\nConductor ruta 5\nConductor ruta 4"), texts(R.id.rc_PersonasAmiCargo))
        val search = Host.activity.findViewById<EditText>(R.id.txtBuscar_PersonasAMiCargo)
        // "gil marta" shows both people, so each word can match a different person. "pedro" shows
        // none, since Pedro López is not in Ana's charge.
        for ((words, shown) in listOf("sanz" to 1, "gil marta" to 2, "pedro" to 0)) {
            search.setText(words)
            Host.runUntil(what = "$shown rows for $words") { rows(R.id.rc_PersonasAmiCargo).size == shown }
        }
    }

    @Test
    fun theAddMenuOffersThePossiblePeopleAndOpensTheOneChosen() {
        openSection()
        // The first add dialog is closed with its close icon, so the second one opened is the one
        // checked.
        shadowOf(Host.activity).clickMenuItem(R.id.action_add)
        Host.dialog()!!.findViewById<ImageView>(R.id.btnClose_addPersonasAmiCargo).performClick()
        shadowOf(Host.activity).clickMenuItem(R.id.action_add)
        val dialog = Host.dialog()!!
        // The possible people list lives in the dialog's window, so its decorView is the root for
        // rows and texts.
        val root = dialog.window!!.decorView
        Host.runUntil { rows(R.id.rc_addPersonasAmiCargo, root).size == 2 }
        // Only people not yet in charge are offered (320 and 330); "carm" then leaves Carmen Vidal
        // alone.
        assertEquals(listOf("Id Persona: 320\nNombre: Pedro López", "Id Persona: 330\nNombre: Carmen Vidal"), texts(R.id.rc_addPersonasAmiCargo, root))
        dialog.findViewById<EditText>(R.id.txtFiltrar_addPersonasAmiCargo).setText("carm")
        Host.runUntil { rows(R.id.rc_addPersonasAmiCargo, root).size == 1 }
        rows(R.id.rc_addPersonasAmiCargo, root)[0].performClick()
        val edit = Host.waitFor(EditUserPersonasActivity::class.java)
        assertEquals("Carmen Vidal", edit.findViewById<TextView>(R.id.lblNombre_EditUserPersona).text.toString())
        // A newly chosen person starts with no routes.
        assertEquals(0, rows(R.id.rcRutas__EditUserPersona).size)
    }

    @Test
    fun aNewRouteAsTitularTakesItFromTheOtherPersonAndSavesWithTheHours() {
        openSection()
        // Row 0 is Luis Gil, with 7.5 hours a day.
        val edit = openPerson(0)
        assertEquals("7.5", edit.findViewById<EditText>(R.id.txtHorasDia_EditUserPersona).text.toString())
        // Spinner index 2 is ruta 5 (usuario 31), whose titular is Marta, so the conflict question
        // must be confirmed.
        addRoute(edit, 2, 0, 0, true)
        answerYes("Existe otra persona como titular de esta ruta (Marta Sanz). ¿Está seguro que poner de titular A Luis Gil?")
        Host.runUntil { rows(R.id.rcRutas__EditUserPersona).size == 2 }
        edit.findViewById<EditText>(R.id.txtHorasDia_EditUserPersona).setText("6")
        edit.findViewById<EditText>(R.id.txtHorasSemanas_EditUserPersona).setText("30")
        edit.click(R.id.btnGuardar_EditUserPersona)
        Host.waitFor(MainActivity::class.java)
        // After saving, Luis's row lists ruta 4 then ruta 5.
        Host.runUntil { texts(R.id.rc_PersonasAmiCargo).firstOrNull()?.endsWith("Conductor ruta 4\nConductor ruta 5") == true }
        // Luis is titular of usuario 31 from today to today, since fill got 0 and 0. Marta stays
        // assigned there but loses Titular.
        assertEquals(listOf(true, date(0), date(0)), asignacion("200", 31)!!.fields())
        assertEquals(false, asignacion("310", 31)!!.getBoolean("Titular"))
        val luis = server.store.list("personas").first { it.getString("idPersona") == "200" }
        // The texts "6" and "30" are stored as the numbers 6.0 and 30.0.
        assertEquals(listOf(6.0, 30.0), listOf(luis.getDouble("HorasDia"), luis.getDouble("HorasSemana")))
    }

    @Test
    fun editingARouteMovesItsTitularAndDeletingOneRemovesIt() {
        openSection()
        val edit = openPerson(1)
        // Marta's row 1 is ruta 4 (usuario 21), held by Luis as titular; fill leaves the route and
        // sets ten days back to today as titular.
        rows(R.id.rcRutas__EditUserPersona)[1].performClick()
        fill(Host.dialog()!!, -10, 0, true)
        answerYes("Existe otra persona como titular de esta ruta (Luis Gil). ¿Está seguro que poner de titular a Marta Sanz?")
        // Row 0 is now ruta 5, whose delete icon asks for confirmation.
        rows(R.id.rcRutas__EditUserPersona)[0].findViewById<ImageView>(R.id.btn_itemStringDelete).performClick()
        answerYes("¿Está seguro que desea eliminar la ruta Conductor ruta 5 a Marta Sanz?")
        Host.runUntil { rows(R.id.rcRutas__EditUserPersona).size == 1 }
        edit.click(R.id.btnGuardar_EditUserPersona)
        Host.waitFor(MainActivity::class.java)
        Host.runUntil { texts(R.id.rc_PersonasAmiCargo).getOrNull(1)?.endsWith("Rutas:\nConductor ruta 4") == true }
        assertEquals(listOf(true, date(-10), date(0)), asignacion("310", 21)!!.fields())
        assertEquals(false, asignacion("200", 21)!!.getBoolean("Titular"))
        // Deleting removes Marta's usuario 31 assignment entirely, not only its Titular flag.
        assertEquals(null, asignacion("310", 31))
    }

    @Test
    fun theRouteDialogsRefuseAnEndBeforeTodayAStartAfterTheEndAndAStartBeyondSixMonths() {
        openSection()
        val edit = openPerson(0)
        // Three rejected cases, in days from today: an end 1 day back, a start at day 5 after an
        // end at day 2, and a start at day 200, past six months. Each is tried in a new-route
        // dialog and again on Luis's existing route.
        for ((ini, fin, toast) in listOf(Triple(-5, -1, "La fecha de fin no puede ser inferior a hoy"),
                Triple(5, 2, "La fecha de inicio no puede ser mayor a la fecha de fin"),
                Triple(200, 210, "La fecha de inicio no debe ser superior a 6 meses"))) {
            val dialog = addRoute(edit, 3, ini, fin, false)
            assertEquals(toast, ShadowToast.getTextOfLatestToast())
            // Dismissed so the next Host.dialog() is the dialog opened next.
            dialog.dismiss()
            rows(R.id.rcRutas__EditUserPersona)[0].performClick()
            val route = fill(Host.dialog()!!, ini, fin, false)
            assertEquals(toast, ShadowToast.getTextOfLatestToast())
            route.dismiss()
        }
        // No case added a route: Luis still has only his original one.
        assertEquals(1, rows(R.id.rcRutas__EditUserPersona).size)
    }

    @Test
    fun aFailedSaveOffersToRetryAndRetryingSaves() {
        openSection()
        val edit = openPerson(0)
        // Spinner index 3 for today to 30 days ahead; the saved row is for usuario 32.
        addRoute(edit, 3, 0, 30, false)
        val personas = server.store.list("personas")
        // The people are copied before the list is cleared, so the save finds no persona and
        // fails, and they can be put back before retrying.
        val saved = personas.toList().also { personas.clear() }
        edit.click(R.id.btnGuardar_EditUserPersona)
        Host.waitForDialog()
        assertEquals(true, Host.dialogText().endsWith("¿Reintentar?"))
        personas.addAll(saved)
        Host.ok()
        Host.waitFor(MainActivity::class.java)
        // The retry saved the route with its end 30 days from today.
        assertEquals(date(30), asignacion("200", 32)!!.getString("FechaFin"))
    }
}
