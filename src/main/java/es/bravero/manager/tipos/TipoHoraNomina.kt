/*
 * Holds a payroll hour type read from a JSONObject and written back by toJson under the same four
 * keys, so the two round-trip.
 */
package es.bravero.manager.tipos

import java.io.Serializable

import org.json.JSONObject

class TipoHoraNomina(
    var IdTipoHora: Int = 0,
    var Descripcion: String = "",
    var Productiva: Boolean = false,
    var Orden: Int = 0
) : Serializable {
    /**
     * Missing keys give 0, an empty string or false, the org.json defaults.
     */
    constructor(o: JSONObject) : this(
        o.optInt("IdTipoHora"),
        o.optString("Descripcion"),
        o.optBoolean("Productiva"),
        o.optInt("Orden")
    )

    override fun toString(): String {
        return "TipoReporteHoraNomina(IdTipoHora= $IdTipoHora)"
    }

    fun toJson(): String {
        val o = JSONObject()
        o.put("IdTipoHora", IdTipoHora)
        o.put("Descripcion", Descripcion)
        o.put("Productiva", Productiva)
        o.put("Orden", Orden)
        return o.toString()
    }
}
