/*
 * Lists PDF documents in a RecyclerView and opens or downloads each one on tap. On every resume,
 * refresh sends a "getDocumentacion" request, decrypts and parses the reply into TipoPdf items,
 * and marks each with status 1 when its file already sits under C.PATH.ARCHIVOS, else 0. A tap
 * stores the row's position and opens the local file in an external viewer, or enqueues a
 * DownloadManager request and registers a completion receiver on the activity. When the broadcast
 * for the stored id arrives, the receiver is removed, the row's status is rechecked and, if the
 * file now exists, the tap is replayed to open it.
 */
package es.bravero.manager.main.document

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import es.bravero.manager.R
import es.bravero.manager.tipos.TipoPdf
import es.bravero.manager.tipos.TipoPeticion
import es.bravero.manager.tipos.TipoRespuesta
import es.bravero.manager.utils.C
import es.bravero.manager.utils.F
import es.bravero.manager.utils.WS
import es.bravero.manager.utils.adapters.RVAdapter
import es.bravero.manager.utils.db.DB
import es.bravero.manager.utils.dialog
import es.bravero.manager.utils.log
import es.bravero.manager.utils.toUri
import es.bravero.manager.utils.toast

import java.io.File

import org.json.JSONArray

class DocumentFragment : Fragment() {

    /**
     * Built lazily on first use; the binder picks the pending icon only for status 0 and forwards
     * the card's adapterPosition to onClickListener.
     */
    private val adapter: RVAdapter<TipoPdf> by lazy {
        RVAdapter<TipoPdf>(R.layout.card_document) {
            with(itemView) {
                item?.also { doc ->
                    findViewById<TextView>(R.id.text1).text = doc.descripcion
                    findViewById<ImageView>(R.id.ivStatus).setImageResource(if (doc.status == 0) R.drawable.ic_file_download else R.drawable.ic_file_downloaded)
                    findViewById<CardView>(R.id.cardView).setOnClickListener { _ -> onClickListener(adapterPosition) }
                }
            }
        }
    }
    /**
     * Index of the last tapped row, kept so downloaded can update that row when the broadcast
     * arrives later; -1 until a tap.
     */
    private var position: Int = -1

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        inflater.inflate(R.layout.fragment_base_list, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<RecyclerView>(R.id.recyclerView).run {
            layoutManager = LinearLayoutManager(this@DocumentFragment.context)
        }

        view.findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter

    }

    override fun onResume() {
        super.onResume()

        // Refreshing on every resume keeps the icons in step with files added or removed while the
        // screen was hidden.
        refresh()
    }

    override fun onDestroy() {
        super.onDestroy()
        // A download still running when the screen goes no longer reaches it.
        if (id != -1L) activity?.unregisterReceiver(downloadReceiver)
    }

    internal fun refresh() {

        val peticion = TipoPeticion().also { tp ->
            tp.key = F.MD5
            tp.peticion = "getDocumentacion"
            tp.data = ""
            // Appends the topics of each entry in DB.users with no separator between them.
            DB.users.forEach { tp.data = tp.data + it.topics }
        }

        // With no context (fragment detached) nothing is sent.
        context?.also {

            with(peticion) {
                WS(it, this, object : WS.Callback {
                    override fun onCompleted(respuesta: TipoRespuesta) {
                        var data: String
                        try {
                            // A decrypt failure is logged and shown in a dialog, and the current
                            // list stays as it was.
                            data = F.Security.decrypt(respuesta.respuesta, respuesta.key)
                        } catch (e: Exception) {
                            it.log(e)
                            return it.dialog("Error Mobile Decrypt")
                        }

                        val docus = mutableListOf<TipoPdf>()
                        try {
                            val jsa = JSONArray(data)
                            for (i in 0 until jsa.length()) {
                                TipoPdf(jsa.getJSONObject(i)).let { doc ->
                                    if (activity != null) doc.status = getStatus(doc.name)
                                    docus.add(doc)
                                }
                            }
                        } catch (e: Exception) {
                            it.log(e)
                            return it.dialog("Error Mobile Deserialize")
                        }

                        // The list is replaced only after every element parsed; one bad element
                        // aborts the whole update.
                        adapter.items = docus

                    }

                    override fun onError(respuesta: TipoRespuesta) {
                        // Retry calls refresh again; cancel closes the host activity. onDenied
                        // below does the same but shows the response body instead of the state.
                        it.dialog(
                            message = "${respuesta.estado}\n¿Reintentar?",
                            okListener = { refresh() },
                            cancelListener = { activity?.finish() }
                        )
                    }

                    override fun onDenied(respuesta: TipoRespuesta) {
                        it.dialog(
                            message = "${respuesta.respuesta}\n¿Reintentar?",
                            okListener = { refresh() },
                            cancelListener = { activity?.finish() }
                        )
                    }

                    override fun onObsolete(respuesta: TipoRespuesta) {
                        activity?.also { F.onObsolete(it) }
                    }
                })
            }
        }
    }

