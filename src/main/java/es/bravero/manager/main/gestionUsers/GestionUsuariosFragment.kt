/*
 * Lists the people linked to the user id stored in SharedPreference, grouped per person with their
 * routes, and lets the user search them or pick a new one from a dialog. On every resume, two
 * web-service calls refill the raw lists in CentroViewModel. The first list's response is grouped
 * by IdPersona into listaPersonasAMicargo, filtered into listaPersonasAMicargoFiltrado and bound
 * to the RecyclerView. The add action in the options menu opens a dialog over the second list,
 * which has its own name filter. Picking a row in either list stores the choice in the view model
 * and starts EditUserPersonasActivity, and the raw lists are cleared when the fragment is
 * destroyed or detached.
 */
package es.bravero.manager.main.gestionUsers

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.SpannableString
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import es.alesagal.recycleradapter.RecyclerAdapter
import es.bravero.manager.R
import es.bravero.manager.tipos.TipoPersonaAmiCargo
import es.bravero.manager.tipos.TipoPeticion
import es.bravero.manager.tipos.TipoRespuesta
import es.bravero.manager.utils.F
import es.bravero.manager.utils.SharedPreference
import es.bravero.manager.utils.WS
import es.bravero.manager.utils.bold
import es.bravero.manager.utils.dialog
import es.bravero.manager.utils.log
import es.bravero.manager.utils.normal
import es.bravero.manager.utils.plus
import es.bravero.manager.utils.spannable
import es.bravero.manager.viewmodel.CentroViewModel
import es.bravero.manager.viewmodel.Injection
import es.bravero.manager.viewmodel.ViewModelFactory

import org.json.JSONArray

class GestionUsuariosFragment : Fragment() {

    lateinit var viewModelFactory: ViewModelFactory
    /**
     * Holds every list this fragment reads and writes; it is assigned in onCreateView, so any
     * access before that throws UninitializedPropertyAccessException.
     */
    lateinit var vm: CentroViewModel

