/*
 * Shows reports in a RecyclerView with refresh and add menu actions. It opens the subclass-chosen
 * report activity in ADD mode, or in EDIT mode with an item. While resumed, it listens for local
 * broadcasts with action "receiver". It refreshes only when the broadcast's int extra equals
 * listenerKey, so a sender can target one list by its key.
 */
package es.bravero.manager.utils.base.baseReportListFragment

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import es.bravero.manager.R
import es.bravero.manager.utils.SharedPreference
import es.bravero.manager.utils.base.baseReportActivity.BaseReportActivity
import es.bravero.manager.utils.base.baseReportActivity.BaseReportActivityInterface

import java.io.Serializable

abstract class BaseReportListFragment : Fragment(), BaseReportListFragmentInterface {

    /**
     * Created in onCreate from the fragment's context. Reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var sharedPreference: SharedPreference

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this, onCreateOptionsMenu is not called and the refresh and add items never
        // appear.
        setHasOptionsMenu(true)
        context!!.let {
            sharedPreference = SharedPreference(it)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_base_list, container, false).apply {
            val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
            recyclerView.layoutManager = LinearLayoutManager(this@BaseReportListFragment.context)
            // The subclass adapter is read each time the view is created, so it must already exist
            // by onCreateView.
            recyclerView.adapter = adapter
        }
    }

    override fun onResume() {
        super.onResume()
        // The receiver is off while paused, so this refresh picks up changes made while another
        // screen was in front.
        refresh()
        // Paired with unregistering in onPause. Broadcasts sent while the fragment is paused are
        // not delivered.
        LocalBroadcastManager.getInstance(context!!)
                .registerReceiver(messageReceiver, IntentFilter("receiver"))
    }

    override fun onPause() {
        LocalBroadcastManager.getInstance(context!!).unregisterReceiver(messageReceiver)
        super.onPause()
    }

    // Refreshes the list when a broadcast is addressed to this fragment's listener key
    private val messageReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // With the -1 default, an intent lacking the extra refreshes only a list whose
            // listenerKey is itself -1.
            if (intent.getIntExtra("receiver", -1) == listenerKey) {
                refresh()
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        inflater?.inflate(R.menu.fragment_base_list, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return when (item?.itemId) {
            R.id.action_refresh -> {
                refresh()
                true
            }
            R.id.action_add -> {
                addItemReport()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Only the class of baseReporteActivity is used to build the intent. When it is null, nothing
     * happens.
     */
    override fun addItemReport() {
        baseReporteActivity?.let {
            val i = Intent(context, it::class.java)
            i.putExtra("mode", BaseReportActivityInterface.MODE.ADD.name)
            startActivity(i)
        }
    }

    override fun editItemReport(item: Serializable) {
        baseReporteActivity?.let {
            val i = Intent(context, it::class.java)
            // Sent under "report", the key BaseReportActivity reads back into serial.
            i.putExtra("report", item)
            i.putExtra("mode", BaseReportActivityInterface.MODE.EDIT.name)
            startActivity(i)
        }
    }
}
