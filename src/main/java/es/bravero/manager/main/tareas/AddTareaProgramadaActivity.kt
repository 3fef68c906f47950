/*
 * Lets the user build a queue of scheduled tasks and send them to the web service one request per
 * task. On start it fetches the task catalogue into listaTareas and the task spinner. Picking a
 * task asks for that task's subtask definition, and its opcion then fetches the detail options for
 * the second spinner. The add button turns the date label, the selected task, the selected detail
 * and the observations into a TipoTarea appended to listaTareasAniadir, which the RecyclerView
 * shows and lets the user delete from. Each request encrypts its payload with F.MD5 as key, and
 * the three fetches decrypt the reply with the key it carries and parse it as a JSON array.
 */
package es.bravero.manager.main.tareas

import android.app.DatePickerDialog
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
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
import es.bravero.manager.tipos.TipoCodDesc
import es.bravero.manager.tipos.TipoPeticion
import es.bravero.manager.tipos.TipoRespuesta
import es.bravero.manager.tipos.TipoSubTarea
import es.bravero.manager.tipos.TipoTarea
import es.bravero.manager.utils.F
import es.bravero.manager.utils.SharedPreference
import es.bravero.manager.utils.WS
import es.bravero.manager.utils.bold
import es.bravero.manager.utils.dialog
import es.bravero.manager.utils.hideKeyboard
import es.bravero.manager.utils.loadSpinners
import es.bravero.manager.utils.log
import es.bravero.manager.utils.normal
import es.bravero.manager.utils.plus
import es.bravero.manager.utils.spannable
import es.bravero.manager.viewmodel.CentroViewModel
import es.bravero.manager.viewmodel.Injection
import es.bravero.manager.viewmodel.ViewModelFactory

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

import org.json.JSONArray

/**
 * Keeps all screen state in plain fields, so the order matters: listaTareas must be loaded before
 * a selection, an added task or a list row can be matched by description or code.
 */
class AddTareaProgramadaActivity : AppCompatActivity() {

    lateinit var sharedPreference: SharedPreference
    lateinit var viewModelFactory: ViewModelFactory
    lateinit var vm : CentroViewModel

