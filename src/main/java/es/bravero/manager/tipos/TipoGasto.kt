/*
 * Holds one expense record as mutable properties and converts it to and from JSON text. The
 * JSONObject constructor reads each key with an opt call, so absent keys leave defaults. toJson
 * writes every property except two back as a string, and toString prints all of them. Serializable
 * works here because every property is a primitive or a String.
 */
package es.bravero.manager.tipos

import java.io.Serializable

import org.json.JSONObject

/**
 * Every parameter has a default, so TipoGasto() yields an empty record: ids and codes 0, strings
 * empty, importe 0.0 and deleted false.
 */
class TipoGasto(
    var idGasto           : Int     = 0,
    var idUser            : Int     = 0,
    var detalle           : String  = "",
    var idPersona         : String  = "",
    var fecha             : String  = "",
    var hora              : String  = "",
    var tipo              : Int     = 0,
    var importe           : Double  = 0.0,
    var imputacion        : Int     = 0,
    var estado            : Int     = 0,
    var observaciones     : String  = "",
    var estado2           : Int     = 0,
    var observaciones2    : String  = "",
    var deleted           : Boolean = false,
    var foto              : String  = ""
) : Serializable {

    /**
     * Missing keys fall back to org.json defaults: 0 for ints, "" for strings, false for booleans.
     * A missing "importe" gives 0.0.
     */
    constructor(o: JSONObject) : this(
        o.optInt("idGasto"),
        o.optInt("idUser"),
        o.optString("detalle"),
        o.optString("idPersona"),
        o.optString("fecha"),
        o.optString("hora"),
        o.optInt("tipo"),
        o.optDouble("importe", 0.0),
        o.optInt("imputacion"),
        o.optInt("estado"),
        o.optString("observaciones"),
        o.optInt("estado2"),
        o.optString("observaciones2"),
        o.optBoolean("deleted"),
        o.optString("foto")
    )

    /**
     * Rebuilding from this output with the JSONObject constructor leaves detalle and foto empty,
     * because neither key is written.
     */
    fun toJson(): String {
        val o = JSONObject()
        o.put("idGasto"       , idGasto)
        o.put("idUser"        , idUser)
        o.put("idPersona"     , idPersona)
        o.put("fecha"         , fecha)
        o.put("hora"          , hora)
        o.put("tipo"          , tipo)
        // put rejects a NaN or infinite importe with JSONException, because JSON has no literal
        // for those values.
        o.put("importe"       , importe)
        o.put("imputacion"    , imputacion)
        o.put("estado"        , estado)
        o.put("observaciones" , observaciones)
        o.put("estado2"       , estado2)
        o.put("observaciones2", observaciones2)
        o.put("deleted"       , deleted)
        // No se incluyen detalle ni foto.
        return o.toString()
    }

    override fun toString(): String {
        // idPersona is printed without quotes, although it is a String like the quoted text
        // properties.
        return "TipoGasto(idGasto=$idGasto, idUser=$idUser, detalle='$detalle', idPersona=$idPersona, fecha='$fecha', hora='$hora', tipo=$tipo, importe=$importe, imputacion=$imputacion, estado=$estado, observaciones='$observaciones', estado2=$estado2, observaciones2='$observaciones2', deleted=$deleted, foto='$foto')"
    }


}
