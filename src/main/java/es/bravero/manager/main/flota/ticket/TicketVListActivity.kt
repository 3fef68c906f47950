/*
 * Lists the tickets of one sheet (a TipoHV received as the "report" extra) and lets the user
 * photograph or delete each one. onCreate reads the sheet and attaches the lazy adapter to the
 * RecyclerView. Each onResume calls refresh, which sends "getTicketsMatricula", decrypts and
 * parses the reply and replaces the adapter's items. A local broadcast receiver, registered only
 * between onResume and onPause, reloads the list when a ticket photo is reported. Tapping a card
 * opens a two-option chooser: the photo option starts a capture, and the delete option sends the
 * ticket flagged as deleted through "setTicketHV" and then refreshes.
 */
package es.bravero.manager.main.flota.ticket

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.afollestad.materialdialogs.MaterialDialog

import es.bravero.manager.R
import es.bravero.manager.services.FotoService
import es.bravero.manager.tipos.MaterialSimpleListItem
import es.bravero.manager.tipos.TipoHV
import es.bravero.manager.tipos.TipoPeticion
import es.bravero.manager.tipos.TipoRespuesta
import es.bravero.manager.tipos.TipoTicketV
import es.bravero.manager.utils.C
import es.bravero.manager.utils.F
import es.bravero.manager.utils.P
import es.bravero.manager.utils.WS
import es.bravero.manager.utils.adapters.MaterialSimpleListAdapter
import es.bravero.manager.utils.adapters.RVAdapter
import es.bravero.manager.utils.db.DB
import es.bravero.manager.utils.dialog
import es.bravero.manager.utils.log
import es.bravero.manager.utils.startService

import java.util.ArrayList
import java.util.Locale

import org.json.JSONArray
import org.json.JSONException

class TicketVListActivity: AppCompatActivity() {

