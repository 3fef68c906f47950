/*
 * Shows the login screen. onCreate clears the SharedPreference store, and the start button opens a
 * dialog prefilled with the last login saved in "LastConection". Both the dialog's button and the
 * keyboard's Go action call actionGo. It checks both fields, encrypts the credentials and sends a
 * getLogin request through WS. On success it decrypts and parses the returned user list. A first
 * entry with idUsuario 0 counts as a failed login. Otherwise F.logout() runs, the users are
 * inserted into DB, the first stored user is saved to SharedPreference, the login and date go to
 * "LastConection", and LoadActivity replaces this screen.
 */
package es.bravero.manager.inicio

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import es.bravero.manager.R
import es.bravero.manager.tipos.TipoLogin
import es.bravero.manager.tipos.TipoPeticion
import es.bravero.manager.tipos.TipoRespuesta
import es.bravero.manager.tipos.TipoUsuario
import es.bravero.manager.utils.F
import es.bravero.manager.utils.SharedPreference
import es.bravero.manager.utils.WS
import es.bravero.manager.utils.db.DB
import es.bravero.manager.utils.dialog
import es.bravero.manager.utils.hideKeyboard
import es.bravero.manager.utils.log
import es.bravero.manager.utils.startActivity
import java.util.Calendar
import org.json.JSONArray

@Suppress("NestedLambdaShadowedImplicitParameter")
class InicioActivity: AppCompatActivity() {

    /**
     * Assigned in onCreate, before any click handler can reach actionGo.
     */
    lateinit var sharedPreference: SharedPreference
    /**
     * These point at the fields of the most recent login dialog. They stay null until the start
     * button is pressed and are replaced each time a new dialog opens.
     */
    var etLogin: TextView? = null
    var etPass: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        sharedPreference = SharedPreference(this).apply { clearSharedPreference() }
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.activity_inicio)
        findViewById<TextView>(R.id.tvVersion).text = "1.1.1.57"
    }

    override fun onResume() {
        super.onResume()
        // Set again on every resume; setting it again just replaces the earlier listener.
        findViewById<Button?>(R.id.btnInicio)?.setOnClickListener {
            val setting = this.applicationContext.getSharedPreferences("LastConection", Context.MODE_PRIVATE)
            val dialog = Dialog(this, R.style.Theme_AppCompat_Light_Dialog_Alert)
            dialog.setContentView(R.layout.dialog_login)
            etLogin = dialog.findViewById(R.id.etLogin)
            // Prefills the login saved after the last successful sign-in, or empty text on first
            // use.
            etLogin!!.text = setting.getString("login", "")
            etPass = dialog.findViewById<TextView>(R.id.etPass)?.apply {
                // The keyboard's Go action does the same as the login button: it hides the
                // keyboard, closes the dialog and submits.
                setOnEditorActionListener { _, actionId, _ ->
                    if (actionId == EditorInfo.IME_ACTION_GO) { hideKeyboard(dialog.currentFocus); dialog.dismiss(); actionGo(); true } else false
                }
            }
            dialog.findViewById<Button>(R.id.btnLogin).setOnClickListener { _ -> hideKeyboard(dialog.currentFocus); dialog.dismiss(); actionGo() }
            dialog.show()
        }
    }

    fun actionGo() {
        if (!validated()) return
        val tipoLogin = TipoLogin().apply { login = etLogin?.text.toString(); pass = etPass?.text.toString(); app = "manager" }
        // Inside apply, key is set first, so the login JSON is encrypted with the same key that is
        // sent alongside it.
        val peticion = TipoPeticion().apply { key = F.getMD5(); this.peticion = "getLogin"; data = F.Security.encrypt(tipoLogin.toJson(), key) }
        WS(this, peticion, object : WS.Callback {
            override fun onCompleted(respuesta: TipoRespuesta) {
                val result: String
                // Decrypts with the key carried in the response, not the one that was sent; a
                // failure shows an error and stores nothing.
                try { result = F.Security.decrypt(respuesta.respuesta, respuesta.key) } catch (e: Exception) { log(e); dialog("Error Mobile Decrypt"); return }
                val jsonArray: JSONArray = JSONArray(result)
                val usuarios: MutableList<TipoUsuario> = ArrayList()
                // A parse failure stops before any user is stored or any preference is written.
                try { for (x in 0 until jsonArray.length()) usuarios.add(TipoUsuario(jsonArray.getJSONObject(x))) } catch (e: Exception) { log(e); dialog("Error Mobile Deserialize"); return }
                // The server signals a failed login with idUsuario 0 in the first entry, and that
                // path shows a message without storing anything.
                if (usuarios[0].idUsuario == 0) return dialog("Error de autentificación.")
                // Runs before the insert, and the user saved to preferences is then read back from
                // DB instead of being taken from the parsed list.
                F.logout()
                usuarios.forEach { DB.insertUser(it) }
                val usuario = DB.getUsers()[0]
                sharedPreference.save(SharedPreference.names.IDPERSONA.string, usuario.idPersona)
                sharedPreference.save(SharedPreference.names.NAME_PERSONA.string, usuario.nombre)
                val setting = this@InicioActivity.applicationContext.getSharedPreferences("LastConection", Context.MODE_PRIVATE)
                val edit = setting.edit()
                // The date is saved as three separate fields. Calendar.MONTH is zero-based, so
                // January is stored as 0.
                val c = Calendar.getInstance()
                val year = c.get(Calendar.YEAR)
                val month = c.get(Calendar.MONTH)
                val day = c.get(Calendar.DAY_OF_MONTH)
                val login = etLogin!!.text.toString()
                edit.putInt("yearLastConection", year)
                edit.putInt("monthLastConection", month)
                edit.putInt("dayLastConection", day)
                edit.putString("login", login)
                edit.apply()
                // finish() removes the login screen so that back does not return to it.
                this@InicioActivity.startActivity(LoadActivity::class.java)
                this@InicioActivity.finish()
            }
            // Server errors show estado, while a denial shows the response text.
            override fun onError(respuesta: TipoRespuesta) = dialog(respuesta.estado)
            override fun onDenied(respuesta: TipoRespuesta) = dialog(respuesta.respuesta)
            override fun onObsolete(respuesta: TipoRespuesta) = F.onObsolete(this@InicioActivity)
        })
    }

    /**
     * Checks the user field first, so with both fields blank only the user message is shown.
     */
    private fun validated(): Boolean { when { etLogin?.text.toString().isBlank() -> { dialog("Introduzca un usuario."); return false }
                                             etPass?.text.toString().isBlank() -> { dialog("Introduzca una clave."); return false } }
                                       return true
    }

}
