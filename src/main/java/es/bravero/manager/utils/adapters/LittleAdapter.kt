/*
 * Generic list adapter that inflates every row from one layout and leaves diffing of submitted
 * lists to the given DiffUtil callback. Binding sets the holder's item, then runs the caller's
 * binder lambda with the holder as receiver.
 */
package es.bravero.manager.utils.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.room.Entity

class LittleAdapter<T : Class<in Entity>>(private val layoutRes : Int, callback: DiffUtil.ItemCallback<T>,
                       private val binder: LittleHolder<T>.() -> Unit) : ListAdapter<T, LittleAdapter.LittleHolder<T>>(callback) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LittleHolder<T> {
        val view = LayoutInflater.from(parent.context).inflate(layoutRes, parent, false)
        return LittleHolder(view)
    }

    override fun onBindViewHolder(holder: LittleHolder<T>, position: Int) = holder.run {
        item = getItem(position)
        binder()
    }

    class LittleHolder<T>(itemView: View) : RecyclerView.ViewHolder(itemView){
        /**
         * Null until the first bind and replaced on every rebind, so the binder must read it each
         * time.
         */
        var item: T? = null
    }

}
