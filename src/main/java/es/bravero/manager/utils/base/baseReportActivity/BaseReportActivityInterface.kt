/*
 * Lists what a report activity supplies: its theme, its content layout, load/validate/save/back
 * callbacks, and the passed report object and mode.
 */
package es.bravero.manager.utils.base.baseReportActivity

import android.app.Activity

import java.io.Serializable

interface BaseReportActivityInterface {

    enum class MODE {
        ADD, EDIT
    }

    val themeId: Int

    fun loadData()
    fun validateData(): Boolean
    fun saveData()
    fun onBack()

    val activity: Activity
    val contentView: Int

    val serial: Serializable?
    val mode: MODE
}
