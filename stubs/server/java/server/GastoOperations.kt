package server

val gastoOperations = mapOf<String, Operation>()
