/*
 * Holds login, pass and app strings and turns them into a JSON object string with matching keys;
 * all three default to empty.
 */
package es.bravero.manager.tipos

import org.json.JSONObject

class TipoLogin(
    var login: String = "",
    var pass: String = "",
    var app: String = ""
) {
    fun toJson(): String {
        val o = JSONObject()
        o.put("login", login)
        o.put("pass", pass)
        o.put("app", app)
        return o.toString()
    }

    override fun toString(): String {
        return "TipoLogin(login='$login', pass='$pass', app='$app')"
    }
}
