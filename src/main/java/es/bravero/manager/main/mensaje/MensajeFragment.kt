/*
 * Shows a list of message cards and lets the user delete one. refresh builds a "getMensajes"
 * TipoPeticion from the first entry of DB.users and passes it to WS with a callback. On completion
 * the callback decrypts the reply, parses it as a JSON array of TipoMensaje and replaces the
 * adapter's items. Tapping a card goes through onClickListener to showDialogChooser, whose single
 * "Eliminar" option calls delete. delete asks for confirmation, marks the message deleted, sends
 * it as "setMensaje" and calls refresh again on success.
 */
package es.bravero.manager.main.mensaje

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.afollestad.materialdialogs.MaterialDialog
import es.bravero.manager.R
import es.bravero.manager.tipos.MaterialSimpleListItem
import es.bravero.manager.tipos.TipoMensaje
import es.bravero.manager.tipos.TipoPeticion
import es.bravero.manager.tipos.TipoRespuesta
import es.bravero.manager.utils.F
import es.bravero.manager.utils.WS
import es.bravero.manager.utils.dialog
import es.bravero.manager.utils.log
import es.bravero.manager.utils.adapters.MaterialSimpleListAdapter
import es.bravero.manager.utils.adapters.RVAdapter
import es.bravero.manager.utils.base.baseReportListFragment.BaseReportListFragment
import es.bravero.manager.utils.db.DB
import org.json.JSONArray
import org.json.JSONException
import java.util.ArrayList
import java.util.Locale

class MensajeFragment: BaseReportListFragment() {

    override val listenerKey: Int = 0
    override val baseReporteActivity: MensajeActivity = MensajeActivity()
    /**
     * Binds each TipoMensaje to a card. For idMensaje 7, titulo "Hola" and destinatario "B", the
     * header reads "7 Hola" followed by a line "Para: B".
     */
    override val adapter by lazy {
        RVAdapter<TipoMensaje>(R.layout.card_mensaje){
            itemView.apply {
                item?.let {
                    findViewById<TextView>(R.id.tvCabecera).text = String.format(Locale.getDefault(), "%d %s\nPara: %s",it.idMensaje,it.titulo,it.destinatario)
                    findViewById<TextView>(R.id.tvMensaje).text = it.mensaje
                    findViewById<TextView>(R.id.tvDate).text = String.format("%s\n%s", it.fecha, it.hora)
                    // The attachment icon is hidden on every message card.
                    findViewById<ImageView>(R.id.ivAttach).visibility = View.GONE
                    findViewById<CardView>(R.id.cardView).setOnClickListener {
                        // adapterPosition is read when the click happens, so it matches the card's
                        // place in the current list.
                        onClickListener(adapterPosition)
                    }
                }
            }
        }
    }

    override fun refresh() {

        val usuario = DB.users[0].toJson()
        val peticion = TipoPeticion()
        peticion.key = F.MD5

        peticion.peticion = "getMensajes"

        try {
            peticion.data = F.Security.encrypt(usuario,peticion.key)
        }catch (e: Exception){
            log(e)
        }

        WS(context,peticion,object: WS.Callback{
            override fun onCompleted(respuesta: TipoRespuesta) {

                var json: String
                try{
                    // Decrypts with the key carried in the reply, not with peticion.key.
                    json = F.Security.decrypt(respuesta.respuesta,respuesta.key)
                }catch (e: Exception){
                    this@MensajeFragment.log(e)
                    dialog("Error Mobile Decrypt")
                    return
                }

                val items: ArrayList<TipoMensaje> = ArrayList()

                // One bad element aborts the whole parse. The early return leaves the adapter's
                // previous items on screen.
                try{
                    val jsonArray = JSONArray(json)
                    for(i in 0 until jsonArray.length()){
                        items.add(TipoMensaje(jsonArray.getJSONObject(i)))
                    }
                }catch (e: Exception){
                    this@MensajeFragment.log(e)
                    dialog("Error Mobile Deserialize")
                    return
                }

                // The whole list is replaced at once, only after every element has parsed.
                adapter.items = items
            }

            override fun onError(respuesta: TipoRespuesta) {
                // Retry re-runs the full load, and cancelling closes the hosting activity. onError
                // shows estado, while onDenied below shows respuesta.
                dialog(respuesta.estado+"\n¿Reintentar?", okListener = {
                    refresh()
                }, cancelListener = {
                    activity?.finish()
                })
            }

            override fun onDenied(respuesta: TipoRespuesta) {
                dialog(respuesta.respuesta+"\n¿Reintentar?", okListener = {
                    refresh()
                }, cancelListener = {
                    activity?.finish()
                })
            }

            override fun onObsolete(respuesta: TipoRespuesta) {
                F.onObsolete(activity)
            }

        })

    }

    override fun onClickListener(position: Int) {
        showDialogChooser(position)
    }

    private fun showDialogChooser(position: Int){
        activity?.let { context ->
            context.log("showDialogChooser:$position")
            // The message is taken from the list before the dialog opens, so the option acts on
            // the item that was tapped. The local adapter below shadows the fragment's adapter, so
            // the add at 129 fills the dialog's list.
            val mensaje = adapter.items[position]
            val adapter = MaterialSimpleListAdapter(object : MaterialSimpleListAdapter.Callback{
                override fun onMaterialListItemSelected(dialog: MaterialDialog?, index: Int, item: MaterialSimpleListItem) {
                    dialog?.dismiss()
                    when (index){
                        // Index 0 is the only option added, so other indices do nothing.
                        0 -> delete(mensaje)
                    }
                }
            })
            adapter.add(MaterialSimpleListItem.Builder(context).content("Eliminar").icon(R.drawable.ic_delete).build())

            MaterialDialog.Builder(context).title("Opciones mensaje #"+mensaje.idMensaje).adapter(adapter, null).show()
        }
    }

    fun delete(tipo: TipoMensaje){

        // Nothing is changed or sent unless the user confirms.
        dialog("¿Seguro que desea eliminar el mensaje?", okListener = {
            var json = ""
            try {
                // The flag is set on the same object the list adapter holds, before the request is
                // sent.
                tipo.deleted = true
                json = tipo.toJson()
            } catch (e: JSONException) {
                log(e)
            }
            val peticion = TipoPeticion()
            peticion.key = F.MD5
            peticion.peticion = "setMensaje"
            try {
                peticion.data = F.Security.encrypt(json,peticion.key)
            } catch (e: Exception) {
                log(e)
            }

            WS(activity,peticion,object: WS.Callback{
                override fun onCompleted(respuesta: TipoRespuesta) {
                    // Reloads from the server instead of removing the card locally.
                    refresh()
                }

                override fun onError(respuesta: TipoRespuesta) {
                    // Failures here only show the message, with no retry.
                    dialog(respuesta.estado)
                }

                override fun onDenied(respuesta: TipoRespuesta) {
                    dialog(respuesta.respuesta)
                }

                override fun onObsolete(respuesta: TipoRespuesta) {
                    F.onObsolete(activity)
                }

            })
        }, cancelListener = null)

    }

}
