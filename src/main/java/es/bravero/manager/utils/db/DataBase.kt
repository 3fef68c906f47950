/*
 * Room database for tipos, leyendas, users and topics at schema version 2. Its queries are reached
 * through daos(), and DB builds the single instance.
 */
package es.bravero.manager.utils.db

import androidx.room.Database
import androidx.room.RoomDatabase

import es.bravero.manager.tipos.TipoLeyenda
import es.bravero.manager.tipos.TipoTipo
import es.bravero.manager.tipos.TipoTopic
import es.bravero.manager.tipos.TipoUsuario

@Database(entities =
[TipoTipo::class, TipoLeyenda::class, TipoUsuario::class, TipoTopic::class],
        version = 2, exportSchema = false)
abstract class DataBase: RoomDatabase() {
    internal abstract fun daos(): Daos
}
