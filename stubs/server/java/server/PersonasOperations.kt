package server

import org.json.JSONArray
import org.json.JSONObject

/** People in my charge: the routes (usuarios) a usuario is responsible for, who is assigned to them, and the edits. */
private fun Store.rutas(idResponsable: String) =
    list("responsables").filter { it.optString("idResponsable") == idResponsable }.map { it.optInt("idUsuario") }

/** One TipoPersonaAmiCargo row: the person with one assignment (or none: IdUsuario 0). */
private fun Store.fila(persona: JSONObject, asignacion: JSONObject?): JSONObject {
    val usuario = list("usuarios").firstOrNull { asignacion != null && it.optInt("idUsuario") == asignacion.optInt("IdUsuario") }
    return JSONObject(asignacion?.toString() ?: "{\"IdUsuario\":0}").put("Deleted", 0)
        .put("IdPersona", persona.optString("idPersona")).put("Nombre", persona.optString("nombre"))
        .put("HorasSemana", persona.optDouble("HorasSemana", 0.0)).put("HorasDia", persona.optDouble("HorasDia", 0.0))
        .put("Detalle", usuario?.optString("detalle").orEmpty()).put("Perfil", usuario?.optString("idPerfil").orEmpty())
}

private fun Store.asignados(idResponsable: String) = rutas(idResponsable).let { rutas -> list("asignaciones").filter { it.optInt("IdUsuario") in rutas } }

private fun Store.persona(idPersona: String) = list("personas").first { it.optString("idPersona") == idPersona }

val personasOperations = mapOf(
    // One row per assignment to a route in the charge of the usuario sent.
    "GetPersonasAMiCargo" to Operation(true) { petition ->
        Reply.Ok(asignados(petition.data).map { fila(persona(it.optString("IdPersona")), it) }.toJsonArray().toString())
    },
    // Everyone else but the usuario's own person, with no route yet.
    "GetPosiblesPersonasAMiCargo" to Operation(true) { petition ->
        val fuera = asignados(petition.data).map { it.optString("IdPersona") } +
            list("usuarios").filter { it.optString("idUsuario") == petition.data }.map { it.optString("idPersona") }
        Reply.Ok(list("personas").filter { it.optString("idPersona") !in fuera }.map { fila(it, null) }.toJsonArray().toString())
    },
    "GetRutasAMiCargo" to Operation(true) { petition ->
        val rutas = rutas(petition.data)
        Reply.Ok(list("usuarios").filter { it.optInt("idUsuario") in rutas }
            .map { JSONObject().put("codigo", it.optString("idUsuario")).put("descripcion", it.optString("detalle")) }.toJsonArray().toString())
    },
    // Deleted rows are removed; IdPersonaUsuario 0 is a new assignment; the others take the dates and titular sent. The person keeps the hours sent.
    "SetPersonaRutas" to Operation(true) { petition ->
        val asignaciones = list("asignaciones")
        JSONArray(petition.data).objects().forEach { fila ->
            val id = fila.optInt("IdPersonaUsuario")
            if (fila.optInt("Deleted") == 1) {
                asignaciones.removeIf { it.optInt("IdPersonaUsuario") == id }
                return@forEach
            }
            val asignacion = asignaciones.firstOrNull { id != 0 && it.optInt("IdPersonaUsuario") == id }
                ?: JSONObject().put("IdPersonaUsuario", nextId("asignaciones", "IdPersonaUsuario")).also { asignaciones.add(it) }
            listOf("IdPersona", "IdUsuario", "Titular", "FechaIni", "FechaFin").forEach { asignacion.put(it, fila.get(it)) }
            persona(fila.optString("IdPersona")).put("HorasSemana", fila.optDouble("HorasSemana")).put("HorasDia", fila.optDouble("HorasDia"))
        }
        Reply.Ok(read = false)
    }
)
