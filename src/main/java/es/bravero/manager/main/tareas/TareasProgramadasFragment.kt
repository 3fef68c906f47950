package es.bravero.manager.main.tareas

import android.content.Intent
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import es.bravero.manager.R
import es.bravero.manager.tipos.TipoPeticion
import es.bravero.manager.tipos.TipoRespuesta
import es.bravero.manager.tipos.TipoTarea
import es.bravero.manager.utils.F
import es.bravero.manager.utils.SharedPreference
import es.bravero.manager.utils.WS
import es.bravero.manager.utils.adapters.RVAdapter
import es.bravero.manager.utils.base.baseReportListFragment.BaseReportListFragment
import es.bravero.manager.utils.dialog
import java.text.SimpleDateFormat
import java.util.Date
import org.json.JSONArray

/** The task reports of the current puesto (GetReporteTareas); a card's chooser sets its state (SetEstadoTarea) or deletes it (DeleteTarea). */
class TareasProgramadasFragment : BaseReportListFragment() {
    override val baseReporteActivity = null
    override val listenerKey = 10
    private val estados = arrayOf("Pendiente", "Realizada", "No realizada")

    override val adapter = RVAdapter<TipoTarea>(R.layout.card_tarea) {
        item?.also { t ->
            itemView.findViewById<TextView>(R.id.tvFecha).text = "${t.Fecha}  #${t.IdReporteTareas}"
            itemView.findViewById<TextView>(R.id.tvDetalle).text = listOf(t.AccionRealizar, t.Observacionestarea).filter { it.isNotEmpty() }.joinToString("\n")
            itemView.findViewById<TextView>(R.id.tvEstado).text = estados.getOrElse(t.Estado) { "" } + if (t.Estado != 0) " (${t.FechaReporte})" else ""
            itemView.setOnClickListener { onClickListener(adapterPosition) }
        }
    }

    override fun addItemReport() = startActivity(Intent(context, AddTareaProgramadaActivity::class.java))

    override fun onClickListener(position: Int) {
        val t = adapter.items[position]
        AlertDialog.Builder(context!!).setTitle("Tarea #${t.IdReporteTareas}")
            .setItems(arrayOf("Realizada", "No realizada", "Eliminar")) { _, i ->
                if (i == 2) dialog("¿Seguro que desea eliminar la tarea?", { send(WS.Set.DeleteTarea, t.IdReporteTareas.toString()) }, {})
                else {
                    t.Estado = i + 1
                    t.FechaReporte = SimpleDateFormat("dd/MM/yyyy").format(Date())
                    send(WS.Set.SetEstadoTarea, t.toJson())
                }
            }.show()
    }

    override fun refresh() = send(WS.Get.GetReporteTareas, sharedPreference.getValueInt(SharedPreference.names.IDUSUARIO.string).toString())

    private fun send(op: String, data: String) {
        val context = context ?: return
        WS(context, TipoPeticion(op, F.Security.encrypt(data, F.MD5), F.MD5), object : WS.Callback {
            override fun onCompleted(respuesta: TipoRespuesta) {
                if (op != WS.Get.GetReporteTareas) return refresh()
                adapter.items = try {
                    val jsa = JSONArray(F.Security.decrypt(respuesta.respuesta, respuesta.key))
                    (0 until jsa.length()).map { TipoTarea(jsa.getJSONObject(it)) }
                } catch (e: Exception) {
                    return context.dialog("Error Mobile Deserialize")
                }
            }

            override fun onError(respuesta: TipoRespuesta) =
                context.dialog("${respuesta.estado}\n¿Reintentar?", { send(op, data) }, {})

            override fun onDenied(respuesta: TipoRespuesta) =
                context.dialog("${respuesta.respuesta}\n¿Reintentar?", { send(op, data) }, {})

            override fun onObsolete(respuesta: TipoRespuesta) {
                activity?.also { F.onObsolete(it) }
            }
        })
    }
}
