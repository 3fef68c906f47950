/*
 * Holds one topic entry built from a JSON object.
 */
package es.bravero.manager.tipos

import org.json.JSONObject

data class TipoTopic (
    var auto:Int,
    var cod:Int,
    var descripcion:String,
    var topic:String,
    var idResponsable:Int
){
    /**
     * The cod field reads the JSON key codTopic, not cod; missing keys give 0 or an empty string.
     */
    constructor(o: JSONObject) : this(
        o.optInt  ("auto"),
        o.optInt  ("codTopic"),
        o.optString  ("descripcion"),
        o.optString  ("topic"),
        o.optInt  ("idResponsable")
    )
}
