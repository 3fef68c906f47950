/*
 * Holds one position fix with its device, user and battery data, and turns it into a flat JSON
 * string.
 */
package es.bravero.manager.tipos.location

import org.json.JSONObject

data class Location(var id: Long,
                    var imei: String,
                    var latitude: Double,
                    var longitude: Double,
                    var accuracy: Float,
                    var locTime: Long,
                    var realTime: Long,
                    var speed: Float,
                    var battery: Int,
                    var address: String,
                    var idUsuario: Int,
                    var idPersona: String,
                    var idAndroid: String) {

    /**
     * Puts every property except id into the JSON, so the output never carries id; latitude,
     * longitude, accuracy and speed go in as JSON numbers.
     */
    fun toJson(): String {
        val json = JSONObject()
        json.put("imei", imei)
        json.put("latitude", latitude)
        json.put("longitude", longitude)
        json.put("accuracy", accuracy)
        json.put("locTime", locTime)
        json.put("realTime", realTime)
        json.put("speed", speed)
        json.put("battery", battery)
        json.put("address", address)
        json.put("idUsuario", idUsuario)
        json.put("idPersona", idPersona)
        json.put("idAndroid", idAndroid)
        // Returns compact JSON with no whitespace, built fresh on each call.
        return json.toString()
    }
}
