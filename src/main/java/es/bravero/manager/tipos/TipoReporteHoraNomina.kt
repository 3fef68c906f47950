/*
 * Represents one record that is read from and written back to JSON. It implements Serializable, so
 * an instance can pass through Java serialization. The JSONObject constructor fills all fifteen
 * fields, and toJson writes the same fifteen keys, so key names stay matched between reading and
 * writing.
 */
package es.bravero.manager.tipos

import java.io.Serializable

import org.json.JSONObject

/**
 * Every parameter has a default, so the no-argument form gives an empty record of empty strings
 * and zeros. All fields are var and can be set after construction.
 */
class TipoReporteHoraNomina (
    var IdPersona: String = "",
    var Nombre : String = "",
    var IdUsuario : Int = 0,
    var Detalle: String = "",
    var FechaReporte : String = "",
    var FechaHoras: String = "",
    var TipoHoras : Int = 0,
    var DescTipoHoras: String = "",
    var Horas: String = "",
    var Seccion : String = "",
    var IdPersonaResponsable : String = "",
    var IdHorasNomina: Int = 0,
    var IdResponsable : Int = 0,
    var HorasDia : Double = 0.0,
    var HorasSemana : Double = 0.0

    ) : Serializable {


    /**
     * Missing numeric keys give 0; Horas stays a string and is not parsed.
     */
    constructor(o: JSONObject) : this(
        o.optString("IdPersona"),
        o.optString("Nombre"),
        o.optInt("IdUsuario"),
        o.optString("Detalle"),
        o.optString("FechaReporte"),
        o.optString("FechaHoras"),
        o.optInt("TipoHoras"),
        o.optString("DescTipoHoras"),
        o.optString("Horas"),
        o.optString("Seccion"),
        o.optString("IdPersonaResponsable"),
        o.optInt("IdHorasNomina"),
        o.optInt("IdResponsable"),
        o.optDouble("HorasDia", 0.0),
        o.optDouble("HorasSemana", 0.0)

    )

    /**
     * Creates a new JSONObject per call and returns its text. Horas goes out as a JSON string,
     * while HorasDia and HorasSemana go out as JSON numbers, so the hour fields differ in JSON
     * type.
     */
    fun toJson(): String {
        var xjson : JSONObject = JSONObject()
        xjson.put("IdPersona", IdPersona)
        xjson.put("Nombre", Nombre)
        xjson.put("IdUsuario", IdUsuario);
        xjson.put("Detalle", Detalle)
        xjson.put("FechaReporte", FechaReporte)
        xjson.put("FechaHoras", FechaHoras)
        xjson.put("TipoHoras", TipoHoras)
        xjson.put("DescTipoHoras", DescTipoHoras)
        xjson.put("Horas", Horas)
        xjson.put("Seccion", Seccion)

        xjson.put("IdPersonaResponsable", IdPersonaResponsable)
        xjson.put("IdHorasNomina", IdHorasNomina)
        xjson.put("IdResponsable", IdResponsable)
        xjson.put("HorasDia", HorasDia)
        xjson.put("HorasSemana", HorasSemana)
        return xjson.toString()

    }

    override fun toString(): String {
        return "TipoReporteHoraNomina(=$IdHorasNomina, $IdHorasNomina)"
    }

}
