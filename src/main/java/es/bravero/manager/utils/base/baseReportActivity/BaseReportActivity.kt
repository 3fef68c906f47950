/*
 * Hosts a report editing screen. onCreate applies the subclass theme, reads the "report" object
 * and "mode" extras, wraps the subclass layout in a shared frame, calls loadData, then wires the
 * save button so saveData runs only after validateData returns true. setTheme comes before
 * super.onCreate so that the theme applies to the views inflated afterwards.
 */
package es.bravero.manager.utils.base.baseReportActivity

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.FrameLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.Toolbar

import es.bravero.manager.R

import java.io.Serializable

abstract class BaseReportActivity : AppCompatActivity(), BaseReportActivityInterface {

    override var serial: Serializable? = null
    override var mode = BaseReportActivityInterface.MODE.ADD

    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(themeId)

        super.onCreate(savedInstanceState)
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)

        intent.extras?.let { extras ->
            serial = extras.getSerializable("report")

            // A missing "mode" extra falls back to ADD. A string that is not ADD or EDIT makes
            // valueOf throw IllegalArgumentException.
            mode = BaseReportActivityInterface.MODE.valueOf(
                    extras.getString("mode")
                            ?: BaseReportActivityInterface.MODE.ADD.name)
        }

        // The subclass content is placed inside the common report frame
        val v = View.inflate(activity, R.layout.activity_base_report, null)
        v.findViewById<FrameLayout>(R.id.flBase).addView(View.inflate(activity, contentView, null))
        setContentView(v)

        findViewById<Toolbar?>(R.id.toolbar)?.let { tb ->
            setSupportActionBar(tb)
        }

        // Runs after setContentView, so the subclass can already find its views here.
        loadData()

        findViewById<Button>(R.id.btnSave).setOnClickListener {
            if (validateData()) {
                saveData()
            }
        }
    }

    /**
     * super.onBackPressed is not called, so the subclass's onBack alone decides whether the screen
     * closes.
     */
    override fun onBackPressed() {
        onBack()
    }
}
