/*
 * Shows the service revisions of the vehicle passed in the "report" extra and lets the user
 * photograph or delete each one. refresh asks the web service for the revisions of the plate,
 * decrypts and parses the reply, and replaces the adapter items only if every step succeeds. It
 * runs on every resume, after a photo broadcast, from the refresh menu action and after a delete
 * completes. Tapping a card opens an options dialog whose choices lead either to the photo flow or
 * to a confirmed delete request.
 */
package es.bravero.manager.main.flota.revisiones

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
import es.bravero.manager.tipos.TipoRevision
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
import org.json.JSONArray
import org.json.JSONException
import java.util.Locale

class RevisionesListActivity : AppCompatActivity() {

	/**
	 * Set once in onCreate from the "report" extra; while it stays null, onCreate and refresh only
	 * show an error dialog that finishes the activity.
	 */
	private var hv: TipoHV? = null
	/**
	 * Lazy, so it is built on first use when onCreate attaches it to the RecyclerView.
	 */
	internal val adapter by lazy { RVAdapter<TipoRevision>(R.layout.card_revisiones) {
		itemView.run {
			item?.let { item ->
				findViewById<TextView>(R.id.text1).text = String.format(Locale.getDefault(), "%d (%s)", item.idRevision, item.fecha)
				// The type description is looked up in DB under C.TIPO.REVISIONES using the item's
				// tipo code.
				findViewById<TextView>(R.id.text2).text = String.format("%s", DB.getTipo(C.TIPO.REVISIONES, item.tipo).descTipo)
				// "%,d" adds grouping separators for the default locale; in an English locale,
				// 123456 prints as "123,456 kms".
				findViewById<TextView>(R.id.tvKms).text = String.format(Locale.getDefault(), "%,d kms", item.kms)
				// The photo icon shows only when foto is the empty string and is hidden otherwise.
				findViewById<ImageView>(R.id.ivFoto).visibility = if (item.foto != "") View.GONE else View.VISIBLE
				// adapterPosition is read when the click happens, so it indexes the current items
				// list in showDialogChooser.
				findViewById<CardView>(R.id.cardView).setOnClickListener { onClickListener(adapterPosition) }
			}
		}
	}}
	private val mMessageReceiver = object : BroadcastReceiver() {
		override fun onReceive(context: Context, intent: Intent) {
			// Only broadcasts whose "receiver" extra is C.FOTO.REVISIONES reload the list, the value
			// passed to F.Photo.takePhoto below, and a missing extra reads as -1 and is ignored.
			if (intent.getIntExtra("receiver", -1) == C.FOTO.REVISIONES)
				refresh()
		}
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		// The theme is set before super.onCreate so it is in place before any view is inflated.
		setTheme(C.FRAGMENT.FLOTA.third)
		super.onCreate(savedInstanceState)
		// Without extras hv stays null, which takes the error branch below.
		intent.extras?.let { hv = it.getSerializable("report") as TipoHV }
		if (null == hv)
			dialog(this, "Error al cargar información.\nInténtelo de nuevo") { finish() }
		else {
			title = "Revisiones ${hv?.matricula}"
			setContentView(R.layout.activity_list)
			findViewById<Toolbar>(R.id.toolbar)?.let { setSupportActionBar(it) }
			supportActionBar?.setDisplayHomeAsUpEnabled(true)
			findViewById<RecyclerView>(R.id.recyclerView).let { list ->
				list.layoutManager = LinearLayoutManager(this)
				list.adapter = adapter
			}
		}
	}

	override fun onResume() {
		super.onResume()
		// Reloading on every resume picks up revisions added in RevisionActivity once the user
		// returns.
		refresh()
		// The receiver is registered only while the activity is resumed and is unregistered in
		// onPause.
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

	override fun onOptionsItemSelected(item: MenuItem): Boolean = when (item.itemId) {
		android.R.id.home -> { finish(); true }
		// Opens RevisionActivity with the same vehicle under the "report" key.
		R.id.action_add -> { addItemReport(); true }
		R.id.action_refresh -> { refresh(); true }
		else -> super.onOptionsItemSelected(item)
	}

	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		super.onActivityResult(requestCode, resultCode, data)
		// Only results for request code C.REQUEST.PHOTO are handled; on success the counter is
		// incremented before FotoService starts.
		if (requestCode == C.REQUEST.PHOTO)
			when (resultCode) {
				Activity.RESULT_OK -> {
					F.log("onActivityResult", "foto ok")
					P.inc(P.I.FOTO)
					startService(this, FotoService::class.java)
				}
				Activity.RESULT_CANCELED -> {
					F.log("onActivityResult", "foto canceled")
				}
			}
	}

	private fun addItemReport() {
		val intent = Intent(this, RevisionActivity::class.java)
		intent.putExtra("report", hv)
		startActivity(intent)
	}

