package es.bravero.manager.main

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import com.google.android.material.navigation.NavigationView
import es.bravero.manager.R
import es.bravero.manager.inicio.CheckActivity
import es.bravero.manager.main.aplicaciones.AplicacionesFragment
import es.bravero.manager.main.document.DocumentFragment
import es.bravero.manager.main.fichaje.FichajeFragment
import es.bravero.manager.main.flota.hv.HVFragment
import es.bravero.manager.main.gasto.GastoFragment
import es.bravero.manager.main.gestionUsers.GestionUsuariosFragment
import es.bravero.manager.main.info.InfoFragment
import es.bravero.manager.main.mensaje.MensajeFragment
import es.bravero.manager.main.mensajeSistemas.MensajeSistemasFragment
import es.bravero.manager.main.notificaciones.NotificacionesFragment
import es.bravero.manager.main.reporteHorario.ReporteHorarioFragment
import es.bravero.manager.main.tareas.TareasProgramadasFragment
import es.bravero.manager.services.FotoService
import es.bravero.manager.utils.C
import es.bravero.manager.utils.F
import es.bravero.manager.utils.P
import es.bravero.manager.utils.startActivity
import es.bravero.manager.utils.startService

class MainActivity : AppCompatActivity() {

    private val sections = with(C.FRAGMENT) { listOf(INFO, FLOTA, GASTO, FICHAJE, MENSAJE, MENSAJE_SISTEMA, NOTIFICATION, DOCUMENT, APLICACIONES, HORAS_NOMINA, TAREAS_PROGRAMADAS, GESTION_USUARIOS) }
    private var themeId = C.FRAGMENT.INFO.third
    private lateinit var drawer: DrawerLayout
    private lateinit var navView: NavigationView

    override fun onCreate(savedInstanceState: Bundle?) {
        val id = intent.getIntExtra("fragment", C.FRAGMENT.INFO.second)
        // A theme can only be set before the views are made: a section with another theme restarts this activity.
        themeId = intent.getIntExtra("theme", sections.firstOrNull { it.second == id }?.third ?: themeId)
        setTheme(themeId)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        drawer = findViewById(R.id.drawer_layout)
        val toggle = ActionBarDrawerToggle(this, drawer, toolbar, R.string.app_name, R.string.app_name)
        drawer.addDrawerListener(toggle)
        toggle.syncState()
        navView = findViewById(R.id.nav_view)
        navView.setNavigationItemSelectedListener { onSection(it) }
        if (savedInstanceState == null) show(id)
    }

    private fun onSection(item: MenuItem): Boolean {
        drawer.closeDrawer(GravityCompat.START)
        if (item.itemId == C.FRAGMENT.LOGOUT.second) { F.logout(); startActivity(CheckActivity::class.java); finish() }
        else show(item.itemId)
        return true
    }

    private fun show(id: Int) {
        val fragment = fragment(id) ?: return
        val sectionTheme = sections.first { it.second == id }.third
        if (sectionTheme != themeId) {
            startActivity(Intent(this, MainActivity::class.java).putExtra("fragment", id).putExtra("theme", sectionTheme))
            finish()
            return
        }
        supportFragmentManager.beginTransaction().replace(R.id.content_frame, fragment).commit()
        navView.setCheckedItem(id)
        supportActionBar?.title = navView.menu.findItem(id)?.title
    }

    private fun fragment(id: Int): Fragment? = when (id) {
        R.id.nav_info -> InfoFragment()
        R.id.nav_flota -> HVFragment()
        R.id.nav_ticket -> GastoFragment()
        R.id.nav_fichaje -> FichajeFragment()
        R.id.nav_mensaje -> MensajeFragment()
        R.id.nav_mensaje_sistemas -> MensajeSistemasFragment()
        R.id.nav_notification -> NotificacionesFragment()
        R.id.nav_documento -> DocumentFragment()
        R.id.nav_apps -> AplicacionesFragment()
        R.id.nav_reporte_horario -> ReporteHorarioFragment()
        R.id.nav_gestion_usuarios -> GestionUsuariosFragment()
        R.id.nav_task_manager -> TareasProgramadasFragment()
        else -> null
    }

    override fun onBackPressed() {
        if (drawer.isDrawerOpen(GravityCompat.START)) drawer.closeDrawer(GravityCompat.START) else super.onBackPressed()
    }

    // The expenses list takes its photos through this activity (F.Photo.takePhoto, request 1001).
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == C.REQUEST.PHOTO && resultCode == Activity.RESULT_OK) {
            F.log("onActivityResult", "foto ok")
            P.inc(P.I.FOTO)
            startService(this, FotoService::class.java)
        }
    }
}
