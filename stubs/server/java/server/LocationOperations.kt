package server

/** Location reporting: the configuration of the person sent (seed "locationConfiguration") and the locations the app sends. */
val locationOperations = mapOf(
    "getLocationConfiguration" to Operation(true) { petition ->
        val idPersona = petition.json.optString("idPersona")
        val configuration = list("locationConfiguration").firstOrNull { it.optString("idPersona") == idPersona }
            ?: return@Operation Reply.Denied("Sin configuración de localización")
        Reply.Ok(configuration.toString())
    },
    "setLocation" to Operation(true) { petition ->
        list("locations").add(petition.json)
        Reply.Ok(read = false)
    }
)
