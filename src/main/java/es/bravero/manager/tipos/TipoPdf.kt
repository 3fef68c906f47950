/*
 * Builds a PDF entry from a JSONObject, reading name and descripcion; status is not read from it
 * and starts at 0.
 */
package es.bravero.manager.tipos

import org.json.JSONObject

class TipoPdf(o: JSONObject) {
    var name: String
    var status = 0
    var descripcion: String
    override fun toString(): String {
        return "TipoPdf(name='$name', descripcion='$descripcion', status=$status)"
    }

    init {
        name = o.optString("name")
        descripcion = o.optString("descripcion")
    }
}
