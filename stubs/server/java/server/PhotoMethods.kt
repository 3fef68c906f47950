package server

val photoMethods = mapOf<String, Store.(Map<String, String>) -> String>()
