package server

import org.json.JSONObject

/** The entry flow: app version, log in, and the lists LoadActivity stores. */
val entryOperations = mapOf(
    "getAppVersion" to Operation(false) { Reply.Ok(app.toString()) },
    // A person's usuarios (puestos), titular first; wrong credentials give one usuario with idUsuario 0.
    "getLogin" to Operation(true) { petition ->
        val login = petition.json
        val persona = list("personas").firstOrNull { it.optString("login") == login.optString("login") && it.optString("pass") == login.optString("pass") }
        val usuarios = list("usuarios").filter { persona != null && it.optString("idPersona") == persona.optString("idPersona") }
            .sortedByDescending { it.optBoolean("titular") }
            .map { JSONObject(it.toString()).put("nombre", persona!!.optString("nombre")) }
        Reply.Ok(usuarios.ifEmpty { listOf(JSONObject().put("idUsuario", 0)) }.toJsonArray().toString())
    },
    "getTipos" to Operation(true) { Reply.Ok(list("tipos").toJsonArray().toString()) },
    "getLeyendas" to Operation(true) { Reply.Ok(list("leyendas").toJsonArray().toString()) },
    "getTopics" to Operation(true) { Reply.Ok(list("topics").toJsonArray().toString()) }
)
