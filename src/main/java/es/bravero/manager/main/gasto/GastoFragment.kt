/*
 * Shows the user's expense records as cards and lets them photograph or delete one. refresh sends
 * a "getGastos" request carrying the stored user, decrypts the reply, keeps entries whose idUser
 * matches the stored user id and assigns them to the adapter, which binds each card. Tapping a
 * card goes through onClickListener to showDialogChooser. Its delete option leads to delete, which
 * confirms, marks the record deleted, sends "setGasto" and calls refresh on success so the list is
 * reloaded rather than edited locally.
 */
package es.bravero.manager.main.gasto

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.afollestad.materialdialogs.MaterialDialog
import es.bravero.manager.R
import es.bravero.manager.tipos.MaterialSimpleListItem
import es.bravero.manager.tipos.TipoGasto
import es.bravero.manager.tipos.TipoPeticion
import es.bravero.manager.tipos.TipoRespuesta
import es.bravero.manager.utils.C
import es.bravero.manager.utils.F
import es.bravero.manager.utils.SharedPreference
import es.bravero.manager.utils.WS
import es.bravero.manager.utils.adapters.MaterialSimpleListAdapter
import es.bravero.manager.utils.adapters.RVAdapter
import es.bravero.manager.utils.base.baseReportListFragment.BaseReportListFragment
import es.bravero.manager.utils.db.DB
import es.bravero.manager.utils.dialog
import es.bravero.manager.utils.log
import org.json.JSONArray
import org.json.JSONException
import java.util.Locale

/**
 * Fills in BaseReportListFragment with a card adapter, refresh and click handling; the two
 * properties below are overrides read by that base class.
 */
class GastoFragment : BaseReportListFragment() {
    override val baseReporteActivity = GastoActivity()
    override val listenerKey = C.FOTO.GASTO

    /**
     * Builds the options menu for the tapped card; position indexes adapter.items, so it must come
     * from the current adapter list.
     */
    private fun showDialogChooser(position: Int) {
        // If the fragment has no activity, nothing is shown; otherwise the activity is the context
        // for the builders and for the photo call.
        activity?.let {
            val ticket = adapter.items[position]
            val callback: MaterialSimpleListAdapter.Callback = object : MaterialSimpleListAdapter.Callback {
                override fun onMaterialListItemSelected(dialog: MaterialDialog?, index: Int, item: MaterialSimpleListItem) {
                    dialog?.dismiss()
                    // The selected index follows insertion order: the photo entry is always index
                    // 0, and index 1 exists only when the delete entry was added.
                    when (index) {
                        // The expense id is turned into a string by concatenation, so idGasto 57
                        // becomes "57".
                        0 -> F.Photo.takePhoto(it, C.FOTO.GASTO, "" + ticket.idGasto, ticket.idPersona, ticket.idUser)
                        1 -> delete(ticket)
                    }
                }
            }
            val modalities = MaterialSimpleListAdapter(callback)
            modalities.add(MaterialSimpleListItem.Builder(it)
                    .content("Realizar foto")
                    .icon(R.drawable.ic_photo)
                    .build())
            // Delete is offered only while estado2 is 1, which is the same condition delete itself
            // checks.
            if (ticket.estado2 == 1) {
                modalities.add(MaterialSimpleListItem.Builder(it)
                        .content("Eliminar")
                        .icon(R.drawable.ic_delete)
                        .build())
            }
            MaterialDialog.Builder(it)
                    .title("Opciones gasto #" + ticket.idGasto)
                    .adapter(modalities, null)
                    .show()
        }
    }

    /**
     * Checks estado2 again on its own, so a call for a ticket whose estado2 is not 1 only shows a
     * message and sends nothing.
     */
    internal fun delete(ticket: TipoGasto) {
        if (ticket.estado2 == 1) {
            dialog(this@GastoFragment,
                    "¿Seguro que desea eliminar el gasto actual?",
                    okListener = {
                        val json = try {
                            // The flag is set on the ticket object itself before serializing, so
                            // toJson includes it; that object is the one held in adapter.items.
                            ticket.deleted = true
                            ticket.toJson()
                        } catch (jsonException: JSONException) {
                            log(this@GastoFragment, jsonException)
                            ""
                        }
                        val peticion = TipoPeticion()
                        peticion.key = F.MD5
                        peticion.peticion = "setGasto"
                        try {
                            peticion.data = F.Security.encrypt(json, peticion.key)
                        } catch (cryptoException: Exception) {
                            log(this@GastoFragment, cryptoException)
                        }
                        WS(activity, peticion, object : WS.Callback {
                            override fun onCompleted(respuesta: TipoRespuesta) {
                                // Reloads the whole list from the server instead of removing the
                                // card locally.
                                refresh()
                            }

                            override fun onError(respuesta: TipoRespuesta) {
                                dialog(this@GastoFragment, respuesta.estado)
                            }

                            override fun onDenied(respuesta: TipoRespuesta) {
                                dialog(this@GastoFragment, respuesta.respuesta)
                            }

                            override fun onObsolete(respuesta: TipoRespuesta) {
                                F.onObsolete(activity)
                            }
                        })
                    },
                    cancelListener = null
            )
        } else {
            dialog(this@GastoFragment, "Este gasto ya no se puede modificar")
        }
    }

