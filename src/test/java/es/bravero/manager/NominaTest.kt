package es.bravero.manager

import android.app.AlertDialog
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import es.bravero.manager.inicio.InicioActivity
import es.bravero.manager.main.MainActivity
import es.bravero.manager.main.reporteHorario.AddReporteHorarioActivity
import es.bravero.manager.tipos.TipoPersonaAmiCargo
import es.bravero.manager.tipos.TipoReporteHoraNomina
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
class NominaTest {
    private lateinit var server: StandInServer
    /**
     * Read live from the store, so it reflects each save or delete the app has sent.
     */
    private val reports get() = server.store.list("horasNomina")

    @Before
    fun startServer() {
        server = Host.withServer()
    }

    @After
    fun stopServer() = server.stop()

    /** Ana logs in and opens the payroll hours; waits until its three lists have loaded. */
    private fun openSection() {
        Host.logIn("ana", "ana123")
        Host.openSection(C.FRAGMENT.HORAS_NOMINA.second)
        // Also waits until no dialog is showing, so later clicks do not land behind one shown
        // during loading.
        Host.runUntil(what = "the hour reports") { days().isNotEmpty() && Host.dialog() == null }
    }

    /**
     * Depth-first and only through visible views: a hidden view drops itself and all its children.
     * A row holding a date, a name and a group of two texts gives [date, name, a, b].
     */
    private fun texts(v: View): List<String> = when {
        v.visibility != View.VISIBLE -> emptyList()
        v is TextView -> listOf(v.text.toString())
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Null when the id is not on the current screen, giving an empty list. Only the rows the
     * RecyclerView has laid out are counted.
     */
    private fun rowsOf(id: Int) = Host.activity.findViewById<RecyclerView>(id)?.let { rc -> (0 until rc.childCount).map { rc.getChildAt(it) } }.orEmpty()

    /** Each day shown: date, person and its rows. */
    private fun days() = rowsOf(R.id.rcPersonaHorasNomina).map { texts(it).joinToString(" · ") }.filter { it.isNotEmpty() }

    private fun longPressDay(date: String) {
        // Picks the row whose first text is the date and throws if none matches. The long press
        // then asks for confirmation, and the helper answers Yes.
        rowsOf(R.id.rcPersonaHorasNomina).first { texts(it).firstOrNull() == date }.performLongClick()
        (Host.dialog() as AlertDialog).apply {
            assertEquals("¿Quieres borrar el registro de Luis Gil para del $date?", Host.dialogText())
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
    }

    private fun openAdd(): AddReporteHorarioActivity {
        shadowOf(Host.activity).clickMenuItem(R.id.action_add)
        return Host.waitFor(AddReporteHorarioActivity::class.java)
    }

    private fun toast(action: () -> Unit): String? {
        // Resetting first means a null result tells that the action raised no toast.
        ShadowToast.reset()
        action()
        return ShadowToast.getTextOfLatestToast()
    }

    /**
     * Shifts today's date by offset days, so -1 is yesterday and 1 is tomorrow.
     */
    private fun day(offset: Int) = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, offset) }

