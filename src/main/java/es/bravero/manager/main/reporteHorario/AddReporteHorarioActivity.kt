/*
 * Lets a user build a list of hour entries for one person on one date and send each entry to the
 * web service. setupData fills the person and hour-type spinners and the date label from the lists
 * CentroViewModel already holds. handleActios wires the controls. The add dialog validates input
 * and appends to listReportesHoraNominaACrear, which the RecyclerView shows. The main save button
 * fills identity and date fields into each pending entry and sends it. Each accepted entry is
 * removed, and the activity finishes once the list is empty.
 */
package es.bravero.manager.main.reporteHorario

import android.app.AlertDialog
import android.app.DatePickerDialog
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import es.alesagal.recycleradapter.RecyclerAdapter
import es.bravero.manager.R
import es.bravero.manager.tipos.TipoPeticion
import es.bravero.manager.tipos.TipoReporteHoraNomina
import es.bravero.manager.tipos.TipoRespuesta
import es.bravero.manager.utils.F
import es.bravero.manager.utils.WS
import es.bravero.manager.utils.dialog
import es.bravero.manager.viewmodel.CentroViewModel
import es.bravero.manager.viewmodel.Injection
import es.bravero.manager.viewmodel.ViewModelFactory

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

import kotlin.math.roundToInt

/**
 * Keeps its state in mutable fields that the click listeners and web-service callbacks read and
 * change in place.
 */
class AddReporteHorarioActivity : AppCompatActivity() {

    lateinit var viewModelFactory: ViewModelFactory
    lateinit var vm: CentroViewModel
    /**
     * Spinner labels of the form "Nombre (HH:MM)", built from each person's weekly hours.
     */
    var listPerson = arrayListOf<String>()
    /**
     * One source row per label in listPerson, used to turn a spinner position back into a person's
     * ids and daily hours.
     */
    var listPersonWithTypes = arrayListOf<TipoReporteHoraNomina>()
    /**
     * Descriptions from vm.listTipoHoraNomina, shown in the dialog's hour-type spinner.
     */
    var listTypeHour = arrayListOf<String>()
    /**
     * Entries waiting to be sent; this same list backs the RecyclerView adapter and shrinks as the
     * server accepts entries.
     */
    var listReportesHoraNominaACrear = arrayListOf<TipoReporteHoraNomina>()
    /**
     * Default hours and minutes for the add dialog, taken from the selected person's HorasDia.
     */
    var h = 0
    var m = 0



