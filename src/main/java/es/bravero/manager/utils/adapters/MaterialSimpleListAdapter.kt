/*
 * Shows a list of icon-and-title rows inside a MaterialDialog, which gives itself to the adapter
 * through setDialog. add appends an item and reports the insertion at the new last index. Each row
 * holder listens for clicks and forwards the dialog, the clicked position and that item to the
 * optional Callback.
 */
package es.bravero.manager.utils.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.internal.MDAdapter

import es.bravero.manager.R
import es.bravero.manager.tipos.MaterialSimpleListItem

class MaterialSimpleListAdapter(private val callback: Callback?) : RecyclerView.Adapter<MaterialSimpleListAdapter.SimpleListVH>(),  MDAdapter {
    private  var dialog: MaterialDialog? = null
    private val items = mutableListOf<MaterialSimpleListItem>()

    fun add(item: MaterialSimpleListItem){
        items.add(item)
        notifyItemInserted(items.lastIndex)
    }

    fun getItem(index: Int): MaterialSimpleListItem = items[index]

    override fun setDialog(dialog: MaterialDialog) { this.dialog = dialog }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SimpleListVH {
        return SimpleListVH(LayoutInflater.from(parent.context).inflate(R.layout.md_simplelist_item, parent, false), this)
    }

    override fun onBindViewHolder(holder: SimpleListVH, position: Int) {
        // Rows are filled only after a dialog has been set; until then a bound row keeps whatever
        // the reused view last showed.
        dialog?.let{
            items[position].let{ item ->
                if (item.icon != null) {
                    holder.icon.setImageDrawable(item.icon)
                    holder.icon.visibility = View.VISIBLE
                }
                else holder.icon.visibility = View.GONE
                holder.title.text = item.content
            }
        }
    }

    override fun getItemCount(): Int = items.size

    class SimpleListVH(itemView: View, val adapter: MaterialSimpleListAdapter) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        val icon: ImageView = itemView.findViewById(android.R.id.icon)
        val title: TextView = itemView.findViewById(android.R.id.title)
        init {
            itemView.setOnClickListener(this)
        }

        override fun onClick(view: View) {
            // adapterPosition is read at click time, so it gives the row's current place in the
            // list rather than the one it was bound at.
            if (adapter.callback != null) {
                adapter.callback.onMaterialListItemSelected(
                        adapter.dialog,
                        adapterPosition,
                        adapter.getItem(adapterPosition)
                )
            }
        }
    }

    /**
     * Declared as a fun interface so a lambda can be passed as the adapter's callback.
     */
    fun interface Callback {
        fun onMaterialListItemSelected(dialog: MaterialDialog?, index: Int, item: MaterialSimpleListItem)
    }

}
