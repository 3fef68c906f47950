/*
 * Typed settings stored in a private SharedPreferences file. init must run once before any get or
 * set, otherwise getInstance throws. The enum constant's name is the key, and its enum type picks
 * Int, String or Long.
 */
package es.bravero.manager.utils

import android.content.Context
import android.content.SharedPreferences

object P {

    /**Name of preferences*/
    private val pName = "prefs"

    enum class I{
        FOTO
    }

    enum class S{
    }

    enum class L{
        LOCATION_TIME_LAPSE
    }

    private var instance: SharedPreferences? =null

    /**
     * Later calls keep the first instance.
     */
    infix fun init(context: Context){
        if(instance==null){
            instance = context.getSharedPreferences(pName, Context.MODE_PRIVATE)
        }
    }

    @Synchronized
    private fun getInstance(): SharedPreferences {
        return instance ?: throw RuntimeException("Initialize P")
    }

    /**
     * Unset keys read as 0, "" or 0L.
     */
    infix fun get(settingName: I): Int = getInstance().getInt(settingName.toString(), 0)

    infix fun get(settingName: S): String = getInstance().getString(settingName.toString(), "")?:""

    infix fun get(settingName: L): Long = getInstance().getLong(settingName.toString(), 0)

    fun set(settingName: I, value: Int) = getInstance().edit().putInt(settingName.toString(), value).apply()

    fun set(settingName: S, value: String) = getInstance().edit().putString(settingName.toString(), value).apply()

    fun set(settingName: L, value: Long) = getInstance().edit().putLong(settingName.toString(), value).apply()

    /**
     * Reads and then writes, so FOTO at 4 becomes 5.
     */
    infix fun inc(settingName: I ) = set(settingName, get(settingName) + 1)

    fun clear() = getInstance().edit().clear().apply()
}
