/*
 * Holds vehicle data in mutable fields with zero or empty defaults, meant to be set one by one and
 * then serialized with toJson.
 */
package es.bravero.manager.tipos

import org.json.JSONObject

class TipoVehiculoTemp {

    var idUser :Int=0
    var idPersona:String=""
    var matricula:String=""
    var modelo:String=""
    var tipo:Int=0
    var contrato:Int=0


    /**
     * Writes all six fields under keys that match the property names.
     */
    fun toJson(): String {

        return JSONObject().apply {
            put("idUser", idUser)
            put("idPersona", idPersona)
            put("matricula", matricula)
            put("modelo", modelo)
            put("tipo", tipo)
            put("contrato", contrato)
        }.toString()
    }

    /**
     * The text form quotes matricula and modelo but not idPersona.
     */
    override fun toString(): String {
        return "TipoVehiculoTemp(idUser=$idUser, idPersona=$idPersona, matricula='$matricula', modelo='$modelo', tipo=$tipo, contrato=$contrato)"
    }




}
