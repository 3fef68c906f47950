/*
 * Sends a system-message request for a notification id typed by the user. validateData only checks
 * that the field's text parses as an integer and shows a dialog if it doesn't. saveData sends that
 * text through WS and handles each callback with a dialog, or with F.onObsolete for obsolete
 * responses.
 */
package es.bravero.manager.main.mensajeSistemas

import android.content.Context

import com.google.android.material.textfield.TextInputEditText

import es.bravero.manager.R
import es.bravero.manager.tipos.TipoPeticion
import es.bravero.manager.tipos.TipoRespuesta
import es.bravero.manager.utils.F
import es.bravero.manager.utils.dialog
import es.bravero.manager.utils.WS
import es.bravero.manager.utils.base.baseReportFragment.BaseReportFragment

class MensajeSistemasFragment : BaseReportFragment() {

    override val contentView: Int
        get() = R.layout.fragment_mensaje_sistemas

    override fun validateData(): Boolean =
            try {
                // The parsed value is discarded; only whether parsing throws matters, so "12"
                // passes while "12a" or empty text fails.
                view!!.findViewById<TextInputEditText>(R.id.etIdNotificacion)
                        .text.toString().toInt()
                true
            } catch (e: NumberFormatException) {
                dialog("Id Notificación tiene un formato no válido")
                false
            }

    override fun loadData() {}

    override fun saveData() {
        context?.let { context ->
            val peticion = TipoPeticion()
            peticion.key = F.getMD5()
            peticion.peticion = "setMensajeSistemas"
            // The raw text is sent, not the parsed integer, so input like "007" keeps its leading
            // zeros.
            peticion.data = view!!.findViewById<TextInputEditText>(R.id.etIdNotificacion)
                    .text.toString()
            WS(context, peticion, object : WS.Callback {
                override fun onCompleted(respuesta: TipoRespuesta) {
                    context.dialog(respuesta.estado)
                    // The field is cleared only on success, so after an error the user can retry.
                    view!!.findViewById<TextInputEditText>(R.id.etIdNotificacion).setText("")
                }

                override fun onError(respuesta: TipoRespuesta) =
                        context.dialog(
                                respuesta.estado + "\n" + respuesta.respuesta
                        )

                override fun onDenied(respuesta: TipoRespuesta) =
                        context.dialog(respuesta.respuesta)

                override fun onObsolete(respuesta: TipoRespuesta) {
                    // If the fragment has no activity by then, nothing happens.
                    this@MensajeSistemasFragment.activity?.let { activity -> F.onObsolete(activity) }
                }
            })
        }
    }

}
