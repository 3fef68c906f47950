package server

val documentOperations = mapOf<String, Operation>()
