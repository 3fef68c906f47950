/*
 * Holds one vehicle revision record and converts it to and from org.json. The JSONObject
 * constructor reads each field by key with opt getters, so a missing key becomes 0, "" or false.
 * toJson writes the fields back under the same keys. The class is Serializable, so every field
 * type must stay serializable.
 */
package es.bravero.manager.tipos

import java.io.Serializable

import org.json.JSONObject

class TipoRevision(var idRevision : Int = 0,
                   var idUser : Int = 0,
                   var idPersona: String = "",
                   var matricula : String = "",
                   var fecha: String = "",
                   var kms : Int = 0,
                   var tipo: Int = 0,
                   var observaciones : String = "",
                   var deleted : Boolean = false,
                   var foto : String = "") : Serializable {

    /**
     * The arguments are positional and must follow the primary constructor's order. idPersona is
     * read as a string even though idUser is an int.
     */
    constructor(o: JSONObject) : this(
            o.optInt("idRevision"),
            o.optInt("idUser"),
            o.optString("idPersona"),
            o.optString("matricula"),
            o.optString("fecha"),
            o.optInt("kms"),
            o.optInt("tipo"),
            o.optString("observaciones"),
            o.optBoolean("deleted"),
    o.optString("foto")
    )

    override fun toString(): String {
        return "TipoRevision(idRevision=$idRevision, idUser=$idUser, idPersona=$idPersona, matricula='$matricula', " +
                "fecha='$fecha', kms=$kms, tipo=$tipo, observaciones='$observaciones', deleted=$deleted, foto='$foto')"
    }

    fun toJson(): String {
        val reg = JSONObject()
        reg.put("idRevision",this.idRevision)
        reg.put("idUser",this.idUser)
        reg.put("idPersona",this.idPersona)
        reg.put("matricula",this.matricula)
        reg.put("fecha",this.fecha)
        reg.put("kms",this.kms)
        reg.put("tipo", this.tipo)
        reg.put("observaciones",this.observaciones)
        // foto is not written, so an object rebuilt from this string by the JSONObject constructor
        // gets foto as "".
        reg.put("deleted",this.deleted)

        return reg.toString()
    }

}