    lateinit var sharedPreference: SharedPreference

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_gestion_usuarios, container, false)
        // Without this call onCreateOptionsMenu is never invoked and the add action never appears.
        setHasOptionsMenu(true)
        // context!! throws if the fragment is not attached, and the same holds for the factory
        // lookup below.
        sharedPreference = SharedPreference(this.context!!)

        viewModelFactory = Injection.provideViewModelFactory(this.context!!)
        // The provider ties the view model to this fragment, so a recreated view gets back the
        // same instance with its lists intact.
        vm = ViewModelProviders.of(this, viewModelFactory).get(CentroViewModel::class.java)

        handleActions(view)
        return view
    }

    private fun handleActions(v: View) {
        // For each edit onTextChanged runs before afterTextChanged, so the filtered groups are
        // rebuilt first and the adapter is then recreated over them.
        v.findViewById<EditText>(R.id.txtBuscar_PersonasAMiCargo)
            .addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    setupRcPersonas()
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    filtrarPersonas(s.toString())
                }
            })

    }

    override fun onResume() {
        super.onResume()
        // Both lists are fetched again on every resume, for example on returning from
        // EditUserPersonasActivity; the possible-people list is only stored, and it is shown once
        // the add dialog opens.
        requestPosiblesPersonasAmiCargo()
        requestPersonasAmiCargo()
    }

    override fun onDestroy() {
        // onDestroy and onDetach clear the same two raw lists, and clearing twice does no harm;
        // the grouped and filtered lists are left as they are.
        super.onDestroy()
        vm.listaPosiblesPersonasAMicargo.clear()
        vm.listaUsuariosAMicargo.clear()
    }

    override fun onDetach() {
        super.onDetach()
        vm.listaPosiblesPersonasAMicargo.clear()
        vm.listaUsuariosAMicargo.clear()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_add, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_add -> {
                // Inflate and set the layout for the dialog
                val layoutInflater = LayoutInflater.from(this.context)
                // Inflated with a null parent because the AlertDialog supplies its own container
                // once setView is called.
                val dialogView = layoutInflater.inflate(R.layout.dialog_add_persona_a_mi_cargo, null)

                // Create a dialog using builder and create visible
                val mAlertDialog = AlertDialog.Builder(this.context).setView(dialogView).show()
                // The filtered copy starts as the full list, but the first adapter is bound to the
                // raw list itself; only typing switches the dialog over to the filtered copy.
                vm.listaPosiblesPersonasAMicargoFiltrado.clear()
                for (usuario in vm.listaPosiblesPersonasAMicargo) {
                    vm.listaPosiblesPersonasAMicargoFiltrado.add(usuario)
                }
                setupRcPosiblesPersonas(vm.listaPosiblesPersonasAMicargo, mAlertDialog)

                // Close dialog
                dialogView.findViewById<ImageView>(R.id.btnClose_addPersonasAmiCargo).setOnClickListener {
                    mAlertDialog.dismiss()
                }
                // Handle Filtro
                dialogView.findViewById<EditText>(R.id.txtFiltrar_addPersonasAmiCargo)
                    .addTextChangedListener(object : TextWatcher {
                        override fun afterTextChanged(s: Editable?) {

                        }

                        override fun beforeTextChanged(
                            s: CharSequence?,
                            start: Int,
                            count: Int,
                            after: Int
                        ) {

                        }

                        override fun onTextChanged(
                            s: CharSequence?,
                            start: Int,
                            before: Int,
                            count: Int
                        ) {
                            // Each keystroke rebuilds the filtered copy from the raw list with a
                            // case-insensitive substring match, so every row needs a non-null
                            // Nombre, and then recreates the adapter. An empty box matches every
                            // row, since any string contains "".
                            vm.listaPosiblesPersonasAMicargoFiltrado.clear()
                            for (usuario in vm.listaPosiblesPersonasAMicargo) {
                                if (usuario.Nombre?.toLowerCase()!!
                                        .contains(s.toString().toLowerCase())
                                ) {
                                    vm.listaPosiblesPersonasAMicargoFiltrado.add(usuario)
                                }
                            }
                            setupRcPosiblesPersonas(vm.listaPosiblesPersonasAMicargoFiltrado, mAlertDialog)
                        }
                    })
                true
            }

            else -> {
                super.onOptionsItemSelected(item)
            }
        }

    }

    /**Personsa a mi cargo**/


    internal fun requestPersonasAmiCargo() {
        // The request carries the user id from SharedPreference as text, encrypted with the same
        // key that is also sent in the key field, while peticion names the server operation.
        val requestPeticion = TipoPeticion().apply {
            key = F.MD5
            peticion = "GetPersonasAMiCargo"
            data = F.Security.encrypt(
                sharedPreference.getValueInt(SharedPreference.names.IDUSUARIO.string).toString(),
                key
            )
        }

        WS(context, requestPeticion, object : WS.Callback {
            override fun onCompleted(respuesta: TipoRespuesta) {
                // A decrypt failure logs the exception, shows a dialog and returns before any list
                // is touched, so the previous contents stay on screen.
                val json = try {
                    F.Security.decrypt(respuesta.respuesta, respuesta.key)
                } catch (e: Exception) {
                    log(e)
                    dialog("Error Mobile Decrypt")
                    return
                }

                try {
                    val arrayUsuarios = JSONArray(json)
                    // The list is cleared only after the JSON parses as an array. If one element
                    // fails inside the loop, the list keeps the rows added before it and the
                    // deserialize dialog is shown.
                    vm.listaUsuariosAMicargo.clear()

                    for (i in 0 until arrayUsuarios.length()) {
                        vm.listaUsuariosAMicargo.add(TipoPersonaAmiCargo(arrayUsuarios.getJSONObject(i)))
                    }

                    // Order matters here: group the rows, then filter by what the search box holds,
                    // then rebuild the adapter.
                    convertirUsuariosAPersonasAmiCargo(vm.listaUsuariosAMicargo)
                    filtrarPersonas(view?.findViewById<EditText>(R.id.txtBuscar_PersonasAMiCargo)?.text?.toString().orEmpty())
                    setupRcPersonas()
                } catch (e: Exception) {
                    e.message
                    dialog("Error Mobile Deserialize")
                }
            }

            // onError shows estado and onDenied shows the response text. OK sends the same request
            // again, which can end in these callbacks once more, and cancel does nothing.
            override fun onError(respuesta: TipoRespuesta) {
                dialog(
                    respuesta.estado + "\n¿Reintentar?",
                    okListener = { requestPersonasAmiCargo() },
                    cancelListener = {  }
                )
            }

            override fun onDenied(respuesta: TipoRespuesta) {
                dialog(
                    respuesta.respuesta + "\n¿Reintentar?",
                    okListener = { requestPersonasAmiCargo() },
                    cancelListener = {  }
                )
            }

            override fun onObsolete(respuesta: TipoRespuesta) {
            }

        }, true)

    }


    /**
     * Fills only the raw possible-people list; nothing is drawn until the add dialog opens and
     * reads it.
     */
    private fun requestPosiblesPersonasAmiCargo() {
        val requestPeticion = TipoPeticion().apply {
            key = F.MD5
            peticion = "GetPosiblesPersonasAMiCargo"
            data = F.Security.encrypt(
                sharedPreference.getValueInt(SharedPreference.names.IDUSUARIO.string).toString(),
                key
            )
        }

        WS(context, requestPeticion, object : WS.Callback {
            override fun onCompleted(respuesta: TipoRespuesta) {
                val json = try {
                    F.Security.decrypt(respuesta.respuesta, respuesta.key)
                } catch (e: Exception) {
                    log(e)
                    dialog("Error Mobile Decrypt")
                    return
                }

                try {
                    val arrayUsuarios = JSONArray(json)
                    // Same rule as in requestPersonasAmiCargo: the list is cleared only after the
                    // array parses, and it is left partial when a single element fails.
                    vm.listaPosiblesPersonasAMicargo.clear()

                    for (i in 0 until arrayUsuarios.length()) {
                        vm.listaPosiblesPersonasAMicargo.add(TipoPersonaAmiCargo(arrayUsuarios.getJSONObject(i)))
                    }

                } catch (e: Exception) {
                    e.message
                    dialog("Error Mobile Deserialize")
                }
            }

            override fun onError(respuesta: TipoRespuesta) {
                dialog(
                    respuesta.estado + "\n¿Reintentar?",
                    okListener = { requestPosiblesPersonasAmiCargo() },
                    cancelListener = {  }
                )
            }

            override fun onDenied(respuesta: TipoRespuesta) {
                dialog(
                    respuesta.respuesta + "\n¿Reintentar?",
                    okListener = { requestPosiblesPersonasAmiCargo() },
                    cancelListener = {  }
                )
            }

            override fun onObsolete(respuesta: TipoRespuesta) {
            }

        }, true)
    }



    /**
     * Builds a new adapter over the filtered groups on each call instead of notifying the old one.
     * Each item is one person's group: element 0 supplies IdPersona and Nombre, and every element
     * adds one bold Detalle line under "Rutas:". For example, a group of two rows with Detalle R1
     * and R2 shows the Id, the Nombre, then "Rutas:" followed by R1 and R2 on separate lines.
     */
    internal fun setupRcPersonas() {
        val mAdapter: RecyclerAdapter<ViewHolderPersonasUsuario> = object : RecyclerAdapter<ViewHolderPersonasUsuario>
            (vm.listaPersonasAMicargoFiltrado, R.layout.item_string, ViewHolderPersonasUsuario::class.java) {
            override fun onBindViewHolder(holder: ViewHolderPersonasUsuario, position: Int) {

                if (vm.listaPersonasAMicargoFiltrado.size != 0){
                    val tipoPersonaAmiCargo = vm.listaPersonasAMicargoFiltrado[position][0]
                    val listaRutas = vm.listaPersonasAMicargoFiltrado[position]

                    holder.clParent.apply {
                        visibility = View.VISIBLE
                        setOnClickListener {
                            // The first row and the whole group are both handed over through the
                            // view model before the activity starts.
                            vm.personaElegida = tipoPersonaAmiCargo
                            vm.listaRutasPersonas = listaRutas
                            val intent = Intent(context, EditUserPersonasActivity::class.java)
                            startActivity(intent)
                        }
                    }
                    var spanR: SpannableString
                    var span = spannable {
                        normal("Id Persona: ") + tipoPersonaAmiCargo.IdPersona.bold() + "\n" + normal("Nombre: ") + (tipoPersonaAmiCargo.Nombre + "\n\n").bold()
                    }


                    span += spannable{ normal("Rutas:") }

                    for (nombreruta in vm.listaPersonasAMicargoFiltrado[position]){
                        spanR = spannable{
                            "\n${nombreruta.Detalle}".bold()
                        }
                        span += spanR
                    }

                    holder.lblNombrePersona.text = span
                }
                else{
                    // An empty filtered list hides the row instead of binding it.
                    holder.clParent.visibility = View.GONE
                }
            }
        }

        // view!! throws if this runs while the fragment has no view.
        view!!.findViewById<RecyclerView>(R.id.rc_PersonasAmiCargo).apply {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(context)
            adapter = mAdapter
            mAdapter.notifyDataSetChanged()
        }

    }

    /**
     * Rows with an empty IdPersona are hidden rather than removed, so they still take up a
     * position. Picking a row sets only personaElegida and leaves listaRutasPersonas as it was,
     * then starts the activity and closes the dialog.
     */
    private fun setupRcPosiblesPersonas(mList: ArrayList<TipoPersonaAmiCargo>, mAlertDialog: AlertDialog) {
        val mAdapter: RecyclerAdapter<ViewHolderPersonasUsuario> = object : RecyclerAdapter<ViewHolderPersonasUsuario>
            (mList, R.layout.item_string, ViewHolderPersonasUsuario::class.java) {
            override fun onBindViewHolder(holder: ViewHolderPersonasUsuario, position: Int) {
                val tipoPersonaAmiCargo = mList[position]
                if (tipoPersonaAmiCargo.IdPersona != "" ){

                    holder.clParent.apply {
                        visibility = View.VISIBLE
                        setOnClickListener {
                            vm.personaElegida = tipoPersonaAmiCargo
                            val intent = Intent(context, EditUserPersonasActivity::class.java)
                            startActivity(intent)
                            mAlertDialog.dismiss()
                        }
                    }

                    holder.lblNombrePersona.text = spannable {
                        normal("Id Persona: ") + tipoPersonaAmiCargo.IdPersona.bold() + "\n" + normal("Nombre: ") + tipoPersonaAmiCargo.Nombre.bold()
                    }
                }else holder.clParent.visibility = View.GONE
            }
        }

        // The dialog was already shown in onOptionsItemSelected, so its content view exists and
        // findViewById can reach the RecyclerView.
        mAlertDialog.findViewById<RecyclerView>(R.id.rc_addPersonasAmiCargo).apply {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(context)
            adapter = mAdapter
            mAdapter.notifyDataSetChanged()
        }


    }

    /**
     * Groups rows by IdPersona, keeping groups in the order each id first appears; every later row
     * is compared with element 0 of every existing group. For example, rows A(7), B(9), C(7) give
     * [[A, C], [B]]. The index-0 branch only opens the first group, which the else branch would
     * also do since no group exists yet. The work grows with rows times groups.
     */
    internal fun convertirUsuariosAPersonasAmiCargo(mList: ArrayList<TipoPersonaAmiCargo>) {
        vm.listaPersonasAMicargo.clear()

        mList.forEachIndexed { index, u ->

            if (index == 0) {
                vm.listaPersonasAMicargo.add(ArrayList())
                vm.listaPersonasAMicargo[0].add(u)
            }
            else {
                var coinc = false
                vm.listaPersonasAMicargo.forEach {
                    if (it[0].IdPersona == u.IdPersona){
                        coinc = true
                        it.add(u)
                    }
                }

                if (!coinc){
                    vm.listaPersonasAMicargo.add(arrayListOf(u))
                }
            }
        }
    }

    /**
     * Splits on single spaces, so consecutive spaces produce empty words that the palabra != ""
     * test skips. For example, "ana lopez" gives ["ana", "lopez"] and keeps the groups whose first
     * Nombre contains either word. A box holding only spaces is not "", so it keeps no group,
     * while an empty box keeps every group. The filtered list is the same object that the adapter
     * in setupRcPersonas reads.
     */
    internal fun filtrarPersonas(cadena: String) {
        val listaPersonasAMicargo = vm.listaPersonasAMicargo
        val listaPersonasAMicargoFiltrada = vm.listaPersonasAMicargoFiltrado
        listaPersonasAMicargoFiltrada.clear()
        val palabrasAFiltrar = cadena.replace(" ", "¡").split("¡")

        when (cadena) {
            "" -> {
                listaPersonasAMicargo.forEach {
                    listaPersonasAMicargoFiltrada.add(it)
                }
            }
            else -> {
                palabrasAFiltrar.forEach { palabra ->
                    listaPersonasAMicargo.forEach {
                        // This is a case-insensitive substring match on the first row's nombre,
                        // and a null nombre throws. A group is added only once even when several
                        // words hit it; two people with the same nombre are two groups.
                        if (it[0].Nombre?.toLowerCase()!!.contains(palabra.toLowerCase()) && palabra != "") {
                            var estaYa = false
                            listaPersonasAMicargoFiltrada.forEach { pers ->
                                if (pers[0].IdPersona == it[0].IdPersona) estaYa = true
                            }
                            if (!estaYa) listaPersonasAMicargoFiltrada.add(it)
                        }
                    }
                }
            }
        }
    }
}
