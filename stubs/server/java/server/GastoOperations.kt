package server

import org.json.JSONObject

/** Expenses: the person's gastos, labelled with their puesto's detalle; setGasto adds (pending), updates or deletes. */
val gastoOperations = mapOf(
    "getGastos" to Operation(true) { petition ->
        val idPersona = petition.json.optString("idPersona")
        Reply.Ok(list("gastos").filter { it.optString("idPersona") == idPersona }.map { gasto ->
            val usuario = list("usuarios").firstOrNull { it.optInt("idUsuario") == gasto.optInt("idUser") }
            JSONObject(gasto.toString()).put("detalle", usuario?.optString("detalle").orEmpty())
        }.toJsonArray().toString())
    },
    "setGasto" to Operation(true) { petition ->
        val sent = petition.json
        val gastos = list("gastos")
        val held = gastos.firstOrNull { it.optInt("idGasto") == sent.optInt("idGasto") && sent.optInt("idGasto") != 0 }
        when {
            sent.optBoolean("deleted") -> gastos.remove(held)
            held == null -> gastos.add(sent.put("idGasto", nextId("gastos", "idGasto")).put("estado2", 1).put("observaciones2", "").put("foto", ""))
            // estado2 and observaciones2 are the office's to set.
            else -> sent.keys().forEach { if (it != "estado2" && it != "observaciones2") held.put(it, sent.get(it)) }
        }
        Reply.Ok(read = false)
    }
)
