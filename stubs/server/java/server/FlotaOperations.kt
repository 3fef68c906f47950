package server

import org.json.JSONObject

/** The fleet: vehicle sheets (hvs) of a usuario, the vehicles (vehiculos), tickets of a sheet and revisions of a plate. */
private fun Store.vehiculo(matricula: String) = list("vehiculos").firstOrNull { it.optString("matricula") == matricula }

private fun Store.live(name: String) = list(name).filter { !it.optBoolean("deleted") }

/** Creates the item (id 0 gets the next id) or updates the stored one with what the app sent. */
private fun Store.save(name: String, idField: String, item: JSONObject): Reply {
    val old = list(name).firstOrNull { item.optInt(idField) != 0 && it.optInt(idField) == item.optInt(idField) }
    if (old == null) list(name).add(item.put(idField, nextId(name, idField)))
    else item.keys().forEach { old.put(it, item.get(it)) }
    return Reply.Ok(read = false)
}

private fun isOpen(hv: JSONObject) = hv.optString("fechaFin") == ""

private fun Store.otherOpen(hv: JSONObject) =
    live("hvs").filter { isOpen(it) && it.optString("matricula") == hv.optString("matricula") && it.optInt("idHoja") != hv.optInt("idHoja") }

val flotaOperations = mapOf(
    "getHVs" to Operation(true) { petition ->
        val usuario = petition.json.optInt("idUsuario")
        val detalle = list("usuarios").firstOrNull { it.optInt("idUsuario") == usuario }?.optString("detalle").orEmpty()
        Reply.Ok(live("hvs").filter { it.optInt("idUser") == usuario }.sortedByDescending { it.optInt("idHoja") }.map { hv ->
            val vehiculo = vehiculo(hv.optString("matricula")) ?: JSONObject()
            JSONObject(hv.toString()).put("detalle", detalle).put("itv", vehiculo.optInt("itv")).put("revision", vehiculo.optInt("revision"))
                .put("totalTickets", live("tickets").filter { it.optInt("idHV") == hv.optInt("idHoja") }.sumOf { it.optDouble("importe") })
        }.toJsonArray().toString())
    },
    "setHV" to Operation(true) { petition ->
        val hv = petition.json
        val open = if (hv.optBoolean("deleted") || !isOpen(hv)) null else otherOpen(hv).firstOrNull()
        if (open != null) return@Operation Reply.Denied("*La matrícula ${hv.optString("matricula")} tiene una hoja abierta (hoja #${open.optInt("idHoja")})")
        if (hv.optString("modelo") == "") hv.put("modelo", vehiculo(hv.optString("matricula"))?.optString("modelo").orEmpty())
        save("hvs", "idHoja", hv)
    },
    // Closes the plate's other open sheets where the new one starts.
    "setCerrarHojaMatricula" to Operation(true) { petition ->
        val hv = petition.json
        otherOpen(hv).forEach { it.put("fechaFin", hv.optString("fechaIni")).put("horaFin", hv.optString("horaIni")).put("kmFin", hv.optInt("kmIni")) }
        Reply.Ok(read = false)
    },
    "getBuscarMatricula" to Operation(false) { petition ->
        vehiculo(petition.data)?.let { Reply.Ok(it.optString("modelo"), read = false) } ?: Reply.Denied("Matrícula ${petition.data} no encontrada")
    },
    "setVehiculoTemp" to Operation(true) { petition ->
        val vehiculo = petition.json
        if (vehiculo(vehiculo.optString("matricula")) != null) Reply.Denied("La matrícula ${vehiculo.optString("matricula")} ya está dada de alta")
        else { list("vehiculos").add(vehiculo.put("itv", 0).put("revision", 0)); Reply.Ok(read = false) }
    },
    "getTicketsMatricula" to Operation(false) { petition ->
        Reply.Ok(live("tickets").filter { it.optString("idHV") == petition.data }.toJsonArray().toString())
    },
    "setTicketHV" to Operation(true) { petition -> save("tickets", "idTicketV", petition.json) },
    "getRevisionesMatricula" to Operation(false) { petition ->
        Reply.Ok(live("revisiones").filter { it.optString("matricula") == petition.data }.toJsonArray().toString())
    },
    "setRevision" to Operation(true) { petition -> save("revisiones", "idRevision", petition.json) }
)
