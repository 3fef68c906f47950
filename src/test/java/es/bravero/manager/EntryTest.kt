/*
 * Drives the app's entry path under Robolectric against a server started before each test and
 * stopped after it: launch with its version check, login, the load that follows into tables and
 * preferences, opening sections under their themes, logout, and an outdated answer arriving while
 * logged in. Each test starts through Host, with launch or logIn, and then polls with waitFor,
 * runUntil or waitForDialog before asserting, because the app finishes its work asynchronously.
 * Tests that need other server data change server.store before the step whose request should see
 * it.
 */
package es.bravero.manager

import android.content.Intent
import android.content.res.Resources
import android.util.TypedValue
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.google.firebase.messaging.FirebaseMessaging
import es.bravero.manager.inicio.InicioActivity
import es.bravero.manager.inicio.UpdateActivity
import es.bravero.manager.main.MainActivity
import es.bravero.manager.main.info.InfoFragment
import es.bravero.manager.main.notificaciones.NotificacionesFragment
import es.bravero.manager.services.ErrorService
import es.bravero.manager.services.FotoService
import es.bravero.manager.utils.C
import es.bravero.manager.utils.SharedPreference
import es.bravero.manager.utils.db.DB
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
class EntryTest {
    /**
     * Reassigned by startServer before every test and stopped by stopServer after it; tests reach
     * its data through server.store.
     */
    private lateinit var server: StandInServer

    @Before
    fun startServer() {
        server = Host.withServer()
    }

    @After
    fun stopServer() = server.stop()

    /**
     * A getter, so each read builds a new SharedPreference over Host.app at that moment instead of
     * holding one created with the test instance.
     */
    private val prefs get() = SharedPreference(Host.app)

    @Test
    fun startWithTheCurrentVersionReachesTheLoginScreen() {
        Host.launch()
        Host.waitFor(InicioActivity::class.java)
    }

    @Test
    fun aNewerVersionDownloadsTheApkAndAsksToInstallIt() {
        // Raising the server's version value before launch makes start-up send an install intent
        // instead of opening the login screen.
        server.store.app.put("version", 58)
        Host.launch()
        // single() below also fails the test if more than one entry arrived in Host.outside, so
        // exactly one install request is expected.
        Host.runUntil(what = "the install request") { Host.outside.isNotEmpty() }
        val install = Host.outside.single()
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        // The reference apk path is relative, so it resolves against the working directory the
        // tests run from.
        assertTrue(File(C.PATH.ARCHIVOS, C.APP.APK).readBytes().contentEquals(File("../stubs/server/data/apps.example/Apps/manager.apk").readBytes()))
    }

    @Test
    fun logInRefusesAnEmptyUserAndAWrongPassword() {
        // The empty-user message is read with no wait, so it appears synchronously; the
        // wrong-password dialog comes after the server answers, hence waitForDialog.
        Host.logIn("", "x")
        assertEquals("Introduzca un usuario.", Host.dialogText())
        Host.logIn("ana", "mal")
        Host.waitForDialog()
        assertEquals("Error de autentificación.", Host.dialogText())
        // Neither refused attempt may leave a user in the local table.
        assertTrue(DB.getUsers().isEmpty())
    }

    @Test
    fun logInStoresThePersonsUsuariosTitularFirstAndLoads() {
        Host.logIn("ana", "ana123")
        Host.waitFor(MainActivity::class.java)
        // Compared as an ordered list, so user 12 must be stored before 11; the person id is kept
        // as the string "100".
        assertEquals(listOf(12, 11), DB.getUsers().map { it.idUsuario })
        assertEquals("100", prefs.getValueString(SharedPreference.names.IDPERSONA.string))
    }

    @Test
    fun loadFillsTheTablesAndPrefsStartsTheServicesAndOpensMain() {
        Host.logIn("ana", "ana123")
        // Anything recorded up to logIn is discarded, so the check below sees only services
        // started while loading into MainActivity.
        Host.serviceStarts.clear()
        Host.waitFor(MainActivity::class.java)
        assertEquals(listOf("Combustible", "Comida", "Parking", "Peaje", "Otros"), DB.getTipo(C.TIPO.TIPO_TICKET).map { it.descTipo })
        assertTrue(DB.getLeyenda("revisiones")!!.leyenda.contains("ITV"))
        assertEquals(listOf("conductores", "almacen"), DB.getTopics(1).map { it.topic })
        assertEquals(12, prefs.getValueInt(SharedPreference.names.IDUSUARIO.string))
        assertEquals("Jefa de ruta", prefs.getValueString(SharedPreference.names.NAME_USUARIO.string))
        assertEquals(2, prefs.getValueInt(SharedPreference.names.IDPERFIL.string))
        // An exact list: ErrorService, then FotoService, each once, and no other start recorded
        // after the clear.
        assertEquals(listOf(ErrorService::class.java.name, FotoService::class.java.name), Host.serviceStarts)
        assertTrue("desarrollo" in FirebaseMessaging.getInstance().topics)
    }

