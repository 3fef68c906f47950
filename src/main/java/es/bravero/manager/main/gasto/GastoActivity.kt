/*
 * Screen for creating or editing one expense record (TipoGasto). loadData fills three spinners
 * from DB, wires date and time pickers and filters the amount field. It then shows the current
 * date and time, or the values of an existing record received through serial. validateData rejects
 * an unset type, an out-of-range amount or a missing imputation. saveData copies the form back
 * into the shared ticket field, encrypts its JSON into a "setGasto" request and sends it through
 * WS, closing the screen only when the call completes.
 */
package es.bravero.manager.main.gasto

import android.graphics.Color
import android.text.InputFilter
import android.view.View
import android.widget.Button
import android.widget.Spinner
import com.google.android.material.textfield.TextInputEditText
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog
import es.bravero.manager.R
import es.bravero.manager.tipos.TipoGasto
import es.bravero.manager.tipos.TipoPeticion
import es.bravero.manager.tipos.TipoRespuesta
import es.bravero.manager.tipos.TipoTipo
import es.bravero.manager.tipos.TipoUsuario
import es.bravero.manager.utils.C
import es.bravero.manager.utils.F
import es.bravero.manager.utils.SharedPreference
import es.bravero.manager.utils.WS
import es.bravero.manager.utils.adapters.AdapterSpinnerTipo
import es.bravero.manager.utils.adapters.AdapterSpinnerUsuario
import es.bravero.manager.utils.base.baseReportActivity.BaseReportActivity
import es.bravero.manager.utils.db.DB
import es.bravero.manager.utils.dialog
import es.bravero.manager.utils.log
import java.util.Calendar
import java.util.Locale

class GastoActivity : BaseReportActivity() {

    override val themeId: Int = C.FRAGMENT.GASTO.third
    override val activity = this
    override val contentView = R.layout.activity_gasto

    lateinit var sharedPreference: SharedPreference
    /**
     * Null while creating a new expense; set from serial when editing. saveData fills and sends
     * this same object, creating one only if it is still null.
     */
    private var ticket: TipoGasto? = null

    override fun loadData() {

        sharedPreference = SharedPreference(this)

        // The nullable cast turns a null serial into null instead of throwing; a serial of any
        // other type throws ClassCastException.
        ticket = serial as TipoGasto?

        /*region SETEO DE SPINNERS*/
        findViewById<Spinner>(R.id.spTipo).adapter = AdapterSpinnerTipo(activity, DB.getTipo(C.TIPO.TIPO_TICKET, true))
        // Holds only the user whose id is stored under IDUSUARIO in preferences. It is made
        // unclickable with a transparent background, so it reads as a fixed value.
        findViewById<Spinner>(R.id.spImputacion).apply {
            adapter = AdapterSpinnerUsuario(context, listOf(DB.getUser(sharedPreference.getValueInt(SharedPreference.names.IDUSUARIO.string))))
            isClickable = false
            setBackgroundColor(Color.TRANSPARENT)
        }
        findViewById<Spinner>(R.id.spEstado).adapter = AdapterSpinnerTipo(activity, DB.getTipo(C.TIPO.ESTADO_TICKET))
        /*endregion*/

        /*region CLICK LISTENERS*/
        val cl = View.OnClickListener {
            // Built on every click, so each picker opens on the current date or time.
            val calendar = Calendar.getInstance()
            when (it.id) {
                /*region SET FECHA*/
                R.id.btnFecha -> {
                    DatePickerDialog().apply {
                        // The picker reports a zero-based month, hence the +1: picking 5 March
                        // gives monthOfYear 2, so Date(5, 3, year).
                        initialize(
                                /*DatePickerDialog.OnDateSetListener*/ { _, year, monthOfYear, dayOfMonth ->
                            findViewById<Button>(R.id.btnFecha).text = F.DateTime.Date(dayOfMonth, monthOfYear + 1, year).toString()
                        },
                                calendar.get(Calendar.YEAR),
                                calendar.get(Calendar.MONTH),
                                calendar.get(Calendar.DAY_OF_MONTH))
                        isCancelable = true
                        // Caps the picker at today, so future dates cannot be chosen.
                        maxDate = calendar
                        show(this@GastoActivity.fragmentManager, "DatePickerDialog")
                    }
                }
                /*endregion*/
                /*region SET HORA*/
                R.id.btnHora -> {
                    TimePickerDialog().apply {
                        // Opens at the current hour and minute with seconds at 0, in 24-hour mode.
                        initialize(
                                /*TimePickerDialog.OnTimeSetListener*/ { _, hourOfDay, minute, _ ->
                            findViewById<Button>(R.id.btnHora).text = F.DateTime.Time(hourOfDay, minute).toString()
                        },
                                calendar.get(Calendar.HOUR_OF_DAY),
                                calendar.get(Calendar.MINUTE),
                                0,
                                true)
                        isCancelable = true
                        show(this@GastoActivity.fragmentManager, "TimePickerDialog")
                    }
                }
                /*endregion*/
            }
        }
        findViewById<Button>(R.id.btnFecha).setOnClickListener(cl)
        findViewById<Button>(R.id.btnHora).setOnClickListener(cl)
        /*endregion*/

        /*region CONTROLES DE SETEO*/
        findViewById<TextInputEditText>(R.id.etImporte).apply {
            // validateData still applies its own range check on top of this filter.
            filters = arrayOf<InputFilter>(F.InputFilterDecimal(3, 2))
        }
        /*endregion*/

        // FECHA Y HORA A LA ACTUAL
        Calendar.getInstance().run {
            // Defaults are set before the ticket block below, which overwrites them when editing;
            // swapping the two would hide the stored date and time.
            findViewById<Button>(R.id.btnFecha).text = F.DateTime.Date(this).toString()
            findViewById<Button>(R.id.btnHora).text = F.DateTime.Time(this).toString()
        }

        // TICKET YA EXISTENTE
        ticket?.run {
            findViewById<Button>(R.id.btnFecha).text = this.fecha
            findViewById<Button>(R.id.btnHora).text = this.hora
            // Each selection is located through its adapter's getPosition, using the code or user
            // id stored in the record.
            findViewById<Spinner>(R.id.spTipo).setSelection(((findViewById<Spinner>(R.id.spTipo).adapter) as AdapterSpinnerTipo).getPosition(this.tipo))
            findViewById<Spinner>(R.id.spImputacion).setSelection(((findViewById<Spinner>(R.id.spImputacion).adapter) as AdapterSpinnerUsuario).getPosition(this.idUser))
            findViewById<Spinner>(R.id.spEstado).setSelection(((findViewById<Spinner>(R.id.spEstado).adapter) as AdapterSpinnerTipo).getPosition(this.estado))
            findViewById<TextInputEditText>(R.id.etImporte).setText(java.lang.String.format(Locale.US, "%.2f", this.importe))
            findViewById<TextInputEditText>(R.id.etObservaciones).setText(this.observaciones)
        }

    }

