package server

val fichajeOperations = mapOf<String, Operation>()
