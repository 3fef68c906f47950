/*
 * Serves as the first screen before login. If F.isLogged() is true it opens MainActivity at once.
 * Otherwise onResume checks every permission in C.PERMISSIONS.ALL. Once none is denied, it starts
 * ErrorService and FotoService and sends a getAppVersion request through WS. A reported version
 * above 57 leads to UpdateActivity, and every other outcome, including errors, leads to
 * InicioActivity. Two flags keep things in step: onChecking stops a second permission round while
 * one is pending, and onUpdate lets only one version request go out.
 */
package es.bravero.manager.inicio

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import es.bravero.manager.R
import es.bravero.manager.main.MainActivity
import es.bravero.manager.services.ErrorService
import es.bravero.manager.services.FotoService
import es.bravero.manager.tipos.TipoApp
import es.bravero.manager.tipos.TipoPeticion
import es.bravero.manager.tipos.TipoRespuesta
import es.bravero.manager.utils.C
import es.bravero.manager.utils.F
import es.bravero.manager.utils.WS
import es.bravero.manager.utils.dialog
import es.bravero.manager.utils.log
import es.bravero.manager.utils.startActivity
import es.bravero.manager.utils.startService
import org.json.JSONObject

class CheckActivity: AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Returns right after finish() so no layout or permission work runs on a screen that is
        // closing.
        if (F.isLogged()) { startActivity(MainActivity::class.java); finish(); return }
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.activity_check)
    }

    /**
     * Stays true while a permission request is pending, so the onResume that follows the system
     * dialog does not start another round. It is cleared when all permissions are granted or when
     * the user is sent to the settings page.
     */
    private var onChecking: Boolean = false
    override fun onResume() {
        super.onResume()
        if (!onChecking) checkPermissions()
    }

    private fun checkPermissions() {
        onChecking = true
        val permissionsRequest = deniedPermissions()
        // The services and the version check start only when the denied list is empty.
        if (permissionsRequest.isEmpty()) { onChecking = false; startService(ErrorService::class.java); startService(FotoService::class.java); update() }
        else requestPermission(permissionsRequest)
    }

    /**
     * Keeps only the entries that are currently denied, so an empty array means everything is
     * granted.
     */
    private fun deniedPermissions() = C.PERMISSIONS.ALL.filter { permission -> ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_DENIED }.toTypedArray()
    /**
     * Below API 23 no request is made, because the platform grants permissions at install time.
     */
    private fun requestPermission(permissionsList: Array<String>) { if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) ActivityCompat.requestPermissions(this, permissionsList, C.REQUEST.PERMISSION) }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode == C.REQUEST.PERMISSION) {
            val rejectedPermissions = ArrayList<String>()
            // Each grant result is matched to the permission at the same index.
            grantResults.indices.forEach { if (grantResults[it] == PackageManager.PERMISSION_DENIED) rejectedPermissions.add(permissions[it]) }
            when {
                rejectedPermissions.isEmpty() -> update()
                // Asks again only when the system would show a rationale for every rejected
                // permission. The fold starts at true, which is why the empty case has to be
                // caught first. If any permission was denied for good, the result is false and the
                // dialog path runs.
                rejectedPermissions.fold(true) { acc, permission -> acc && ActivityCompat.shouldShowRequestPermissionRationale(this, permission) } -> ActivityCompat.requestPermissions(this, rejectedPermissions.toTypedArray(), C.REQUEST.PERMISSION)
                else -> dialog("Por favor, active los permisos de esta aplicación.\nEntre en permisos y actívelos todos") { _ ->
                    onChecking = false
                    // Opens this app's page in the system settings. Because onChecking was
                    // cleared, coming back to this screen runs checkPermissions again from
                    // onResume.
                    startActivity(Intent().apply {
                        action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                        data = Uri.fromParts("package", packageName, null)
                    })
                }
            }
        }
    }

    /**
     * Guards against a second version request, since update() can be reached both from
     * checkPermissions and from onRequestPermissionsResult.
     */
    private var onUpdate: Boolean = false
    private fun update() {
        log("update")
        if (!onUpdate) {
            onUpdate = true
            // Starts at 0, which means go to login. Only a reply that decrypts and parses and
            // whose version is above 57 sets it to 1.
            var result = 0
            val peticion = TipoPeticion().apply { key = F.getMD5(); data = "manager"; this.peticion = "getAppVersion" }
            WS(this, peticion, object : WS.Callback {
                override fun onCompleted(respuesta: TipoRespuesta) {
                    // Any decrypt or JSON failure is logged and leaves result at 0, so the app
                    // goes on to login instead of stopping here.
                    try { if (TipoApp(JSONObject(F.Security.decrypt(respuesta.respuesta, respuesta.key))).version > 57) result = 1 } catch (e: Exception) { log(e) }
                    proceedAfterCheck(result)
                }
                // Error, denied and obsolete replies all continue to login with result 0.
                override fun onError(respuesta: TipoRespuesta) = proceedAfterCheck(result)
                override fun onDenied(respuesta: TipoRespuesta) = proceedAfterCheck(result)
                override fun onObsolete(respuesta: TipoRespuesta) = proceedAfterCheck(result)
            })
        }
    }

    private fun proceedAfterCheck(result: Int) {
        when (result) {
            0 -> startActivity(InicioActivity::class.java)
            1 -> startActivity(UpdateActivity::class.java)
        }
        // Finishes in both cases so that back navigation does not return to this screen.
        finish()
    }
}
