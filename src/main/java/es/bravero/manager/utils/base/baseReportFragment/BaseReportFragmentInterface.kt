/*
 * Hooks a report fragment implements: its content layout plus load, validate and save callbacks.
 */
package es.bravero.manager.utils.base.baseReportFragment

interface BaseReportFragmentInterface {
    fun loadData()
    fun validateData(): Boolean
    fun saveData()
    val contentView: Int
}
