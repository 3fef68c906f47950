package server

val appsOperations = mapOf<String, Operation>()
