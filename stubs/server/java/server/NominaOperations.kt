package server

import org.json.JSONArray
import org.json.JSONObject
import java.text.SimpleDateFormat

/** Payroll hours: the reports of the people in a usuario's charge (horasNomina), the sections and the hour types. */
val nominaOperations = mapOf(
    // Each person in the charge of the usuario's persona: one row dated 01/01/1900 (the list hides it, the
    // add screen takes the person from it), then that person's reports, newest day first; all with name and hours.
    "GetHorasNomina" to Operation(true) { petition ->
        val jefe = list("usuarios").firstOrNull { it.optInt("idUsuario") == petition.json.optInt("idUsuario") }?.optString("idPersona")
        val rows = list("usuarios").filter { jefe != null && it.optString("idPersonaResponsable") == jefe }
            .distinctBy { it.optString("idPersona") }.flatMap { usuario ->
                val persona = list("personas").first { it.optString("idPersona") == usuario.optString("idPersona") }
                fun row(o: JSONObject) = JSONObject(o.toString()).put("Nombre", persona.optString("nombre"))
                    .put("HorasDia", persona.optDouble("HorasDia", 0.0)).put("HorasSemana", persona.optDouble("HorasSemana", 0.0))
                listOf(row(JSONObject().put("IdPersona", persona.optString("idPersona")).put("IdUsuario", usuario.optInt("idUsuario"))
                    .put("FechaHoras", "01/01/1900").put("Horas", "0:00"))) +
                    list("horasNomina").filter { it.optString("IdPersona") == persona.optString("idPersona") }.map(::row)
            }
        val day = SimpleDateFormat("dd/MM/yyyy")
        Reply.Ok(rows.sortedByDescending { day.parse(it.optString("FechaHoras")) }.toJsonArray().toString())
    },
    "GetSeccionesNomina" to Operation(true) { Reply.Ok(JSONArray(list("seccionesNomina").map { it.optString("Seccion") }).toString()) },
    "GetTipoHoraNomina" to Operation(true) { Reply.Ok(list("tiposHoraNomina").toJsonArray().toString()) },
    "SetReporteHoraNomina" to Operation(true) { petition ->
        if (list("tiposHoraNomina").none { it.optInt("IdTipoHora") == petition.json.optInt("TipoHoras") })
            return@Operation Reply.Denied("El tipo de hora ${petition.json.optInt("TipoHoras")} no existe")
        list("horasNomina").add(petition.json.put("IdHorasNomina", nextId("horasNomina", "IdHorasNomina")))
        Reply.Ok(read = false)
    },
    "DeleteReporteHoraNomina" to Operation(true) { petition ->
        list("horasNomina").removeAll { it.optInt("IdHorasNomina") == petition.json.optInt("IdHorasNomina") }
        Reply.Ok(read = false)
    }
)
