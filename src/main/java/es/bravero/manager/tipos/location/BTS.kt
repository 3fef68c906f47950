/*
 * Holds one cell tower record as nullable properties with no logic, so any field may be absent.
 */
package es.bravero.manager.tipos.location

class BTS(
    var lon: Double?,
    var lat: Double?,
    var mcc: Int?,
    var mnc: Int?,
    var lac: Int?,
    var cellid: Int?,
    var averageSignalStrength: Int?,
    var range: Int?,
    var samples: Int?,
    var changeable: Boolean?,
    var radio: String?,
    var cid: Int?,
    var rnc: Int?
)
