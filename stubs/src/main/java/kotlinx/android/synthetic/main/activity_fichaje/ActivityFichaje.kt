// Stand-in for the kotlin-android-extensions synthetic views of layout activity_fichaje (plugin unusable here).
package kotlinx.android.synthetic.main.activity_fichaje

import android.app.Activity
import android.widget.Button
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import es.bravero.manager.R

/**
 * Each getter calls findViewById anew; the plugin's synthetic properties cache views per Activity.
 */
val Activity.spImputacion: Spinner get() = findViewById(R.id.spImputacion)
val Activity.btnHora: Button get() = findViewById(R.id.btnHora)
val Activity.tvHora: TextView get() = findViewById(R.id.tvHora)
val Activity.tvHoraEntrada: TextView get() = findViewById(R.id.tvHoraEntrada)
val Activity.tvImputacion: TextView get() = findViewById(R.id.tvImputacion)
val Activity.llHoraEntrada: LinearLayout get() = findViewById(R.id.llHoraEntrada)
val Activity.llHoraSalida: LinearLayout get() = findViewById(R.id.llHoraSalida)
