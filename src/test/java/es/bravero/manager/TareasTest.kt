/*
 * Robolectric tests of the scheduled tasks section, run as Ana (usuario 12). Before each test a
 * fresh server starts, Ana logs in and the section is opened, with its one seeded report on
 * screen. The tests change that report's state or delete it through its chooser dialog. They also
 * queue tasks in AddTareaProgramadaActivity and send them, and retry a send after the server is
 * stopped. Each outcome is checked on screen and in the server's "reporteTareas" list.
 */
package es.bravero.manager

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import es.bravero.manager.inicio.InicioActivity
import es.bravero.manager.main.MainActivity
import es.bravero.manager.main.tareas.AddTareaProgramadaActivity
import es.bravero.manager.utils.C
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
class TareasTest {
    private lateinit var server: StandInServer
    /**
     * A getter, so it always reads the store of the current `server`, which the retry test
     * reassigns.
     */
    private val reportes get() = server.store.list("reporteTareas")

    @Before
    fun startServer() {
        server = Host.withServer()
        Host.logIn("ana", "ana123")
        Host.openSection(C.FRAGMENT.TAREAS_PROGRAMADAS.second)
        // `list` can be null until the section's layout is in place, hence the safe call inside
        // the wait.
        Host.runUntil(what = "the reports") { list?.childCount == 1 }
    }

    @After
    fun stopServer() = server.stop()

    private val list get() = Host.activity.findViewById<RecyclerView?>(R.id.recyclerView)

    /**
     * A card reads date | detail | state.
     */
    private fun card(i: Int) = listOf(R.id.tvFecha, R.id.tvDetalle, R.id.tvEstado).joinToString(" | ") { list!!.getChildAt(i).findViewById<TextView>(it).text.toString() }

    /**
     * Always opens card 0's chooser and picks item i: 1 marks it not done, 2 asks to delete it.
     */
    private fun choose(i: Int) {
        list!!.getChildAt(0).performClick()
        Host.waitForDialog().listView.performItemClick(null, i, 0)
    }

    @Test
    fun theListShowsThePuestosReportsAndTheChooserSetsTheStateOrDeletes() {
        assertEquals("01/12/2026  #1 | Pasillo B | Pendiente", card(0))
        choose(1)
        val hoy = SimpleDateFormat("dd/MM/yyyy").format(Date())
        // The state shows "No realizada" with today's date, stored as Estado 2 and FechaReporte.
        Host.runUntil(what = "the new state") { card(0).endsWith("No realizada ($hoy)") }
        assertEquals(2, reportes[0].getInt("Estado"))
        assertEquals(hoy, reportes[0].getString("FechaReporte"))
        choose(2)
        Host.runUntil(what = "the confirmation") { Host.dialogText() == "¿Seguro que desea eliminar la tarea?" }
        Host.ok()
        // The deletion needs the confirmation dialog's OK, and it removes the report from the list
        // and from the store.
        Host.runUntil(what = "the empty list") { list?.childCount == 0 }
        assertEquals(0, reportes.size)
    }

    /**
     * Waits for the first task's two options, which appear only after the activity has loaded
     * them.
     */
    private fun addActivity(): AddTareaProgramadaActivity {
        shadowOf(Host.activity).clickMenuItem(R.id.action_add)
        return Host.waitFor(AddTareaProgramadaActivity::class.java).also { a ->
            Host.runUntil(what = "the options of the first task") { a.findViewById<Spinner>(R.id.spnSubtarea_AddTareaProgramada).count == 2 }
        }
    }

    @Test
    fun addingQueuedTasksSendsEachAndTheListShowsThem() {
        val a = addActivity()
        val tarea = a.findViewById<Spinner>(R.id.spnTarea_AddTareaProgramada)
        val opcion = a.findViewById<Spinner>(R.id.spnSubtarea_AddTareaProgramada)
        opcion.setSelection(1)
        a.findViewById<EditText>(R.id.txtObservaciones_addTareaProgramada).setText("Antes de las 10")
        a.findViewById<Button>(R.id.btn_AddTareaProgramada).performClick()
        // The second task has no options, so the option spinner is disabled and the task is queued
        // with an empty action.
        tarea.setSelection(1)
        Host.runUntil(what = "no sub-task") { !opcion.isEnabled }
        a.findViewById<Button>(R.id.btn_AddTareaProgramada).performClick()
        // That task is queued twice, making three rows; the third row is deleted below, leaving
        // two to send.
        a.findViewById<Button>(R.id.btn_AddTareaProgramada).performClick()
        val rows = a.findViewById<RecyclerView>(R.id.rc_AddTareaProgramada)
        Host.runUntil(what = "three queued rows") { rows.childCount == 3 }
        rows.getChildAt(2).findViewById<View>(R.id.btn_itemStringDelete).performClick()
        Host.runUntil(what = "two queued rows") { rows.childCount == 2 }
        a.findViewById<Button>(R.id.btnEnviarDatos_AddTareaProgramada).performClick()
        Host.waitFor(MainActivity::class.java)
        assertEquals("Tareas añadidas con éxito", ShadowToast.getTextOfLatestToast())
        Host.runUntil(what = "the new reports") { list?.childCount == 3 }
        // drop(1) skips the seeded report: the two sent rows become IdTarea 1 with "Cámara 2" and
        // IdTarea 2 with an empty action.
        assertEquals(listOf(1 to "Cámara 2", 2 to ""), reportes.drop(1).map { it.getInt("IdTarea") to it.getString("AccionRealizar") })
        // Only the first queued task carries the observation.
        assertEquals("Antes de las 10", reportes[1].getString("Observacionestarea"))
        assertEquals(listOf(12, 12), reportes.drop(1).map { it.getInt("IdUsuario") })
    }

    @Test
    fun aFailedSendOffersToRetryAndRetrySendsTheTaskAgain() {
        val a = addActivity()
        a.findViewById<Button>(R.id.btn_AddTareaProgramada).performClick()
        // With the server stopped, sending fails and the retry dialog opens.
        server.stop()
        a.findViewById<Button>(R.id.btnEnviarDatos_AddTareaProgramada).performClick()
        Host.waitForDialog()
        assertTrue(Host.dialogText().endsWith("¿Reintentar?"))
        // The new server shares the old store, so the retried send lands beside the seeded report:
        // two reports in all.
        server = StandInServer(server.store).start()
        Host.ok()
        Host.waitFor(MainActivity::class.java)
        assertEquals(2, reportes.size)
    }
}
