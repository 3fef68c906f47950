/*
 * Holds one record of dates, times, km readings, flags and totals as mutable properties, and
 * converts it to and from JSON text. The JSONObject constructor reads every key with an opt call,
 * toJson writes only a subset of the properties, and toString prints all of them, so the three do
 * not cover the same fields. Serializable works here because every property is a primitive or a
 * String.
 */
package es.bravero.manager.tipos

import java.io.Serializable

import org.json.JSONException
import org.json.JSONObject

class TipoHV              (
    var idHoja            : Int     = 0,
    var matricula         : String  = "",
    var modelo            : String  = "",
    var idUser            : Int     = 0,
    var detalle           : String  = "",
    var idPersona         : String  = "",
    var fechaIni          : String  = "",
    var horaIni           : String  = "",
    var fechaFin          : String  = "",
    var horaFin           : String  = "",
    var imputacion        : Int     = 0,
    var kmIni             : Int     = 0,
    var kmFin             : Int     = 0,
    var permisoCirculacion: Boolean = false,
    var tarjetaTransporte : Boolean = false,
    var seguro            : Boolean = false,
    var libroMantenimiento: Boolean = false,
    var observaciones     : String  = "",
    var itv               : Int     = 0,
    var revision          : Int     = 0,
    var totalTickets      : Double  = 0.0,
    var deleted           : Boolean = false
) : Serializable {

    /**
     * Missing keys give 0, empty strings or false. optInt truncates decimal numbers, so a kmIni of
     * 1200.9 reads as 1200. optDouble has no fallback here, so a missing totalTickets becomes NaN,
     * not 0.0.
     */
    constructor(o: JSONObject) : this(
        o.optInt("idHoja"),
        o.optString("matricula"),
        o.optString("modelo"),
        o.optInt("idUser"),
        o.optString("detalle"),
        o.optString("idPersona"),
        o.optString("fechaIni"),
        o.optString("horaIni"),
        o.optString("fechaFin"),
        o.optString("horaFin"),
        o.optInt("imputacion"),
        o.optInt("kmIni"),
        o.optInt("kmFin"),
        o.optBoolean("permisoCirculacion"),
        o.optBoolean("tarjetaTransporte"),
        o.optBoolean("seguro"),
        o.optBoolean("libroMantenimiento"),
        o.optString("observaciones"),
        o.optInt("itv"),
        o.optInt("revision"),
        o.optDouble("totalTickets"),
        o.optBoolean("deleted")
    )

    @Throws(JSONException::class)
    fun toJson(): String {
        val o = JSONObject()
        // For example, calling toJson and then the JSONObject constructor keeps idHoja and kmFin,
        // but turns itv 2 into 0 and totalTickets 35.5 into NaN, because those keys are never
        // written.
        o.put("idHoja"              , idHoja)
        o.put("matricula"           , matricula)
        o.put("modelo"              , modelo)
        o.put("idUser"              , idUser)
        o.put("idPersona"           , idPersona)
        o.put("fechaIni"            , fechaIni)
        o.put("horaIni"             , horaIni)
        o.put("fechaFin"            , fechaFin)
        o.put("horaFin"             , horaFin)
        o.put("imputacion"          , imputacion)
        o.put("kmIni"               , kmIni)
        o.put("kmFin"               , kmFin)
        o.put("permisoCirculacion"  , permisoCirculacion)
        o.put("tarjetaTransporte"   , tarjetaTransporte)
        o.put("seguro"              , seguro)
        o.put("libroMantenimiento"  , libroMantenimiento)
        o.put("observaciones"       , observaciones)
        o.put("deleted"             , deleted)
        // No se incluyen detalle, itv, revision ni totalTickets.
        return o.toString()
    }

    override fun toString(): String {
        // Unlike toJson, this lists detalle, itv, revision and totalTickets, and it prints
        // idPersona without quotes.
        return "TipoHV(idHoja=$idHoja, matricula='$matricula', modelo='$modelo', idUser=$idUser, detalle='$detalle', idPersona=$idPersona, fechaIni='$fechaIni', horaIni='$horaIni', fechaFin='$fechaFin', horaFin='$horaFin', imputacion=$imputacion, kmIni=$kmIni, kmFin=$kmFin, permisoCirculacion=$permisoCirculacion, tarjetaTransporte=$tarjetaTransporte, seguro=$seguro, libroMantenimiento=$libroMantenimiento, observaciones='$observaciones', itv=$itv, revision=$revision, totalTickets=$totalTickets, deleted=$deleted)"
    }


}
