/*
 * Shows a list of messages fetched from a web service and carries out each message's action:
 * opening a URL in a browser, or opening a PDF from the app's files folder after downloading it if
 * it is missing. refresh runs on every resume. It encrypts the first stored user as JSON, sends it
 * as a "getNotificaciones" request, then decrypts and parses the reply into the adapter's items. A
 * tap on a card goes to onClickListener, which splits accion at its first "=". For a missing PDF,
 * downloadPdf enqueues a DownloadManager request, stores its id and registers a receiver. When the
 * matching completion broadcast arrives, downloaded unregisters the receiver and replays the tap
 * so the file opens. An id of -1 means no download is pending, and onDestroy checks this before
 * unregistering.
 */
package es.bravero.manager.main.notificaciones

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
import android.webkit.URLUtil
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import es.bravero.manager.R
import es.bravero.manager.tipos.TipoMensaje
import es.bravero.manager.tipos.TipoPeticion
import es.bravero.manager.tipos.TipoRespuesta
import es.bravero.manager.utils.C
import es.bravero.manager.utils.F
import es.bravero.manager.utils.WS
import es.bravero.manager.utils.adapters.RVAdapter
import es.bravero.manager.utils.db.DB
import es.bravero.manager.utils.dialog
import es.bravero.manager.utils.log
import es.bravero.manager.utils.toast
import es.bravero.manager.utils.toUri
import java.io.File
import java.util.Locale
import org.json.JSONArray

class NotificacionesFragment : Fragment() {

    /**
     * Binds each TipoMensaje to a card. The header combines idMensaje, titulo and remitente, and a
     * tap passes the holder's adapterPosition to onClickListener.
     */
    val adapter by lazy {
        RVAdapter<TipoMensaje>(R.layout.card_mensaje) {

            with(itemView) {
                item?.apply {

                    // Cabecera
                    findViewById<TextView>(R.id.tvCabecera).text =
                        String.format(Locale.getDefault(), "%d %s\nDe: %s", idMensaje, titulo, remitente)

                    // Mensaje
                    findViewById<TextView>(R.id.tvMensaje).text = mensaje

                    // Date
                    findViewById<TextView>(R.id.tvDate).text =
                        String.format("%s\n%s", fecha, hora)

                    // Attach
                    with(findViewById<ImageView>(R.id.ivAttach)) {
                        // The attachment icon appears only when the message has an action,
                        // matching onClickListener, which ignores blank actions.
                        visibility = if (accion.isBlank()) View.GONE else View.VISIBLE
                    }

                    // Clicks
                    findViewById<CardView>(R.id.cardView).setOnClickListener { onClickListener(adapterPosition) }
                }
            }
        }
    }

    //This will help us to know the id of the file to download
    private var id = -1L

    //This will help us to notify the adapter position that the downloading is completed
    private var position = -1

