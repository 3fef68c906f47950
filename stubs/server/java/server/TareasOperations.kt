package server

val tareasOperations = mapOf<String, Operation>()
