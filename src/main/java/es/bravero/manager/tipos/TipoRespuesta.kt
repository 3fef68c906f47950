/*
 * Holds estado, respuesta and key strings. The JSON constructor uses getString, which throws
 * JSONException when estado or respuesta is absent, and it leaves key empty.
 */
package es.bravero.manager.tipos

import org.json.JSONObject

class TipoRespuesta(
    var estado: String ="",
    var respuesta : String ="",
    var key : String = ""
) {
    constructor(o: JSONObject) : this(
        o.getString("estado"),
        o.getString("respuesta"),
            "")

    override fun toString(): String {
        return "TipoRespuesta(estado='$estado', respuesta='$respuesta', key='$key')"
    }

}
