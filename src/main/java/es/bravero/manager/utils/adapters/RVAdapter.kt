/*
 * Generic adapter that inflates every row from one layout. It fills each row by setting the
 * holder's item and then running the caller's binder lambda with the holder as receiver.
 */
package es.bravero.manager.utils.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

class RVAdapter<T>(private val layoutRes : Int, private val binder: RVHolder<T>.() -> Unit) : RecyclerView.Adapter<RVAdapter.RVHolder<T>>() {

    var items : List<T> = emptyList()
        set(value){
            field = value
            notifyDataSetChanged()
        }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RVHolder<T> =  RVHolder(LayoutInflater.from(parent.context).inflate(layoutRes, parent, false))
    
    override fun onBindViewHolder(holder: RVHolder<T>, position: Int) = holder.run { 
        item = items[position]
        binder()
    }
    
    
    class RVHolder<T>(itemView: View) : RecyclerView.ViewHolder(itemView){
        var item: T? = null
    }

}
