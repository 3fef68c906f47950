/*
 * Tests the expenses section for Ana's puesto 12: the cards with type, state and icons, the checks
 * and save of the GastoActivity form, deleting only pending expenses, and uploading a photo.
 * cards() reads the RecyclerView's laid-out children, texts() and icon() read a card's fields and
 * the resource of a visible drawable, and options() with choose() open and drive a card's
 * MaterialDialog chooser. Results are checked on the cards and in the server's gastos list.
 */
package es.bravero.manager

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import es.bravero.manager.inicio.InicioActivity
import es.bravero.manager.main.MainActivity
import es.bravero.manager.main.gasto.GastoActivity
import es.bravero.manager.main.gasto.GastoFragment
import es.bravero.manager.services.FotoService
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
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class GastoTest {
    private lateinit var server: StandInServer

    @Before
    fun startServer() {
        server = Host.withServer()
    }

    @After
    fun stopServer() = server.stop()

    /** Ana logs in and opens Gastos from the drawer; her puesto 12 has two expenses. */
    private fun openGastos() {
        Host.logIn("ana", "ana123")
        Host.openSection(C.FRAGMENT.GASTO.second)
        Host.runUntil(what = "two expense cards") { cards().size == 2 }
    }

    /**
     * Gives an empty list while the activity has no recyclerView, so the waits in openGastos can
     * poll before the section is showing.
     */
    private fun cards(): List<View> = Host.activity.findViewById<RecyclerView?>(R.id.recyclerView)?.let { rv -> (0 until rv.childCount).map { rv.getChildAt(it) } }.orEmpty()
    private fun View.texts() = listOf(R.id.text1, R.id.text2, R.id.tvFecha, R.id.tvTipo, R.id.tvImporte, R.id.tvEstado).map { findViewById<TextView>(it).text.toString() }
    /**
     * Returns the drawable's source resource id when visible and 0 when not, so a hidden icon
     * compares equal to 0.
     */
    private fun View.icon(id: Int) = findViewById<ImageView>(id).let { if (it.visibility == View.VISIBLE) shadowOf(it.drawable).createdFromResId else 0 }
    private fun gasto(id: Int) = server.store.list("gastos").firstOrNull { it.optInt("idGasto") == id }

    /** Opens a card's options and returns their titles. */
    private fun options(card: Int): List<String> {
        cards()[card].findViewById<View>(R.id.cardView).performClick()
        Host.settle(300)
        val list = (Host.dialog() as MaterialDialog).recyclerView
        // Read right after settle(300); only rows already laid out are counted.
        return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(android.R.id.title).text.toString() }
    }

    /**
     * The index is the row position in the open chooser, for example 1 for "Eliminar" on a pending
     * card.
     */
    private fun choose(option: Int) = (Host.dialog() as MaterialDialog).recyclerView.getChildAt(option).performClick()

    @Test
    fun theListShowsThePuestosExpensesWithTypeStateAndIcons() {
        openGastos()
        // openGastos has waited for exactly two cards: the pending one first, the approved one
        // second.
        val (pending, approved) = cards()
        assertEquals(listOf("1", "Jefa de ruta", "(03/02/2025 09:15)", "Combustible", "45.50 €", "Pendiente"), pending.texts())
        // Pending card: camera icon shown, no state icon; the approved card below is the reverse,
        // with the ok icon.
        assertEquals(listOf(R.drawable.ic_photo, 0), listOf(pending.icon(R.id.ivFoto), pending.icon(R.id.ivEstado2)))
        assertEquals(listOf("2", "Jefa de ruta", "(31/01/2025 13:40)", "Parking", "12.00 €", "Aprobado"), approved.texts())
        assertEquals(listOf(0, R.drawable.ic_ok), listOf(approved.icon(R.id.ivFoto), approved.icon(R.id.ivEstado2)))
    }

    @Test
    fun addChecksEachFieldThenSavesAPendingExpense() {
        openGastos()
        shadowOf(Host.activity).clickMenuItem(R.id.action_add)
        val form = Host.waitFor(GastoActivity::class.java)
        // Each save returns the refusal text and closes it with OK, so the next field can be
        // tried.
        fun save(): String { form.findViewById<Button>(R.id.btnSave).performClick(); Host.waitForDialog(); return Host.dialogText().also { Host.ok() } }
        assertEquals("Seleccione un tipo de gasto", save())
        form.findViewById<Spinner>(R.id.spTipo).setSelection(2)
        assertEquals("Introduzca un importe válido", save())
        val importe = form.findViewById<TextView>(R.id.etImporte)
        // The field keeps neither string: each assignment leaves it empty, the first with four
        // whole digits, the second with three decimals.
        for (tooLong in listOf("1000", "12.345")) { importe.text = tooLong; assertEquals("", importe.text.toString()) }
        importe.text = "0"
        assertEquals("Introduzca un importe válido", save())
        importe.text = "23.5"
        form.findViewById<Button>(R.id.btnFecha).performClick()
        Host.settle(300)
        val picker = form.fragmentManager.findFragmentByTag("DatePickerDialog") as DatePickerDialog
        val today = Calendar.getInstance()
        // The day after today must be out of range, so no future date can be picked.
        assertTrue(picker.isOutOfRange(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH) + 1))
        picker.onDayOfMonthSelected(2025, Calendar.FEBRUARY, 3)
        // Selecting a day alone does not set the button; the picker's OK must be pressed.
        picker.dialog.findViewById<View>(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick()
        Host.settle(300)
        assertEquals("03/02/2025", form.findViewById<Button>(R.id.btnFecha).text.toString())
        form.findViewById<Button>(R.id.btnSave).performClick()
        Host.waitFor(MainActivity::class.java)
        Host.runUntil(what = "the new card") { cards().size == 3 }
        // Index 2, the date column, is left out, since the test does not fix the time it shows.
        assertEquals(listOf("5", "Jefa de ruta", "Comida", "23.50 €", "Pendiente"), cards()[2].texts().filterIndexed { i, _ -> i != 2 })
        assertEquals(R.drawable.ic_photo, cards()[2].icon(R.id.ivFoto))
        val saved = gasto(5)!!
        // Type 2 comes from spinner position 2, and the ids come from Ana's login.
        assertEquals(listOf(12, "100", "03/02/2025", 2, 1, 1), listOf(saved.getInt("idUser"), saved.getString("idPersona"), saved.getString("fecha"), saved.getInt("tipo"), saved.getInt("estado"), saved.getInt("estado2")))
    }

    @Test
    fun onlyAPendingExpenseCanBeDeletedAndOnlyOnceConfirmed() {
        openGastos()
        assertEquals(listOf("Realizar foto"), options(1))
        Host.dialog()!!.dismiss()
        val fragment = (Host.activity as FragmentActivity).supportFragmentManager.findFragmentById(R.id.content_frame) as GastoFragment
        // Calls delete directly on the approved item, because its chooser offers no "Eliminar";
        // the fragment still refuses it.
        fragment.delete(fragment.adapter.items[1])
        assertEquals("Este gasto ya no se puede modificar", Host.dialogText())
        Host.ok()
        assertEquals(listOf("Realizar foto", "Eliminar"), options(0))
        // Position 1 is "Eliminar" in the pending card's options.
        choose(1)
        Host.waitForDialog()
        assertEquals("¿Seguro que desea eliminar el gasto actual?", Host.dialogText())
        Host.ok()
        Host.runUntil(what = "one card left") { cards().size == 1 }
        // Unlike sheets and tickets, a deleted expense is removed from gastos, so the lookup gives
        // null.
        assertEquals(null, gasto(1))
        assertEquals("2", cards()[0].texts()[0])
    }

    @Test
    fun aPhotoIsUploadedAndTheCardThenShowsItsState() {
        openGastos()
        options(0)
        choose(0)
        Host.settle(300)
        Host.takePicture()
        // The longer timeout leaves time for the upload; the card then shows ic_wait as its state
        // icon and drops the camera icon.
        Host.runUntil(60000, "the card's state icon") { cards()[0].icon(R.id.ivEstado2) == R.drawable.ic_wait }
        assertEquals(0, cards()[0].icon(R.id.ivFoto))
        assertTrue(FotoService::class.java.name in Host.serviceStarts)
        val photo = gasto(1)!!.getString("foto")
        // The stored name and bytes are checked as the server received them for gasto 1.
        assertTrue(photo.endsWith("·100·12·1·1·0"))
        assertEquals(0xFF.toByte(), server.store.photos.getValue(photo)[0])
    }
}