    override fun validateData(): Boolean {

        // Position 0 counts as no type chosen.
        if (findViewById<Spinner>(R.id.spTipo).selectedItemPosition == 0) {
            dialog(this, "Seleccione un tipo de gasto")
            return false
        }

        if (findViewById<TextInputEditText>(R.id.etImporte).text.toString() == "" ||
                findViewById<TextInputEditText>(R.id.etImporte).text.toString().toDouble() == 0.0 ||
                findViewById<TextInputEditText>(R.id.etImporte).text.toString().toDouble() > 1000.0) {
            dialog(this, "Introduzca un importe válido")
            return false
        }

        // selectedItem is null when the spinner has no item to show.
        if (findViewById<Spinner>(R.id.spImputacion).selectedItem == null) {
            dialog(this, "Seleccione una imputación")
            return false
        }

        return true
    }

    override fun saveData() {

        // comprobación de null
        if (ticket == null) ticket = TipoGasto()

        // RELLENADO DEL TICKET
        ticket?.run {
            // idPersona comes from the first entry of DB.users, independent of the imputed user
            // picked below.
            val usuario = DB.users[0]
            // The casts rely on the adapters set in loadData returning TipoUsuario and TipoTipo
            // items.
            idUser = (findViewById<Spinner>(R.id.spImputacion).selectedItem as TipoUsuario).idUsuario
            idPersona = usuario.idPersona
            fecha = findViewById<Button>(R.id.btnFecha).text.toString()
            hora = findViewById<Button>(R.id.btnHora).text.toString()
            tipo = (findViewById<Spinner>(R.id.spTipo).selectedItem as TipoTipo).codTipo
            importe = findViewById<TextInputEditText>(R.id.etImporte).text.toString().toDouble()
            estado = (findViewById<Spinner>(R.id.spEstado).selectedItem as TipoTipo).codTipo
            observaciones = findViewById<TextInputEditText>(R.id.etObservaciones).text.toString()
            // Reset on every save, so an edited record is always sent as not deleted.
            deleted = false
        }

        // GUARDADO WEBSERVICE
        val peticion = TipoPeticion().apply {
            // The same F.MD5 value is sent as key and used to encrypt the payload.
            key = F.MD5
            this.peticion = "setGasto"
            // If encryption throws, the error is only logged and the request still goes out with
            // data left unset.
            try {
                data = F.Security.encrypt(ticket!!.toJson(), key)
            } catch (e: Exception) {
                log(this@GastoActivity, e)
            }
        }

        // Only onCompleted closes the screen. Error and denial show estado or respuesta in a
        // dialog and leave the form open to retry, and obsolete is handed to F.onObsolete.
        WS(activity, peticion, object : WS.Callback {
            override fun onCompleted(respuesta: TipoRespuesta) {
                finish()
            }

            override fun onError(respuesta: TipoRespuesta) {
                dialog(this@GastoActivity, respuesta.estado)
            }

            override fun onDenied(respuesta: TipoRespuesta) {
                dialog(this@GastoActivity, respuesta.respuesta)
            }

            override fun onObsolete(respuesta: TipoRespuesta) {
                F.onObsolete(activity)
            }

        })

    }

    /**
     * Back closes the screen without validating or saving.
     */
    override fun onBack() {
        finish()
    }

}
