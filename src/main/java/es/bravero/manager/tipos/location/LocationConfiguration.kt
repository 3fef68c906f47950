/*
 * Describes a location schedule with an interval, start and end times and a days string, built
 * either from fixed defaults or from a JSON object.
 */
package es.bravero.manager.tipos.location

import org.json.JSONObject

data class LocationConfiguration(var imei: String,
                                 val interval: Long,
                                 val start: String,
                                 val end: String,
                                 val days: String,
                                 val l: String,
                                 val m: String,
                                 val x: String,
                                 val j: String,
                                 val v: String,
                                 val s: String,
                                 val d: String
) {
    /**
     * Fills in defaults: interval 900000, window "08:00" to "22:00", days "LMXJV", and an empty
     * imei and empty single-letter fields.
     */
    constructor(): this("", 900000L, "08:00", "22:00", "LMXJV", "","","","","","","")

    /**
     * Missing keys fall back to org.json defaults, which are empty strings and 0 for interval, not
     * the no-argument defaults above.
     */
    constructor(o: JSONObject): this(o.optString("imei"),
        o.optLong("interval"),
        o.optString("start"),
        o.optString("end"),
        o.optString("days"),
        o.optString("l"),
        o.optString("m"),
        o.optString("x"),
        o.optString("j"),
        o.optString("v"),
        o.optString("s"),
        o.optString("d"))
}
