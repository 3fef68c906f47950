/*
 * Handles the reply to the request for the routes that can be assigned. The payload is decrypted
 * with the key sent in the reply and parsed as a JSON array. Each element becomes a TipoCodDesc in
 * the view model's listaRutasPosibles, replacing its previous contents. Errors and denials offer a
 * retry through requestRutasAmiCargo.
 */
package es.bravero.manager.main.gestionUsers

import es.bravero.manager.tipos.TipoCodDesc
import es.bravero.manager.tipos.TipoRespuesta
import es.bravero.manager.utils.F
import es.bravero.manager.utils.WS
import es.bravero.manager.utils.dialog
import es.bravero.manager.utils.log
import org.json.JSONArray

class RutasAmiCargoCallback(val activity: EditUserPersonasActivity): WS.Callback {

    override fun onCompleted(respuesta: TipoRespuesta) {
        // ok skips the parsing once decryption has failed and its error dialog has been shown.
        var ok = true

        val result = try {
            F.Security.decrypt(respuesta.respuesta, respuesta.key)
        } catch (e: Exception) {
            ok = false
            log(activity, e)
            dialog(activity, "Error Mobile Decrypt")
            null
        }

        if (ok) {
            try {
                val json = JSONArray(result!!)
                // The list is cleared only after the array has parsed, so a malformed reply leaves
                // the old list intact. A failure partway through the loop leaves it partly filled.
                activity.vm.listaRutasPosibles.clear()
                for (i in 0 until json.length()) {
                    activity.vm.listaRutasPosibles.add(TipoCodDesc(json.getJSONObject(i)))
                }
            } catch (e: Exception) {
                e.message
                dialog(activity, "Error Mobile Deserialize")
            }
        }
    }

    override fun onError(respuesta: TipoRespuesta) {
        dialog(activity, "${respuesta.estado}\n¿Reintentar?", { activity.requestRutasAmiCargo() }) {}
    }

    override fun onDenied(respuesta: TipoRespuesta) {
        dialog(activity, "${respuesta.respuesta}\n¿Reintentar?", { activity.requestRutasAmiCargo() }) {}
    }

    override fun onObsolete(respuesta: TipoRespuesta) {

    }
}
