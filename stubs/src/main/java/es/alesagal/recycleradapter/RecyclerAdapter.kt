// Stand-in for es.alesagal:recycleradapter (not served): an adapter over a live list that makes each holder from layoutId and cls.
package es.alesagal.recycleradapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

abstract class RecyclerAdapter<VH : RecyclerView.ViewHolder>(
    private val arrListItems: Collection<*>,
    private val layoutId: Int,
    private val cls: Class<*>
) : RecyclerView.Adapter<VH>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val view = LayoutInflater.from(parent.context).inflate(layoutId, parent, false)
        @Suppress("UNCHECKED_CAST")
        return cls.getConstructor(View::class.java).newInstance(view) as VH
    }

    override fun getItemCount() = arrListItems.size
}
