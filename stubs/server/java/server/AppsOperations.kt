package server

/** The apps section: the company's apps of the seed; their APKs are plain GETs under apps.example. */
val appsOperations = mapOf(
    "getApps" to Operation(false) { Reply.Ok(list("apps").toJsonArray().toString()) }
)