    /**
     * Resolves colorPrimary in the given theme, following references because the last argument is
     * true, and returns the packed data, so two themes compare by resolved colour rather than by
     * style id.
     */
    private fun colorPrimary(theme: Resources.Theme) = TypedValue().also { theme.resolveAttribute(R.attr.colorPrimary, it, true) }.data

    @Test
    fun eachSectionOpensUnderItsThemeAndInfoShowsTheUser() {
        Host.logIn("ana", "ana123")
        val info = Host.waitFor(MainActivity::class.java)
        assertTrue((info as FragmentActivity).supportFragmentManager.findFragmentById(R.id.content_frame) is InfoFragment)
        assertEquals("Ana Ruiz", info.findViewById<TextView>(R.id.tvUser).text.toString())
        // Blanking the name first shows that the refresh action rewrites tvUser, not only that the
        // first load filled it.
        info.findViewById<TextView>(R.id.tvUser).text = ""
        shadowOf(info).clickMenuItem(R.id.action_refresh)
        assertEquals("Ana Ruiz", info.findViewById<TextView>(R.id.tvUser).text.toString())
        assertTrue(info.findViewById<TextView>(R.id.tvAbout).text.contains("1.1.1.57"))
        // Each entry's second value is the name openSection takes and its third is passed to
        // applyStyle as a style resource; LOGOUT is not in this list, since opening it leaves
        // MainActivity.
        val sections = with(C.FRAGMENT) { listOf(FLOTA, GASTO, FICHAJE, MENSAJE, MENSAJE_SISTEMA, NOTIFICATION, DOCUMENT, HORAS_NOMINA, GESTION_USUARIOS, INFO) }
        for (section in sections) {
            Host.openSection(section.second)
            // The activity returned by settle is used rather than info, because after a section
            // change it may be a different instance.
            val main = Host.settle(500) as FragmentActivity
            // A new empty theme with only the section's style applied, so its colorPrimary is the
            // value the activity's theme must resolve to.
            val expected = Host.app.resources.newTheme().apply { applyStyle(section.third!!, true) }
            assertEquals(colorPrimary(expected), colorPrimary(main.theme))
            assertTrue(main.supportFragmentManager.findFragmentById(R.id.content_frame) != null)
        }
    }

    @Test
    fun theNotificationExtrasOpenTheNotificationsSection() {
        Host.logIn("ana", "ana123")
        Host.waitFor(MainActivity::class.java)
        // The extras carry the same section name and style value the drawer uses, so this start
        // must land on NotificacionesFragment.
        Host.start(Intent(Host.app, MainActivity::class.java)
            .putExtra("fragment", C.FRAGMENT.NOTIFICATION.second).putExtra("theme", C.FRAGMENT.NOTIFICATION.third))
        val main = Host.waitFor(MainActivity::class.java)
        assertTrue(main.supportFragmentManager.findFragmentById(R.id.content_frame) is NotificacionesFragment)
    }

    @Test
    fun logOutEmptiesTheUserDataAndReturnsToTheLoginScreen() {
        Host.logIn("ana", "ana123")
        Host.openSection(C.FRAGMENT.LOGOUT.second)
        Host.waitFor(InicioActivity::class.java)
        assertTrue(DB.getUsers().isEmpty())
        assertEquals(0, prefs.getValueInt(SharedPreference.names.IDUSUARIO.string))
        // Logout also removes the topic that the load test finds after login.
        assertTrue("desarrollo" !in FirebaseMessaging.getInstance().topics)
    }

    @Test
    fun anObsoleteAnswerLogsOutAndOpensTheUpdate() {
        Host.logIn("ana", "ana123")
        Host.waitFor(MainActivity::class.java)
        // Raised only after login, so the request made when MainActivity starts again below gets
        // the outdated answer.
        server.store.app.put("version", 58)
        Host.start(Intent(Host.app, MainActivity::class.java)
            .putExtra("fragment", C.FRAGMENT.NOTIFICATION.second).putExtra("theme", C.FRAGMENT.NOTIFICATION.third))
        Host.waitForDialog()
        assertTrue(Host.dialogText().startsWith("La aplicación está desactualizada"))
        Host.ok()
        // After OK the user table must be empty, so logout ran on the way to UpdateActivity.
        Host.runUntil(what = "the update") { Host.activity is UpdateActivity }
        assertTrue(DB.getUsers().isEmpty())
    }
}
