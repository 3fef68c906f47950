/*
 * Lets the user edit the daily and weekly hours for the routes of the person stored in the view
 * model's personaElegida. onCreate binds the view model, then initView fills the labels and the
 * route list, and handleActions wires the save button. onResume fetches the route catalogue
 * through WS when the view model holds none. Saving copies both hours fields onto every route
 * entry, appends rutasEliminadasYCambioTitular, serializes the list to JSON, encrypts it and sends
 * it. onDestroy resets the selected person and its route list.
 */
package es.bravero.manager.main.gestionUsers

import android.app.DatePickerDialog
import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.DatePicker
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.google.gson.GsonBuilder

import es.bravero.manager.R
import es.bravero.manager.tipos.TipoCodDesc
import es.bravero.manager.tipos.TipoPersonaAmiCargo
import es.bravero.manager.tipos.TipoPeticion
import es.bravero.manager.utils.F
import es.bravero.manager.utils.SharedPreference
import es.bravero.manager.utils.WS
import es.bravero.manager.viewmodel.CentroViewModel
import es.bravero.manager.viewmodel.Injection
import es.bravero.manager.viewmodel.ViewModelFactory

import java.util.Calendar

class EditUserPersonasActivity : AppCompatActivity() {

    lateinit var sharedPreference: SharedPreference
    lateinit var viewModelFactory: ViewModelFactory
    lateinit var vm: CentroViewModel

