package server

val flotaOperations = mapOf<String, Operation>()
