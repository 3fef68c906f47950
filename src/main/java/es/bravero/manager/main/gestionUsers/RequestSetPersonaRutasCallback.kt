/*
 * Handles the server's reply to saving a person's routes for EditUserPersonasActivity. On success
 * it empties the view model's lists, resets the chosen person to a fresh TipoPersonaAmiCargo,
 * closes the screen and shows a confirmation toast. On error or denial it asks whether to retry,
 * and a yes calls requestSetPersonaRutas again.
 */
package es.bravero.manager.main.gestionUsers

import android.widget.Toast
import es.bravero.manager.tipos.TipoPersonaAmiCargo
import es.bravero.manager.tipos.TipoRespuesta
import es.bravero.manager.utils.WS
import es.bravero.manager.utils.dialog

class RequestSetPersonaRutasCallback(private val activity: EditUserPersonasActivity) : WS.Callback {

    override fun onCompleted(respuesta: TipoRespuesta) {
        activity.vm.listaUsuariosAMicargo.clear()
        activity.vm.listaPosiblesPersonasAMicargo.clear()
        activity.vm.listaRutasPersonas.clear()
        activity.vm.personaElegida = TipoPersonaAmiCargo()
        activity.vm.listaPosiblesPersonasAMicargoFiltrado.clear()
        activity.finish()
        Toast.makeText(activity.applicationContext, "Reporte enviado con éxito", Toast.LENGTH_SHORT).show()
    }

    override fun onError(respuesta: TipoRespuesta) {
        // Retry sends the save again.
        dialog(activity, "${respuesta.estado}\n¿Reintentar?", { activity.requestSetPersonaRutas() }) {}
    }

    override fun onDenied(respuesta: TipoRespuesta) {
        // A denied reply shows the server's respuesta text rather than its estado, unlike onError.
        dialog(activity, "${respuesta.respuesta}\n¿Reintentar?", { activity.requestSetPersonaRutas() }) {}
    }

    /**
     * Obsolete replies get no handling here.
     */
    override fun onObsolete(respuesta: TipoRespuesta) {

    }
}
