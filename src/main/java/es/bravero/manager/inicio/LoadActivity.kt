package es.bravero.manager.inicio

import android.app.AlarmManager
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import es.bravero.manager.R
import es.bravero.manager.main.MainActivity
import es.bravero.manager.services.ErrorService
import es.bravero.manager.services.FotoService
import es.bravero.manager.services.LocationReceiver
import es.bravero.manager.tipos.TipoPeticion
import es.bravero.manager.tipos.TipoRespuesta
import es.bravero.manager.utils.C
import es.bravero.manager.utils.F
import es.bravero.manager.utils.FCM
import es.bravero.manager.utils.SharedPreference
import es.bravero.manager.utils.WS
import es.bravero.manager.utils.db.DB
import es.bravero.manager.utils.dialog
import es.bravero.manager.utils.log
import es.bravero.manager.utils.startActivity
import es.bravero.manager.utils.startService

class LoadActivity: AppCompatActivity() {

    // Each server list and the local table it fills, loaded one after the other.
    private val loads = listOf<Pair<String, (String) -> Boolean>>(
            WS.Get.getTipos to DB::insertTipos,
            WS.Get.getLeyendas to DB::insertLeyendas,
            WS.Get.getTopics to DB::insertTopics)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_check)
        val usuario = DB.getUsers()[0]
        SharedPreference(this).apply {
            save(SharedPreference.names.IDUSUARIO.string, usuario.idUsuario)
            save(SharedPreference.names.NAME_USUARIO.string, usuario.detalle)
            save(SharedPreference.names.IDPERFIL.string, usuario.idPerfil)
        }
        load(0)
    }

    private fun load(index: Int) {
        if (index == loads.size) return done()
        val peticion = TipoPeticion().apply { key = F.getMD5(); this.peticion = loads[index].first; data = F.Security.encrypt(DB.getUsers()[0].toJson(), key) }
        WS(this, peticion, object : WS.Callback {
            override fun onCompleted(respuesta: TipoRespuesta) {
                val result: String
                try { result = F.Security.decrypt(respuesta.respuesta, respuesta.key) } catch (e: Exception) { log(e); return retry(index, "Error Mobile Decrypt") }
                if (loads[index].second(result)) load(index + 1) else retry(index, "Error Mobile Deserialize")
            }
            override fun onError(respuesta: TipoRespuesta) = retry(index, respuesta.estado)
            override fun onDenied(respuesta: TipoRespuesta) = retry(index, respuesta.respuesta)
            override fun onObsolete(respuesta: TipoRespuesta) = F.onObsolete(this@LoadActivity)
        })
    }

    private fun retry(index: Int, message: String) = dialog("$message\n¿Reintentar?", { load(index) }, { finish() })

    private fun done() {
        FCM.subscribeTopics()
        startService(ErrorService::class.java)
        startService(FotoService::class.java)
        LocationReceiver.schedule(this, C.ACTION.LOCATION_CONFIGURATION, C.REQUEST.ALARM_LOCATION_CONFIGURATION, AlarmManager.INTERVAL_DAY)
        startActivity(MainActivity::class.java)
        finish()
    }
}
