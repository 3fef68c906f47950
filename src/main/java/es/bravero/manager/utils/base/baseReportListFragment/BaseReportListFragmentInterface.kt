/*
 * Contract for a report list: its adapter, the activity to open for add or edit, the broadcast key
 * that triggers refresh, and the click, refresh, add and edit hooks.
 */
package es.bravero.manager.utils.base.baseReportListFragment

import androidx.recyclerview.widget.RecyclerView

import es.bravero.manager.utils.base.baseReportActivity.BaseReportActivity

import java.io.Serializable

interface BaseReportListFragmentInterface {
    val adapter: RecyclerView.Adapter<*>
    val baseReporteActivity: BaseReportActivity?
    val listenerKey: Int

    fun onClickListener(position: Int)
    fun refresh()
    fun addItemReport()
    fun editItemReport(item: Serializable)
}
