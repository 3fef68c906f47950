/*
 * Holds one type entry, built either from a title alone or from a JSON object.
 */
package es.bravero.manager.tipos

import org.json.JSONObject

data class TipoTipo (
    var auto:Int,
    var idTipo:Int,
    var codTipo:Int,
    var descTipo:String,
    var orden:Int) {

    /**
     * All numeric fields are zero; only the description carries the title.
     */
    constructor(title: String) : this(0, 0, 0, title, 0)

    constructor(o: JSONObject) : this(
        o.optInt  ("auto"),
        o.optInt  ("idTipo"),
        o.optInt  ("codTipo"),
        o.optString  ("descTipo"),
        o.optInt  ("orden")
    )

}
