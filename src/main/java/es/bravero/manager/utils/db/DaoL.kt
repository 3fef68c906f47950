/*
 * Room queries for the location store: the newest timestamp, inserts that replace a row on key
 * conflict, newest-first listing, deletion, and one configuration row.
 */
package es.bravero.manager.utils.db

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import es.bravero.manager.tipos.location.Location
import es.bravero.manager.tipos.location.LocationConfiguration

@Dao
interface DaoL {
    /**
     * IFNULL turns the NULL that MAX gives on an empty table into 0, so the Long result is always
     * defined.
     */
    @Query("SELECT IFNULL(MAX(timestamp),0) FROM location")
    fun getLocationId(): Long

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertLocation(location: Location): Long

    @Query("SELECT * FROM location ORDER BY timestamp DESC")
    fun getLocations(): MutableList<Location>

    @Delete
    fun deleteLocation(location: Location)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertLocationConfiguration(locationConfiguration: LocationConfiguration)

    /**
     * With LIMIT 1 and no ORDER BY, one arbitrary row comes back if several exist.
     */
    @Query("SELECT * FROM location_configuration LIMIT 1")
    fun getLocationConfiguration(): LocationConfiguration?
}
