/*
 * Holds one ticket record with an amount, kilometres and date and time strings. The JSONObject
 * constructor fills every field from opt getters with defaults. toJson writes every field except
 * foto under the same keys, so foto does not survive a round trip through JSON. Like TipoRevision,
 * the class is Serializable.
 */
package es.bravero.manager.tipos

import java.io.Serializable

import org.json.JSONObject

class TipoTicketV(var idTicketV : Int = 0,
                  var idHV: Int = 0,
                  var idUser : Int = 0,
                  var idPersona: String = "",
                  var fecha: String = "",
                  var hora : String = "",
                  var tipo: Int = 0,
                  var importe : Double = 0.00,
                  var kms: Int = 0,
                  var observaciones : String = "",
                  var deleted : Boolean = false,
                  var foto : String = "") : Serializable {

    /**
     * Missing keys become 0, "" or false; a missing or non-numeric importe becomes 0.0.
     */
    constructor(o: JSONObject) : this(
            o.optInt("idTicketV"),
            o.optInt("idHV"),
            o.optInt("idUser"),
            o.optString("idPersona"),
            o.optString("fecha"),
            o.optString("hora"),
            o.optInt("tipo"),
            o.optDouble("importe", 0.0),
            o.optInt("kms"),
            o.optString("observaciones"),
            o.optBoolean("deleted"),
            o.optString("foto")
    )

    override fun toString(): String {
        return "TipoTicketV(idTicketV=$idTicketV, idHV=$idHV, idUser=$idUser, idPersona=$idPersona, " +
                "fecha='$fecha', hora='$hora', tipo=$tipo, importe=$importe, kms=$kms, " +
                "observaciones='$observaciones', deleted=$deleted, foto='$foto')"
    }

    /**
     * foto is not included in the output.
     */
    fun toJson(): String {
        val reg = JSONObject()
        reg.put("idTicketV",this.idTicketV)
        reg.put("idHV",this.idHV)
        reg.put("idUser",this.idUser)
        reg.put("idPersona",this.idPersona)
        reg.put("fecha",this.fecha)
        reg.put("hora",this.hora)
        reg.put("tipo",this.tipo)
        // org.json rejects a NaN or infinite importe with a JSONException, so only finite amounts
        // can be written.
        reg.put("importe",this.importe)
        // kms is written as a JSON integer. When reading, the constructor's optInt also accepts a
        // numeric string, so "120" yields 120.
        reg.put("kms",this.kms)
        reg.put("observaciones",this.observaciones)
        reg.put("deleted",this.deleted)
        return reg.toString()
    }
}
