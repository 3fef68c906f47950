/*
 * Groups the app's fixed values into nested singleton objects: app identity, service endpoints,
 * request codes, action suffixes, drawer menu entries, permission sets, storage folders, result
 * strings, intent extra keys and numeric type codes. Most are compile-time constants. The FRAGMENT
 * triples, permission arrays and paths are plain vals, built when their nested object is first
 * accessed. PATH therefore reads the external storage location at that moment.
 */
package es.bravero.manager.utils

import android.Manifest
import android.os.Environment
import es.bravero.manager.R
import java.io.File

object C {
    object APP {
        val DEBUG = false;
        const val AUTHORITY = "es.bravero.manager.fileProvider"
        const val APK = "manager.apk"
        const val NAME = "manager"
        const val PETITION = "GetPetition3"
    }
    object CONSTANT {
        const val URL_IMAGE = "http://media.example/img_visuales_am/manager/"
        const val URL_PDF = "http://media.example/img_visuales_am/pdf/manager/"
        const val URL_APPS = "http://apps.example:1234/Apps/"
        const val NAMESPACE = "http://service.example/"
        const val URL = "http://service.example/WebServiceManager.asmx"
    }
    object REQUEST {
        /**
         * The four request codes are distinct so a result callback can tell which request
         * returned. Any new code must avoid 1000 to 1003.
         */
        const val PERMISSION = 1000
        const val PHOTO = 1001
        const val ALARM_LOCATION = 1002
        const val ALARM_LOCATION_CONFIGURATION = 1003
    }
    object ACTION {
        const val LOCATION = ".LOCATION"
        const val LOCATION_CONFIGURATION = ".LOCATION_CONFIGURATION"
    }
    object FRAGMENT
    {
        // Triple(<ID_FRAGMENT>, R.id.MenuItem, R.style.AppTheme)
        val LOGOUT = Triple(-1, R.id.nav_logout, null)
        // Ids do not follow declaration order: MENSAJE_SISTEMA is 7 and NOTIFICATION is 5. Find
        // entries by value, not by position. LOGOUT has a null theme, so readers of the third
        // component must accept null.
        val INFO = Triple(0, R.id.nav_info, R.style.AppTheme_Teal)
        val FLOTA = Triple(1, R.id.nav_flota, R.style.AppTheme_Orange)
        val GASTO = Triple(2, R.id.nav_ticket, R.style.AppTheme_Green)
        val FICHAJE = Triple(3, R.id.nav_fichaje, R.style.AppTheme_DeepPurple)
        val MENSAJE = Triple(4, R.id.nav_mensaje, R.style.AppTheme_Indigo)
        val MENSAJE_SISTEMA = Triple(7, R.id.nav_mensaje_sistemas, R.style.AppTheme_Blue)
        // FCM.displayNotification sends this entry's menu item id and theme as the "fragment" and
        // "theme" extras so the notification opens this screen.
        val NOTIFICATION = Triple(5, R.id.nav_notification, R.style.AppTheme_Red)
        val DOCUMENT = Triple(8, R.id.nav_documento, R.style.AppTheme_Grey)
        val APLICACIONES = Triple(6, R.id.nav_apps, R.style.AppTheme_Purple)
        val HORAS_NOMINA = Triple(9, R.id.nav_reporte_horario, R.style.AppTheme_Blue)
        val TAREAS_PROGRAMADAS = Triple(10, R.id.nav_task_manager, R.style.AppTheme_Cyan)
        val GESTION_USUARIOS = Triple(11, R.id.nav_gestion_usuarios, R.style.AppTheme_Teal)
    }
    object PERMISSIONS {
        /**
         * Requested as one batch. INTERNET is included even though it needs no runtime grant.
         */
        val ALL = arrayOf(
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.INTERNET // No necesita permiso en runtime
        )
        /**
         * LOCATION is ALL without CAMERA and INTERNET.
         */
        val LOCATION = arrayOf(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_PHONE_STATE
        )
    }
    object PATH {
        /**
         * Each path is the external storage root, then "rpv", then APP.NAME, then a subfolder. For
         * example, LOGS is <root>/rpv/manager/log. Each is computed once, on first use of PATH.
         */
        val LOGS = Environment.getExternalStorageDirectory().path + File.separator + "rpv" + File.separator + C.APP.NAME + File.separator + "log"
        val ARCHIVOS = Environment.getExternalStorageDirectory().path + File.separator + "rpv" + File.separator + C.APP.NAME + File.separator + "archivos"
        val PHOTO = Environment.getExternalStorageDirectory().path + File.separator + "rpv" + File.separator + C.APP.NAME + File.separator + "photo"
    }
    object RES {
        const val OK = "Ok"
        const val ERROR_INTERNET = "Error Internet"
        const val ERROR_ENCRYPT = "Error Mobile Encrypt"
        const val ERROR_DECRYPT = "Error Mobile Decrypt"
        const val ERROR_DESERIALIZE = "Error Mobile Deserialize"
        const val DENIED = "Denied"
        const val OBSOLETE = "Obsolete"
    }
    object INTENT {
        const val MODE = "mode"
        const val REPORT = "report"
        const val RECEIVER = "receiver"
    }
    object TIPO {
        const val VEHICULO_CONTRATO = 2;
        const val ESTADO_TICKET = 6;
        const val TIPO_TICKET = 7;
        const val VEHICULO_GASTO = 8;
        const val REVISIONES = 12;
        const val VEHICULO_TIPO = 13;
    }
    object FOTO {
        const val GASTO: Int = 1;
        const val TICKET_VEHICULO: Int = 2;
        const val REVISIONES: Int = 3;
    }
}
