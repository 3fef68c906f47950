// Stand-in for the kotlin-android-extensions synthetic views of layout card_hv, on a View (plugin unusable here).
package kotlinx.android.synthetic.main.card_hv.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import es.bravero.manager.R

/**
 * An id missing from the view throws NullPointerException here; the plugin's properties are
 * platform-typed and give null.
 */
val View.tvHV: TextView get() = findViewById(R.id.tvHV)
val View.tvModelo: TextView get() = findViewById(R.id.tvModelo)
val View.tvMatricula: TextView get() = findViewById(R.id.tvMatricula)
val View.tvFechaIni: TextView get() = findViewById(R.id.tvFechaIni)
val View.tvKmIni: TextView get() = findViewById(R.id.tvKmIni)
val View.tvFechaFin: TextView get() = findViewById(R.id.tvFechaFin)
val View.tvKmFin: TextView get() = findViewById(R.id.tvKmFin)
val View.tvImputacion: TextView get() = findViewById(R.id.tvImputacion)
val View.tvTotalTickets: TextView get() = findViewById(R.id.tvTotalTickets)
val View.ivItv: ImageView get() = findViewById(R.id.ivItv)
val View.ivRevision: ImageView get() = findViewById(R.id.ivRevision)
val View.cardView: View get() = findViewById(R.id.cardView)
