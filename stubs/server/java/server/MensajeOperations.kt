package server

import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Date

/** Messages (mensajes): those a person sent, what MensajeActivity sends and deletes, and system messages. */
val mensajeOperations = mapOf(
    // The messages sent by the person of the usuario sent.
    "getMensajes" to Operation(true) { petition ->
        val idPersona = petition.json.optString("idPersona")
        Reply.Ok(list("mensajes").filter { it.optString("idPersona") == idPersona }.toJsonArray().toString())
    },
    // deleted removes; a new message (idMensaje 0) gets its id, remitente, destinatario (the topic's descripcion), fecha and hora.
    "setMensaje" to Operation(true) { petition ->
        val mensaje = petition.json
        val mensajes = list("mensajes")
        if (mensaje.optBoolean("deleted")) {
            mensajes.removeIf { it.optInt("idMensaje") == mensaje.optInt("idMensaje") }
            return@Operation Reply.Ok(read = false)
        }
        val persona = list("personas").first { it.optString("idPersona") == mensaje.optString("idPersona") }
        val topic = list("topics").firstOrNull { it.optString("topic") == mensaje.optString("para") }
            ?: return@Operation Reply.Denied("Destinatario desconocido: ${mensaje.optString("para")}")
        val now = Date()
        mensajes.add(mensaje.put("idMensaje", nextId("mensajes", "idMensaje")).put("remitente", persona.optString("nombre"))
            .put("destinatario", topic.optString("descripcion"))
            .put("fecha", SimpleDateFormat("dd/MM/yyyy").format(now)).put("hora", SimpleDateFormat("HH:mm").format(now)))
        Reply.Ok(read = false)
    },
    // Plain id of a held message: the request is recorded.
    "setMensajeSistemas" to Operation(false) { petition ->
        val id = petition.data.trim().toIntOrNull()
        if (list("mensajes").none { it.optInt("idMensaje") == id }) return@Operation Reply.Denied("No existe el mensaje ${petition.data}")
        list("mensajesSistemas").add(JSONObject().put("idMensaje", id).put("fecha", SimpleDateFormat("dd/MM/yyyy HH:mm").format(Date())))
        Reply.Ok(read = false)
    }
)
