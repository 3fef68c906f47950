package server

val nominaOperations = mapOf<String, Operation>()
