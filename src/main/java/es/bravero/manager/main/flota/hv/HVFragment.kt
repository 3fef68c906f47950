/*
 * Lists the logged-in user's HV sheets and lets the user edit, inspect or delete each one. refresh
 * asks the web service for "getHVs" with the user encrypted under a fresh key, decrypts the reply,
 * keeps only the user's sheets and hands them to the adapter. A tap on a card opens an options
 * dialog whose choices lead to editing, the tickets list, the revisions list or deletion. Deletion
 * sends the sheet back through "setHV" with its deleted flag set and then calls refresh. A new
 * sheet can't be added while a loaded sheet has an empty fechaFin.
 */
package es.bravero.manager.main.flota.hv

import android.content.Intent
import android.view.View
import com.afollestad.materialdialogs.MaterialDialog
import es.bravero.manager.R
import es.bravero.manager.main.flota.revisiones.RevisionesListActivity
import es.bravero.manager.main.flota.ticket.TicketVListActivity
import es.bravero.manager.tipos.MaterialSimpleListItem
import es.bravero.manager.tipos.TipoHV
import es.bravero.manager.tipos.TipoPeticion
import es.bravero.manager.tipos.TipoRespuesta
import es.bravero.manager.utils.F
import es.bravero.manager.utils.SharedPreference
import es.bravero.manager.utils.WS
import es.bravero.manager.utils.adapters.MaterialSimpleListAdapter
import es.bravero.manager.utils.adapters.RVAdapter
import es.bravero.manager.utils.base.baseReportListFragment.BaseReportListFragment
import es.bravero.manager.utils.db.DB
import es.bravero.manager.utils.dialog
import es.bravero.manager.utils.log
import kotlinx.android.synthetic.main.card_hv.view.*
import org.json.JSONArray
import org.json.JSONException
import java.util.Locale

class HVFragment : BaseReportListFragment() {
    override val listenerKey: Int = 0
    override val baseReporteActivity = HVActivity()
    override val adapter: RVAdapter<TipoHV> by lazy {
        RVAdapter<TipoHV>(R.layout.card_hv) {
            with(itemView) {
                item?.also { hv ->
                    tvHV.text = String.format("%s", hv.idHoja)
                    tvModelo.text = hv.modelo
                    tvMatricula.text = hv.matricula
                    tvFechaIni.text = String.format("%s %s", hv.fechaIni, hv.horaIni)
                    // Groups thousands by the device locale, so 12345 becomes "12,345 km" in an
                    // English locale.
                    tvKmIni.text = String.format(Locale.getDefault(), "%,d km", hv.kmIni)
                    // An empty fechaFin marks a sheet as still open, the same test hasOpenHV uses,
                    // so the end cell shows the placeholder mask instead.
                    if (hv.fechaFin == "") tvFechaFin.setText(R.string.mask_datetime)
                    else tvFechaFin.text = String.format("%s %s", hv.fechaFin, hv.horaFin)
                    // A kmFin of zero is shown as "- km", so a sheet without a final reading shows
                    // no number.
                    if (hv.kmFin == 0) tvKmFin.text = String.format("%s km", "-")
                    else tvKmFin.text = String.format(Locale.getDefault(), "%,d km", hv.kmFin)
                    tvImputacion.text = hv.detalle
                    // Locale.US keeps a decimal point whatever the device language, so 12.5 is
                    // shown as "12.50 €".
                    tvTotalTickets.text = String.format(Locale.US, "%.2f €", hv.totalTickets)
                    // The ITV and revision icons are visible only when their field is exactly 1.
                    ivItv.visibility = if (hv.itv == 1) View.VISIBLE else View.GONE
                    ivRevision.visibility = if (hv.revision != 1) View.GONE else View.VISIBLE
                    // The click passes the card's adapterPosition, which showDialogChooser uses to
                    // index adapter.items.
                    cardView.setOnClickListener { onClickListener(adapterPosition) }
                }
            }
        }
    }

