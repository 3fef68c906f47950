package es.bravero.manager

import android.app.AlarmManager
import android.location.LocationManager
import android.os.SystemClock
import android.widget.Button
import android.widget.TextView
import es.bravero.manager.inicio.InicioActivity
import es.bravero.manager.main.MainActivity
import es.bravero.manager.services.ErrorService
import es.bravero.manager.services.FotoService
import es.bravero.manager.tipos.location.JSONReader
import es.bravero.manager.utils.C
import es.bravero.manager.utils.F
import es.bravero.manager.utils.db.DBL
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.StandInServer
import java.io.File

@RunWith(RobolectricTestRunner::class)
class BackgroundTest {
    private lateinit var server: StandInServer

    @Before
    fun startServer() {
        server = Host.withServer()
    }

    @After
    fun stopServer() = server.stop()

    @Test
    fun aCrashReportIsUploadedKeptByTheServerAndDeletedLocally() {
        // An uncaught exception on its own thread must leave a report in C.PATH.LOGS; join waits
        // until it is written.
        Thread { throw IllegalStateException("fallo de prueba") }.apply { start(); join() }
        val reports = File(C.PATH.LOGS).listFiles()!!.associate { it.name to it.readText() }
        assertTrue(reports.isNotEmpty() && reports.values.all { it.startsWith("version: 57") && it.contains("IllegalStateException: fallo de prueba") })
        Host.launch()
        Host.runUntil(what = "the upload") { File(C.PATH.LOGS).list()!!.isEmpty() }
        // Filename-to-content equality shows the server kept exactly the files that were deleted
        // locally.
        assertEquals(reports, server.store.list("logs").associate { it.getString("filename") to it.getString("content") })
    }

    @Test
    fun whatCantBeUploadedStaysAndTheServicesStillStop() {
        Thread { throw IllegalStateException("fallo de prueba") }.apply { start(); join() }
        // A directory can't be uploaded as a report, so it has to be left behind.
        File(C.PATH.LOGS, "carpeta").mkdirs()
        // 2048 bytes of the value 7 are not an image, so compressing it fails, as asserted next.
        val photo = File(C.PATH.PHOTO, "01-01-2026·100·12·1·1·0.jpg").apply { parentFile!!.mkdirs(); writeBytes(ByteArray(2048) { 7 }) }
        assertNull(F.Photo.compressImage(photo.path))
        Host.launch()
        // Both services must stop themselves even though each had an item it could not handle.
        Host.runUntil(what = "both services' end") { Host.stoppedBySelf(ErrorService::class.java) && Host.stoppedBySelf(FotoService::class.java) }
        assertEquals(listOf("carpeta"), File(C.PATH.LOGS).list()!!.toList())
        assertEquals(1, server.store.list("logs").size)
        assertTrue(photo.exists())
    }

    private val alarms get() = shadowOf(Host.app.getSystemService(AlarmManager::class.java))

    /**
     * Alarm actions are the package name plus a C.ACTION suffix; null while none is scheduled.
     */
    private fun alarm(action: String) = alarms.scheduledAlarms.firstOrNull { shadowOf(it.operation).savedIntent.action == Host.app.packageName + action }

    /** Ana logs in with this configuration at the server; its alarm fires, then the location alarm, with the device at Sol. */
    private fun reportLocation(start: String, end: String, days: String, today: String) {
        // Person 100 is Ana's. Every per-day key l m x j v s d gets the same value; 300000 ms is
        // five minutes.
        server.store.list("locationConfiguration").first { it.getString("idPersona") == "100" }
            .put("start", start).put("end", end).put("days", days).put("interval", 300000)
            .apply { "lmxjvsd".forEach { put(it.toString(), today) } }
        Host.logIn("ana", "ana123")
        Host.waitFor(MainActivity::class.java)
        // Firing the configuration alarm is what schedules the location alarm checked next.
        alarms.fireAlarm(alarm(C.ACTION.LOCATION_CONFIGURATION)!!)
        Host.runUntil(what = "the location alarm") { alarm(C.ACTION.LOCATION) != null }
        assertEquals(300000, alarm(C.ACTION.LOCATION)!!.interval)
        shadowOf(Host.app.getSystemService(LocationManager::class.java)).simulateLocation(android.location.Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 40.4169; longitude = -3.7035; accuracy = 8f; time = System.currentTimeMillis(); elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        })
        alarms.fireAlarm(alarm(C.ACTION.LOCATION)!!)
    }

    @Test
    fun aLocationInTheActiveTimeReachesTheServerAndLeavesTheLocalStore() {
        reportLocation("00:00", "23:59", "LMXJVSD", "")
        Host.runUntil(what = "the sent location") { server.store.list("locations").isNotEmpty() && DBL.getLocations().isEmpty() }
        val sent = server.store.list("locations").single()
        assertEquals(listOf(40.4169, -3.7035, 12, "100"), listOf(sent.getDouble("latitude"), sent.getDouble("longitude"), sent.getInt("idUsuario"), sent.getString("idPersona")))
    }

    @Test
    fun outsideTheActiveTimeNothingIsStoredOrSent() {
        // No active days and a zero-length window on each day, so no moment is active.
        reportLocation("08:00", "20:00", "", "00:00-00:00")
        // Success means nothing happens, so there is no condition to wait for; settle instead.
        Host.settle()
        assertTrue(DBL.getLocations().isEmpty() && server.store.list("locations").isEmpty())
    }

    @Test
    fun jsonReaderReadsACellTowerWithDefaultsForWhatIsMissing() {
        val bts = JSONReader("{\"lat\": 40.4169, \"lon\": -3.7035,\n \"mcc\": 214, \"mnc\": 7, \"lac\": 2815,\n \"cellid\": 31011, \"radio\": \"gsm\", \"changeable\": true}".byteInputStream()).getObject()!!
        // range defaults to -1 and samples to 0 when the JSON lacks them.
        assertEquals(listOf(40.4169, -3.7035, 214, 7, 2815, 31011, "gsm", true, -1, 0), with(bts) { listOf(lat, lon, mcc, mnc, lac, cellid, radio, changeable, range, samples) })
        // Input that isn't JSON yields null instead of throwing.
        assertNull(JSONReader("sin datos".byteInputStream()).getObject())
    }
}
