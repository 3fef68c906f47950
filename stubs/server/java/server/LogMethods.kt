package server

import org.json.JSONObject
import java.util.Base64

val logMethods = mapOf<String, Store.(Map<String, String>) -> String>(
    // ErrorService's crash-log upload: the report is kept in "logs" by file name, with its text.
    "putFile" to { params ->
        val name = params.getValue("filename")
        list("logs").removeIf { it.optString("filename") == name }
        list("logs").add(JSONObject().put("filename", name).put("content", String(Base64.getMimeDecoder().decode(params.getValue("buffer")))))
        "1"
    }
)
