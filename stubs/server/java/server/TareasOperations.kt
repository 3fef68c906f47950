package server

import org.json.JSONArray

/** Scheduled tasks: the catalogue of a usuario (tareas, subTareas per perfil:tarea, opcionesTarea per opcion:usuario) and the reports (reporteTareas). */
val tareasOperations = mapOf(
    "GetTareas" to Operation(true) { petition ->
        Reply.Ok(list("tareas").filter { it.optString("idUsuario") == petition.data }.toJsonArray().toString())
    },
    "GetSqlTarea" to Operation(true) { petition ->
        Reply.Ok(list("subTareas").filter { "${it.optInt("idPerfil")}:${it.optInt("idTarea")}" == petition.data }.toJsonArray().toString())
    },
    "GetOpcionesTarea" to Operation(true) { petition ->
        Reply.Ok((list("opcionesTarea").firstOrNull { "${it.optString("opcion")}:${it.optInt("idUsuario")}" == petition.data }?.optJSONArray("opciones") ?: JSONArray()).toString())
    },
    "SetNuevaTarea" to Operation(true) { petition ->
        list("reporteTareas").add(petition.json.put("IdReporteTareas", nextId("reporteTareas", "IdReporteTareas")))
        Reply.Ok(read = false)
    },
    "GetReporteTareas" to Operation(true) { petition ->
        Reply.Ok(list("reporteTareas").filter { it.optString("IdUsuario") == petition.data }.toJsonArray().toString())
    },
    "SetEstadoTarea" to Operation(true) { petition ->
        val t = petition.json
        val stored = list("reporteTareas").firstOrNull { it.optInt("IdReporteTareas") == t.optInt("IdReporteTareas") }
            ?: return@Operation Reply.Error("Error: no existe la tarea ${t.optInt("IdReporteTareas")}")
        listOf("Estado", "FechaReporte", "MotivoNoCumplimiento", "ObservacionesReporte").forEach { stored.put(it, t.opt(it)) }
        Reply.Ok(read = false)
    },
    "DeleteTarea" to Operation(true) { petition ->
        list("reporteTareas").removeIf { it.optString("IdReporteTareas") == petition.data }
        Reply.Ok(read = false)
    }
)
