/*
 * Wraps a notification JSON object in mutable string fields, turning missing keys into empty
 * strings, and gives a one-line dump of every field through toString.
 */
package es.bravero.manager.tipos.fcm

import org.json.JSONObject
import java.util.Locale

class Aviso(o: JSONObject) {
    var title: String = o.optString("title", "")
    var message: String = o.optString("message", "")
    /**
     * Lowercasing uses the device's default locale, so the stored text can vary with that locale.
     */
    var sound = o.optString("sound", "").lowercase(Locale.getDefault())
    var vibrate = o.optString("vibrate", "").lowercase(Locale.getDefault())
    var action: String = o.optString("action")
    var para: String = o.optString("para")

    override fun toString(): String {
        return "Aviso(title='$title', message='$message', sound='$sound', vibrate='$vibrate', action='$action', para='$para')"
    }
}
