/*
 * Holds one person record that is read from and written back to JSON. The JSONObject constructor
 * fills every field with lenient defaults. toJson writes the same twelve keys, so key names stay
 * matched between reading and writing. Every field is a var, so callers can change a record
 * between reading and writing.
 */
package es.bravero.manager.tipos

import org.json.JSONObject

class TipoPersonaAmiCargo(
    var IdPersona: String = "",
    var Nombre : String = "",
    var IdUsuario : Int = 0,
    var Detalle: String = "",
    var Titular: Boolean = false,
    var Perfil : String = "",
    var IdPersonaUsuario : Int = 0,
    var FechaIni: String = "",
    var FechaFin: String = "",
    var HorasSemana : Double = 0.0,
    var  HorasDia : Double = 0.0,
    var  Deleted : Int = 0
) {

    /**
     * Absent string keys become "", absent ints and doubles 0 and absent booleans false.
     */
    constructor(o: JSONObject) : this(
        o.optString("IdPersona"),
        o.optString("Nombre"),
        o.optInt("IdUsuario"),
        o.optString("Detalle"),
        o.optBoolean("Titular"),
        o.optString("Perfil"),
        o.optInt("IdPersonaUsuario"),
        o.optString("FechaIni"),
        o.optString("FechaFin"),
        o.optDouble("HorasSemana", 0.0),
        o.optDouble("HorasDia", 0.0),
        o.optInt("Deleted")
    )

    override fun toString(): String {
        return "TipoPersonaAmiCargo(" +
                "IdPersona ='$IdPersona'" +
                ", )"
    }

    /**
     * Builds a new JSONObject on each call and returns its text. FechaIni and FechaFin stay as the
     * strings held, Titular becomes a JSON boolean and the hour fields become JSON numbers.
     */
    fun toJson(): String {
        var xjson : JSONObject = JSONObject()
        xjson.put("IdPersona", IdPersona);
        xjson.put("Nombre", Nombre);
        xjson.put("IdUsuario", IdUsuario);
        xjson.put("Detalle", Detalle);
        xjson.put("Titular", Titular);
        xjson.put("Perfil", Perfil);
        xjson.put("IdPersonaUsuario", IdPersonaUsuario);
        xjson.put("FechaIni", FechaIni);
         xjson.put("FechaFin", FechaFin);

        xjson.put("HorasSemana", HorasSemana);
        xjson.put("HorasDia", HorasDia);
        xjson.put("Deleted", Deleted);

        return xjson.toString()
    }
}
