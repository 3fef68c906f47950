// Stand-in for the kotlin-android-extensions synthetic views of layout activity_mensaje (plugin unusable here).
package kotlinx.android.synthetic.main.activity_mensaje

import android.app.Activity
import android.widget.EditText
import android.widget.Spinner
import android.widget.Switch
import es.bravero.manager.R

/**
 * Looked up on every access, with none of the plugin's per-Activity view cache.
 */
val Activity.spCategoria: Spinner get() = findViewById(R.id.spCategoria)
val Activity.spDestinatario: Spinner get() = findViewById(R.id.spDestinatario)
val Activity.etTitulo: EditText get() = findViewById(R.id.etTitulo)
val Activity.etMensaje: EditText get() = findViewById(R.id.etMensaje)
val Activity.swtSonido: Switch get() = findViewById(R.id.swtSonido)
val Activity.swtVibracion: Switch get() = findViewById(R.id.swtVibracion)
