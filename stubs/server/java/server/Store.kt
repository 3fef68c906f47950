package server

import org.json.JSONArray
import org.json.JSONObject
import java.io.File

/**
 * The stand-in's data, in memory: every list of the seed file (data.json) by name, and the app
 * record. Files served by plain GET lie under the data folder by host and path.
 */
class Store(private val dir: File, seed: JSONObject) {
    val app: JSONObject = seed.getJSONObject("app")
    private val lists = HashMap<String, MutableList<JSONObject>>()
    /** Uploaded photos (setPix2) by file name. */
    val photos = HashMap<String, ByteArray>()

    init {
        seed.keys().forEach { name -> (seed.get(name) as? JSONArray)?.let { lists[name] = it.objects().toMutableList() } }
    }

    fun list(name: String) = lists.getOrPut(name) { ArrayList() }

    fun nextId(name: String, field: String) = (list(name).maxOfOrNull { it.optInt(field) } ?: 0) + 1

    fun file(host: String, path: String) = File(dir, host + path)

    companion object {
        fun load(dir: File = File(System.getProperty("server.data", "stubs/server/data"))) =
            Store(dir, JSONObject(File(dir, "data.json").readText()))
    }
}
