/*
 * Room database for locations and the location configuration at schema version 1, reached through
 * daoL() from DBL.
 */
package es.bravero.manager.utils.db

import androidx.room.Database
import androidx.room.RoomDatabase

import es.bravero.manager.tipos.location.Location
import es.bravero.manager.tipos.location.LocationConfiguration

@Database(entities =
[Location::class, LocationConfiguration::class], version = 1, exportSchema = false)
abstract class DataBaseL : RoomDatabase() {
    internal abstract fun daoL(): DaoL
}
