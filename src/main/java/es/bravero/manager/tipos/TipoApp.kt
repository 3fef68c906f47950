/*
 * Reads a record from a JSONObject: name, apk and version come from same-named keys and _package
 * from the "package" key, while status always starts at 0 and is never read from JSON.
 */
package es.bravero.manager.tipos

import org.json.JSONObject

class TipoApp(o: JSONObject) {

        var name: String
        var apk: String
        var version: Int
        var _package: String
        // Extended Properties:
        var status: Int

        override fun toString(): String {
                return "TipoApp(name='$name', apk='$apk', version=$version, _package='$_package', status=$status)"
        }


    init {
            name = o.optString("name")
            apk = o.optString("apk")
            version = o.optInt("version")
            _package = o.optString("package")
            status = 0
        }
}
