/*
 * Backs a spinner with a fixed list of TipoUsuario and shows each user's detalle as the row text
 * in both the closed spinner and its dropdown. Each view method inflates its layout only when no
 * reusable view is given. It tags the view with a holder that caches the text view, so later calls
 * only set new text. getPosition maps an idUsuario back to the index the spinner should select.
 */
package es.bravero.manager.utils.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.CheckedTextView
import android.widget.SpinnerAdapter
import android.widget.TextView

import es.bravero.manager.R
import es.bravero.manager.tipos.TipoUsuario

class AdapterSpinnerUsuario(cnt: Context, private val list: List<TipoUsuario>):ArrayAdapter<TipoUsuario>(cnt, android.R.layout.simple_spinner_item, list), SpinnerAdapter {

    private val resource : Int = android.R.layout.simple_spinner_item
    private val dropDown : Int = R.layout.simple_spinner_dropdown_item_multi


    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val item = list[position]
        val holder: ViewHolder
        var view: View

        if (convertView == null) {
            view = LayoutInflater.from(parent.context).inflate(resource, parent, false)
            holder = ViewHolder(view)
            // Allows a long detalle to wrap over several lines in the closed spinner; done once at
            // inflation because the reused view keeps it.
            holder.text1.isSingleLine = false
            view.tag = holder
        } else {
            view = convertView
            holder = convertView.tag as ViewHolder
        }

        holder.text1.text = item.detalle

        return view
    }

    private class ViewHolder(v: View) {
        var text1: TextView
        init{
            text1 = v.findViewById(android.R.id.text1)
        }
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        val item = list[position]
        val holder: DropHolder
        var view: View

        if (convertView == null) {
            view = LayoutInflater.from(parent.context).inflate(dropDown, parent, false)
            holder = DropHolder(view)
            view.tag = holder
        } else {
            view = convertView
            // Views reaching this branch were inflated by this method, so their tag is always a
            // DropHolder.
            holder = convertView.tag as DropHolder
        }

        holder.text1.text = item.detalle

        return view
    }

    private class DropHolder(v: View) {
        var text1: CheckedTextView
        init{
            text1 = v.findViewById(android.R.id.text1)
        }
    }

    /**
     * Scans in order and returns the first matching index; an id not in the list yields 0, so the
     * first user is selected, e.g. ids [4, 8] and 8 give 1, 2 gives 0.
     */
    fun getPosition(idUsuario:Int) : Int{
        for (usuario in list){
            if(usuario.idUsuario == idUsuario) return list.indexOf(usuario)
        }

        return 0
    }
}
