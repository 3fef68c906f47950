/*
 * Pairs a codigo with a descripcion, both strings, and converts the pair to and from JSON under
 * those same key names, so toJson output can be fed back to the JSONObject constructor. The
 * no-argument form yields "0" and "--".
 */
package es.bravero.manager.tipos

import org.json.JSONException
import org.json.JSONObject

class TipoCodDesc {
    var codigo: String
    var descripcion: String

    constructor() {
        codigo = "0"
        descripcion = "--"
    }

    constructor(codigo: String, descripcion: String)
    {
        this.codigo = codigo
        this.descripcion = descripcion
    }

    constructor(o: JSONObject) {
        codigo = o.optString("codigo")
        descripcion = o.optString("descripcion")
    }

    @Throws(JSONException::class)
    fun toJson(): String {
        val o = JSONObject()
        o.put("codigo",codigo)
        o.put("descripcion",descripcion)
        return o.toString()
    }

    override fun toString(): String {
         return "TipoCodDesc(codigo ='$codigo', descripcion ='$descripcion', )"
    }
}
