package server

val logMethods = mapOf<String, Store.(Map<String, String>) -> String>()