    private fun pickDate(c: Calendar) = toast {
        Host.activity.findViewById<View>(R.id.lblFecha_AddReporteHoraNomina).performClick()
        (Host.dialog() as DatePickerDialog).apply {
            // Calendar.MONTH is zero-based, as updateDate expects, so it passes through unchanged.
            updateDate(c[Calendar.YEAR], c[Calendar.MONTH], c[Calendar.DAY_OF_MONTH])
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Fills the add-hours dialog (empty hours/minutes keep its defaults) and saves the row; the toast, if any. */
    private fun addRow(seccion: String, tipo: String, horas: String = "", min: String = "") = toast {
        Host.activity.findViewById<View>(R.id.imgBtnAdd_AddReporteHoraNomina).performClick()
        Host.dialog()!!.apply {
            for ((id, item) in listOf(R.id.spnSeccion_DialogReporteHoraNomina to seccion, R.id.spnHoras_DialogReporteHoraNomina to tipo))
                // Selects the spinner position whose item equals the given text and throws if none
                // does.
                findViewById<Spinner>(id).apply { setSelection((0 until count).first { getItemAtPosition(it) == item }) }
            if (horas.isNotEmpty()) findViewById<EditText>(R.id.txtHoras_DialogReporteHoraNomina).setText(horas)
            if (min.isNotEmpty()) findViewById<EditText>(R.id.txtMin_DialogReporteHoraNomina).setText(min)
            findViewById<Button>(R.id.btnGuardar_DialogReporteHoraNomina).performClick()
            // Closes the dialog if saving left it open, such as after a refused row, so the next
            // call opens a fresh one.
            if (isShowing) dismiss()
        }
    }

    /**
     * Each pending row must show exactly one visible text, or single() throws.
     */
    private fun pending() = rowsOf(R.id.rcHoras_AddReporteHoraNomina).map { texts(it).single() }

    @Test
    fun aPersonOrReportWithoutHoursStillWritesItsJson() {
        // JSON holding only a name still yields HorasSemana and HorasDia as 0.0.
        assertEquals(0.0, JSONObject(TipoPersonaAmiCargo(JSONObject("{\"Nombre\":\"Ana\"}")).toJson()).getDouble("HorasSemana"), 0.0)
        assertEquals(0.0, JSONObject(TipoReporteHoraNomina(JSONObject("{\"Nombre\":\"Ana\"}")).toJson()).getDouble("HorasDia"), 0.0)
    }

    @Test
    fun showsTheReportsOfThePeopleInMyChargePerPersonAndDay() {
        openSection()
        // Days are listed newest first, one row per report; 02/06/2025 has two reports.
        assertEquals(listOf("03/06/2025 · Luis Gil · 07:30 Normal en Reparto",
            "02/06/2025 · Luis Gil · 06:00 Normal en Reparto · 01:15 Extra en Carga"), days())
    }

    @Test
    fun deletingADayDeletesEachOfItsReportsAndReloads() {
        openSection()
        val deleted = toast {
            longPressDay("02/06/2025")
            Host.runUntil(what = "the reload") { days().size == 1 }
        }
        assertEquals("Reporte eliminado con éxito", deleted)
        // Deleting 02/06/2025 removed reports 1 and 2, leaving only 3.
        assertEquals(listOf(3), reports.map { it.getInt("IdHorasNomina") })
    }

    @Test
    fun aFailedDeleteIsSentAgainOnRetry() {
        openSection()
        // With the server down, the delete fails and a retry dialog appears. A new server on the
        // same store is started before OK, so the retry reaches it and removes report 3.
        server.stop()
        longPressDay("03/06/2025")
        Host.waitForDialog()
        assertEquals("Error Internet\n¿Reintentar?", Host.dialogText())
        server = StandInServer(server.store).start()
        Host.ok()
        Host.runUntil(what = "the reload") { days().size == 1 }
        assertEquals(listOf(1, 2), reports.map { it.getInt("IdHorasNomina") })
    }

    @Test
    fun addingHoursSavesEachRowForThePersonAndDay() {
        openSection()
        val add = openAdd()
        // The person is shown with weekly hours, 37:30.
        assertEquals("Luis Gil (37:30)", add.findViewById<Spinner>(R.id.spnPersonas_AddReporteHoraNomina).selectedItem)
        pickDate(day(-1))
        val date = SimpleDateFormat("dd/MM/yyyy").format(day(-1).time)
        // Empty hours keep the dialog's default, which is shown as 07:30. Minutes "5" then show as
        // 01:05.
        assertEquals(null, addRow("Reparto", "Normal"))
        assertEquals(null, addRow("Carga", "Extra", "1", "5"))
        assertEquals(null, addRow("Almacén", "Formación", "2", "0"))
        Host.runUntil(what = "three rows") { pending().size == 3 }
        // The third row, for Almacén, is removed before saving, so only two rows are sent.
        rowsOf(R.id.rcHoras_AddReporteHoraNomina)[2].findViewById<View>(R.id.btnDelete_itemHoraNomina).performClick()
        Host.runUntil(what = "two rows") { pending() == listOf("07:30 Normal en Reparto", "01:05 Extra en Carga") }
        add.findViewById<Button>(R.id.btnGuardar_AddReporteHoraNomina).performClick()
        Host.waitFor(MainActivity::class.java)
        Host.runUntil(what = "the new day") { days().firstOrNull() == "$date · Luis Gil · 07:30 Normal en Reparto · 01:05 Extra en Carga" }
        // drop(3) skips the seeded reports. Each row becomes its own record for the same person,
        // user and date.
        assertEquals(listOf("200 21 $date 1 Reparto 07:30 100 12", "200 21 $date 2 Carga 01:05 100 12"), reports.drop(3).map {
            listOf("IdPersona", "IdUsuario", "FechaHoras", "TipoHoras", "Seccion", "Horas", "IdPersonaResponsable", "IdResponsable").joinToString(" ") { k -> it.getString(k) }
        })

        openAdd()
        pickDate(day(-1))
        addRow("Reparto", "Normal")
        val refused = toast { Host.activity.findViewById<Button>(R.id.btnGuardar_AddReporteHoraNomina).performClick() }
        assertEquals("¡Error! Ya existe un registro de esa persona en esa fecha en la Base de datos. Por favor eliminelo primero", refused)
        // The second save for the same person and date is refused, so the store keeps 3 seeded
        // plus 2 rows.
        assertEquals(5, reports.size)
    }

    @Test
    fun aRefusedRowIsTheOnlyOneSentAgainOnRetry() {
        openSection()
        val add = openAdd()
        pickDate(day(-1))
        addRow("Reparto", "Normal")
        addRow("Carga", "Extra", "1", "0")
        val extra = server.store.list("tiposHoraNomina").first { it.optString("Descripcion") == "Extra" }
        // Removing Extra from the server makes only the second row fail. The accepted Normal row
        // leaves the pending list, and OK after restoring Extra resends just that row.
        server.store.list("tiposHoraNomina").remove(extra)
        add.findViewById<Button>(R.id.btnGuardar_AddReporteHoraNomina).performClick()
        Host.waitForDialog()
        assertEquals("El tipo de hora 2 no existe\n¿Reintentar?", Host.dialogText())
        Host.runUntil(what = "the accepted row leaving") { pending() == listOf("01:00 Extra en Carga") }
        server.store.list("tiposHoraNomina").add(extra)
        Host.ok()
        Host.waitFor(MainActivity::class.java)
        assertEquals(listOf("Normal", "Extra"), reports.drop(3).map { it.getString("DescTipoHoras") })
    }

    @Test
    fun hoursForOneOfTwoNamesakesAreSavedUnderItsIds() {
        // A second Luis Gil is added, with its own person and user ids and 20 weekly hours.
        server.store.list("personas").add(JSONObject().put("idPersona", "201").put("nombre", "Luis Gil").put("HorasDia", 4.0).put("HorasSemana", 20.0))
        server.store.list("usuarios").add(JSONObject().put("idUsuario", 22).put("idPersona", "201").put("idPersonaResponsable", "100"))
        openSection()
        val add = openAdd()
        // Position 1 still reads "Luis Gil (37:30)", so the hours must be saved under the ids 200
        // and 21.
        add.findViewById<Spinner>(R.id.spnPersonas_AddReporteHoraNomina).apply { setSelection(1); assertEquals("Luis Gil (37:30)", selectedItem) }
        // Lets the spinner's selection reach its listener before the date is picked.
        shadowOf(Looper.getMainLooper()).idle()
        pickDate(day(-1))
        addRow("Reparto", "Normal")
        Host.runUntil(what = "the row") { pending().size == 1 }
        add.findViewById<Button>(R.id.btnGuardar_AddReporteHoraNomina).performClick()
        Host.waitFor(MainActivity::class.java)
        assertEquals(listOf("200", "21"), reports.drop(3).single().let { listOf(it.getString("IdPersona"), it.getString("IdUsuario")) })
    }

    @Test
    fun theAddScreenRefusesAFutureDateAndWrongRows() {
        openSection()
        val add = openAdd()
        val today = add.findViewById<TextView>(R.id.lblFecha_AddReporteHoraNomina).text.toString()
        // A future date is refused and the label keeps today's date.
        assertEquals("La fecha escogida es mayor que hoy. Elige otra.", pickDate(day(1)))
        assertEquals(today, add.findViewById<TextView>(R.id.lblFecha_AddReporteHoraNomina).text.toString())
        // From the asserted toasts: 17 hours exceed 16, 60 minutes are refused and 0:00 is
        // refused. 8 hours are accepted, a second Reparto Normal row counts as a duplicate, and 8
        // + 9 = 17 hours across rows exceeds 16 again.
        assertEquals("¡Error! Una persona no puede sumar mas de 16 horas de trabajo en un mismo día", addRow("Reparto", "Normal", "17", "0"))
        assertEquals("¡Error! No puedes indicar un número de minutos mayor 60", addRow("Reparto", "Normal", "7", "60"))
        assertEquals("¡Error! No puedes indicar un número de horas y minutos igual a 0", addRow("Reparto", "Normal", "0", "0"))
        assertEquals(null, addRow("Reparto", "Normal", "8", "0"))
        assertEquals("¡Error! Ya has indicado un tipo de hora y sección similares.", addRow("Reparto", "Normal", "1", "0"))
        assertEquals("¡Error! Una persona no puede sumar mas de 16 horas de trabajo en un mismo día", addRow("Carga", "Extra", "9", "0"))
    }

    @Test
    fun withNoHourTypesTheAddButtonTellsOfTheLoadError() {
        // With no hour types loaded, opening the add-row dialog only shows a load-error toast.
        server.store.list("tiposHoraNomina").clear()
        openSection()
        openAdd()
        assertEquals("Error en la carga de datos. Comuníquelo a Sistemas",
            toast { Host.activity.findViewById<View>(R.id.imgBtnAdd_AddReporteHoraNomina).performClick() })
    }
}
