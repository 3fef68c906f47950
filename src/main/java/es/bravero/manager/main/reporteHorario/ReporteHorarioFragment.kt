/*
 * Shows the signed-in user's hour reports as cards, one per person and date, each with an inner
 * list of its entries. On every resume it rebuilds the user from shared preferences and sends
 * three encrypted WS requests, and their results replace lists in the shared CentroViewModel. Only
 * the reports response rebuilds the screen: it groups the rows and installs a new outer adapter,
 * which creates an inner adapter for each card. A long press on a card or entry asks for
 * confirmation, then sends one delete per entry, and each success reloads the reports. The add
 * menu item opens AddReporteHorarioActivity.
 */
package es.bravero.manager.main.reporteHorario

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import es.alesagal.recycleradapter.RecyclerAdapter
import es.bravero.manager.R
import es.bravero.manager.tipos.TipoHoraNomina
import es.bravero.manager.tipos.TipoPeticion
import es.bravero.manager.tipos.TipoReporteHoraNomina
import es.bravero.manager.tipos.TipoRespuesta
import es.bravero.manager.tipos.TipoUsuario
import es.bravero.manager.utils.F
import es.bravero.manager.utils.SharedPreference
import es.bravero.manager.utils.WS
import es.bravero.manager.utils.dialog
import es.bravero.manager.utils.log
import es.bravero.manager.viewmodel.CentroViewModel
import es.bravero.manager.viewmodel.Injection
import es.bravero.manager.viewmodel.ViewModelFactory
import org.json.JSONArray

class ReporteHorarioFragment : Fragment() {