    /**
     * Task catalogue from GetTareas; the task spinner holds its descripcion values in the same
     * order, and codigo is the id sent on later requests.
     */
    var listaTareas = ArrayList<TipoCodDesc>()
    /**
     * Tasks waiting to be sent; the list adapter and the send button both read this same list, and
     * each completed SetNuevaTarea removes its entry.
     */
    var listaTareasAniadir = ArrayList<TipoTarea>()
    /**
     * Detail options for the subtask spinner, replaced on each GetOpcionesTarea reply.
     */
    var listaOpcionesTareas = ArrayList<String>()
    /**
     * Subtask definition from the most recent GetSqlTarea reply; only its opcion is read, when
     * building the GetOpcionesTarea payload.
     */
    var sqlSubTarea = TipoSubTarea()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_tarea_programada)

        sharedPreference = SharedPreference(this)
        viewModelFactory = Injection.provideViewModelFactory(this)
        vm = ViewModelProviders.of(this,viewModelFactory).get(CentroViewModel::class.java)

        // The catalogue request is started before the listeners are attached, but its reply
        // arrives through a callback, so the spinner is filled later.
        requestTareas()
        handleActions()
    }

    private fun handleActions()
    {

        val lblFecha = findViewById<TextView>(R.id.lblFecha_AddTareaProgramada)
        // Fills today's date only while the label still shows its placeholder, zero-padding day
        // and month: day 5 of month index 2 gives "05/03/" followed by the four-digit year.
        // Date.month is zero-based, hence the +1.
        if(lblFecha.text == "--/--/--"){
            val sdfSend = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
            val sdfView = SimpleDateFormat("dd/MM/yyyy")
            val date = Date(System.currentTimeMillis())
            val dia = if(date.date < 10) "0"+date.date else date.date
            val mes = if(date.month+1 < 10) "0"+(date.month+1) else (date.month+1)
            val anio = Calendar.getInstance()[Calendar.YEAR]
            lblFecha.text = "$dia/$mes/$anio"
        }

        // Tapping the label opens the picker, which overwrites the label in the same dd/MM/yyyy
        // form.
        lblFecha.setOnClickListener{
            datePicker(lblFecha)
        }

        // Close View //
        val btnBack = findViewById<ImageView>(R.id.btnClose_AddTareaProgramada)
        btnBack.setOnClickListener { finish() }

        // Cambios en el Spinner //
        val spnTareas = findViewById<Spinner>(R.id.spnTarea_AddTareaProgramada)
        // Each selection starts the subtask chain: GetSqlTarea, then GetOpcionesTarea, which
        // refills the detail spinner.
        spnTareas.onItemSelectedListener = object : AdapterView.OnItemSelectedListener{
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {

                // The selected text is matched against descripcion rather than by position, so
                // every catalogue entry with that same description sends its own request.
                for(i in 0 until listaTareas.size) {
                    if (listaTareas.get(i).descripcion == spnTareas.selectedItem) {
                        requestGetSqlTareas(sharedPreference.getValueInt(SharedPreference.names.IDPERFIL.string),listaTareas.get(i).codigo.toInt())
                    }
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }
        }

        // INSERTAR TAREA, REFRESCAR LISTA DE AÑADIR //
        val btnAddTarea = findViewById<Button>(R.id.btn_AddTareaProgramada)
        // Builds one task from the current screen values and appends it to the queue; nothing is
        // sent until the send button is pressed.
        btnAddTarea.setOnClickListener {

            val temp = TipoTarea()

            val calendario = Calendar.getInstance()
            val year = calendario[Calendar.YEAR]
            val mes = calendario[Calendar.MONTH] + 1
            val dia = calendario[Calendar.DAY_OF_MONTH]

            temp.IdPersona = sharedPreference.getValueString(SharedPreference.names.IDPERSONA.string)!!
            temp.IdUsuario = sharedPreference.getValueInt(SharedPreference.names.IDUSUARIO.string)
            temp.Fecha = findViewById<TextView>(R.id.lblFecha_AddTareaProgramada).text.toString()
            // Unlike Fecha, the creation date is not zero-padded: day 5 of month 3 gives "5/3/"
            // plus the year.
            temp.FechaCreacion = "$dia/$mes/$year"
            var idTareaFinal = 0
            // Finds the code of the selected description; the last matching entry wins, and
            // idTareaFinal stays 0 if none matches.
            for(i in 0 until listaTareas.size) {
                if (listaTareas.get(i).descripcion == spnTareas.selectedItem) {
                    idTareaFinal = listaTareas.get(i).codigo.toInt()
                }
            }
            temp.IdTarea = idTareaFinal
            temp.Estado = 0
            temp.FechaReporte = "01/01/1900"
            // When the task has no subtasks the detail spinner holds a single empty item, so
            // AccionRealizar becomes "".
            temp.AccionRealizar = findViewById<Spinner>(R.id.spnSubtarea_AddTareaProgramada).selectedItem.toString()
            temp.MotivoNoCumplimiento = 0
            temp.Padre = 0
            // The text "..." counts as no observations and is sent as an empty string.
            temp.Observacionestarea = if(findViewById<EditText>(R.id.txtObservaciones_addTareaProgramada).text.toString() != "...") findViewById<EditText>(R.id.txtObservaciones_addTareaProgramada).text.toString() else ""
            temp.ObservacionesReporte = ""

            listaTareasAniadir.add(temp)

            findViewById<EditText>(R.id.txtObservaciones_addTareaProgramada).setText("")
            hideKeyboard(it.context, rootView = it.rootView)
            // Builds a new adapter over the same queue each time a task is added, so the list
            // shows the new entry.
            setupRctareasAniadir()

        }

        // Posts every queued task at once; the activity only closes from a completion callback,
        // once the queue is empty.
        findViewById<Button>(R.id.btnEnviarDatos_AddTareaProgramada).setOnClickListener {
            var i = 0
            // Each queued task goes in its own SetNuevaTarea request; each sent one leaves the
            // queue, and the last one finishes the activity.
            while(i < listaTareasAniadir.size) {
                requestSetNuevaTarea(listaTareasAniadir[i])
                i++
            }
        }

    }

    // Método para configurar el Recyclerview de Añadir tareas //
    internal fun setupRctareasAniadir() {
        // The adapter wraps listaTareasAniadir directly, so deleting a row here also removes that
        // task from what the send button posts.
        val adapter = object : RecyclerAdapter<ViewHolderTareasAniadir>(arrListItems = listaTareasAniadir, layoutId = R.layout.item_string_delete, cls = ViewHolderTareasAniadir::class.java)
        {
            override fun onBindViewHolder(holderTarea: ViewHolderTareasAniadir, position: Int) {
                holderTarea.clParent.setVisibility(View.VISIBLE)

                var nombreTarea = ""

                // The row shows the task name by matching the stored IdTarea, turned into a
                // string, against catalogue codes; it stays blank if the catalogue has no such
                // code.
                for(i in 0 until listaTareas.size){
                    if(listaTareas.get(i).codigo == listaTareasAniadir.get(position).IdTarea.toString()) nombreTarea = listaTareas.get(i).descripcion
                }

                holderTarea.lbl.setText(spannable {
                        bold("Fecha: ") + normal(listaTareasAniadir.get(position).Fecha) +
                        normal("\n") +
                        bold("Tarea: ") + normal(nombreTarea) +
                        normal("\n") +
                        bold("Detalle: ") + normal(listaTareasAniadir.get(position).AccionRealizar) +
                        normal("\n") +
                        bold("Observaciones: ") + normal(listaTareasAniadir.get(position).Observacionestarea)
                })

                // The captured position is the one from binding; notifyDataSetChanged rebinds
                // every row, so the remaining rows get their new positions.
                holderTarea.btnDelete.setOnClickListener {
                    listaTareasAniadir.removeAt(position)
                    this.notifyDataSetChanged()
                }
            }
        }
        findViewById<RecyclerView>(R.id.rc_AddTareaProgramada).apply {

            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(context)
            setAdapter(adapter)
        }
    }

    // GET Tareas //
    internal fun requestTareas()
    {
        // The payload is just the user id as text, for example "42" for user 42.
        val data = sharedPreference.getValueInt(SharedPreference.names.IDUSUARIO.string).toString()
        val peticion = TipoPeticion().apply {
            key = F.MD5
            peticion ="GetTareas"
            this.data = F.Security.encrypt(data, key)
        }

        WS(this, peticion, object : WS.Callback{

            // Decrypting and parsing are caught separately so the dialog tells which step failed;
            // either failure leaves the spinner as it was.
            override fun onCompleted(respuesta: TipoRespuesta) {
                val respuestaDecrypt: String
                try {
                    respuestaDecrypt = F.Security.decrypt(respuesta.respuesta,
                            respuesta.key)
                } catch (ex: Exception) {
                    log(ex)
                    dialog("Error Mobile Decrypt")
                    return
                }
                try {
                    val jsonArray = JSONArray(respuestaDecrypt)
                    // The catalogue is cleared before refilling, so a retried request does not
                    // duplicate entries.
                    listaTareas.clear()
                    for (i in 0 until jsonArray.length()) {
                        val jsonObject = jsonArray.getJSONObject(i)
                        listaTareas.add(TipoCodDesc(jsonObject))
                    }
                    var arrSpinner = ArrayList<String>()
                    for(i in 0 until listaTareas.size){
                        arrSpinner.add(listaTareas.get(i).descripcion)
                    }
                    val spinnerTarea = findViewById<Spinner>(R.id.spnTarea_AddTareaProgramada)
                    // Setting the items normally makes Android report the first item as selected,
                    // which starts the subtask chain for it.
                    spinnerTarea.loadSpinners(arrSpinner, baseContext)
                } catch (ex: Exception) {
                    ex.message
                    dialog("Error Mobile Deserialize")
                    return
                }
            }

            // The retry choice calls the whole request again; the other choice closes the screen.
            override fun onError(respuesta: TipoRespuesta) {
                dialog("${respuesta.estado}\n¿Reintentar?",
                    { requestTareas() }) { finish() }
            }

            // A denied reply shows the server's text rather than the status.
            override fun onDenied(respuesta: TipoRespuesta) {
                dialog("${respuesta.respuesta}\n¿Reintentar?",
                    { requestTareas() }) { finish() }
            }

            override fun onObsolete(respuesta: TipoRespuesta) {

            }

        })
    }

    // GET SQL //
    private fun requestGetSqlTareas(idPerfil: Int, idTarea: Int)
    {
        // Profile and task id joined by a colon, for example profile 3 and task 12 give "3:12".
        val data = "$idPerfil:$idTarea"
        val peticion = TipoPeticion().apply {
            key = F.MD5
            peticion ="GetSqlTarea"
            this.data = F.Security.encrypt(data, key)
        }

        WS(this, peticion, object : WS.Callback{

            override fun onCompleted(respuesta: TipoRespuesta) {
                val respuestaDecrypt: String
                try {
                    respuestaDecrypt = F.Security.decrypt(respuesta.respuesta,
                        respuesta.key)
                } catch (ex: Exception) {
                    log(ex)
                    dialog("Error Mobile Decrypt")
                    return
                }
                try {

                    val jsonArray = JSONArray(respuestaDecrypt)
                    // An empty reply means the task has no subtasks: the detail spinner is
                    // disabled, holds one empty item, and its label is dimmed to half opacity.
                    if(jsonArray.length() == 0){
                        findViewById<Spinner>(R.id.spnSubtarea_AddTareaProgramada).setEnabled(false)
                        findViewById<Spinner>(R.id.spnSubtarea_AddTareaProgramada).loadSpinners(arrayListOf(""), applicationContext)
                        findViewById<TextView>(R.id.lblSubtarea_AddTareaProgramada).alpha = 0.5f
                    }
                    else {
                        // Every element is parsed but each one replaces the previous, so
                        // sqlSubTarea ends up holding the last one.
                        for (tarea in 0 until jsonArray.length()) {
                            val jsonObject = jsonArray.getJSONObject(tarea)
                            sqlSubTarea = TipoSubTarea(jsonObject)
                        }
                        // The options request reads sqlSubTarea, so it must run after the loop has
                        // set it.
                        requestGetOpcionesTareas()
                    }
                } catch (ex: Exception) {
                    dialog("Error Mobile Deserialize")
                    return
                }
            }

            override fun onError(respuesta: TipoRespuesta) {
                dialog("${respuesta.estado}\n¿Reintentar?",
                    { requestTareas() }) { finish() }
            }

            override fun onDenied(respuesta: TipoRespuesta) {
                dialog("${respuesta.respuesta}\n¿Reintentar?",
                    { requestTareas() }) { finish() }
            }

            override fun onObsolete(respuesta: TipoRespuesta) {

            }

        })
    }

    // GET OPERACIONES TAREAS //
    internal fun requestGetOpcionesTareas()
    {
        // Subtask option and user id joined by a colon, for example option 7 and user 42 give
        // "7:42".
        val data = sqlSubTarea.opcion.toString() + ":" + sharedPreference.getValueInt(SharedPreference.names.IDUSUARIO.string)
        val peticion = TipoPeticion().apply {
            key = F.MD5
            peticion ="GetOpcionesTarea"
            this.data = F.Security.encrypt(data, key)
        }

        WS(this, peticion, object : WS.Callback{

            override fun onCompleted(respuesta: TipoRespuesta) {
                val respuestaDecrypt: String
                try {
                    respuestaDecrypt = F.Security.decrypt(respuesta.respuesta,
                        respuesta.key)
                } catch (ex: Exception) {
                    log(ex)
                    dialog("Error Mobile Decrypt")
                    return
                }
                try {
                    // The reply is a JSON array of plain strings used directly as spinner items.
                    val jsonArray = JSONArray(respuestaDecrypt)
                    listaOpcionesTareas.clear()
                    for (i in 0 until jsonArray.length()) {
                        listaOpcionesTareas.add(jsonArray.getString(i))
                    }
                    // With at least one option the spinner is enabled and the label is shown at
                    // full opacity; with none, it gets the same disabled, one-empty-item state as
                    // a task without subtasks.
                    if(listaOpcionesTareas.size > 0) {
                        val spinnerOperTarea = findViewById<Spinner>(R.id.spnSubtarea_AddTareaProgramada)
                        spinnerOperTarea.setEnabled(true)
                        spinnerOperTarea.loadSpinners(listaOpcionesTareas, applicationContext)
                        findViewById<TextView>(R.id.lblSubtarea_AddTareaProgramada).alpha = 1.0f
                    } else {
                        findViewById<Spinner>(R.id.spnSubtarea_AddTareaProgramada).setEnabled(false)
                        findViewById<Spinner>(R.id.spnSubtarea_AddTareaProgramada).loadSpinners(arrayListOf(""), baseContext)
                        findViewById<TextView>(R.id.lblSubtarea_AddTareaProgramada).alpha = 0.5f
                    }
                } catch (ex: Exception) {
                    dialog("Error Mobile Deserialize")
                    return
                }
            }

            override fun onError(respuesta: TipoRespuesta) {
                dialog("${respuesta.estado}\n¿Reintentar?",
                    { requestTareas() }) { finish() }
            }

            override fun onDenied(respuesta: TipoRespuesta) {
                dialog("${respuesta.respuesta}\n¿Reintentar?",
                    { requestTareas() }) {finish()}
            }

            override fun onObsolete(respuesta: TipoRespuesta) {

            }

        })
    }

    // SET NUEVA TAREA //
    private fun requestSetNuevaTarea(t : TipoTarea)
    {
        // The task is sent as its own JSON, and the reply body is not decrypted or read; only the
        // callback that runs matters.
        val data = t.toJson()
        val peticion = TipoPeticion().apply {
            key = F.MD5
            peticion ="SetNuevaTarea"
            this.data = F.Security.encrypt(data, key)
        }

        WS(this, peticion, object : WS.Callback{

            override fun onCompleted(respuesta: TipoRespuesta) {
                // Removed by reference, so only this task leaves the queue; the toast and finish
                // run only on the completion that empties it.
                listaTareasAniadir.remove(t)
                if (listaTareasAniadir.isNotEmpty()) return
                Toast.makeText(applicationContext, "Tareas añadidas con éxito", Toast.LENGTH_SHORT).show()
                finish()
            }

            // Retrying resends only this task, and the others keep their own callbacks.
            override fun onError(respuesta: TipoRespuesta) {
                dialog("${respuesta.estado}\n¿Reintentar?",
                    { requestSetNuevaTarea(t) }) { finish() }
            }

            override fun onDenied(respuesta: TipoRespuesta) {
                dialog("${respuesta.respuesta}\n¿Reintentar?",
                    { requestSetNuevaTarea(t) }) { finish() }
            }

            override fun onObsolete(respuesta: TipoRespuesta) {

            }

        })
    }

    // Método para meter la fecha por un calendario //
    fun datePicker(label: TextView){

        // The dialog opens on today's date; Calendar.MONTH is zero-based, which is the form
        // DatePickerDialog takes.
        val calendario = Calendar.getInstance()
        val year = calendario[Calendar.YEAR]
        val mes = calendario[Calendar.MONTH]
        val dia = calendario[Calendar.DAY_OF_MONTH]

        // Shows the dialog starting at today's date and writes the chosen one as dd/MM/yyyy //
        val picker = DatePickerDialog(this,
            DatePickerDialog.OnDateSetListener { view, year, mes, dia ->
                label.text = "${if(dia < 10) "0"+dia else dia}/${if(mes+1 < 10) "0"+(mes+1) else (mes+1)}/$year"
            },year,mes,dia)
        // The label only changes when a date is confirmed; dismissing the dialog leaves it as it
        // was.
        picker.show()
    }
}
