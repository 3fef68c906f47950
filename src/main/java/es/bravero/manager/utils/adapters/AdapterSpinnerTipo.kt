/*
 * Backs a spinner with a fixed list of TipoTipo and shows each entry's descTipo in both the closed
 * spinner and its dropdown. getView and getDropDownView inflate their own layout only when no view
 * is offered for reuse. They keep the text view in a holder stored as the view's tag, so a reused
 * view is just given new text. getPosition turns a codTipo back into a list index for preselecting
 * an entry.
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
import es.bravero.manager.tipos.TipoTipo

class AdapterSpinnerTipo(cnt: Context, private val list: List<TipoTipo>):ArrayAdapter<TipoTipo>(cnt, android.R.layout.simple_spinner_item, list), SpinnerAdapter {

    private val resource : Int = android.R.layout.simple_spinner_item
    private val dropDown : Int = R.layout.simple_spinner_dropdown_item_multi


    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val item = list[position]
        val holder: ViewHolder
        var view: View

        if (convertView == null) {
            view = LayoutInflater.from(parent.context).inflate(resource, parent, false)
            holder = ViewHolder(view)
            // Lets long descriptions wrap instead of being cut to one line; set only at inflation,
            // since a reused view keeps the setting.
            holder.text1.isSingleLine = false
            view.tag = holder
        } else {
            view = convertView
            // The cast holds because every view passed back here was created above with a
            // ViewHolder tag.
            holder = convertView.tag as ViewHolder
        }

        holder.text1.text = item.descTipo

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
            holder = convertView.tag as DropHolder
        }

        holder.text1.text = item.descTipo

        return view
    }

    private class DropHolder(v: View) {
        var text1: CheckedTextView
        init{
            text1 = v.findViewById(android.R.id.text1)
        }
    }

    /**
     * Returns the index of the first entry with a matching codTipo, or 0 when none matches; e.g.
     * codes [3, 7, 9] and 7 give 1, while 5 gives 0 and selects the first entry.
     */
    fun getPosition(codTipo:Int) : Int{
        for(tipo in list) {
            if(tipo.codTipo == codTipo) return list.indexOf(tipo)
        }

        return 0
    }


}
