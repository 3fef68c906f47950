/*
 * Holds a message parsed from a JSONObject, with missing keys falling back to 0, an empty string
 * or false, and serialised by toJson into a smaller JSON object.
 */
package es.bravero.manager.tipos

import org.json.JSONObject

data class TipoMensaje(
    var idMensaje: Int = 0,
    var idUser: Int = 0,
    var idPersona: String = "",
    var remitente: String = "",
    var para: String = "",
    var destinatario: String = "",
    var titulo: String = "",
    var mensaje: String = "",
    var accion: String = "",
    var sonido: Boolean = false,
    var vibracion: Boolean = false,
    var fecha: String = "",
    var hora: String = "",
    var deleted: Boolean = false
) {
    /**
     * Arguments follow the primary constructor's parameter order, so each key lands in the
     * property at the same position.
     */
    constructor(o: JSONObject) : this(
        o.optInt("idMensaje"),
        o.optInt("idUser"),
        o.optString("idPersona"),
        o.optString("remitente"),
        o.optString("para"),
        o.optString("destinatario"),
        o.optString("titulo"),
        o.optString("mensaje"),
        o.optString("accion"),
        o.optBoolean("sonido"),
        o.optBoolean("vibracion"),
        o.optString("fecha"),
        o.optString("hora"),
        o.optBoolean("deleted")
    )

    /**
     * Only ten of the fourteen properties are written: remitente, destinatario, fecha and hora are
     * not, so a value read back through the JSON constructor gets empty strings for them.
     */
    fun toJson(): String {
        val o = JSONObject()
        o.put("idMensaje", idMensaje)
        o.put("idUser", idUser)
        o.put("idPersona", idPersona)
        o.put("para", para)
        o.put("titulo", titulo)
        o.put("mensaje", mensaje)
        o.put("accion", accion)
        o.put("sonido", sonido)
        o.put("vibracion", vibracion)
        o.put("deleted", deleted)
        return o.toString()
    }
}
