/*
 * Backs a form for opening, editing and closing a vehicle sheet: plate, model, start and end date,
 * time and km, four document checkboxes, observations and an assigned user. It fills the form from
 * `serial` in `loadData`, checks the fields in `validateData`, and in `saveData` copies them into
 * `hv`, serialises it to JSON, encrypts it and sends it as `setHV` through `WS`. Button text
 * starting with "-" means an unset date or time, and an empty `tvModelo` means the plate has not
 * been looked up since its last change. In ADD mode the menu can also register a temporary vehicle
 * and then look up its plate. A "*"-prefixed denial can close the plate's open sheet and then
 * retry the save.
 */
package es.bravero.manager.main.flota.hv

import android.app.Dialog
import android.graphics.Color
import android.text.Editable
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuItem
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageButton
import android.widget.Spinner
import android.widget.TextView

import com.google.android.material.textfield.TextInputEditText
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog

import es.bravero.manager.R
import es.bravero.manager.tipos.TipoHV
import es.bravero.manager.tipos.TipoPeticion
import es.bravero.manager.tipos.TipoRespuesta
import es.bravero.manager.tipos.TipoTipo
import es.bravero.manager.tipos.TipoUsuario
import es.bravero.manager.tipos.TipoVehiculoTemp
import es.bravero.manager.utils.C
import es.bravero.manager.utils.F
import es.bravero.manager.utils.F.DateTime.Date
import es.bravero.manager.utils.F.DateTime.Time
import es.bravero.manager.utils.SharedPreference
import es.bravero.manager.utils.WS
import es.bravero.manager.utils.adapters.AdapterSpinnerTipo
import es.bravero.manager.utils.adapters.AdapterSpinnerUsuario
import es.bravero.manager.utils.base.baseReportActivity.BaseReportActivity
import es.bravero.manager.utils.base.baseReportActivity.BaseReportActivityInterface
import es.bravero.manager.utils.db.DB
import es.bravero.manager.utils.dialog
import es.bravero.manager.utils.log

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import org.jetbrains.anko.backgroundColor
import org.json.JSONException

/**
 * Relies on `mode` and `serial` from `BaseReportActivity`: `mode` selects the ADD or EDIT setup,
 * and `serial` carries the sheet to edit.
 */
class HVActivity : BaseReportActivity() {

    override val activity: HVActivity = this@HVActivity
    override val themeId = C.FRAGMENT.FLOTA.third
    override val contentView = R.layout.activity_hv

    /**
     * Created in `loadData`, before either mode branch reads the current user id from it.
     */
    lateinit var sharedPreference: SharedPreference
    /**
     * Null in ADD mode until `saveData` creates it. In EDIT mode it holds the loaded sheet, and
     * `saveData` updates it in place.
     */
    private var hv: TipoHV? = null


    /**
     * ContentView
     */

    override fun loadData() {
        sharedPreference = SharedPreference(this)
        // A safe-typed cast, so a missing `serial` gives null; a non-null value of another type
        // would throw.
        hv = serial as TipoHV?

        (findViewById<ImageButton>(R.id.ibSearch))?.setOnClickListener { buscar() }

        (findViewById<TextInputEditText>(R.id.etMatricula))?.addTextChangedListener(object : TextWatcher {
            // Any change to the plate, including a programmatic `setText`, clears the model.
            // `validateData` then refuses to save until `buscar` has filled it again.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                (findViewById<TextView>(R.id.tvModelo))?.text = ""
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: Editable) {}
        })

