/*
 * Process-wide access point to the Room database of tipos, leyendas, users and topics. init must
 * run before any other call, or getInstance throws; later init calls are ignored. The insert
 * methods rebuild a whole table from a JSON array string and return true only when every parsed
 * row got an id back. Single-row lookups return placeholder objects instead of null.
 */
package es.bravero.manager.utils.db

import android.content.Context

import androidx.room.Room

import es.bravero.manager.tipos.TipoLeyenda
import es.bravero.manager.tipos.TipoTipo
import es.bravero.manager.tipos.TipoTopic
import es.bravero.manager.tipos.TipoUsuario
import es.bravero.manager.utils.F

import org.json.JSONArray
import org.json.JSONObject

object DB {
    private var instance: Daos? = null

    @Synchronized
    private fun getInstance(): Daos {
        return instance ?: throw RuntimeException("Initialize DB")
    }

    @Synchronized
    fun init(app: Context) {
        if (instance == null) {
            // Queries run on the calling thread, main thread included. A schema version change
            // drops and recreates the tables instead of migrating them.
            instance = Room.databaseBuilder(app.applicationContext, DataBase::class.java, "DB.db")
                .fallbackToDestructiveMigration().allowMainThreadQueries().build().daos()
        }
    }

    //region Tipos
    fun insertTipos(response: String): Boolean {
        // The delete runs before and outside the try, so if parsing throws, the table is left
        // empty and false is returned.
        getInstance().deleteTipos()

        return try {
            val jsonArray = JSONArray(response)
            val tipoTipos = ArrayList<TipoTipo>()

            for (i in 0 until jsonArray.length()) {
                val jsonObject: JSONObject = jsonArray.getJSONObject(i)
                tipoTipos.add(TipoTipo(jsonObject))
            }

            val ids = getInstance().insertTipos(tipoTipos)
            // Room returns one row id per inserted entity. For example, for 3 parsed objects the
            // result is true only if 3 ids come back.
            ids.size == tipoTipos.size
        } catch (e: Exception) {
            F.log("DB.insertTipos", e)
            false
        }
    }

    fun getTipo(idTipo: Int, firstBlank: Boolean = false): MutableList<TipoTipo> {
        val res = arrayListOf<TipoTipo>()

        // When requested, one extra TipoTipo is placed ahead of the rows stored for idTipo.
        if (firstBlank) res.add(TipoTipo(""))

        res.addAll(getInstance().getTipo(idTipo))

        return res
    }

    fun getTipo(idTipo: Int, codTipo: Int): TipoTipo {
        val obs = TipoTipo("Obsoleto")
        // A code with no matching row yields a TipoTipo built from "Obsoleto" rather than null.
        return getInstance().getTipo(idTipo, codTipo) ?: obs
    }
//endregion

    //region Leyendas
    fun insertLeyendas(response: String): Boolean {
        getInstance().deleteLeyendas()
        return try {
            val jsonArray = JSONArray(response)
            val leyendas = ArrayList<TipoLeyenda>()

            for (i in 0 until jsonArray.length()) {
                val jsonObject: JSONObject = jsonArray.getJSONObject(i)
                leyendas.add(TipoLeyenda(jsonObject))
            }

            val ids = getInstance().insertLeyendas(leyendas)
            ids.size == leyendas.size
        } catch (e: Exception) {
            F.log("DB.insertLeyendas", e)
            false
        }
    }

    fun getLeyenda(clave: String) = getInstance().getLeyenda(clave)
    //endregion

    //region User
    fun insertUser(usuario: TipoUsuario) {
        getInstance().insertUser(usuario)
    }

    val users: List<TipoUsuario> @JvmName("usersList") get() = getUsers()
    fun getUsers(): List<TipoUsuario> {
        return getInstance().getUsers()
    }

    fun getUser(idUser: Int): TipoUsuario {
        // An unknown id yields a default TipoUsuario rather than null.
        return getInstance().getUser(idUser) ?: TipoUsuario()
    }

    fun deleteUsuarios() {
        getInstance().deleteUsuarios()
        // Topics are cleared together with the users.
        getInstance().deleteTopics()
    }
    //endregion

    //region Topics
    fun insertTopics(response: String): Boolean {
        getInstance().deleteTopics()

        return try {
            val jsonArray = JSONArray(response)
            val topics = ArrayList<TipoTopic>()

            for (i in 0 until jsonArray.length()) {
                val jsonObject: JSONObject = jsonArray.getJSONObject(i)
                topics.add(TipoTopic(jsonObject))
            }

            val ids = getInstance().insertTopics(topics)
            ids.size == topics.size
        } catch (e: Exception) {
            F.log("DB.insertTipos", e)
            false
        }
    }

    fun getTopics(cod: Int): List<TipoTopic> = getInstance().getTopics(cod)
    //endregion
}
