package es.bravero.manager.main.gestionUsers

import android.view.View

/** [View.OnClickListener] sin acción. */
internal object NoOpClickListener : View.OnClickListener {
    /**
     * Does nothing on click.
     */
    override fun onClick(v: View?) { /* intencional no-op */ }
}
