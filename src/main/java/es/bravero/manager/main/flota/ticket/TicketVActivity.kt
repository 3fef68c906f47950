package es.bravero.manager.main.flota.ticket

import android.os.Bundle
import android.text.InputFilter
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.Spinner
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.Toolbar
import com.google.android.material.textfield.TextInputEditText
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog
import es.bravero.manager.R
import es.bravero.manager.tipos.TipoHV
import es.bravero.manager.tipos.TipoPeticion
import es.bravero.manager.tipos.TipoRespuesta
import es.bravero.manager.tipos.TipoTicketV
import es.bravero.manager.tipos.TipoTipo
import es.bravero.manager.utils.C
import es.bravero.manager.utils.F
import es.bravero.manager.utils.WS
import es.bravero.manager.utils.adapters.AdapterSpinnerTipo
import es.bravero.manager.utils.db.DB
import es.bravero.manager.utils.dialog
import es.bravero.manager.utils.log
import java.util.Calendar

class TicketVActivity
    : AppCompatActivity() {

    // Main var
    private var hv: TipoHV? = null

    public override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is set before super.onCreate so that it applies to every view inflated below.
        setTheme(C.FRAGMENT.FLOTA.third)
        super.onCreate(savedInstanceState)
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        intent.extras?.let {
            // hv stays null when the activity is started without extras; saveData checks for that
            // before building the ticket.
            hv = it.getSerializable("report") as TipoHV
        }

        // Layout base con el contenido
        val v = View.inflate(this, R.layout.activity_base_report, null)
        (v.findViewById<FrameLayout>(R.id.flBase)).addView(View.inflate(this, R.layout.activity_ticket_v, null))
        setContentView(v)

        // Title bar
        findViewById<Toolbar?>(R.id.toolbar)?.let {
            setSupportActionBar(it)
        }
        // Runs once, so the type, date and time the user picked stay when the screen returns to the
        // foreground.
        loadData()
    }

    override fun onResume() {
        super.onResume()
        // The listener is set again on every resume, which replaces the previous one, so one tap
        // still triggers a single validate-and-save pass.
        findViewById<View>(R.id.btnSave).setOnClickListener {
            if (validateData()) {
                saveData()
            }
        }
    }

    private fun loadData() {
        // Load spinner tipo
        findViewById<Spinner>(R.id.spTipo).adapter = AdapterSpinnerTipo(this, DB.getTipo(C.TIPO.VEHICULO_GASTO, true))

        // Aplicación de mask para el importe
        findViewById<TextInputEditText>(R.id.etImporte).filters = arrayOf<InputFilter>(F.InputFilterDecimal(3, 2))
        findViewById<Button>(R.id.btnFecha).setOnClickListener {
            val calendar = Calendar.getInstance()
            DatePickerDialog().apply {
                // The picker reports months zero-based, so monthOfYear + 1 is used; choosing March
                // gives 2, which is shown as month 3.
                initialize(
                        { _, year, monthOfYear, dayOfMonth ->
                            findViewById<Button>(R.id.btnFecha).text = F.DateTime.Date(dayOfMonth, monthOfYear + 1, year).toString()
                        },
                        calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH)
                )
                setCancelable(true)
                // The calendar is taken when the button is tapped, so dates after that day cannot
                // be picked.
                maxDate = calendar
                show(this@TicketVActivity.fragmentManager, "DatePickerDialog")
            }
        }
        findViewById<Button>(R.id.btnHora).setOnClickListener {
            val calendar = Calendar.getInstance()
            TimePickerDialog().apply {
                // The picker opens at the current hour and minute with seconds 0 and 24-hour mode;
                // the seconds the callback receives are ignored.
                initialize({ _: TimePickerDialog?, hourOfDay: Int, minute: Int, _: Int ->
                    findViewById<Button>(R.id.btnHora).text = F.DateTime.Time(hourOfDay, minute).toString()
                }, calendar[Calendar.HOUR_OF_DAY], calendar[Calendar.MINUTE], 0, true)
                setCancelable(true)
                show(this@TicketVActivity.fragmentManager, "TimePickerDialog")
            }
        }
        // The buttons start with the current date and time, and saveData reads their text as the
        // ticket's fecha and hora, so the format produced by F.DateTime is what gets sent.
        val calendar = Calendar.getInstance()
        findViewById<Button>(R.id.btnFecha).text = F.DateTime.Date(calendar).toString()
        findViewById<Button>(R.id.btnHora).text = F.DateTime.Time(calendar).toString()
    }

    private fun validateData() : Boolean {

        // Validar tipo
        if (findViewById<Spinner>(R.id.spTipo).selectedItemPosition == 0) {
            dialog(this, "Seleccione un tipo de gasto")
            return false
        }

        // Validar importe
        if (findViewById<TextInputEditText>(R.id.etImporte).text.toString() == "" ||
                findViewById<TextInputEditText>(R.id.etImporte).text.toString().toDouble() == 0.0 ||
                findViewById<TextInputEditText>(R.id.etImporte).text.toString().toDouble() > 1000.0) {
            dialog(this, "Introduzca un importe válido")
            return false
        }

        // Validar kilómetros
        if (findViewById<TextInputEditText>(R.id.etKms).text.toString() == "" ||
                findViewById<TextInputEditText>(R.id.etKms).text.toString().toInt() == 0) {
            dialog(this, "Introduzca unos kilómetros válido")
            return false
        }
        return true
    }

    private fun saveData() {

        // Controlar propiedades null
        hv ?: run {
            // The message's callback finishes the activity, since the ticket cannot be saved
            // without the sheet data.
            dialog(this, "Error al cargar información.\nInténtelo de nuevo") { finish() }
            return
        }

        // Cargar objeto con los datos actuales
        val ticketHV = TipoTicketV().apply {
            idHV = hv!!.idHoja
            idUser = hv!!.idUser
            idPersona = hv!!.idPersona
            fecha = findViewById<Button>(R.id.btnFecha).text.toString()
            hora = findViewById<Button>(R.id.btnHora).text.toString()
            kms =  findViewById<TextInputEditText>(R.id.etKms).text.toString().toInt()
            importe =  findViewById<TextInputEditText>(R.id.etImporte).text.toString().toDouble()
            // validateData has already rejected position 0, so the selected entry is a real
            // expense type whose codTipo is stored.
            tipo = (findViewById<Spinner>(R.id.spTipo).selectedItem as TipoTipo).codTipo
            observaciones =  findViewById<TextInputEditText>(R.id.etObservaciones).text.toString()
            deleted = false
        }

        // Build petición
        val peticion = TipoPeticion().apply {
            // The same key value is sent with the request and used to encrypt the ticket JSON.
            key = F.MD5
            this.peticion = "setTicketHV"
            try {
                data = F.Security.encrypt(ticketHV.toJson(), key!!)
            } catch (e: Exception) {
                log(this@TicketVActivity, e)
            }
        }

        // Enviar petición al web service
        WS(this, peticion, object : WS.Callback {
            override fun onCompleted(respuesta: TipoRespuesta) {
                finish()
            }

            override fun onError(respuesta: TipoRespuesta) {
                dialog(this@TicketVActivity, respuesta.estado)
            }

            override fun onDenied(respuesta: TipoRespuesta) {
                dialog(this@TicketVActivity, respuesta.respuesta)
            }

            override fun onObsolete(respuesta: TipoRespuesta) {
                F.onObsolete(this@TicketVActivity)
            }
        })
    }
}