    internal fun onClickListener(position: Int) {
        if (activity != null) {
            (adapter.items[position]).also { doc ->
                this.position = position
                openPdf(doc.name)
            }
        }
    }

    internal fun getStatus(name: String): Int {
        // Returns 0 both when the name falls outside the folder and when the file is not there
        // yet.
        with(archivo(name) ?: return 0) {
            return if (exists()) 1 else 0
        }
    }

    /**
     * Keeps names inside the folder: "sub/a.pdf" resolves under base and is returned, while
     * "../a.pdf" resolves outside and gives null. Any error from canonicalPath also gives null.
     */
    private fun archivo(name: String): File? = try {
        val base = File(C.PATH.ARCHIVOS).canonicalPath
        val file = File(C.PATH.ARCHIVOS + File.separator + name)
        if (file.canonicalPath.startsWith(base + File.separator)) file else null
    } catch (e: Exception) {
        null
    }

    private fun openPdf(pdf: String) {
        val file = archivo(pdf) ?: return F.log("openPdf", "$pdf out of path")
        if (file.exists()) {
            try {
                context?.also { ctx ->
                    Intent(Intent.ACTION_VIEW).apply {
                        setDataAndType(ctx.toUri(file), "application/pdf")
                        // Lets the viewer read the content URI, and NO_HISTORY keeps the viewer
                        // out of the back stack.
                        flags = Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_ACTIVITY_NO_HISTORY
                    }.also {
                        ctx.startActivity(it)
                    }
                }
            } catch (e: Exception) {
                // Any failure while starting the viewer, such as no app handling application/pdf,
                // ends here.
                dialog("No PDF reader")
            }
        } else {
            toast("Descargando")
            downloadPdf(pdf)
        }
    }

    /**
     * Id of the pending download, -1 when there is none; onDestroy and downloaded both rely on
     * that value to know whether the receiver is registered.
     */
    private var id = -1L
    private fun downloadPdf(pdf: String) {
        (archivo(pdf) ?: return F.log("downloadPdf", "$pdf out of path")).also {
            // Checked again because downloadPdf can be reached without openPdf's existence check.
            if (it.exists()) return F.log("downloadPdf", "$pdf exists")
        }
        val file = File(C.PATH.ARCHIVOS)
        // A failed mkdirs is only logged; the canWrite check that follows is what stops the
        // download.
        if (!file.exists()) if (!file.mkdirs()) F.log("downloadPdf path dir", "Error")
        if (!file.canWrite()) return F.log("downloadPdf path dir","can't write")

        // Re-enable the system download provider if it has been disabled
        try {
            val packageManager = context?.packageManager
            with("com.android.providers.downloads") {
                // Only a DISABLED state is reset to default; the call can throw without the needed
                // permission, which is logged before the download is tried anyway.
                if (packageManager?.getApplicationEnabledSetting(this) == PackageManager.COMPONENT_ENABLED_STATE_DISABLED)
                    context?.packageManager?.setApplicationEnabledSetting(this, PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, 0)
            }
        } catch (e: Exception) {
            context?.log(e)
        }

        context?.let { ContextCompat.getSystemService(it, DownloadManager::class.java) }?.also { dm ->
            DownloadManager.Request(Uri.parse("http://downloads.example/img_visuales_am/pdf/manager/$pdf")).apply {
                setTitle("Manager")
                setVisibleInDownloadsUi(true)
                setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE)
                // Same folder and name that archivo resolves, so getStatus finds the file once the
                // download is complete.
                setDestinationUri(Uri.fromFile(File(C.PATH.ARCHIVOS, pdf)))
                setMimeType("application/pdf")
            }.run {
                // Only the latest id is kept, and the receiver is registered after enqueue so the
                // id is already set when a broadcast arrives.
                id = dm.enqueue(this)

                IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE).let { filter ->
                    activity?.registerReceiver(downloadReceiver, filter)
                }
            }
        }
    }

    private val downloadReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            intent.run {
                if (action == DownloadManager.ACTION_DOWNLOAD_COMPLETE) {
                    val downloadId = getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)
                    // The completion broadcast is sent for every download in the system, so only
                    // the one matching id counts.
                    if (downloadId == id) downloaded(position)
                }
            }
        }
    }

    private fun downloaded(position: Int) {

        // Unregistering and clearing id here means onDestroy will not unregister a second time.
        activity?.unregisterReceiver(downloadReceiver)
        id = -1L

        // A failed download leaves no file: the icon stays and the pdf is opened only once it is there.
        (adapter.items[position]).also {
            it.status = getStatus(it.name)
            adapter.notifyItemChanged(position)
        }

        // Replays the tap, which now finds the file and opens it.
        if (adapter.items[position].status == 1) onClickListener(position)
    }
}