        (findViewById<Button>(R.id.btnFechaIni))?.setOnClickListener { _ ->
            val calendar = Calendar.getInstance()
            val datePickerDialog = DatePickerDialog()
            // Opens on today's date. The picker's month is zero-based, hence `month + 1`: picking
            // index 2 writes month 3.
            datePickerDialog.initialize(
                    DatePickerDialog.OnDateSetListener { _, year, month, day ->
                        (findViewById<Button>(R.id.btnFechaIni))?.text = Date(day, month + 1, year).toString()
                    },
                    calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH))
            datePickerDialog.isCancelable = true
            // The start date cannot be later than today.
            datePickerDialog.maxDate = calendar
            datePickerDialog.show(fragmentManager, "DatePickerDialog")
        }

        (findViewById<Button>(R.id.btnHoraIni))?.setOnClickListener { _ ->
            val calendar = Calendar.getInstance()
            val timePickerDialog = TimePickerDialog()
            // Opens on the current time, with seconds fixed at 0 and 24-hour mode (`true`).
            timePickerDialog.initialize(
                    TimePickerDialog.OnTimeSetListener { _, hour, minute, _ -> (findViewById<Button>(R.id.btnHoraIni))?.text = Time(hour, minute).toString() },
                    calendar.get(Calendar.HOUR_OF_DAY),
                    calendar.get(Calendar.MINUTE),
                    0,
                    true)
            timePickerDialog.isCancelable = true
            timePickerDialog.show(fragmentManager, "TimePickerDialog")
        }

        (findViewById<Button>(R.id.btnFechaFin))?.setOnClickListener { _ ->
            val calendar = Calendar.getInstance()
            val datePickerDialog = DatePickerDialog()
            datePickerDialog.initialize(
                    DatePickerDialog.OnDateSetListener { _, year, month, day ->
                        (findViewById<Button>(R.id.btnFechaFin))?.text = Date(day, month + 1, year).toString()
                    },
                    calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH))
            datePickerDialog.isCancelable = true

            // The end date's lower bound is the start date as it reads when this button is tapped.
            // If the start text is still the unset marker, parsing throws, the error is only
            // logged, and the picker has no minimum.
            try {
                val cal = Calendar.getInstance()
                val formatter2 = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())
                cal.time = formatter2.parse((findViewById<Button>(R.id.btnFechaIni))?.text.toString())
                datePickerDialog.minDate = cal
            } catch (e: Exception) {
                log(e)
            }

            datePickerDialog.show(fragmentManager, "DatePickerDialog")
        }

        (findViewById<Button>(R.id.btnHoraFin))?.setOnClickListener { _ ->
            val calendar = Calendar.getInstance()
            // The end time has no bounds here. Its ordering against the start is checked in
            // `validateData`.
            val timePickerDialog = TimePickerDialog()
            timePickerDialog.initialize(
                    TimePickerDialog.OnTimeSetListener { _, hour, minute, _ -> (findViewById<Button>(R.id.btnHoraFin))?.text = Time(hour, minute).toString() },
                    calendar.get(Calendar.HOUR_OF_DAY),
                    calendar.get(Calendar.MINUTE),
                    0,
                    true)
            timePickerDialog.isCancelable = true
            timePickerDialog.show(fragmentManager, "TimePickerDialog")
        }

        // Other modes leave the form as the layout defines it.
        when (mode) {
            BaseReportActivityInterface.MODE.ADD -> {
                title = "Nueva Hoja de Vehículo"

                // A new sheet starts at the current date and time. The end fields keep their
                // layout defaults, which are treated as unset.
                val now = Calendar.getInstance()
                (findViewById<Button>(R.id.btnFechaIni)).text = Date(now).toString()
                (findViewById<Button>(R.id.btnHoraIni)).text = Time(now).toString()

                (findViewById<Spinner>(R.id.spImputacion))?.apply {
                    // The only entry is the user whose id is stored under IDUSUARIO. The spinner
                    // is made unclickable and transparent, so it reads as a fixed value.
                    adapter = AdapterSpinnerUsuario(context, listOf(DB.getUser(sharedPreference.getValueInt(SharedPreference.names.IDUSUARIO.string))))
                    isClickable = false
                    backgroundColor = Color.TRANSPARENT
                }
            }
            BaseReportActivityInterface.MODE.EDIT -> {
                // The plate is set before the model, because setting the plate fires the text
                // watcher, which clears `tvModelo`. Reversing these lines would leave the model
                // empty and block saving. The plate field and search button are disabled, so the
                // plate cannot change.
                hv?.also {
                    title = "Modificar Hoja #" + it.idHoja

                    (findViewById<Spinner>(R.id.spImputacion))?.apply {
                        adapter = AdapterSpinnerUsuario(context, listOf(DB.getUser(sharedPreference.getValueInt(SharedPreference.names.IDUSUARIO.string))))
                        isClickable = false
                        backgroundColor = Color.TRANSPARENT
                    }

                    (findViewById<ImageButton>(R.id.ibSearch)).isEnabled = false
                    (findViewById<TextInputEditText>(R.id.etMatricula)).isEnabled = false
                    (findViewById<TextInputEditText>(R.id.etMatricula)).setText(it.matricula)
                    (findViewById<TextView>(R.id.tvModelo)).text = it.modelo
                    (findViewById<Button>(R.id.btnFechaIni)).text = it.fechaIni
                    (findViewById<Button>(R.id.btnHoraIni)).text = it.horaIni
                    (findViewById<TextInputEditText>(R.id.etKmIni)).setText(String.format("%s", it.kmIni))

                    // "" for the end date or time and 0 for end km mean no close was stored, which
                    // matches what `saveData` writes for an open sheet. In that case the layout
                    // default stays.
                    if (it.fechaFin != "")
                        (findViewById<Button>(R.id.btnFechaFin)).text = it.fechaFin
                    if (it.horaFin != "")
                        (findViewById<Button>(R.id.btnHoraFin)).text = it.horaFin
                    if (it.kmFin != 0)
                        (findViewById<TextInputEditText>(R.id.etKmFin))?.setText(String.format("%s", it.kmFin))


                    (findViewById<CheckBox>(R.id.cbPC)).isChecked = it.permisoCirculacion
                    (findViewById<CheckBox>(R.id.cbTT)).isChecked = it.tarjetaTransporte
                    (findViewById<CheckBox>(R.id.cbS)).isChecked = it.seguro
                    (findViewById<CheckBox>(R.id.cbLM)).isChecked = it.libroMantenimiento

                    (findViewById<TextInputEditText>(R.id.etObservaciones)).setText(it.observaciones)
                }
            }
            else -> {
            }
        }
    }

    override fun validateData(): Boolean {
        // `when` runs only the first matching branch. A branch that does not return falls through
        // to the date and km checks below.
        when {
            (findViewById<TextInputEditText>(R.id.etMatricula))?.text.toString() == "" -> {
                dialog("Introduzca una matrícula")
                return false
            }
            (findViewById<TextView>(R.id.tvModelo))?.text.toString() == "" -> {
                // The OK button runs the plate lookup straight away. The save is still refused, so
                // the user must save again after the model appears.
                dialog("No ha comprobado la matrícula.\n¿Desea comprobarla?",
                        okListener = { buscar() }, cancelListener = null)
                return false
            }
            (findViewById<Button>(R.id.btnFechaIni))?.text.toString().startsWith("-") -> {
                dialog("Seleccione una fecha de apertura")
                return false
            }
            (findViewById<Button>(R.id.btnHoraIni))?.text.toString().startsWith("-") -> {
                dialog("Seleccione una hora de apertura")
                return false
            }
            ((findViewById<TextInputEditText>(R.id.etKmIni))?.text.toString() == "") || ((findViewById<TextInputEditText>(R.id.etKmIni))?.text.toString() == "0") -> {
                dialog("introduzca km de apertura")
                return false
            }
            (findViewById<Button>(R.id.btnFechaFin))?.text.toString().startsWith("-") -> {
                if (!(findViewById<Button>(R.id.btnHoraFin))?.text.toString().startsWith("-")) {
                    dialog("Seleccione una fecha de cierre")
                    return false
                }
                if (((findViewById<TextInputEditText>(R.id.etKmFin))?.text.toString() != "") && ((findViewById<TextInputEditText>(R.id.etKmFin))?.text.toString() != "0")) {
                    dialog("Seleccione una fecha de cierre")
                    return false
                }
            }
            (findViewById<Button>(R.id.btnHoraFin))?.text.toString().startsWith("-") -> {
                if (!(findViewById<Button>(R.id.btnFechaFin))?.text.toString().startsWith("-")) {
                    dialog("Seleccione una hora de cierre")
                    return false
                }
                if (((findViewById<TextInputEditText>(R.id.etKmFin))?.text.toString() != "") && ((findViewById<TextInputEditText>(R.id.etKmFin))?.text.toString() != "0")) {
                    dialog("Seleccione una hora de cierre")
                    return false
                }
            }
            ((findViewById<TextInputEditText>(R.id.etKmFin))?.text.toString() == "") || ((findViewById<TextInputEditText>(R.id.etKmFin))?.text.toString() == "0") -> {
                if (!(findViewById<Button>(R.id.btnFechaFin))?.text.toString().startsWith("-")) {
                    dialog("introduzca km de cierre")
                    return false
                }
                if (!(findViewById<Button>(R.id.btnHoraFin))?.text.toString().startsWith("-")) {
                    dialog("introduzca km de cierre")
                    return false
                }
            }

        }

        // The ordering checks run only for a closed sheet. A parse failure is logged and that
        // check is skipped, not treated as a failure.
        if (!(findViewById<Button>(R.id.btnFechaFin))?.text.toString().startsWith("-")) {
            try {
                val formatter = SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault())
                val date1 = formatter.parse((findViewById<Button>(R.id.btnFechaFin))?.text.toString() + " " + (findViewById<Button>(R.id.btnHoraFin))?.text.toString())
                val formatter2 = SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault())
                val date2 = formatter2.parse((findViewById<Button>(R.id.btnFechaIni))?.text.toString() + " " + (findViewById<Button>(R.id.btnHoraIni))?.text.toString())

                // For example, start 09:00 and end 08:30 on the same day makes `date1` earlier
                // than `date2`, so the save is refused. Equal times pass.
                if (date1.before(date2)) {
                    dialog("Incoherencia en el rango de fechas")
                    return false
                }
            } catch (e: Exception) {
                log(e)
            }

            try {
                // For example, start 1200 and end 1150 is refused; end 1200 is allowed.
                if (Integer.parseInt((findViewById<TextInputEditText>(R.id.etKmFin)).text.toString()) < Integer.parseInt((findViewById<TextInputEditText>(R.id.etKmIni)).text.toString())) {
                    dialog("Incoherencia en los km realizados")
                    return false
                }
            } catch (e: Exception) {
                log(e)
            }
        }

        // In both ADD and EDIT the spinner has a single entry, so this catches a null user from
        // the DB lookup.
        if ((findViewById<Spinner>(R.id.spImputacion))?.selectedItem == null) {
            dialog("Seleccione una imputación")
            return false
        }

        return true
    }

    /**
     * Builds the request from the current field text. Parsing the km fields relies on the formats
     * that `validateData` checks.
     */
    override fun saveData() {
        var json = ""
        try {
            // Covers ADD mode, where `serial` gave no sheet.
            if (hv == null)
                hv = TipoHV()
            hv?.also {
                when (mode) {
                    // Only a new sheet takes its user, person and plate from the form. An edited
                    // sheet keeps those from the loaded object.
                    BaseReportActivityInterface.MODE.ADD -> {
                        val usuario = (findViewById<Spinner>(R.id.spImputacion)).selectedItem as TipoUsuario

                        it.idUser = usuario.idUsuario
                        it.idPersona = usuario.idPersona

                        it.matricula = (findViewById<TextInputEditText>(R.id.etMatricula)).text.toString()
                    }
                    else -> {
                    }
                }
                it.fechaIni = (findViewById<Button>(R.id.btnFechaIni)).text.toString()
                it.horaIni = (findViewById<Button>(R.id.btnHoraIni)).text.toString()
                it.kmIni = Integer.parseInt((findViewById<TextInputEditText>(R.id.etKmIni)).text.toString())

                // An unset end date clears all three end values, whatever the end time or km
                // fields show. This is how a sheet is saved as still open.
                if ((findViewById<Button>(R.id.btnFechaFin))?.text.toString().startsWith("-")) {
                    it.fechaFin = ""
                    it.horaFin = ""
                    it.kmFin = 0
                } else {
                    it.fechaFin = (findViewById<Button>(R.id.btnFechaFin)).text.toString()
                    it.horaFin = (findViewById<Button>(R.id.btnHoraFin)).text.toString()
                    it.kmFin = Integer.parseInt((findViewById<TextInputEditText>(R.id.etKmFin)).text.toString())
                }

                it.permisoCirculacion = (findViewById<CheckBox>(R.id.cbPC)).isChecked
                it.tarjetaTransporte = (findViewById<CheckBox>(R.id.cbTT)).isChecked
                it.seguro = (findViewById<CheckBox>(R.id.cbS)).isChecked
                it.libroMantenimiento = (findViewById<CheckBox>(R.id.cbLM)).isChecked

                it.observaciones = (findViewById<TextInputEditText>(R.id.etObservaciones)).text.toString()

                // Each save marks the sheet as not deleted.
                it.deleted = false
            }

            // `hv` is non-null here because it was created above when missing.
            json = this.hv!!.toJson()
        } catch (e: JSONException) {
            log(e)
        }

        // `F.MD5` is the key, both stored on the request and used to encrypt the data.
        val peticion = TipoPeticion().apply {
            key = F.MD5
            peticion = "setHV"
        }
        try {
            peticion.data = F.Security.encrypt(json, peticion.key)
        } catch (e: Exception) {
            log(e)
        }

        // Success closes the screen. Errors and denials leave the form open with a message.
        WS(this@HVActivity, peticion, object : WS.Callback {
            override fun onCompleted(respuesta: TipoRespuesta) {
                finish()
            }

            override fun onError(respuesta: TipoRespuesta) {
                dialog(respuesta.estado)
            }

            override fun onDenied(respuesta: TipoRespuesta) {
                // A denial whose text starts with "*" offers to close another sheet. Every "*" is
                // stripped for display, and on OK the current sheet JSON is sent as
                // `setCerrarHojaMatricula`. If that succeeds, `cerrarHojaMatricula` calls
                // `saveData` again.
                if (respuesta.respuesta.startsWith("*")) {
                    dialog(respuesta.respuesta.replace("*", "") + "\n¿Desea cerrarla?",
                            okListener = {
                                val peticion = TipoPeticion().apply {
                                    key = F.MD5
                                    this.peticion = "setCerrarHojaMatricula"
                                }
                                try {
                                    // `hv` was set by the `saveData` call that produced this
                                    // denial, so it is non-null here.
                                    peticion.data = F.Security.encrypt(this@HVActivity.hv!!.toJson(), peticion.key)
                                } catch (e: Exception) {
                                    log(e)
                                }
                                cerrarHojaMatricula(peticion)
                            }, cancelListener = null)
                } else {
                    dialog(respuesta.respuesta)
                }
            }

            override fun onObsolete(respuesta: TipoRespuesta) {
                F.onObsolete(this@HVActivity)
            }
        })
    }

    override fun onBack() {
        finish()
    }


    /**
     * Menu
     */


    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // The add-vehicle action exists only in ADD mode, so `showDialogAdd` is unreachable while
        // editing.
        if (mode == BaseReportActivityInterface.MODE.ADD)
            menuInflater.inflate(R.menu.activity_hv, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        when (id) {
            // Other items fall through to the base class.
            R.id.action_add -> {
                showDialogAdd()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }


    /**
     * Funciones
     */


    private fun buscar() {
        (findViewById<TextInputEditText>(R.id.etMatricula))?.setText((findViewById<TextInputEditText>(R.id.etMatricula))?.text.toString().toUpperCase())

        // The uppercasing `setText` above fires the text watcher and clears the model. Only a
        // plate accepted by `F.Validate.matricula` is sent, and the model shown afterwards is the
        // response text.
        if (F.Validate.matricula((findViewById<TextInputEditText>(R.id.etMatricula))?.text.toString())) {
            val peticion = TipoPeticion().apply {
                key = F.MD5
                peticion = "getBuscarMatricula"
                data = (findViewById<TextInputEditText>(R.id.etMatricula))?.text.toString()
            }

            // `onCompleted` fills `tvModelo`, which is what lets `validateData` pass its plate
            // check.
            WS(this@HVActivity, peticion, object : WS.Callback {
                override fun onCompleted(respuesta: TipoRespuesta) {
                    (findViewById<TextView>(R.id.tvModelo))?.text = respuesta.respuesta
                }

                override fun onError(respuesta: TipoRespuesta) {
                    dialog(respuesta.estado)
                }

                override fun onDenied(respuesta: TipoRespuesta) {
                    dialog(respuesta.respuesta)
                }

                override fun onObsolete(respuesta: TipoRespuesta) {
                    F.onObsolete(this@HVActivity)
                }
            })
        } else {
            dialog("introduzca una matrícula válida")
        }
    }

    private fun showDialogAdd() {
        // Collects a temporary vehicle in a dialog. The dialog stays open until its fields pass
        // `validate`, then it is dismissed as the request starts.
        val d = Dialog(this@HVActivity, R.style.Theme_AppCompat_Light_Dialog_Alert).apply {
            setContentView(R.layout.dialog_hv_add_temp)
        }

        val etMatricula = d.findViewById<EditText>(R.id.etMatricula)
        val etModelo = d.findViewById<EditText>(R.id.etModelo)
        val spTipo = d.findViewById<Spinner>(R.id.spTipo)
        val spContrato = d.findViewById<Spinner>(R.id.spContrato)
        val btnOk = d.findViewById<Button>(R.id.btnOk)

        spTipo.adapter = AdapterSpinnerTipo(this@HVActivity, DB.getTipo(C.TIPO.VEHICULO_TIPO, true))
        spContrato.adapter = AdapterSpinnerTipo(this@HVActivity, DB.getTipo(C.TIPO.VEHICULO_CONTRATO, true))

        // Position 0 of each type spinner counts as no selection. The plate is validated in upper
        // case, as it will be stored.
        fun validate(): Boolean {
            return F.Validate.matricula(etMatricula.text.toString().toUpperCase())
                    && etModelo.text.toString() != ""
                    && spTipo.selectedItemPosition != 0
                    && spContrato.selectedItemPosition != 0
        }

        btnOk.setOnClickListener {
            if (validate()) {
                val temp = TipoVehiculoTemp().apply {
                    // The person id comes from the first entry of `DB.users`.
                    idPersona = DB.users[0].idPersona
                    matricula = etMatricula.text.toString().toUpperCase()
                    modelo = etModelo.text.toString()
                    tipo = (spTipo.selectedItem as TipoTipo).codTipo
                    contrato = (spContrato.selectedItem as TipoTipo).codTipo
                }
                // Sending and the follow-up lookup happen in `addVehiculoTemp`. The dialog closes
                // without waiting for the response.
                addVehiculoTemp(temp)
                d.dismiss()
            }
        }

        d.show()
    }

    private fun addVehiculoTemp(vehiculoTemp: TipoVehiculoTemp) {
        var json = ""
        try {
            json = vehiculoTemp.toJson()
        } catch (e: JSONException) {
            log(e)
        }

        val p = TipoPeticion().apply {
            key = F.MD5
        }

        try {
            p.peticion = "setVehiculoTemp"
            p.data = F.Security.encrypt(json, p.key)
        } catch (e: Exception) {
            log(e)
        }

        // Both success and denial copy the new plate into the form and look it up. So a denial
        // still leads to a lookup, which fills the model only if the plate is known.
        WS(this@HVActivity, p, object : WS.Callback {
            override fun onCompleted(respuesta: TipoRespuesta) {
                (findViewById<TextInputEditText>(R.id.etMatricula))?.setText(vehiculoTemp.matricula)
                buscar()
            }

            override fun onError(respuesta: TipoRespuesta) {
                dialog(respuesta.estado)
            }

            // Same handling as `onCompleted`.
            override fun onDenied(respuesta: TipoRespuesta) {
                (findViewById<TextInputEditText>(R.id.etMatricula))?.setText(vehiculoTemp.matricula)
                buscar()
            }

            override fun onObsolete(respuesta: TipoRespuesta) {
                F.onObsolete(this@HVActivity)
            }
        })
    }

    private fun cerrarHojaMatricula(p: TipoPeticion) {
        // Runs the close request built in `saveData`'s denial handler. On success it calls
        // `saveData` again, which re-reads the form and resends `setHV`.
        WS(this, p, object : WS.Callback {
            override fun onCompleted(respuesta: TipoRespuesta) {
                this@HVActivity.saveData()
            }

            override fun onError(respuesta: TipoRespuesta) {
                dialog(respuesta.estado)
            }

            override fun onDenied(respuesta: TipoRespuesta) {
                dialog(respuesta.respuesta)
            }

            override fun onObsolete(respuesta: TipoRespuesta) {
                F.onObsolete(this@HVActivity)
            }
        })
    }

}