    /**
     * Entries in this list are appended to vm.listaRutasPersonas just before saving, so they are
     * sent together with the routes still shown.
     */
    var rutasEliminadasYCambioTitular: ArrayList<TipoPersonaAmiCargo> = ArrayList<TipoPersonaAmiCargo>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_user_personas)

        sharedPreference = SharedPreference(this)

        viewModelFactory = Injection.provideViewModelFactory(this)
        vm = (ViewModelProviders.of(this, viewModelFactory)).get(CentroViewModel::class.java)

        // initView runs first and gives btnGuardar a no-op listener; handleActions must run after
        // it so that its save listener replaces that one.
        initView()
        handleActions()
    }

    override fun onResume() {
        super.onResume()
        // Fetches only while listaRutasPosibles is empty, so resuming does not refetch once the
        // list holds entries.
        if (vm.listaRutasPosibles.size == 0) {
            requestRutasAmiCargo()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Resets the shared selection and route list so that the next edit starts from an empty
        // state.
        vm.personaElegida = TipoPersonaAmiCargo()
        vm.listaRutasPersonas.clear()
    }

    private fun handleActions() {
        var btnAddRuta: ImageView = findViewById(R.id.btnAddRuta_EditUserPersona)
        btnAddRuta.setOnClickListener(
            OpenRutasDialogListener(this)
        )

        var btnGuardar : Button = findViewById(R.id.btnGuardar_EditUserPersona)
        btnGuardar.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                try {
                    // The same two hour values go onto every route entry; with an empty route list
                    // the loop never runs, so nothing is parsed and the request is still sent.
                    for (itemRuta in vm.listaRutasPersonas) {
                        var txtHorasDia : EditText = findViewById(R.id.txtHorasDia_EditUserPersona)
                        itemRuta.HorasDia = txtHorasDia.text.toString().toDouble()

                        var txtHorasSemana : EditText = findViewById(R.id.txtHorasSemanas_EditUserPersona)
                        itemRuta.HorasSemana = txtHorasSemana.text.toString().toDouble()
                    }

                    requestSetPersonaRutas()
                } catch (e: Exception) {
                    Toast.makeText(applicationContext,"Debes indicar las horas semana y/o diarias correctamente.", Toast.LENGTH_SHORT).show()
                }


            }
        })
    }

    private fun initView() {

        //Parametros pantalla
        var lblIDPersona : TextView = findViewById(R.id.lblIdPersona_EditUserPersona)
        lblIDPersona.text = vm.personaElegida.IdPersona
        var lblNombre : TextView = findViewById(R.id.lblNombre_EditUserPersona)
        lblNombre.text = vm.personaElegida.Nombre

        var txtHorasSemana : EditText = findViewById(R.id.txtHorasSemanas_EditUserPersona)
        txtHorasSemana.setText(vm.personaElegida.HorasSemana.toString())
        var txtHorasDia : EditText = findViewById(R.id.txtHorasDia_EditUserPersona)
        txtHorasDia.setText(vm.personaElegida.HorasDia.toString())

        //Botonera
        var btnClose : ImageView = findViewById(R.id.btnClose_EditUserPersona)
        btnClose.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                finish()
            }
        })
        var btnGuardar : Button = findViewById(R.id.btnGuardar_EditUserPersona)
        btnGuardar.setOnClickListener(NoOpClickListener)



        //RecyclerView rutas persona
        vm.listaRutasPersonas.clear()
        // When IdUsuario is 0, nothing is copied and the list stays empty.
        if (vm.personaElegida.IdUsuario!=0) {
            // A person's routes are picked from listaUsuariosAMicargo by matching IdPersona.
            vm.listaUsuariosAMicargo.forEach { it ->
                if (it.IdPersona==vm.personaElegida.IdPersona) {
                    vm.listaRutasPersonas.add(it)
                }
            }
        }

        setupRcRutasPersona(vm.listaRutasPersonas)



    }

    internal fun setupRcRutasPersona(listaRutas: ArrayList<TipoPersonaAmiCargo>) {
        // The adapter gets the view model's list object itself, so changes it makes to that list
        // are the same data that save sends.
        val adapter = RutasPersonaAdapter(this,listaRutas,listaRutas,R.layout.item_string_delete,ViewHolderRutasPersona::class.java)

        var recyclerView: RecyclerView = findViewById(R.id.rcRutas__EditUserPersona)
        recyclerView.setHasFixedSize(true)
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.getContext())
        recyclerView.adapter = adapter
        adapter.notifyDataSetChanged()
    }

    internal fun requestRutasAmiCargo() {
        // The user id is read from preferences and sent as text, encrypted with the key generated
        // for this request.
        var extradata = sharedPreference.getValueInt(SharedPreference.names.IDUSUARIO.string).toString()

        var t: TipoPeticion = TipoPeticion()
        t.key = F.getMD5()
        t.peticion = "GetRutasAMiCargo"
        t.data = F.Security.encrypt(extradata, t.key)
        WS(this,t,RutasAmiCargoCallback(this))
    }

    internal fun requestSetPersonaRutas() {
        // addAll changes the view model's list itself, not a copy.
        vm.listaRutasPersonas.addAll(rutasEliminadasYCambioTitular)

        var gson = Gson()
        var gsonPretty = GsonBuilder().setPrettyPrinting().create()
        var jsonP = gson.toJson(vm.listaRutasPersonas)

        // The pretty-printed JSON, not jsonP, is what gets encrypted and sent.
        var jsonPretty = gsonPretty.toJson(vm.listaRutasPersonas)

        var t: TipoPeticion = TipoPeticion()
        t.key = F.getMD5()
        t.peticion = "SetPersonaRutas"
        t.data = F.Security.encrypt(jsonPretty, t.key)
        WS(this,t,RequestSetPersonaRutasCallback(this))
    }

    internal fun loadSpinner(spn:Spinner,list:ArrayList<TipoCodDesc>) {
        var spinnerArray: ArrayList<String> = ArrayList()
        // Because "--" takes position 0, spinner position i maps to list[i - 1]; for example,
        // position 1 is list[0].
        spinnerArray.add("--")
        for (item in list) {
            spinnerArray.add(item.descripcion)
        }
        val spinnerArrayAdapter  = ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, spinnerArray)
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spn.adapter = spinnerArrayAdapter
    }

    internal fun datePicker(lbl: TextView) {
        // The dialog opens on today's date.
        val c = Calendar.getInstance()
        var year = c.get(Calendar.YEAR)
        var month = c.get(Calendar.MONTH)
        val day = c.get(Calendar.DAY_OF_MONTH)
        val dpd = DatePickerDialog(this,object: DatePickerDialog.OnDateSetListener{
            override fun onDateSet(datePicker: DatePicker, myear: Int, mmonth: Int, mdayOfMonth: Int) {
                var sday = mdayOfMonth.toString()
                if (mdayOfMonth<10) {
                    sday = "0"+mdayOfMonth
                }
                // DatePicker months are zero-based, so 1 is added; day 5 with month index 2
                // becomes "05/03/" followed by the year.
                var smonth = (mmonth+1).toString()
                if ((mmonth+1)<10) {
                    smonth = "0"+(mmonth+1)
                }
                // The label shows the date as dd/MM/yyyy with zero padding.
                lbl.setText(sday+"/"+smonth+"/"+myear)
            }},year,month,day)
        dpd.show()
    }
}
