/*
 * Checks where the launcher sends a fresh run when no server can be reached. With an empty local
 * database it stops at the login screen, and with a user already stored in DB it goes straight to
 * the main screen.
 */
package es.bravero.manager

import es.bravero.manager.inicio.InicioActivity
import es.bravero.manager.main.MainActivity
import es.bravero.manager.tipos.TipoUsuario
import es.bravero.manager.utils.C
import es.bravero.manager.utils.db.DB
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.ServerSocket

@RunWith(RobolectricTestRunner::class)
class LaunchTest {
    @Before
    fun noServerAnswers() {
        Host.newProcess()
        shadowOf(Host.app).grantPermissions(*C.PERMISSIONS.ALL)
        System.setProperty("http.proxyHost", "127.0.0.1")
        // ServerSocket(0) takes a free port and closes it at once, so the HTTP proxy points at a
        // port nobody listens on and every request fails to connect.
        System.setProperty("http.proxyPort", ServerSocket(0).use { it.localPort }.toString())
    }

    @Test
    fun withNoServerTheLauncherReachesTheLoginScreen() {
        Host.launch()
        Host.waitFor(InicioActivity::class.java)
    }

    @Test
    fun withAStoredUserTheLauncherGoesStraightToMain() {
        DB.insertUser(TipoUsuario().apply { idUsuario = 3; idPersona = "5"; nombre = "Ana"; detalle = "Puesto 1" })
        Host.launch()
        Host.waitFor(MainActivity::class.java)
    }
}
