package es.bravero.manager.main.aplicaciones

import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import es.bravero.manager.R
import es.bravero.manager.tipos.TipoApp
import es.bravero.manager.tipos.TipoPeticion
import es.bravero.manager.tipos.TipoRespuesta
import es.bravero.manager.utils.F
import es.bravero.manager.utils.WS
import es.bravero.manager.utils.adapters.RVAdapter
import es.bravero.manager.utils.dialog
import es.bravero.manager.utils.installApk
import es.bravero.manager.utils.log
import es.bravero.manager.utils.toast
import org.json.JSONArray

/** The company's apps (getApps), each with its status against the installed package: 0 not installed, 1 older, 2 up to date. */
class AplicacionesFragment : Fragment() {

    private val adapter = RVAdapter<TipoApp>(R.layout.card_app) {
        item?.also { app ->
            itemView.findViewById<TextView>(R.id.tvName).text = app.name
            itemView.findViewById<TextView>(R.id.tvVersion).text = "Versión ${app.version}"
            itemView.findViewById<TextView>(R.id.tvStatus).text = arrayOf("No instalada", "Desactualizada", "Actualizada")[app.status]
            itemView.setOnClickListener { onClickListener(app) }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_base_list, container, false).apply {
            findViewById<RecyclerView>(R.id.recyclerView).also { it.layoutManager = LinearLayoutManager(context); it.adapter = adapter }
        }

    override fun onResume() {
        super.onResume()
        refresh()
    }

    private fun refresh() {
        val context = context ?: return
        WS(context, TipoPeticion(WS.Get.apps, "", F.MD5), object : WS.Callback {
            override fun onCompleted(respuesta: TipoRespuesta) {
                adapter.items = try {
                    val jsa = JSONArray(F.Security.decrypt(respuesta.respuesta, respuesta.key))
                    (0 until jsa.length()).map { TipoApp(jsa.getJSONObject(it)).apply { status = status(_package, version) } }
                } catch (e: Exception) {
                    context.log(e)
                    return context.dialog("Error Mobile Deserialize")
                }
            }

            override fun onError(respuesta: TipoRespuesta) =
                context.dialog("${respuesta.estado}\n¿Reintentar?", { refresh() }, { activity?.finish() })

            override fun onDenied(respuesta: TipoRespuesta) =
                context.dialog("${respuesta.respuesta}\n¿Reintentar?", { refresh() }, { activity?.finish() })

            override fun onObsolete(respuesta: TipoRespuesta) {
                activity?.also { F.onObsolete(it) }
            }
        })
    }

    private fun status(pkg: String, version: Int) = try {
        if (context!!.packageManager.getPackageInfo(pkg, 0).versionCode < version) 1 else 2
    } catch (e: PackageManager.NameNotFoundException) { 0 }

    private fun onClickListener(app: TipoApp) {
        if (app.status == 2) context?.packageManager?.getLaunchIntentForPackage(app._package)?.let { startActivity(it) }
        else { toast("Descargando"); activity?.installApk(app.apk) }
    }
}
