package server

val personasOperations = mapOf<String, Operation>()