    //This receiver will manage what action to take when the download completes
    private val downloadReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE == intent.action) {
                // Every app's downloads send this broadcast, so only the one whose id matches the
                // request enqueued here triggers downloaded.
                if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) == id) {
                    downloaded(position)
                }
            }
        }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_base_list, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(this@NotificacionesFragment.context)
            adapter = this@NotificacionesFragment.adapter
        }
    }

    /**
     * Runs on every resume, so the list reloads when the user comes back from the browser or PDF
     * viewer.
     */
    override fun onResume() {
        super.onResume()
        refresh()
    }

    override fun onDestroy() {
        super.onDestroy()
        // A download still running when the screen goes no longer reaches it.
        if (id != -1L) activity?.unregisterReceiver(downloadReceiver)
    }

    fun refresh() {
        // Needs at least one stored user, because indexing an empty list throws.
        DB.users[0].toJson().let { json ->
            TipoPeticion().apply {
                key = F.MD5
                // If encrypt throws, the exception is only logged and the request is still sent
                // with peticion already set.
                try {
                    peticion = "getNotificaciones"
                    data = F.Security.encrypt(json, key)
                } catch (e: Exception) {
                    context.log(e)
                }
            }
        }.also { peticion ->
            WS(context, peticion, object : WS.Callback {
                override fun onCompleted(r: TipoRespuesta) {
                    // The reply is decrypted with the key it carries. On failure a dialog is shown
                    // and the current list stays as it was.
                    val rJson: String = try { F.Security.decrypt(r.respuesta, r.key) } catch (e: Exception) { log(e); dialog("Error Mobile Decrypt"); return }
                    val mensajes = mutableListOf<TipoMensaje>()
                    // A single malformed element aborts the whole parse, so no partial list is
                    // ever shown.
                    try { (JSONArray(rJson)).apply { (0 until this.length()).forEach { mensajes.add(TipoMensaje(this.getJSONObject(it))) } } } catch (e: Exception) { log(e); dialog("Error Mobile Deserialize"); return }

                    // Replaces the whole list rather than merging it with the old one.
                    adapter.items = mensajes
                }

                // OK retries by calling refresh again, and cancel closes the host activity.
                // onDenied works the same way but shows respuesta instead of estado.
                override fun onError(r: TipoRespuesta) {
                    dialog(r.estado + "\n¿Reintentar?",
                        okListener = { refresh() },
                        cancelListener = { activity?.finish() })
                }

                override fun onDenied(r: TipoRespuesta) {
                    context.dialog(r.respuesta + "\n¿Reintentar?",
                        okListener = { refresh() },
                        cancelListener = { activity?.finish() })
                }

                override fun onObsolete(r: TipoRespuesta) = F.onObsolete(activity)
            })
        }
    }

    /**
     * accion has the form "type=value". With limit 2, the value may itself contain "=":
     * "url=a.com/?x=1" gives ["url", "a.com/?x=1"]. Types other than url and pdf are ignored.
     */
    fun onClickListener(p: Int) {
        adapter.items[p].let {
            val accion = it.accion
            if (accion.isBlank()) return@let
            val ops = accion.split("=", limit = 2)
            when (ops[0]) {
                "url" -> openUrl(ops[1])
                "pdf" -> {
                    // The position is saved so that downloaded can replay this same tap once the
                    // file arrives.
                    position = p
                    openPdf(ops[1])
                }
            }
        }
    }

    private fun openPdf(pdf: String) {
        // Names that resolve outside the files folder are refused before any file access or
        // download.
        if (!enArchivos(pdf)) { dialog("Error en pdf"); return }
        File(C.PATH.ARCHIVOS + File.separator + pdf).also { file ->
            if (file.exists()) {
                try {
                    context?.also {ctx ->
                        Intent(Intent.ACTION_VIEW).apply {
                            this.setDataAndType(ctx.toUri(file), "application/pdf")
                            // The read grant lets the viewer open the content URI, and NO_HISTORY
                            // keeps the viewer off the back stack.
                            flags = Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_ACTIVITY_NO_HISTORY
                            ctx.startActivity(this)
                        }
                    }
                } catch (e: Exception) { dialog("No PDF reader") }

            } else {
                toast("Descargando")
                downloadPdf(pdf)
            }
        }
    }

    /**
     * The canonical path resolves ".." and symlinks, so "../x.pdf" lands outside the base and the
     * check returns false. The base gets one trailing separator, so a sibling folder whose name
     * only starts with the same text fails the prefix test. Any exception also gives false.
     */
    private fun enArchivos(pdf: String): Boolean = try {
        val base = File(C.PATH.ARCHIVOS + File.separator).canonicalPath.trimEnd(File.separatorChar) + File.separator
        File(C.PATH.ARCHIVOS + File.separator + pdf).canonicalPath.startsWith(base)
    } catch (e: Exception) {
        false
    }

    private fun downloadPdf(pdf: String) {
        // Both checks are repeated here: the path check for safety, and the existence check so a
        // file already present is never downloaded twice.
        if (!enArchivos(pdf)) { F.log("downloadPdf", "$pdf invalid"); return }
        if (File(C.PATH.ARCHIVOS + File.separator + pdf).exists()) { F.log("downloadPdf", "$pdf exists"); return }
        val directory = File(C.PATH.ARCHIVOS)
        // A failed mkdirs is only logged. The canWrite test below decides whether the download
        // goes ahead.
        if (!directory.exists() && !directory.mkdirs()) F.log("downloadPdf path dir", "Error")
        if (directory.canWrite()) {
            // Re-enables the system download provider if it was disabled. Any exception is logged
            // and the download is attempted anyway.
            try { if (context?.packageManager?.getApplicationEnabledSetting("com.android.providers.downloads") == PackageManager.COMPONENT_ENABLED_STATE_DISABLED) context?.packageManager?.setApplicationEnabledSetting("com.android.providers.downloads", PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, 0) } catch (e: Exception) { context.log(e) }
            (context?.let { ContextCompat.getSystemService(it, DownloadManager::class.java) })?.apply {
                // enqueue returns the id that the receiver matches against. The destination is the
                // same path that openPdf checks.
                id = DownloadManager.Request(Uri.parse("http://downloads.example/img_visuales_am/pdf/manager/$pdf")).apply {
                    setTitle("Manager")
                    setVisibleInDownloadsUi(true)
                    setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE)
                    setDestinationUri(Uri.fromFile(File(C.PATH.ARCHIVOS, pdf)))
                    setMimeType("application/pdf")
                }.let { this.enqueue(it) }
                // The receiver is registered only after enqueue has set id, so any completion
                // broadcast it sees can be compared with the right id.
                activity?.also { it.registerReceiver(downloadReceiver, IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) }
            }
        } else F.log("downloadPdf path dir", "can't write")
    }

    private fun downloaded(p: Int) {
        // Resetting id right after unregistering stops onDestroy from unregistering a second time.
        activity?.unregisterReceiver(downloadReceiver)
        id = -1L
        // A failed download leaves no file: the pdf is opened only once it is there, else a tap asks again.
        if (File(C.PATH.ARCHIVOS, adapter.items[p].accion.substringAfter("=")).exists()) onClickListener(p)
    }

    private fun openUrl(url: String) {
        val fullUrl = if (url.startsWith("http://", true) || url.startsWith("https://", true)) url else "http://$url"
        // The browser chooser is shown only for a URL that URLUtil accepts; any other value shows
        // an error dialog instead.
        if (URLUtil.isValidUrl(fullUrl)) startActivity(Intent.createChooser(Intent(Intent.ACTION_VIEW, Uri.parse(fullUrl)), "Elija navegador"))
        else dialog("Error en url")
    }
}