    /**
     * Holds the lists that the request callbacks fill and the adapters read. It is set in
     * onCreateView, which runs before onResume, so the requests always find it ready.
     */
    lateinit var vm: CentroViewModel
    lateinit var viewModelFactory: ViewModelFactory
    /**
     * Source of the user and person ids copied into vm.user on each resume.
     */
    lateinit var sharedPreference: SharedPreference

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_reporte_horario, container, false)

        // Without this call the fragment's onCreateOptionsMenu and onOptionsItemSelected are never
        // invoked, so the add action would not appear.
        setHasOptionsMenu(true)
        // context!! throws if the fragment is detached; during onCreateView it is attached.
        sharedPreference = SharedPreference(context!!)
        viewModelFactory = Injection.provideViewModelFactory(context!!)
        // The factory hands out the one view model that AddReporteHorarioActivity also reads.
        vm = ViewModelProviders.of(this, viewModelFactory).get(CentroViewModel::class.java)

        return view
    }

    override fun onResume() {
        super.onResume()

        // A fresh TipoUsuario is built each time, so ids saved while the screen was away are
        // picked up. All three requests serialize vm.user, so it must be set before they run.
        vm.user = TipoUsuario()
        vm.user.idUsuario = sharedPreference.getValueInt(SharedPreference.names.IDUSUARIO.string)
        vm.user.idPersona = sharedPreference.getValueString(SharedPreference.names.IDPERSONA.string).orEmpty()

        // Clearing before the request empties the grouped list early, and the shown list with it;
        // the three requests run independently and their completion order is not fixed.
        vm.listReporteHorasNominaOrdenada.clear()
        // Before the first reports response arrives, the list has no adapter yet and nothing is
        // notified.
        view?.findViewById<RecyclerView>(R.id.rcPersonaHorasNomina)?.adapter?.notifyDataSetChanged()

        // Only the reports response touches this screen's list; the sections and hour types only
        // fill view model lists that this fragment does not read.
        requestReportesHorasNomina()
        requestSeccionesTiendaNomina()
        requestTipoHoraNomina()
    }

    /**
     * Each element of the grouped list is one group of reports; its first entry supplies the name,
     * date and person id shown on the card.
     */
    internal fun setupRcPersonasNomina() {
        val adapter = object : RecyclerAdapter<ViewHolderPersonaNomina>(
            vm.listReporteHorasNominaOrdenada,
            R.layout.item_persona_horas_nomina,
            ViewHolderPersonaNomina::class.java
        ) {
            override fun onBindViewHolder(holder: ViewHolderPersonaNomina, position: Int) {
                // Binding changes a holder's visibility, padding and date label, and later binds
                // never undo those changes. Turning recycling off keeps a reused holder from
                // carrying another position's state.
                holder.setIsRecyclable(false)

                // A group whose first entry has an empty person id, or the date text "01/01/1900",
                // is collapsed and gets no listener or inner list.
                if (vm.listReporteHorasNominaOrdenada[position][0].IdPersona == "" || vm.listReporteHorasNominaOrdenada[position][0].FechaHoras == "01/01/1900") {
                    holder.clParent.visibility = View.GONE
                } else {
                    // The date label shows only on the first card of a run of equal dates, and
                    // that run start also gets 20 px of top padding. Position 0 keeps its label
                    // with no padding. With dates A, A, B, the second card hides its label and the
                    // third is padded. Runs depend on the server's order, because groups keep the
                    // order in which each first appears.
                    if (position > 0)
                        if (vm.listReporteHorasNominaOrdenada[position][0].FechaHoras == vm.listReporteHorasNominaOrdenada[position - 1][0].FechaHoras)
                            holder.lblFecha.visibility = View.GONE
                        else {
                            holder.clParent.setPadding(0, 20, 0, 0)
                        }

                    val clParent = holder.clParent
                    clParent.visibility = View.VISIBLE

                    // Confirming deletes every entry of the group, with one request each, and each
                    // success reloads the whole list.
                    clParent.setOnLongClickListener(object : View.OnLongClickListener {
                        override fun onLongClick(v: View?): Boolean {
                            val builder = AlertDialog.Builder(clParent.context)
                            builder.setTitle("Borrar registro")
                            builder.setMessage(
                                "¿Quieres borrar el registro de ${vm.listReporteHorasNominaOrdenada[position][0].Nombre} para del ${vm.listReporteHorasNominaOrdenada[position][0].FechaHoras}?"
                            )

                            builder.setPositiveButton("Sí",
                                object : DialogInterface.OnClickListener {
                                    override fun onClick(dialog: DialogInterface?, which: Int) {
                                        // position was captured at bind time; the list is indexed
                                        // again when the button is pressed.
                                        vm.listReporteHorasNominaOrdenada[position].forEach {
                                            requestDeleteReporteHorasNomina(it)
                                        }
                                    }
                                })
                            builder.setNegativeButton("No",
                                object : DialogInterface.OnClickListener {
                                    override fun onClick(dialog: DialogInterface?, which: Int) {
                                        // Do nothing
                                    }
                                })
                            builder.show()
                            return true
                        }
                    })

                    // Adds up the minutes of all raw reports with this card's date, whatever their
                    // person. Horas is split on ":" as hours and minutes, so "07:30" counts
                    // 7*60+30 = 450. A value without ":" or with non-numeric parts throws here.
                    var totalMinutosPersona = 0
                    vm.listReporteHorasNomina.forEach {
                        if (it.FechaHoras == vm.listReporteHorasNominaOrdenada[position][0].FechaHoras)
                            totalMinutosPersona += it.Horas.split(":")[0].toInt() * 60 + it.Horas.split(
                                ":"
                            )[1].toInt()
                    }
                    // 450 minutes gives 7 hours and 30 minutes; values below 10 get a leading
                    // zero, so the result is "07" and "30".
                    val horasPersona = totalMinutosPersona / 60
                    val minutosPersona = totalMinutosPersona % 60

                    var strHoraPersona = horasPersona.toString()
                    if (horasPersona < 10)
                        strHoraPersona = "0$horasPersona"

                    var strMinutosPersona = minutosPersona.toString()
                    if (minutosPersona < 10)
                        strMinutosPersona = "0${minutosPersona}"

                    // The same sum, limited to this group's own entries; for 125 minutes the parts
                    // become "02" and "05".
                    var totalMinutosFecha = 0
                    vm.listReporteHorasNominaOrdenada[position].forEach {
                        totalMinutosFecha += it.Horas.split(":")[0].toInt() * 60 + it.Horas.split(
                            ":"
                        )[1].toInt()
                    }
                    val horasFecha = totalMinutosFecha / 60
                    val minutosFecha = totalMinutosFecha % 60

                    var strHoraFecha = horasFecha.toString()
                    if (horasFecha < 10)
                        strHoraFecha = "0$horasFecha"

                    var strMinutosFecha = minutosFecha.toString()
                    if (minutosFecha < 10)
                        strMinutosFecha = "0${minutosFecha}"

                    holder.lblFecha.text = vm.listReporteHorasNominaOrdenada[position][0].FechaHoras
                    holder.lblNombre.text =
                        vm.listReporteHorasNominaOrdenada[position][0].Nombre
                    // A new inner adapter is created on every bind. The card is passed along so
                    // that a long press on an entry can trigger the card's delete dialog.
                    setupRcHorasPersonaNomina(
                        vm.listReporteHorasNominaOrdenada[position],
                        holder.rcHoras,
                        holder.clParent
                    )
                }
            }
        }

        // This runs from a network callback, so the fragment view may have been destroyed before
        // the response arrived; then there is no list to fill.
        view?.findViewById<RecyclerView>(R.id.rcPersonaHorasNomina)?.also {
            it.setHasFixedSize(true)
            it.layoutManager = LinearLayoutManager(it.context)
            it.adapter = adapter
        }
    }

    /**
     * Lists the entries of one group, using the list instance held in
     * vm.listReporteHorasNominaOrdenada.
     */
    internal fun setupRcHorasPersonaNomina(
        listaHoras: ArrayList<TipoReporteHoraNomina>,
        rc: RecyclerView,
        clParentParent: ConstraintLayout
    ) {
        val adapter = object : RecyclerAdapter<ViewHolderHorasPersonaNomina>(
            listaHoras,
            R.layout.item_hora_nomina,
            ViewHolderHorasPersonaNomina::class.java
        ) {
            override fun onBindViewHolder(holder: ViewHolderHorasPersonaNomina, position: Int) {
                // An empty group binds nothing.
                if (listaHoras.size == 0)
                    return

                // Each row reads as the hours, the hour-type description, "en", and the section.
                holder.lblNombre.text = String.format(
                    "%s %s en %s", listaHoras[position].Horas,
                    listaHoras[position].DescTipoHoras, listaHoras[position].Seccion
                )

                // Rows have their own delete button, but it stays hidden; deletion goes only
                // through the card's long press.
                holder.btnDelete.visibility = View.GONE

                holder.clParent.setOnLongClickListener(object : View.OnLongClickListener {
                    override fun onLongClick(v: View?): Boolean {
                        // Forwards the press to the card's long-click listener, so a press on a
                        // row opens the same whole-group delete dialog.
                        clParentParent.performLongClick()
                        return true
                    }
                })
            }
        }

        rc.setHasFixedSize(true)
        rc.layoutManager = LinearLayoutManager(rc.context)
        rc.adapter = adapter
    }

    /**
     * Sends vm.user as JSON, encrypted with F.MD5 as key, under the name GetHorasNomina. The
     * response is decrypted with the key it carries.
     */
    internal fun requestReportesHorasNomina() {
        val data = vm.user.toJson()

        val peticion = TipoPeticion()
        peticion.key = F.MD5
        peticion.peticion = "GetHorasNomina"
        peticion.data = F.Security.encrypt(data, peticion.key)

        // When the fragment is detached, context is null and no request is sent or retried.
        val ctx = context
        if (ctx != null) {
            WS(ctx, peticion, object : WS.Callback {
                override fun onCompleted(respuesta: TipoRespuesta) {
                    val data: JSONArray
                    val strDecrypt: String

                    // A decrypt failure is logged, reported in a dialog and ends the callback, so
                    // the lists keep what they held.
                    try {
                        strDecrypt = F.Security.decrypt(respuesta.respuesta, respuesta.key)
                    } catch (e: Exception) {
                        log(ctx, e)
                        dialog(ctx, "Error Mobile Decrypt")
                        return
                    }

                    try {
                        data = JSONArray(strDecrypt)

                        // Both lists are emptied before refilling, so a reload after a delete
                        // replaces the rows instead of adding to them.
                        vm.listReporteHorasNomina.clear()
                        vm.listReporteHorasNominaOrdenada.clear()
                        for (i in 0 until data.length()) {
                            vm.listReporteHorasNomina.add(TipoReporteHoraNomina(data.getJSONObject(i)))
                        }

                        // Group the reports by person and date
                        vm.listReporteHorasNominaOrdenada.clear()
                        var posicionEncontrada = false
                        // The first report starts group 0. Each later report joins the group whose
                        // first entry has the same person id and date, or starts a new group at
                        // the end. A new group is only made when nothing matches, so at most one
                        // group matches and each report is added once. Example: (P1,d1), (P2,d1),
                        // (P1,d1) yields [r0,r2] and [r1]. An empty response leaves no groups.
                        for ((index, reporte) in vm.listReporteHorasNomina.withIndex()) {
                            if (index == 0) {
                                vm.listReporteHorasNominaOrdenada.add(ArrayList())
                                vm.listReporteHorasNominaOrdenada[index].add(reporte)
                            } else {
                                posicionEncontrada = false
                                vm.listReporteHorasNominaOrdenada.forEach {
                                    if (it[0].IdPersona == reporte.IdPersona && it[0].FechaHoras == reporte.FechaHoras) {
                                        it.add(reporte)
                                        posicionEncontrada = true
                                    }
                                }

                                if (!posicionEncontrada) {
                                    vm.listReporteHorasNominaOrdenada.add(ArrayList())
                                    vm.listReporteHorasNominaOrdenada[vm.listReporteHorasNominaOrdenada.count() - 1].add(
                                        reporte
                                    )
                                }
                            }
                        }
                        // A new outer adapter replaces the old one after every successful load.
                        setupRcPersonasNomina()
                    } catch (e: Exception) {
                        val strException = e.message
                        dialog(ctx, "Error Mobile Deserialize")
                    }
                }

                // The positive choice sends the same request again; the negative one closes the
                // host activity.
                override fun onError(respuesta: TipoRespuesta) {
                    dialog(ctx, respuesta.estado + "\n¿Reintentar?",
                        {
                            requestReportesHorasNomina()
                        }, {
                            activity?.finish()
                        })
                }

                // Shows the server's respuesta text instead of estado, with the same
                // retry-or-close choice.
                override fun onDenied(respuesta: TipoRespuesta) {
                    dialog(ctx, respuesta.respuesta + "\n¿Reintentar?",
                        {
                            requestReportesHorasNomina()
                        }, {
                            activity?.finish()
                        })
                }

                // F.onObsolete runs only while an activity is attached; otherwise the response is
                // dropped.
                override fun onObsolete(respuesta: TipoRespuesta) {
                    activity?.let { F.onObsolete(it) }
                }
            })
        }
    }

    /**
     * Same request flow under GetSeccionesNomina; the response is read as a JSON array of plain
     * strings.
     */
    private fun requestSeccionesTiendaNomina() {
        val data = vm.user.toJson()

        val peticion = TipoPeticion()
        peticion.key = F.MD5
        peticion.peticion = "GetSeccionesNomina"
        peticion.data = F.Security.encrypt(data, peticion.key)

        val ctx = context
        if (ctx != null) {
            WS(ctx, peticion, object : WS.Callback {
                override fun onCompleted(respuesta: TipoRespuesta) {
                    val data: JSONArray
                    val strDecrypt: String

                    try {
                        strDecrypt = F.Security.decrypt(respuesta.respuesta, respuesta.key)
                    } catch (e: Exception) {
                        log(ctx, e)
                        dialog(ctx, "Error Mobile Decrypt")
                        return
                    }

                    try {
                        data = JSONArray(strDecrypt)

                        // Clearing first makes each resume replace the sections instead of
                        // appending duplicates.
                        vm.listSeccionesNomina.clear()

                        for (i in 0 until data.length()) {
                            vm.listSeccionesNomina.add(data.getString(i))
                        }
                    } catch (e: Exception) {
                        log(ctx, e)
                        dialog(ctx, "Error Mobile Deserialize")
                    }
                }

                override fun onError(respuesta: TipoRespuesta) {
                    dialog(ctx, respuesta.estado + "\n¿Reintentar?",
                        {
                            requestSeccionesTiendaNomina()
                        }, {
                            activity?.finish()
                        })
                }

                override fun onDenied(respuesta: TipoRespuesta) {
                    dialog(ctx, respuesta.respuesta + "\n¿Reintentar?",
                        {
                            requestSeccionesTiendaNomina()
                        }, {
                            activity?.finish()
                        })
                }

                override fun onObsolete(respuesta: TipoRespuesta) {
                    activity?.let { F.onObsolete(it) }
                }
            })
        }
    }

    /**
     * Same flow under GetTipoHoraNomina; each array element becomes a TipoHoraNomina.
     */
    private fun requestTipoHoraNomina() {
        val data = vm.user.toJson()

        val peticion = TipoPeticion()
        peticion.key = F.MD5
        peticion.peticion = "GetTipoHoraNomina"
        peticion.data = F.Security.encrypt(data, peticion.key)

        val ctx = context
        if (ctx != null) {
            WS(ctx, peticion, object : WS.Callback {
                override fun onCompleted(respuesta: TipoRespuesta) {
                    val data: JSONArray
                    val strDecrypt: String

                    try {
                        strDecrypt = F.Security.decrypt(respuesta.respuesta, respuesta.key)
                    } catch (e: Exception) {
                        log(ctx, e)
                        dialog(ctx, "Error Mobile Decrypt")
                        return
                    }

                    try {
                        data = JSONArray(strDecrypt)

                        // Cleared before refilling for the same reason as the sections list.
                        vm.listTipoHoraNomina.clear()

                        for (i in 0 until data.length()) {
                            vm.listTipoHoraNomina.add(TipoHoraNomina(data.getJSONObject(i)))
                        }
                    } catch (e: Exception) {
                        log(ctx, e)
                        dialog(ctx, "Error Mobile Deserialize")
                    }
                }

                override fun onError(respuesta: TipoRespuesta) {
                    dialog(ctx, respuesta.estado + "\n¿Reintentar?",
                        {
                            requestTipoHoraNomina()
                        }, {
                            activity?.finish()
                        })
                }

                override fun onDenied(respuesta: TipoRespuesta) {
                    dialog(ctx, respuesta.respuesta + "\n¿Reintentar?",
                        {
                            requestTipoHoraNomina()
                        }, {
                            activity?.finish()
                        })
                }

                override fun onObsolete(respuesta: TipoRespuesta) {
                    activity?.let { F.onObsolete(it) }
                }
            })
        }
    }

    /**
     * Sends one report entry's JSON to the server for deletion. On success the list is reloaded
     * before the toast; on error or denial the positive button sends it again and the negative one
     * closes the activity.
     */
    internal fun requestDeleteReporteHorasNomina(r: TipoReporteHoraNomina) {
        // Only the entry's own JSON is sent; the user is not part of this request.
        val data = r.toJson()

        val peticion = TipoPeticion()
        peticion.key = F.MD5
        peticion.peticion = "DeleteReporteHoraNomina"
        peticion.data = F.Security.encrypt(data, peticion.key)

        val ctx = context
        if (ctx != null) {
            WS(ctx, peticion, object : WS.Callback {
                override fun onCompleted(respuesta: TipoRespuesta) {
                    // Deleting a group of three entries sends three deletes, and so three full
                    // reloads. The response body is ignored.
                    requestReportesHorasNomina()
                    Toast.makeText(ctx, "Reporte eliminado con éxito", Toast.LENGTH_SHORT).show()
                }

                override fun onError(respuesta: TipoRespuesta) {
                    dialog(ctx, respuesta.estado + "\n¿Reintentar?",
                        {
                            requestDeleteReporteHorasNomina(r)
                        }, {
                            activity?.finish()
                        })
                }

                override fun onDenied(respuesta: TipoRespuesta) {
                    dialog(ctx, respuesta.respuesta + "\n¿Reintentar?",
                        {
                            requestDeleteReporteHorasNomina(r)
                        }, {
                            activity?.finish()
                        })
                }

                override fun onObsolete(respuesta: TipoRespuesta) {
                    activity?.let { F.onObsolete(it) }
                }
            })
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // menu_add supplies the action_add item handled below.
        inflater.inflate(R.menu.menu_add, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_add -> {
                // When this activity closes and the fragment resumes, onResume reloads the list,
                // so a report added there appears.
                startActivity(Intent(context, AddReporteHorarioActivity::class.java))
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }
}
