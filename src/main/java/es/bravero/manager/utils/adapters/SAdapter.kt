/*
 * Spinner adapter whose row contents come from two caller lambdas, one for the closed spinner and
 * one for the dropdown rows. Setting items keeps the list for binding and reloads ArrayAdapter's
 * own storage through clear and addAll, so the count ArrayAdapter reports matches items. Each view
 * method inflates its layout only when nothing is offered for reuse. It keeps a holder in the
 * view's tag and stores the row's item there before running the matching binder.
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

class SAdapter<T>(cnt: Context, private val viewBinder: ViewHolder<T>.() -> Unit, private val dropBinder: DropHolder<T>.() -> Unit) 
    :ArrayAdapter<T>(cnt, android.R.layout.simple_spinner_item), SpinnerAdapter {

    private val resource : Int = android.R.layout.simple_spinner_item
    private val dropDown : Int = R.layout.simple_spinner_dropdown_item_multi

    var items : List<T> = emptyList()
        set(value){
            field = value
            this.clear()
            this.addAll(value)
        }


    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val holder: ViewHolder<T>
        var view: View

        if (convertView == null) {
            view = LayoutInflater.from(parent.context).inflate(resource, parent, false)
            holder = ViewHolder(view)
            // Wrapping is turned on once at inflation; viewBinder may still change text1
            // afterwards.
            holder.text1.isSingleLine = false
            view.tag = holder
        } else {
            view = convertView
            holder = convertView.tag as ViewHolder<T>
        }
        holder.run {
            // The item is read from items, not ArrayAdapter's storage; both hold the same entries
            // only while items is changed through its setter.
            item = items[position]
            viewBinder()
        }

        return view
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        val holder: DropHolder<T>
        var view: View

        if (convertView == null) {
            view = LayoutInflater.from(parent.context).inflate(dropDown, parent, false)
            holder = DropHolder(view)
            view.tag = holder
        } else {
            view = convertView
            holder = convertView.tag as DropHolder<T>
        }
        
        holder.run { 
            item = items[position]
            dropBinder()
        }


        return view
    }


    
    class ViewHolder<T>(v: View) {
        var item: T? = null
        var text1: TextView = v.findViewById(android.R.id.text1)
    }

    
    class DropHolder<T>(v: View) {
        var item: T? = null
        var text1: CheckedTextView = v.findViewById(android.R.id.text1)
    }






}
