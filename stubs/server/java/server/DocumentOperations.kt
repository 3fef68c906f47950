package server

import java.text.SimpleDateFormat

/** Notifications (the mensajes addressed to a usuario's topics) and documents (documentos by topic; their PDFs are plain GETs). */
val documentOperations = mapOf(
    // The usuario sent: the messages whose topic ("para") is one of its topics, newest first.
    "getNotificaciones" to Operation(true) { petition ->
        val topics = petition.json.optString("topics").split(" ")
        val date = SimpleDateFormat("dd/MM/yyyy HH:mm")
        Reply.Ok(list("mensajes").filter { it.optString("para") in topics }
            .sortedByDescending { date.parse(it.optString("fecha") + " " + it.optString("hora")) }.toJsonArray().toString())
    },
    // The topics of every usuario of the device, run together: the documents whose topic is among them.
    "getDocumentacion" to Operation(false) { petition ->
        Reply.Ok(list("documentos").filter { petition.data.contains(it.optString("topic")) }.toJsonArray().toString())
    }
)
