/*
 * Process-wide access point to the Room database of recorded locations and the location
 * configuration. As with DB, init must run before any other call, and repeated init calls are
 * ignored. getLocationConfiguration never returns null: when no row is stored, it substitutes a
 * default LocationConfiguration.
 */
package es.bravero.manager.utils.db

import android.content.Context

import androidx.room.Room

import es.bravero.manager.tipos.location.Location
import es.bravero.manager.tipos.location.LocationConfiguration

object DBL {
    private var instance: DaoL? = null

    @Synchronized
    private fun getInstance(): DaoL {
        return instance ?: throw RuntimeException("Initialize DBL")
    }

    @Synchronized
    fun init(app: Context) {
        if (instance == null) {
            instance = Room.databaseBuilder(app.applicationContext, DataBaseL::class.java, "DBL.db")
                .fallbackToDestructiveMigration().allowMainThreadQueries().build().daoL()
        }
    }

    /**
     * Returns the newest stored timestamp, or 0 when no location is stored.
     */
    fun getLocationId(): Long = getInstance().getLocationId()

    fun insertLocation(location: Location): Long = getInstance().insertLocation(location)

    fun getLocations() = getInstance().getLocations()

    fun deleteLocation(location: Location) = getInstance().deleteLocation(location)

    fun insertLocationConfiguration(locationConfiguration: LocationConfiguration) = getInstance().insertLocationConfiguration(locationConfiguration)

    fun getLocationConfiguration() = getInstance().getLocationConfiguration() ?: LocationConfiguration()
}