    /**
     * The request key comes from F.getMD5 and also encrypts the data. If encryption throws, the
     * exception is only logged and the request is still sent.
     */
    override fun refresh() {
        val user = DB.getUser(sharedPreference.getValueInt(SharedPreference.names.IDUSUARIO.string))
        val peticion = TipoPeticion()
        peticion.key = F.getMD5()
        try {
            peticion.peticion = "getHVs"
            peticion.data = F.Security.encrypt(user.toJson(), peticion.key)
        } catch (e: Exception) {
            log(context, e)
        }
        // The call is made only while the fragment is attached to an activity, and that activity
        // is the context for every dialog below.
        activity?.apply {
            WS(context, peticion, object : WS.Callback {
                override fun onCompleted(respuesta: TipoRespuesta) {
                    // If decryption fails, an error dialog is shown and the method returns, so the
                    // list keeps its previous items.
                    val s: String = try {
                        F.Security.decrypt(respuesta.respuesta, respuesta.key)
                    } catch (e: Exception) {
                        log(this@apply, e)
                        dialog(this@apply, "Error Mobile Decrypt")
                        return
                    }
                    // The whole list is built before it is assigned, so a parse error partway
                    // through leaves the adapter unchanged.
                    val list = ArrayList<TipoHV>()
                    try {
                        val jsa = JSONArray(s)
                        for (i in 0 until jsa.length()) {
                            // Only the sheets that belong to the logged-in user are listed
                            if (TipoHV(jsa.getJSONObject(i)).idUser == sharedPreference.getValueInt(SharedPreference.names.IDUSUARIO.string))
                                list.add(TipoHV(jsa.getJSONObject(i)))
                        }
                    } catch (e: Exception) {
                        log(this@apply, e)
                        dialog(this@apply, "Error Mobile Deserialize")
                        return
                    }
                    // Replacing the items also changes the result of hasOpenHV and the positions
                    // the options dialog reads.
                    adapter.items = list
                }

                override fun onError(respuesta: TipoRespuesta) {
                    // Choosing retry calls refresh again, and the other choice closes the host
                    // activity.
                    dialog(this@apply, respuesta.estado + "\n¿Reintentar?", { refresh() }, { finish() })
                }

                override fun onDenied(respuesta: TipoRespuesta) {
                    dialog(this@apply, respuesta.respuesta + "\n¿Reintentar?", { refresh() }, { finish() })
                }

                override fun onObsolete(respuesta: TipoRespuesta) {
                    F.onObsolete(this@apply)
                }
            })
        }
    }

    override fun onClickListener(position: Int) {
        showDialogChooser(position)
    }

    /**
     * The check covers only the sheets loaded by the last refresh.
     */
    override fun addItemReport() {
        if (!hasOpenHV())
            super.addItemReport()
        else dialog(this, "Hay una hoja abierta")
    }

    private fun hasOpenHV(): Boolean = adapter.items.any { it.fechaFin == "" }

    private fun showDialogChooser(position: Int) {
        val hoja = adapter.items[position]
        activity?.also { activity ->
            MaterialDialog.Builder(this.activity!!)
                .title("Opciones hoja #" + hoja.idHoja)
                .adapter(MaterialSimpleListAdapter(MaterialSimpleListAdapter.Callback { materialDialog, index, item ->
                    materialDialog?.dismiss()
                    // Each index matches the order in which the four items are added below: 0
                    // edit, 1 tickets, 2 revisions, 3 delete.
                    when (index) {
                        0 -> super.editItemReport(hoja)
                        1 -> {
                            // The chosen sheet travels to the next screen as the "report" extra.
                            activity.startActivity(Intent(context, TicketVListActivity::class.java).apply { putExtra("report", hoja) })
                        }
                        2 -> {
                            activity.startActivity(Intent(context, RevisionesListActivity::class.java).apply { putExtra("report", hoja) })
                        }
                        // delete runs only when the confirmation is accepted, and the negative
                        // action is null.
                        3 -> dialog(activity, "¿Seguro que desea eliminar la hoja #" + hoja.idHoja + "?", { delete(hoja) }, null)
                    }
                }).apply {
                    add(MaterialSimpleListItem.Builder(activity).content("Modificar").icon(R.drawable.ic_edit).build())
                    add(MaterialSimpleListItem.Builder(activity).content("Tickets").icon(R.drawable.ic_ticket).build())
                    add(MaterialSimpleListItem.Builder(activity).content("Revisiones").icon(R.drawable.ic_mantenimiento).build())
                    add(MaterialSimpleListItem.Builder(activity).content("Eliminar").icon(R.drawable.ic_delete).build())
                }, null)
                .show()
        }
    }

    /**
     * Sets deleted on the same object the adapter holds before sending it as "setHV". A successful
     * reply triggers refresh, which reloads the list from the server.
     */
    fun delete(hoja: TipoHV) {
        val data = try {
            hoja.deleted = true
            hoja.toJson()
        } catch (e: JSONException) {
            log(context, e)
            ""
        }
        val peticion = TipoPeticion()
        peticion.key = F.getMD5()
        peticion.peticion = "setHV"
        try {
            peticion.data = F.Security.encrypt(data, peticion.key)
        } catch (e: Exception) {
            log(context, e)
        }
        WS(activity, peticion, object : WS.Callback {
            override fun onCompleted(respuesta: TipoRespuesta) {
                refresh()
            }

            // Unlike refresh, errors here are only shown, with no retry choice.
            override fun onError(respuesta: TipoRespuesta) = dialog(this@HVFragment, respuesta.estado)

            override fun onDenied(respuesta: TipoRespuesta) = dialog(this@HVFragment, respuesta.respuesta)

            override fun onObsolete(respuesta: TipoRespuesta) = F.onObsolete(activity)
        })
    }

}
