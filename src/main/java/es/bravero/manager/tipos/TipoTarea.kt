/*
 * Holds one task report whose JSON keys match its capitalised property names exactly. The
 * JSONObject constructor reads all thirteen keys with opt getters, and toJson writes all thirteen
 * back, so a round trip keeps every field. Unlike TipoRevision and TipoTicketV, it is not
 * Serializable.
 */
package es.bravero.manager.tipos

import org.json.JSONObject

class TipoTarea(var IdReporteTareas : Int = 0,
                var IdPersona : String = "",
                var IdUsuario : Int = 0,
                var Fecha: String = "",
                var FechaCreacion: String = "",
                var IdTarea : Int = 0,
                var Estado: Int = 0,
                var FechaReporte : String = "",
                var AccionRealizar : String = "",
                var MotivoNoCumplimiento: Int = 0,
                var Padre: Int = 0,
                var Observacionestarea : String = "",
                var ObservacionesReporte : String = "") {

    /**
     * Missing keys give 0 for the Int fields and "" for the String fields, so a report with no
     * IdReporteTareas key reads as 0.
     */
    constructor(o: JSONObject) : this(
            o.optInt("IdReporteTareas"),
            o.optString("IdPersona"),
            o.optInt("IdUsuario"),
            o.optString("Fecha"),
            o.optString("FechaCreacion"),
            o.optInt("IdTarea"),
            o.optInt("Estado"),
            o.optString("FechaReporte"),
            o.optString("AccionRealizar"),
            o.optInt("MotivoNoCumplimiento"),
            o.optInt("Padre"),
            o.optString("Observacionestarea"),
            o.optString("ObservacionesReporte")
    )

    override fun toString(): String {
        // Only IdReporteTareas is printed, so the other twelve fields have to be inspected through
        // toJson.
        return "TipoTarea(IdReporteTareas ='$IdReporteTareas', )"
    }

    fun toJson(): String {
        val reg = JSONObject()
        reg.put("IdReporteTareas",this.IdReporteTareas)
        reg.put("IdPersona",this.IdPersona)
        reg.put("IdUsuario",this.IdUsuario)
        reg.put("Fecha",this.Fecha)
        reg.put("FechaCreacion",this.FechaCreacion)
        reg.put("IdTarea",this.IdTarea)
        reg.put("Estado",this.Estado)
        reg.put("FechaReporte",this.FechaReporte)
        reg.put("AccionRealizar", this.AccionRealizar)
        reg.put("MotivoNoCumplimiento", this.MotivoNoCumplimiento)
        reg.put("Padre",this.Padre)
        // The key keeps the lowercase t of Observacionestarea, and it must match the key read in
        // the JSONObject constructor.
        reg.put("Observacionestarea",this.Observacionestarea)
        reg.put("ObservacionesReporte",this.ObservacionesReporte)

        return reg.toString()
    }

}
