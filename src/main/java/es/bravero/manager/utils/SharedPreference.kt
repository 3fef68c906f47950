package es.bravero.manager.utils

import android.content.Context
import android.content.SharedPreferences

/**
 * Writes the same "prefs" file as P; clearSharedPreference also erases P's settings.
 */
class SharedPreference(val context: Context) {

    private val PREFS_NAME = "prefs"
    val sharedPref = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /**
     * Each constant's string is the stored key, and changing it makes existing saved values
     * unreachable.
     */
    enum class names(val string: String){
        IDUSUARIO("idUsuario"),
        ID_USUARIO_FICHAJE("idUsuarioFichado"),
        NAME_USUARIO("nameUsuario"),
        IDPERSONA("idPersona"),
        NAME_PERSONA("namePersona"),
        IDPERFIL("idPerfil")

    }

    //Guardar los valores en el key correspondiente
    fun save (KEY_NAME: String, text: String) {
        // apply writes to disk asynchronously, but the new value can be read back right away from
        // this process.
        val editor: SharedPreferences.Editor = sharedPref.edit()
        editor.putString(KEY_NAME, text)
        editor.apply()
    }

    //Guardar los valores en el key correspondiente
    fun save (KEY_NAME: String, value: Int) {
        val editor = sharedPref.edit()
        editor.putInt(KEY_NAME, value)
        editor.apply()
    }

    //Guardar los valores en el key correspondiente
    fun save (KEY_NAME: String, status: Boolean) {
        val editor = sharedPref.edit()
        editor.putBoolean(KEY_NAME, status)
        editor.apply()
    }

    //Obtener valores string guardados
    fun getValueString(KEY_NAME: String): String? {
        // Returns null when the key is absent; an absent int reads as 0, so a stored 0 and a
        // missing key look alike.
        return sharedPref.getString(KEY_NAME, null)
    }

    fun getValueInt(KEY_NAME: String): Int {
        return sharedPref.getInt(KEY_NAME, 0)
    }

    fun getValueBoolean(KEY_NAME: String, defaultValue: Boolean): Boolean {
        return sharedPref.getBoolean(KEY_NAME, defaultValue)
    }

    //Borrar preferencias
    fun clearSharedPreference() {
        val editor = sharedPref.edit()
        editor.clear()
        editor.apply()
    }

    //Eliminar del preferences un valor en concreto determinado por el id
    fun removeValue(KEY_NAME: String) {
        val editor = sharedPref.edit()
        editor.remove(KEY_NAME)
        editor.apply()
    }
}