    /**
     * Sheet whose tickets are shown. If it is null, onCreate and refresh show an error dialog and
     * finish. addItemReport forwards it unchanged to TicketVActivity.
     */
    private var hv: TipoHV? = null
    /**
     * Built on first access in onCreate, and the binder lambda runs for each row. Rows with a null
     * item are left unbound. The amount always uses Locale.US, so 12.5 becomes "12.50 €". The kms
     * value 12345 is grouped by the device locale, for example "12,345 kms" in English.
     */
    internal val adapter: RVAdapter<TipoTicketV> by lazy {
        RVAdapter<TipoTicketV>(R.layout.card_ticket_v, {
            if (item != null) {
                itemView.findViewById<TextView>(R.id.text1).text = String.format(Locale.getDefault(), "%d (%s %s)", item!!.idTicketV, item!!.fecha, item!!.hora)
                itemView.findViewById<TextView>(R.id.text2).text = String.format("%s", DB.getTipo(C.TIPO.VEHICULO_GASTO, item!!.tipo).descTipo)
                itemView.findViewById<TextView>(R.id.tvImporte).text = String.format(Locale.US, "%.2f €", item!!.importe)
                itemView.findViewById<TextView>(R.id.tvKms).text = String.format(Locale.getDefault(), "%,d kms", item!!.kms)
                itemView.findViewById<ImageView>(R.id.ivFoto).visibility = if (item!!.foto != "") View.GONE else View.VISIBLE
                // adapterPosition is read at click time, so the chooser gets the row's current
                // index even after the list has been replaced.
                itemView.findViewById<CardView>(R.id.cardView).setOnClickListener { onClickListener(adapterPosition) }
            }
        })
    }
    private val mMessageReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val receiver = intent.getIntExtra("receiver", -1)
            // Only broadcasts whose "receiver" extra equals C.FOTO.TICKET_VEHICULO reload the list; a
            // missing extra falls back to -1 and is ignored.
            if (receiver == C.FOTO.TICKET_VEHICULO) refresh()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is set before super.onCreate so that it applies to the views inflated
        // afterwards.
        setTheme(C.FRAGMENT.FLOTA.third)
        super.onCreate(savedInstanceState)
        val extras = intent.extras
        if (extras != null) {
            // The sheet is expected as a serializable TipoHV under "report", the same key
            // addItemReport uses when it opens TicketVActivity.
            val serializable = extras.getSerializable("report")
            hv = serializable as TipoHV
        }
        if (hv == null) {
            // Without a sheet, no layout is set and the dialog's callback closes the activity.
            dialog(this, "Error al cargar información.\nInténtelo de nuevo") { finish() }
        } else {
            title = "Tickets Hoja #" + hv!!.idHoja

            setContentView(R.layout.activity_list)
            val toolbar = findViewById<Toolbar>(R.id.toolbar)
            if (toolbar != null) {
                setSupportActionBar(toolbar)
            }
            supportActionBar?.setDisplayHomeAsUpEnabled(true)

            // Inside this block, an unqualified adapter would mean RecyclerView.adapter, so the
            // activity's field needs the this@ qualifier.
            with(findViewById<RecyclerView>(R.id.recyclerView)) {
                layoutManager = LinearLayoutManager(this@TicketVListActivity)
                adapter = this@TicketVListActivity.adapter
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Reloading on every resume picks up tickets added in TicketVActivity once the user comes
        // back.
        refresh()
        // Registered for the "receiver" action and paired with the unregister call in onPause, so
        // broadcasts are only handled while the activity is in the foreground.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, IntentFilter("receiver"))
    }

    override fun onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver)
        super.onPause()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.activity_ticket_v, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
                return true
            }
            R.id.action_refresh -> {
                refresh()
                return true
            }
            R.id.action_add -> {
                addItemReport()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // C.REQUEST.PHOTO is the request code checked for photo results; on success the pending-photo
        // counter is increased and FotoService is started to handle the capture.
        if (requestCode == C.REQUEST.PHOTO) {
            when (resultCode) {
                Activity.RESULT_OK -> {
                    F.log("onActivityResult", "foto ok")
                    P.inc(P.I.FOTO)
                    startService(this, FotoService::class.java)
                }
                Activity.RESULT_CANCELED -> F.log("onActivityResult", "foto canceled")
            }
        }
    }

    /**
     * Opens the ticket editor for the same sheet; the list is reloaded by onResume on return.
     */
    private fun addItemReport() {
        val intent = Intent(this, TicketVActivity::class.java)
        intent.putExtra("report", hv)
        startActivity(intent)
    }

    /**
     * The request data is the sheet id as plain text, while the reply is decrypted with the
     * reply's own key. Decryption, array parsing and per-ticket parsing each log the error, show a
     * dialog and return on failure. Because of this, one bad object in a three-element array
     * discards all three, and the previous list stays on screen.
     */
    internal fun refresh() {
        if (hv == null) {
            dialog(this, "Error al cargar información.\nInténtelo de nuevo") { finish() }
        } else {
            val peticion = TipoPeticion()
            peticion.key = F.MD5
            peticion.peticion = "getTicketsMatricula"
            peticion.data = hv!!.idHoja.toString()
            WS(this, peticion, object : WS.Callback {
                override fun onCompleted(respuesta: TipoRespuesta) {
                    val decrypt: String
                    try {
                        decrypt = F.Security.decrypt(respuesta.respuesta, respuesta.key)
                    } catch (e: Exception) {
                        log(this@TicketVListActivity, e)
                        dialog(this@TicketVListActivity, "Error Mobile Decrypt")
                        return
                    }

                    val array: JSONArray
                    try {
                        array = JSONArray(decrypt)
                    } catch (e: Exception) {
                        log(this@TicketVListActivity, e)
                        dialog(this@TicketVListActivity, "Error Mobile Deserialize")
                        return
                    }

                    val tickets = ArrayList<TipoTicketV>()
                    try {
                        for (i in 0 until array.length()) {
                            tickets.add(TipoTicketV(array.getJSONObject(i)))
                        }
                    } catch (e: Exception) {
                        log(this@TicketVListActivity, e)
                        dialog(this@TicketVListActivity, "Error Mobile Deserialize")
                        return
                    }

                    // Items are replaced only after every ticket has parsed.
                    adapter.items = tickets
                }


                override fun onError(respuesta: TipoRespuesta) {
                    // The retry dialog runs refresh again, and the other choice closes the
                    // activity. This handler shows estado, whereas onDenied shows the respuesta
                    // text.
                    dialog(this@TicketVListActivity, respuesta.estado + "\n¿Reintentar?", { refresh() }, { finish() })
                }

                override fun onDenied(respuesta: TipoRespuesta) {
                    dialog(this@TicketVListActivity, respuesta.respuesta + "\n¿Reintentar?", { refresh() }, { finish() })
                }

                override fun onObsolete(respuesta: TipoRespuesta) {
                    F.onObsolete(this@TicketVListActivity)
                }
            })
        }
    }

    /**
     * Kept internal so that the adapter's binder lambda can call it.
     */
    internal fun onClickListener(position: Int) {
        showDialogChooser(position)
    }

    /**
     * The ticket is read from the list at tap time. The when below maps index 0 and 1 to the order
     * of the two add calls, so reordering the items requires changing both places.
     */
    private fun showDialogChooser(position: Int) {
        val tipo = adapter.items[position]
        // This local shadows the activity's adapter field for the rest of the method.
        val adapter = MaterialSimpleListAdapter(object : MaterialSimpleListAdapter.Callback {
            override fun onMaterialListItemSelected(dialog: MaterialDialog?, index: Int, item: MaterialSimpleListItem) {
                dialog?.dismiss()
                when (index) {
                    // Passes C.FOTO.TICKET_VEHICULO, the same value the broadcast receiver checks.
                    // The ticket id is turned into a string by concatenation.
                    0 -> F.Photo.takePhoto(this@TicketVListActivity, C.FOTO.TICKET_VEHICULO, "" + tipo.idTicketV, tipo.idPersona, tipo.idUser)
                    1 -> delete(tipo)
                }
            }
        })
        adapter.apply {
            add(MaterialSimpleListItem.Builder(this@TicketVListActivity)
                    .content("Realizar foto")
                    .icon(R.drawable.ic_photo)
                    .build())
            add(MaterialSimpleListItem.Builder(this@TicketVListActivity)
                    .content("Eliminar")
                    .icon(R.drawable.ic_delete)
                    .build())
        }
        MaterialDialog.Builder(this)
                .title("Opciones Ticket #" + tipo.idTicketV)
                .adapter(adapter, null)
                .show()
    }

    /**
     * Asks for confirmation and passes null as the second dialog handler. On confirmation, it sets
     * deleted on the list's own ticket object, serialises and encrypts it, and sends it as
     * "setTicketHV". Success reloads the list. Errors and denials show a message with no retry
     * option, unlike refresh.
     */
    private fun delete(ticket: TipoTicketV) {
        dialog(this, "¿Seguro que desea eliminar el ticket actual?", {
            var json = ""
            try {
                ticket.deleted = true
                json = ticket.toJson()
            } catch (e: JSONException) {
                log(this@TicketVListActivity, e)
            }

            val peticion = TipoPeticion()
            peticion.key = F.MD5
            peticion.peticion = "setTicketHV"
            try {
                peticion.data = F.Security.encrypt(json, peticion.key)
            } catch (e: Exception) {
                log(this@TicketVListActivity, e)
            }

            WS(this@TicketVListActivity, peticion, object : WS.Callback {
                override fun onCompleted(respuesta: TipoRespuesta) {
                    refresh()
                }

                override fun onError(respuesta: TipoRespuesta) {
                    dialog(this@TicketVListActivity, respuesta.estado)
                }

                override fun onDenied(respuesta: TipoRespuesta) {
                    dialog(this@TicketVListActivity, respuesta.respuesta)
                }

                override fun onObsolete(respuesta: TipoRespuesta) {
                    F.onObsolete(this@TicketVListActivity)
                }
            })
        }, null)
    }
}