	internal fun refresh() {
		if (null == hv)
			dialog(this, "Error al cargar información.\nInténtelo de nuevo") { finish() }
		else {
			// The request sends the plate in clear as data, with F.MD5 as the key.
			val peticion: TipoPeticion = TipoPeticion()
			peticion.key = F.MD5
			peticion.peticion = "getRevisionesMatricula"
			peticion.data = hv!!.matricula
			WS(this, peticion, object : WS.Callback {
				override fun onCompleted(respuesta: TipoRespuesta) {
					val json: String
					try {
						// The reply is decrypted with the key it carries; on failure the dialog is
						// shown and the current list is kept.
						json = F.Security.decrypt(respuesta.respuesta, respuesta.key)
					} catch (e: Exception) {
						log(this@RevisionesListActivity, e)
						dialog(this@RevisionesListActivity, "Error Mobile Decrypt")
						return
					}

					// A single malformed element aborts the whole parse, so the adapter never gets
					// a partial list.
					val list = ArrayList<TipoRevision>()
					try {
						val array = JSONArray(json)
						for (i in 0 until array.length())
							array.getJSONObject(i).let { list.add(TipoRevision(it)) }
					} catch (e: Exception) {
						log(this@RevisionesListActivity, e)
						dialog(this@RevisionesListActivity, "Error Mobile Deserialize")
						return
					}

					// Only a fully parsed reply replaces the items; for example, a JSON array of
					// three objects yields three cards.
					adapter.items = list
				}

				override fun onError(respuesta: TipoRespuesta) {
					// The first action retries by calling refresh again, and the second closes the
					// activity.
					dialog(this@RevisionesListActivity, "${respuesta.estado}\n¿Reintentar?",
							{ refresh() },
							{ finish() })
				}

				override fun onDenied(respuesta: TipoRespuesta) {
					// Same retry-or-close choice as onError, but it shows the respuesta text
					// rather than estado.
					dialog(this@RevisionesListActivity, "${respuesta.respuesta}\n¿Reintentar?",
							{ refresh() },
							{ finish() })
				}

				override fun onObsolete(respuesta: TipoRespuesta) {
					F.onObsolete(this@RevisionesListActivity)
				}
			})
		}
	}

	internal fun onClickListener(position: Int) {
		showDialogChooser(position)
	}

	private fun showDialogChooser(position: Int) {
		// The revision is read from the field adapter before the local adapter below shadows that
		// name.
		val tipo: TipoRevision = adapter.items[position]
		val adapter = MaterialSimpleListAdapter(object : MaterialSimpleListAdapter.Callback {
			override fun onMaterialListItemSelected(dialog: MaterialDialog?, index: Int, item: MaterialSimpleListItem) {
				dialog?.dismiss()
				// The indexes follow the order of the add calls below: 0 is "Realizar foto" and 1
				// is "Eliminar", so reordering the items means changing this when as well.
				when (index) {
					// C.FOTO.REVISIONES is the value the broadcast receiver checks before it
					// reloads the list.
					0 -> F.Photo.takePhoto(this@RevisionesListActivity, C.FOTO.REVISIONES, "" + tipo.idRevision, tipo.idPersona, tipo.idUser)
					1 -> { delete(tipo) }
				}
			}
		})
		adapter.add(MaterialSimpleListItem.Builder(this)
				.content("Realizar foto")
				.icon(R.drawable.ic_photo)
				.build())
		adapter.add(MaterialSimpleListItem.Builder(this)
				.content("Eliminar")
				.icon(R.drawable.ic_delete)
				.build())
		MaterialDialog.Builder(this)
				.title("Opciones revisión #${tipo.idRevision}")
				.adapter(adapter, null)
				.show()
	}

	private fun delete(revision: TipoRevision) {
		// The request runs only from the confirm action; null is passed as the second action.
		dialog(this, "¿Seguro que desea eliminar la revisión actual?",
				{
					var json = ""
					try {
						// The deleted flag is set on the list item itself before it is serialized.
						revision.deleted = true
						json = revision.toJson()
					} catch (e: JSONException) {
						log(this@RevisionesListActivity, e)
					}

					val peticion = TipoPeticion()
					peticion.key = F.MD5
					peticion.peticion = "setRevision"
					try {
						// The JSON is encrypted with the same key that is sent in peticion.key.
						peticion.data = F.Security.encrypt(json, peticion.key)
					} catch (e: Exception) {
						log(this@RevisionesListActivity, e)
					}

					WS(this@RevisionesListActivity, peticion, object : WS.Callback {
						override fun onCompleted(respuesta: TipoRespuesta) {
							// Reloading from the server drops the deleted revision from the list.
							refresh()
						}

						override fun onError(respuesta: TipoRespuesta) {
							dialog(this@RevisionesListActivity, respuesta.estado)
						}

						override fun onDenied(respuesta: TipoRespuesta) {
							dialog(this@RevisionesListActivity, respuesta.respuesta)
						}

						override fun onObsolete(respuesta: TipoRespuesta) {
							F.onObsolete(this@RevisionesListActivity)
						}
					})
				}, null)
	}
}
