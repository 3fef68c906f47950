package es.bravero.manager

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import es.bravero.manager.inicio.InicioActivity
import es.bravero.manager.main.MainActivity
import es.bravero.manager.utils.C
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.StandInServer
import java.io.File

@RunWith(RobolectricTestRunner::class)
class AppsTest {
    private lateinit var server: StandInServer

    @Before
    fun startServer() {
        server = Host.withServer()
        // The device has Rutas up to date (with a launcher) and an older Almacén; Partes de taller is not installed.
        install("es.bravero.rutas", 12)
        install("es.bravero.almacen", 3)
        // Only Rutas gets a MAIN/LAUNCHER activity, so the up-to-date card has something to open
        // when tapped.
        shadowOf(Host.app.packageManager).apply {
            val main = ComponentName("es.bravero.rutas", "es.bravero.rutas.Main")
            addActivityIfNotPresent(main)
            addIntentFilterForActivity(main, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        }
        Host.logIn("ana", "ana123")
        Host.waitFor(MainActivity::class.java)
        open()
    }

    private fun open() {
        Host.openSection(C.FRAGMENT.APLICACIONES.second)
        // Three cards, one per app in the server data; list is null until the section's view
        // exists.
        Host.runUntil(what = "the apps") { list?.childCount == 3 }
    }

    @After
    fun stopServer() = server.stop()

    private fun install(pkg: String, version: Int) = shadowOf(Host.app.packageManager).installPackage(PackageInfo().apply {
        packageName = pkg
        versionCode = version
        applicationInfo = ApplicationInfo().apply { packageName = pkg }
    })

    private val list get() = Host.activity.findViewById<RecyclerView?>(R.id.recyclerView)

    private fun card(i: Int) = list!!.getChildAt(i)

    @Test
    fun theListShowsEachAppsVersionAndItsStatusAgainstTheInstalledPackage() {
        val cards = (0 until list!!.childCount).map { i ->
            listOf(R.id.tvName, R.id.tvVersion, R.id.tvStatus).joinToString(" | ") { card(i).findViewById<TextView>(it).text.toString() }
        }
        // Status compares the server's version with the installed one: Rutas 12 against 12 is
        // current, Almacén 5 against 3 is older.
        assertEquals(listOf("Rutas | Versión 12 | Actualizada", "Almacén | Versión 5 | Desactualizada", "Partes de taller | Versión 3 | No instalada"), cards)
    }

    @Test
    fun tappingAnOlderAppDownloadsItsApkAndAsksToInstallItAnUpToDateOneOpens() {
        card(1).performClick()
        Host.runUntil(what = "the install request") { Host.outside.isNotEmpty() }
        // Removed so that the later single() sees only the intent from the second tap.
        val install = Host.outside.removeAt(0)
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        // The downloaded APK must match the test server's file byte for byte.
        assertTrue(File(C.PATH.ARCHIVOS, "almacen.apk").readBytes().contentEquals(File("../stubs/server/data/apps.example/Apps/almacen.apk").readBytes()))
        card(0).performClick()
        Host.runUntil(what = "the app") { Host.outside.isNotEmpty() }
        assertEquals("es.bravero.rutas", Host.outside.single().`package`)
    }

    @Test
    fun aFailedDownloadOffersToRetry() {
        // Point the third app at a file the server lacks, then reopen so the list picks up the
        // change.
        server.store.list("apps")[2].put("apk", "falta.apk")
        open()
        card(2).performClick()
        Host.waitForDialog()
        assertEquals("Error 404 Not Found\n¿Reintentar?", Host.dialogText())
    }
}
