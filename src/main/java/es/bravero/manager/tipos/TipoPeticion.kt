/*
 * Bundles the peticion and data strings, a key and a version that defaults to 57. toJson turns
 * peticion, data and version into JSON text, and toString also shows key.
 */
package es.bravero.manager.tipos

import org.json.JSONObject

class TipoPeticion(
    var peticion: String ="",
    var data : String ="",
    var key : String = "",
    var version: Int = 57
) {
    override fun toString(): String {
        return "TipoPeticion(peticion='$peticion', data='$data', key='$key', version=$version)"
    }

    fun toJson(): String {
        val xjson: JSONObject = JSONObject()
        xjson.put("peticion", peticion)
        xjson.put("data", data)

        xjson.put("version", version)


        return xjson.toString()
    }
}