    /**
     * setupData runs before handleActios because the add dialog refuses to load its spinners while
     * listTypeHour is still empty.
     */
    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_reporte_horario)

        // The view model supplies every list this screen reads: report rows, hour types, sections
        // and the logged-in user.
        viewModelFactory = Injection.provideViewModelFactory(applicationContext)
        vm = ViewModelProviders.of(this, viewModelFactory).get(CentroViewModel::class.java)


        //METODO PARA CAMBIAR EL COLOR DE LA BARRA DE ESTADO
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            // The flag is needed for statusBarColor to take effect, so the two lines run together
            // and only on API 21 or later.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.parseColor("#1565c0")
        }

        setupData()
        handleActios()
    }

    private fun handleActios() {

        findViewById<ImageView>(R.id.btnClose_AddReporteHoraNomina)
                .setOnClickListener { finish() }

        findViewById<TextView>(R.id.lblFecha_AddReporteHoraNomina)
                .setOnClickListener { datePicker() }

        findViewById<ImageView>(R.id.imgBtnAdd_AddReporteHoraNomina)
                .setOnClickListener {

                    // A fresh dialog view is inflated on each click, so the spinners and fields
                    // start empty and get their defaults at the end of this block.
                    val v = LayoutInflater.from(this).inflate(R.layout.dialog_hora_nomina_tipo, null)
                    val dialog = AlertDialog.Builder(this)
                            .setView(v)
                            .show()

                    //CARGAR SPINNERS
                    if (vm.listSeccionesNomina.isNotEmpty() && listTypeHour.isNotEmpty()) {
                        // The section spinner is filled straight from the view model list; the
                        // hour spinner uses the descriptions copied in setupData.
                        loadSpinners(vm.listSeccionesNomina, v.findViewById(R.id.spnSeccion_DialogReporteHoraNomina))
                        loadSpinners(listTypeHour, v.findViewById(R.id.spnHoras_DialogReporteHoraNomina))
                    } else {
                        // The dialog stays open without spinner data; saving from it would then
                        // read a null selectedItem.
                        Toast.makeText(applicationContext, "Error en la carga de datos. Comuníquelo a Sistemas", Toast.LENGTH_SHORT).show()
                    }


                    v.findViewById<ImageView>(R.id.btnClose_DialogReporteHoraNomina)
                            .setOnClickListener { dialog.dismiss() }

                    // Saving checks the pending entries plus the new one against a 16-hour daily
                    // cap before it builds the entry.
                    v.findViewById<Button>(R.id.btnGuardar_DialogReporteHoraNomina)
                            .setOnClickListener {

                                //COMPROBAR QUE LA SUMA DE HORAS NO SEA MAYOR QUE 16
                                var sumMinutes = 0
                                // The stored "HH:MM" strings are added up in minutes, so "07:45" +
                                // "08:30" is 16:15 and goes past the limit.
                                for (n in listReportesHoraNominaACrear) {
                                    sumMinutes += n.Horas.split(":")[0].toInt() * 60 + n.Horas.split(":")[1].toInt()
                                }

                                // Checks run in this order: empty hours, empty minutes, total over
                                // 960 minutes, minutes of 60 or more, and then both zero. For
                                // example, pending entries of 15:00 plus a new 1:30 give 990
                                // minutes and are rejected by the third check.
                                if (v.findViewById<EditText>(R.id.txtHoras_DialogReporteHoraNomina).text.isEmpty()) {
                                    Toast.makeText(applicationContext, "¡Error! Debes indicar número de horas", Toast.LENGTH_SHORT).show()
                                } else if (v.findViewById<EditText>(R.id.txtMin_DialogReporteHoraNomina).text.isEmpty()) {
                                    Toast.makeText(applicationContext, "¡Error! Debes indicar número de minutos", Toast.LENGTH_SHORT).show()
                                } else if (sumMinutes + v.findViewById<EditText>(R.id.txtHoras_DialogReporteHoraNomina).text.toString().toInt() * 60 + v.findViewById<EditText>(R.id.txtMin_DialogReporteHoraNomina).text.toString().toInt() > 16 * 60) {
                                    Toast.makeText(applicationContext, "¡Error! Una persona no puede sumar mas de 16 horas de trabajo en un mismo día", Toast.LENGTH_SHORT).show()
                                } else if (v.findViewById<EditText>(R.id.txtMin_DialogReporteHoraNomina).text.toString().toInt() >= 60) {
                                    Toast.makeText(applicationContext, "¡Error! No puedes indicar un número de minutos mayor 60", Toast.LENGTH_SHORT).show()
                                } else if (v.findViewById<EditText>(R.id.txtHoras_DialogReporteHoraNomina).text.toString().toInt() == 0 && v.findViewById<EditText>(R.id.txtMin_DialogReporteHoraNomina).text.toString().toInt() == 0) {
                                    Toast.makeText(applicationContext, "¡Error! No puedes indicar un número de horas y minutos igual a 0", Toast.LENGTH_SHORT).show()
                                } else {

                                    // Spinner texts are stored as they are; the numeric hour-type
                                    // id is looked up below from the same text.
                                    val nomina = TipoReporteHoraNomina()
                                    nomina.DescTipoHoras = v.findViewById<Spinner>(R.id.spnHoras_DialogReporteHoraNomina).selectedItem.toString()
                                    nomina.Seccion = v.findViewById<Spinner>(R.id.spnSeccion_DialogReporteHoraNomina).selectedItem.toString()
                                    // Builds a zero-padded "HH:MM" string: 7 and 5 become "07:05",
                                    // and 12 and 30 become "12:30". Values of 10 or more keep
                                    // their digits, so 100 hours would give "100:00", but the cap
                                    // above stops that.
                                    nomina.Horas =
                                            when (v.findViewById<EditText>(R.id.txtHoras_DialogReporteHoraNomina).text.toString().toInt() < 10) {
                                                true -> {
                                                    "0${v.findViewById<EditText>(R.id.txtHoras_DialogReporteHoraNomina).text.toString().toInt()}:" +
                                                            when (v.findViewById<EditText>(R.id.txtMin_DialogReporteHoraNomina).text.toString().toInt() < 10) {
                                                                true -> {
                                                                    "0${v.findViewById<EditText>(R.id.txtMin_DialogReporteHoraNomina).text.toString().toInt()}"
                                                                }
                                                                else -> {
                                                                    v.findViewById<EditText>(R.id.txtMin_DialogReporteHoraNomina).text.toString().toInt().toString()
                                                                }
                                                            }
                                                }
                                                else -> {
                                                    "${v.findViewById<EditText>(R.id.txtHoras_DialogReporteHoraNomina).text.toString().toInt()}:" +
                                                            when (v.findViewById<EditText>(R.id.txtMin_DialogReporteHoraNomina).text.toString().toInt() < 10) {
                                                                true -> {
                                                                    "0${v.findViewById<EditText>(R.id.txtMin_DialogReporteHoraNomina).text.toString().toInt()}"
                                                                }
                                                                else -> {
                                                                    v.findViewById<EditText>(R.id.txtMin_DialogReporteHoraNomina).text.toString().toInt().toString()
                                                                }
                                                            }
                                                }
                                            }

                                    //CALCULAR ID TIPO DE HORA SELECCIONADAS
                                    var idHoras = 0
                                    // If several hour types share a description, the last one
                                    // wins. If none matches, idHoras stays 0.
                                    vm.listTipoHoraNomina.forEach {
                                        if (it.Descripcion ==
                                                v.findViewById<Spinner>(R.id.spnHoras_DialogReporteHoraNomina).selectedItem
                                        ) {
                                            idHoras = it.IdTipoHora
                                        }
                                    }
                                    nomina.TipoHoras = idHoras

                                    //COMPROBAR QUE NO SE ESTE HACIENDO REPETIR DATOS
                                    var checkData = false
                                    // An entry counts as a duplicate when both the section text
                                    // and the hour-type id match a pending one; the hours may
                                    // differ.
                                    listReportesHoraNominaACrear.forEach {
                                        if (it.Seccion == nomina.Seccion && it.TipoHoras == nomina.TipoHoras) {
                                            checkData = true
                                        }
                                    }

                                    // Rebuilding the RecyclerView adapter after the add shows the
                                    // new row; the dialog closes only on success, so the user can
                                    // correct the entry after an error.
                                    if (!checkData) {
                                        listReportesHoraNominaACrear.add(nomina)
                                        setupRcHorasNominaAdd()
                                        dialog.dismiss()
                                    } else {
                                        Toast.makeText(applicationContext, "¡Error! Ya has indicado un tipo de hora y sección similares.", Toast.LENGTH_SHORT).show()
                                    }
                                }
                            }

                    //VALORES POR DEFECTO
                    v.findViewById<EditText>(R.id.txtHoras_DialogReporteHoraNomina).setText(h.toString())
                    // Prefills the fields from h and m. For example, HorasDia 7.75 gives 7 and 45.
                    v.findViewById<EditText>(R.id.txtMin_DialogReporteHoraNomina).setText(m.toString())
                }

        // The main save button validates the date and person, stamps every pending entry and sends
        // each one. The retry dialogs also use it by clicking it again.
        findViewById<Button>(R.id.btnGuardar_AddReporteHoraNomina)
                .setOnClickListener {

                    // The label is compared as text with the placeholder, so any other text counts
                    // as a chosen date.
                    if (findViewById<TextView>(R.id.lblFecha_AddReporteHoraNomina).text.toString() == "--/--/--") {
                        Toast.makeText(this, "¡Error! Debes elegir una fecha", Toast.LENGTH_SHORT).show()
                    } else {

                        val fecha = findViewById<TextView>(R.id.lblFecha_AddReporteHoraNomina).text.toString()
                        var checkData = false

                        vm.listReporteHorasNomina.forEach {
                            // The date label is "dd/MM/yyyy" text, so an existing row matches when
                            // its fechaHoras string contains that text and it is the selected
                            // person's, the one at the spinner's position.
                            if (it.FechaHoras.contains(fecha)) {
                                if (it.IdPersona == listPersonWithTypes.getOrNull(findViewById<Spinner>(R.id.spnPersonas_AddReporteHoraNomina).selectedItemPosition)?.IdPersona
                                ) {
                                    checkData = true
                                }
                            }
                        }

                        // A person who already has a row for this date in the loaded data blocks
                        // the whole send, not just the clashing entries.
                        if (checkData) {
                            Toast.makeText(
                                    this,
                                    "¡Error! Ya existe un registro de esa persona en esa fecha en la Base de datos. Por favor eliminelo primero",
                                    Toast.LENGTH_LONG
                            )
                                    .show()
                        } else {

                            // Start values for a person that no row matches.
                            var idPersona = ""
                            var idUsuario = 0
                            var nombre = ""
                            // The rows of the person at the spinner's position give its ids. If
                            // none match, idPersona stays "" and idUsuario stays 0, and they are
                            // still sent.
                            vm.listReporteHorasNomina.forEach {
                                if (it.IdPersona == listPersonWithTypes.getOrNull(findViewById<Spinner>(R.id.spnPersonas_AddReporteHoraNomina).selectedItemPosition)?.IdPersona
                                ) {
                                    nombre = it.Nombre
                                    idPersona = it.IdPersona
                                    idUsuario = it.IdUsuario
                                }
                            }

                            // Each pending entry gets its own request; each accepted one leaves the
                            // list, and the activity finishes once none is left.
                            listReportesHoraNominaACrear.forEach {

                                // Every pending entry gets the same person, date and responsible
                                // user; the responsible ids come from vm.user, not from the
                                // selected row.
                                it.Nombre = nombre
                                it.IdPersona = idPersona
                                it.IdUsuario = idUsuario
                                it.FechaHoras = fecha
                                it.IdPersonaResponsable = vm.user.idPersona
                                it.IdResponsable = vm.user.idUsuario

                                requestSendReporteHoraNomina(it)
                            }
                        }
                    }

                }


        // The listener keeps h and m in step with the person spinner, so the add dialog's defaults
        // follow the current choice.
        findViewById<Spinner>(R.id.spnPersonas_AddReporteHoraNomina).onItemSelectedListener =
                object : AdapterView.OnItemSelectedListener {

                    override fun onNothingSelected(parent: AdapterView<*>?) {

                    }

                    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                        // The position indexes listPersonWithTypes, which is sorted as the spinner's
                        // listPerson: by nombre, then weekly hours.
                        h = listPersonWithTypes[position].HorasDia.toInt()
                        // Takes the fractional part of HorasDia in minutes and rounds it. For
                        // example, 7.75 × 60 = 465, and 465 rem 60 = 45.
                        m = (listPersonWithTypes[position].HorasDia * 60).rem(60).roundToInt()
                    }
                }
    }

    /**
     * Sends one entry to the "SetReporteHoraNomina" request and reacts to the four outcomes of WS.
     * Every pending entry is sent through its own call.
     */
    private fun requestSendReporteHoraNomina(reporteHoraNomina: TipoReporteHoraNomina) {

        // The entry's JSON is encrypted with the request key before it goes into the request's
        // data field.
        val req = reporteHoraNomina.toJson()

        val p = TipoPeticion()
        p.key = F.MD5
        p.peticion = "SetReporteHoraNomina"
        p.data = F.Security.encrypt(req, p.key)

        val activity = this

        // The callbacks close over this entry, so each response removes exactly the entry it was
        // sent for.
        WS(activity, p, object : WS.Callback {


            override fun onCompleted(respuesta: TipoRespuesta) {

                // The entry is removed before the emptiness check, so the success toast and finish
                // happen only on the response that empties the list.
                listReportesHoraNominaACrear.remove(reporteHoraNomina)
                setupRcHorasNominaAdd()
                if (listReportesHoraNominaACrear.isEmpty()) {
                    Toast.makeText(activity.applicationContext, "Reporte enviado con éxito", Toast.LENGTH_SHORT).show()

                    activity.finish()
                }

            }

            // An obsolete response neither removes the entry nor finishes, so the entry stays
            // pending.
            override fun onObsolete(respuesta: TipoRespuesta) {

            }

            override fun onError(respuesta: TipoRespuesta) {

                // The dialog shows the response's estado text. Retry resends every entry still
                // pending; the other choice closes the activity and drops them.
                dialog(
                        activity,
                        "${respuesta.estado}\n¿Reintentar?",
                        {
                            // Retrying clicks the main save button again, which resends the
                            // entries the server has not accepted yet.
                            activity.findViewById<Button>(R.id.btnGuardar_AddReporteHoraNomina).performClick()
                        },
                        {
                            activity.finish()
                        }
                )
            }

            override fun onDenied(respuesta: TipoRespuesta) {

                // Same handling as onError, but the message comes from the response's respuesta
                // text.
                dialog(
                        activity,
                        "${respuesta.respuesta}\n¿Reintentar?",
                        {
                            activity.findViewById<Button>(R.id.btnGuardar_AddReporteHoraNomina).performClick()
                        },
                        {
                            activity.finish()
                        }
                )

            }
        })
    }


    /**
     * Binds a string list to a spinner with the platform's simple item layouts. A null spinner
     * throws at the non-null assertion.
     */
    internal fun loadSpinners(list: ArrayList<String>, sp: Spinner?) {
        val data = ArrayAdapter(this, android.R.layout.simple_spinner_item, list)
        data.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        sp!!.adapter = data
    }

    /**
     * Builds a new adapter over listReportesHoraNominaACrear on every call, so callers must call
     * it again after changing the list outside the adapter.
     */
    internal fun setupRcHorasNominaAdd() {

        val mAdapter =
                object :
                        RecyclerAdapter<ViewHolderHorasPersonaPreNomina>
                        (
                                listReportesHoraNominaACrear,
                                R.layout.item_hora_nomina,
                                ViewHolderHorasPersonaPreNomina::class.java
                        ) {

                    override fun onBindViewHolder(holder: ViewHolderHorasPersonaPreNomina, position: Int) {

                        // Each row reads as "<Horas> <DescTipoHoras> en <Seccion>", for example
                        // "07:30 <type> en <section>".
                        holder.lblNombre.text = String.format(
                                "%s %s en %s",
                                listReportesHoraNominaACrear[position].Horas,
                                listReportesHoraNominaACrear[position].DescTipoHoras, listReportesHoraNominaACrear[position].Seccion
                        )

                        val lp = holder.lblNombre.layoutParams
                        // layoutParams height is in pixels, so the row's label is a fixed 80 px
                        // tall whatever the screen density.
                        lp.height = 80

                        holder.btnDelete.setOnClickListener {
                            // Removing by the bound position and then calling notifyDataSetChanged
                            // rebinds every row, so the positions captured by the other delete
                            // buttons are refreshed.
                            listReportesHoraNominaACrear.removeAt(position)
                            notifyDataSetChanged()
                        }
                    }
                }

        // setHasFixedSize only tells RecyclerView that its own size does not depend on the
        // adapter's contents.
        findViewById<RecyclerView>(R.id.rcHoras_AddReporteHoraNomina).also {
            it.setHasFixedSize(true)
            it.layoutManager = LinearLayoutManager(it.context)
            it.adapter = mAdapter
        }

    }

    /**
     * Rebuilds the three lists from scratch on every call, because clear() runs before any data is
     * added.
     */
    fun setupData() {

        listPerson.clear()
        listPersonWithTypes.clear()
        listTypeHour.clear()

        // Each report row yields a label from its name and weekly hours, and a row is kept only if
        // its label is new.
        vm.listReporteHorasNomina.forEachIndexed { index, it ->

            val horasSemana = it.HorasSemana.toInt()
            // For example, HorasSemana 37.5 gives 37 and 30, so the label is "Nombre (37:30)".
            val minutosSemana = (it.HorasSemana * 60).rem(60).roundToInt()

            // Only values below 10 are padded, so 7.5 gives "07" and "30".
            val horaSemanaStringFormateado = if (horasSemana < 10) "0$horasSemana" else horasSemana.toString()
            val minSemanaStringFormateado = if (minutosSemana < 10) "0$minutosSemana" else minutosSemana.toString()

            // The first row is always added; later rows are added only when their label is not in
            // the list yet.
            if (index == 0) {
                listPerson.add(
                        String.format(
                                "%s (%s:%s)",
                                it.Nombre,
                                horaSemanaStringFormateado,
                                minSemanaStringFormateado
                        )
                )
                listPersonWithTypes.add(it)
            } else {

                // The duplicate check compares whole labels, so the same name with different
                // weekly hours gives two entries.
                var checkIsOldName = false
                listPerson.forEach { str ->
                    val name = String.format("%s (%s:%s)", it.Nombre, horaSemanaStringFormateado, minSemanaStringFormateado)
                    if (str == name) {
                        checkIsOldName = true
                    }
                }

                if (!checkIsOldName) {
                    listPerson.add(
                            String.format(
                                    "%s (%s:%s)",
                                    it.Nombre,
                                    horaSemanaStringFormateado,
                                    minSemanaStringFormateado
                            )
                    )
                    listPersonWithTypes.add(it)
                }

            }
        }

        // listPerson sorts as plain strings, while listPersonWithTypes sorts with the comparator
        // below, so the spinner position maps to a row.
        listPerson.sort()
        // Sorting by nombre, then weekly hours, as the labels sort, runs only when there are two or
        // more entries; a single entry is already in order.
        if (listPersonWithTypes.size > 1) {
            listPersonWithTypes.sortWith(compareBy({ it.Nombre }, { it.HorasSemana }))
        }

        // Setting the adapter lets the spinner report its first item, which sets h and m through
        // the listener added in handleActios.
        loadSpinners(listPerson, findViewById(R.id.spnPersonas_AddReporteHoraNomina))

        // Hour-type descriptions keep the view model's order, and the add dialog shows them in
        // that order.
        vm.listTipoHoraNomina.forEach {
            listTypeHour.add(it.Descripcion)
        }

        // The label starts at today's date in dd/MM/yyyy, the same form that datePicker writes.
        val date = SimpleDateFormat("dd/MM/yyyy").format(Date())
        findViewById<TextView>(R.id.lblFecha_AddReporteHoraNomina).text = date
    }


    /**
     * Opens a date picker on today and writes the chosen date to the label only when it is not
     * later than today.
     */
    fun datePicker() {

        // Today's year, month and day are both the picker's start date and the upper limit that
        // the listener checks against.
        val c = Calendar.getInstance()
        val year = c.get(Calendar.YEAR)
        val month = c.get(Calendar.MONTH)
        val day = c.get(Calendar.DAY_OF_MONTH)

        val datePicker = DatePickerDialog(this, DatePickerDialog.OnDateSetListener { _, y, m, d ->

            if (y > year || (y == year && m > month) || (y == year && m == month && d > day)) {
                // A later year, a later month in the same year or a later day in the same month is
                // rejected, and the label keeps its old value.
                Toast.makeText(applicationContext, "La fecha escogida es mayor que hoy. Elige otra.", Toast.LENGTH_SHORT)
                        .show()
            } else {

                // This day shadows the outer one, which still holds today's day for the limit
                // check.
                val day = when (d < 10) {
                    true -> {
                        "0$d"
                    }
                    false -> {
                        d.toString()
                    }
                }

                // The picker's month counts from 0, so March arrives as 2 and is written as "03".
                val mes = m + 1
                val mesStr = when (mes < 10) {
                    true -> {
                        "0$mes"
                    }
                    false -> {
                        mes.toString()
                    }
                }

                // For example, 5 March of a past year is written as "05/03/<year>", which the save
                // button's contains check then looks for in FechaHoras.
                findViewById<TextView>(R.id.lblFecha_AddReporteHoraNomina).text = "$day/$mesStr/$y"
            }

        }, year, month, day)
        // The dialog is non-blocking, so the function returns at once and the label changes later
        // in the listener.
        datePicker.show()

        return
    }

}
