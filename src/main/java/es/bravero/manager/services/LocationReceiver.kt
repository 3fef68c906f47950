package es.bravero.manager.services

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.BatteryManager
import android.provider.Settings
import androidx.core.content.ContextCompat
import es.bravero.manager.tipos.TipoPeticion
import es.bravero.manager.tipos.TipoRespuesta
import es.bravero.manager.tipos.location.Location
import es.bravero.manager.tipos.location.LocationConfiguration
import es.bravero.manager.utils.C
import es.bravero.manager.utils.F
import es.bravero.manager.utils.P
import es.bravero.manager.utils.WS
import es.bravero.manager.utils.db.DB
import es.bravero.manager.utils.db.DBL
import es.bravero.manager.utils.imei
import org.json.JSONObject

/**
 * Location reporting, run by two alarms: LOCATION_CONFIGURATION fetches the configuration and sets
 * the LOCATION alarm to its interval; LOCATION, within the active time, stores where the device is
 * and sends every stored location.
 */
class LocationReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        if (!F.isLogged()) return
        when (intent.action) {
            context.packageName + C.ACTION.LOCATION_CONFIGURATION -> request(context, WS.Get.locationConfiguration, DB.getUsers()[0].toJson()) { respuesta ->
                val configuration = LocationConfiguration(JSONObject(F.Security.decrypt(respuesta.respuesta, respuesta.key)))
                DBL.insertLocationConfiguration(configuration)
                P.set(P.L.LOCATION_TIME_LAPSE, configuration.interval)
                schedule(context, C.ACTION.LOCATION, C.REQUEST.ALARM_LOCATION, P.get(P.L.LOCATION_TIME_LAPSE))
            }
            context.packageName + C.ACTION.LOCATION -> if (C.PERMISSIONS.LOCATION.all { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }
                    && F.Location.isActiveTime(DBL.getLocationConfiguration())) {
                store(context)
                DBL.getLocations().forEach { location -> request(context, WS.Set.location, location.toJson()) { DBL.deleteLocation(location) } }
            }
        }
    }

    private fun store(context: Context) {
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val fix = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER) ?: manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER) ?: return
        val usuario = DB.getUsers()[0]
        val battery = (context.getSystemService(Context.BATTERY_SERVICE) as BatteryManager).getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)
        val idAndroid = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID).orEmpty()
        DBL.insertLocation(Location(DBL.getLocationId(), context.imei, fix.latitude, fix.longitude, fix.accuracy, fix.time,
                System.currentTimeMillis(), fix.speed, battery, "", usuario.idUsuario, usuario.idPersona, idAndroid))
    }

    private fun request(context: Context, peticion: String, data: String, onCompleted: (TipoRespuesta) -> Unit) {
        val tipoPeticion = TipoPeticion().apply { key = F.getMD5(); this.peticion = peticion; this.data = F.Security.encrypt(data, key) }
        WS(context.applicationContext, tipoPeticion, object : WS.Callback {
            override fun onCompleted(respuesta: TipoRespuesta) = onCompleted(respuesta)
            override fun onDenied(respuesta: TipoRespuesta) {}
            override fun onError(respuesta: TipoRespuesta) {}
            override fun onObsolete(respuesta: TipoRespuesta) {}
        }, false)
    }

    companion object {
        /** Sets the repeating alarm that broadcasts the package name + action, first now. */
        fun schedule(context: Context, action: String, request: Int, interval: Long) {
            val operation = PendingIntent.getBroadcast(context, request, Intent(context, LocationReceiver::class.java).setAction(context.packageName + action), PendingIntent.FLAG_UPDATE_CURRENT)
            (context.getSystemService(Context.ALARM_SERVICE) as AlarmManager).setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), interval, operation)
        }
    }
}