    /**
     * Created on first access; the lambda runs each time a holder is bound, with itemView and the
     * bound item.
     */
    override val adapter: RVAdapter<TipoGasto> by lazy {
        RVAdapter<TipoGasto>(R.layout.card_gasto) {
            val cardParent = itemView
            val item = this.item
            item?.let {
                cardParent.findViewById<TextView>(R.id.text1).text = String.format(Locale.getDefault(), "%d", item.idGasto)
                cardParent.findViewById<TextView>(R.id.text2).text = item.detalle
                cardParent.findViewById<TextView>(R.id.tvFecha).text = String.format(Locale.getDefault(), "(%s %s)", item.fecha, item.hora)
                // The expense types and their states, from the local DB lookup.
                cardParent.findViewById<TextView>(R.id.tvTipo).text = DB.getTipo(C.TIPO.TIPO_TICKET, item.tipo).descTipo
                // Locale.US forces a dot as decimal separator with two places, so an importe of
                // 12.5 shows as "12.50 €" on every device.
                cardParent.findViewById<TextView>(R.id.tvImporte).text = String.format(Locale.US, "%.2f €", item.importe)
                cardParent.findViewById<TextView>(R.id.tvEstado).text = DB.getTipo(C.TIPO.ESTADO_TICKET, item.estado).descTipo

                // Picks the status icon from estado2: 2, 3 and 4 have their own icons; any other
                // value, including 1, uses ic_wait.
                val idEstado2 = when (item.estado2) {
                    2 -> {
                        R.drawable.ic_wait2
                    }
                    3 -> {
                        R.drawable.ic_ok
                    }
                    4 -> {
                        R.drawable.ic_cancel
                    }
                    else -> {
                        R.drawable.ic_wait
                    }
                }
                // An empty foto shows the ivFoto view and hides the status icon; once a photo is
                // recorded, the status icon is shown instead.
                if (item.foto == "") {
                    cardParent.findViewById<ImageView>(R.id.ivFoto).visibility = View.VISIBLE
                    cardParent.findViewById<ImageView>(R.id.ivEstado2).visibility = View.GONE
                } else {
                    cardParent.findViewById<ImageView>(R.id.ivFoto).visibility = View.GONE
                    cardParent.findViewById<ImageView>(R.id.ivEstado2).visibility = View.VISIBLE
                }
                // The icon is set whether or not it is visible, so a recycled view never keeps the
                // previous item's icon.
                cardParent.findViewById<ImageView>(R.id.ivEstado2).setImageResource(idEstado2)
                cardParent.findViewById<CardView>(R.id.cardView).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // adapterPosition is read at click time, not at bind time, so it matches
                        // the item's current place in the list.
                        onClickListener(adapterPosition)
                    }
                })
            }
        }
    }

    override fun refresh() {
        // The user record is looked up by the id stored under IDUSUARIO; the same id filters the
        // reply below.
        val user = DB.getUser(sharedPreference.getValueInt(SharedPreference.names.IDUSUARIO.string))
        val peticion = TipoPeticion()
        peticion.key = F.MD5
        try {
            peticion.peticion = "getGastos"
            peticion.data = F.Security.encrypt(user.toJson(), peticion.key)
        } catch (cryptoException: Exception) {
            log(context, cryptoException)
        }
        WS(context, peticion, object : WS.Callback {
            override fun onCompleted(respuesta: TipoRespuesta) {
                val data = try {
                    // Decrypts with the key carried in the reply, not the request key; on failure
                    // it returns, leaving the current list untouched.
                    F.Security.decrypt(respuesta.respuesta, respuesta.key)
                } catch (cryptoException: Exception) {
                    log(this@GastoFragment, cryptoException)
                    dialog(this@GastoFragment, "Error Mobile Decrypt")
                    return
                }
                // Results are collected in a fresh list and assigned only after the whole array
                // parses, so a bad entry midway keeps the old list.
                val items = mutableListOf<TipoGasto>()
                try {
                    val jsonArray = JSONArray(data)
                    for (i in 0 until jsonArray.length()) {
                        // Only keep the expenses that belong to the logged-in user
                        if (TipoGasto(jsonArray.getJSONObject(i)).idUser == sharedPreference.getValueInt(SharedPreference.names.IDUSUARIO.string)) {
                            items.add(TipoGasto(jsonArray.getJSONObject(i)))
                        }
                    }
                } catch (jsonException: Exception) {
                    log(this@GastoFragment, jsonException)
                    dialog(this@GastoFragment, "Error Mobile Deserialize")
                    return
                }
                adapter.items = items
            }

            override fun onError(respuesta: TipoRespuesta) {
                // Offers a retry that calls refresh again; declining finishes the hosting
                // activity, since the screen has no data to show.
                dialog(this@GastoFragment, respuesta.estado + "\n¿Reintentar?",
                        okListener = {
                            refresh()
                        },
                        cancelListener = {
                            activity?.finish()
                        }
                )
            }

            // Same retry-or-leave choice as onError, but the message comes from
            // respuesta.respuesta instead of estado.
            override fun onDenied(respuesta: TipoRespuesta) {
                dialog(this@GastoFragment, respuesta.respuesta + "\n¿Reintentar?",
                        okListener = {
                            refresh()
                        },
                        cancelListener = {
                            activity?.finish()
                        }
                )
            }

            override fun onObsolete(respuesta: TipoRespuesta) {
                F.onObsolete(activity)
            }
        })
    }

    /**
     * Every card tap opens the options menu for that position.
     */
    override fun onClickListener(position: Int) {
        showDialogChooser(position)
    }
}
