package server

/** Clock records (fichajes): a person's list, and what FichajeFragment and FichajeActivity save. */
val fichajeOperations = mapOf(
    // The records of the person of the usuario sent, newest first.
    "getFichajes" to Operation(true) { petition ->
        val idPersona = petition.json.optString("idPersona")
        Reply.Ok(list("fichajes").filter { it.optString("idPersona") == idPersona }.sortedByDescending { it.optInt("idFichaje") }.toJsonArray().toString())
    },
    // idFichaje 0 creates, deleted removes, otherwise the record is replaced (open or closed: the list reads horaReporteS).
    "setFichaje" to Operation(true) { petition ->
        val fichaje = petition.json
        val fichajes = list("fichajes")
        val index = fichajes.indexOfFirst { it.optInt("idFichaje") == fichaje.optInt("idFichaje") }
        when {
            fichaje.optInt("idFichaje") == 0 -> fichajes.add(fichaje.put("idFichaje", nextId("fichajes", "idFichaje")))
            index < 0 -> return@Operation Reply.Error("Error: no existe el fichaje ${fichaje.optInt("idFichaje")}")
            fichaje.optBoolean("deleted") -> fichajes.removeAt(index)
            else -> fichajes[index] = fichaje
        }
        Reply.Ok(read = false)
    },
    // A time edit: the reported entry and exit times.
    "UpdateFichaje" to Operation(true) { petition ->
        val fichaje = petition.json
        val stored = list("fichajes").firstOrNull { it.optInt("idFichaje") == fichaje.optInt("idFichaje") }
            ?: return@Operation Reply.Error("Error: no existe el fichaje ${fichaje.optInt("idFichaje")}")
        stored.put("horaReporteE", fichaje.optString("horaReporteE")).put("horaReporteS", fichaje.optString("horaReporteS"))
        Reply.Ok(read = false)
    }
)
