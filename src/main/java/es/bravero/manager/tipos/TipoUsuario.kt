/*
 * Holds a user record that is read from a JSON object and written back out as a JSON string under
 * the same key names.
 */
package es.bravero.manager.tipos

import org.json.JSONObject

data class TipoUsuario (
    var idUsuario:Int,
    var idPersona:String,
    var idPerfil:Int,
    var nombre:String,
    var detalle:String,
    var funciones:String,
    var topics:String,
    var idPersonaResponsable:String,
    var titular:Boolean
){
    /**
     * Empty user with zero ids, empty strings and titular false.
     */
    constructor() : this(
        0,
        "",
        0,
        "",
        "",
        "",
        "",
        "",
        false)


    /**
     * Missing keys fall back to 0, an empty string or false through optInt, optString and
     * optBoolean.
     */
    constructor(o: JSONObject) : this(
        o.optInt  ("idUsuario"),
        o.optString  ("idPersona"),
        o.optInt  ("idPerfil"),
        o.optString  ("nombre"),
        o.optString  ("detalle"),
        o.optString  ("funciones"),
        o.optString  ("topics"),
        o.optString  ("idPersonaResponsable"),
        o.optBoolean  ("titular")
    )



    /**
     * idPersonaResponsable and titular are not written, so passing this output back through the
     * JSON constructor leaves them empty and false.
     */
    fun toJson(): String {

        return JSONObject().apply {

            put("idUsuario", idUsuario)
            put("idPersona", idPersona)
            put("idPerfil", idPerfil)
            put("nombre", nombre)
            put("detalle", detalle)
            put("funciones", funciones)
            put("topics", topics)

        }.toString()
    }

}
