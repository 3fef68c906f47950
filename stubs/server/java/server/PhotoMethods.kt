package server

import java.util.Base64

/** Whose photo a setPix2 upload is, by the file name's tipo (C.FOTO): the list and the id field. */
private val photoOwners = mapOf("1" to ("gastos" to "idGasto"), "2" to ("tickets" to "idTicketV"), "3" to ("revisiones" to "idRevision"))

val photoMethods = mapOf<String, Store.(Map<String, String>) -> String>(
    // FotoService's upload: the name is "dd-MM-yyyy·idPersona·idUsuario·tipo·id·n" (F.Photo.takePhoto).
    "setPix2" to { params ->
        val name = params.getValue("filename")
        val fields = name.split('·')
        val (listName, idField) = photoOwners.getValue(fields[3])
        val owner = list(listName).first { it.optString(idField) == fields[4] }
        photos[name] = Base64.getMimeDecoder().decode(params.getValue("buffer"))
        owner.put("foto", name)
        "1"
    }
)
