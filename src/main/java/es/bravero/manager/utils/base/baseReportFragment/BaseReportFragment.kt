/*
 * Fragment counterpart of the report activity. onCreateView nests the subclass contentView layout
 * inside the shared frame, and onViewCreated wires the save button so saveData runs only when
 * validateData returns true.
 */
package es.bravero.manager.utils.base.baseReportFragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout

import androidx.fragment.app.Fragment

import es.bravero.manager.R

abstract class BaseReportFragment : Fragment(), BaseReportFragmentInterface {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = View.inflate(activity, R.layout.fragment_base_report, null)
        v.findViewById<FrameLayout>(R.id.flBase).addView(View.inflate(activity, contentView, null))
        return v
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // getView already holds the view returned by onCreateView when this runs, so the assertion
        // holds.
        this.view!!.findViewById<Button>(R.id.btnSave).setOnClickListener {
            if (validateData())
                saveData()
        }
    }
}
