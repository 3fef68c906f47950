/*
 * Room queries behind DB for the tipo, leyenda, user and topic tables. Every insert uses REPLACE,
 * so a row whose primary key already exists is overwritten instead of failing. The list inserts
 * return one row id per entity. Each table also has a delete-all query.
 */
package es.bravero.manager.utils.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import es.bravero.manager.tipos.TipoLeyenda
import es.bravero.manager.tipos.TipoTipo
import es.bravero.manager.tipos.TipoTopic
import es.bravero.manager.tipos.TipoUsuario

@Dao
interface Daos {
    //region Tipos

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertTipos(tipos: List<TipoTipo>): List<Long>

    @Query("SELECT * " +
            "FROM tipo " +
            "WHERE id_tipo = :idTipo")
    /**
     * Every tipo in one id_tipo group, in no set order.
     */
    fun getTipo(idTipo: Int): MutableList<TipoTipo>

    @Query("SELECT * " +
            "FROM tipo " +
            "WHERE id_tipo = :idTipo AND " +
            "cod_tipo = :codTipo")
    /**
     * Null when no row matches both codes. If several match, Room returns the first row.
     */
    fun getTipo(idTipo: Int, codTipo: Int): TipoTipo?

    @Query("DELETE FROM tipo")
    fun deleteTipos()
    //endregion

    //region Leyendas

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertLeyendas(leyendas: List<TipoLeyenda>): List<Long>

    /**
     * Null when no legend is stored under the key.
     */
    @Query("SELECT * " +
            "FROM leyenda " +
            "WHERE clave = :clave ")
    fun getLeyenda(clave: String): TipoLeyenda?

    @Query("DELETE FROM leyenda")
    fun deleteLeyendas()
    //endregion

    //region Users

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertUser(usuario: TipoUsuario): Long

    /**
     * All stored users, in no set order.
     */
    @Query("SELECT * FROM user")
    fun getUsers(): List<TipoUsuario>

    @Query("SELECT * FROM user " +
            "WHERE id_user = :idUser")
    /**
     * Null for an unknown id; DB.getUser replaces that with a default user.
     */
    fun getUser(idUser: Int): TipoUsuario?

    @Query("DELETE FROM user")
    fun deleteUsuarios()
    //endregion

    //region Topics

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertTopics(topics: List<TipoTopic>): List<Long>

    /**
     * Only the given user's topics, newest subscription first.
     */
    @Query("SELECT * FROM topic WHERE id_user= :cod ORDER BY dt_subscribe DESC")
    fun getTopics(cod: Int): List<TipoTopic>

    @Query("DELETE FROM topic")
    fun deleteTopics()
    //endregion
}
