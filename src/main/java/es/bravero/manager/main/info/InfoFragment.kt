/*
 * Shows an about screen. Once the view exists, it puts the first stored user's name in one label
 * and the app name with a fixed version line in another. The refresh menu action repeats both
 * steps.
 */
package es.bravero.manager.main.info

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment

import es.bravero.manager.R
import es.bravero.manager.utils.db.DB

class InfoFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_info, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without this flag, onCreateOptionsMenu is not called and the refresh action never
        // appears.
        setHasOptionsMenu(true)
        usuario()
        info()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater?) {
        inflater?.inflate(R.menu.fragment_info, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // Only the refresh item is handled here; any other item, or a null item, is passed to the
        // superclass.
        return when (item?.itemId) {
            R.id.action_refresh -> {
                refresh()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun refresh() {
        usuario()
        info()
    }

    private fun usuario() {
        // Reads the first entry of DB.users as the current user; an empty list throws here.
        val nombre = DB.users[0].nombre
        // view!! needs the fragment's view to exist, which is the case when this runs from
        // onViewCreated or from a menu action.
        view!!.findViewById<TextView>(R.id.tvUser).text = nombre
    }

    private fun info() {
        val s = getString(R.string.app_name) + "\nVersión: 1.1.1.57"

        view!!.findViewById<TextView>(R.id.tvAbout).text = s
    }

}
