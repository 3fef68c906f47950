package server

val mensajeOperations = mapOf<String, Operation>()
