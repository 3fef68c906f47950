/*
 * Holds one subtask entry with a level, concept, option and multiple flag. It is read from a
 * JSONObject with opt getters and written back by toJson under the same keys.
 */
package es.bravero.manager.tipos

import org.json.JSONException
import org.json.JSONObject

class TipoSubTarea (
     var nivel: Int = 0,
     var concepto: String? = "",
     var opcion: String? = "",
     var multiple : Boolean? = false
) {

    constructor(o: JSONObject) : this(
         o.optInt("nivel"),
         o.optString("concepto"),
         o.optString("opcion"),
         o.optBoolean("multiple")
    )

    override fun toString(): String {
        return "TipoSubTarea(nivel ='$nivel', concepto ='$concepto', opcion ='$opcion', multiple ='$multiple', )"
    }

    @Throws(JSONException::class)
    fun toJson(): String {
        val reg = JSONObject()
        reg.put("nivel", this.nivel)
        // When concepto, opcion or multiple is null, org.json drops that key, and reading the
        // output back yields "" or false.
        reg.put("concepto", this.concepto)
        reg.put("opcion", this.opcion)
        reg.put("multiple", this.multiple)


        return reg.toString()
    }


}
