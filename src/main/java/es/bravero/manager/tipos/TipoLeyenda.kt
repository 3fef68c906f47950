/*
 * Holds a keyed legend text parsed from a JSONObject; a missing key yields 0 or an empty string.
 */
package es.bravero.manager.tipos

import org.json.JSONObject

data class TipoLeyenda(
    var idLeyende: Int,
    var clave: String,
    var leyenda: String
) {
    constructor(o: JSONObject) : this(
        o.optInt("idLeyenda"),
        o.optString("clave"),
        o.optString("leyenda")
    )
}
