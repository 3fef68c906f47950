/*
 * Receives Firebase Cloud Messaging payloads and turns matching ones into a local notification
 * that opens MainActivity on the notification screen. init must run first to hold a weak reference
 * to a Context. Every later step that builds the notification fetches that Context through
 * getContext, which throws if init never ran or the context has been collected. setRemoteMessage
 * parses the "aviso" JSON and accepts it only if a stored user's topics contain its recipient.
 * displayNotification then builds the intent, channel, vibration and sound settings and posts the
 * notification.
 */
package es.bravero.manager.utils

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.net.Uri
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.RemoteMessage
import es.bravero.manager.R
import es.bravero.manager.main.MainActivity
import es.bravero.manager.tipos.fcm.Aviso
import es.bravero.manager.utils.db.DB
import java.lang.ref.WeakReference
import org.json.JSONObject

object FCM {
    /**
     * Weak so the singleton does not keep the context alive. Once the referent is collected,
     * getContext throws.
     */
    private var mContext: WeakReference<out Context>? = null

    private fun getContext(): Context {
        mContext.let {
            if (it != null && it.get() != null)
                return it.get()!!
        }
        throw RuntimeException("Initialize " + FCM::class.java.simpleName)
    }

    @Synchronized
    fun init(context: Context) {
        // Only the first call stores a reference. Later calls leave it unchanged.
        if (mContext == null) mContext = WeakReference(context)
    }

    fun subscribeTopics() {
        FirebaseMessaging.getInstance().subscribeToTopic("desarrollo")
    }
    fun unsubscribeTopics() {
        FirebaseMessaging.getInstance().unsubscribeFromTopic("desarrollo")
    }

    fun setRemoteMessage(remoteMessage: RemoteMessage) {
        // A missing, empty or blank "aviso" entry is ignored. Text that is not valid JSON makes
        // JSONObject throw to the caller.
        remoteMessage.data.get("aviso")?.takeIf { it.isNotBlank() }?.let {
            val aviso = Aviso(JSONObject(it))

            // Validate topic
            for (usuario in DB.users) {
                // Case-insensitive substring test. For example, topics "ventas,desarrollo" with
                // para "DESARROLLO" matches. Returning at the first match posts one notification
                // per message, even when several users match.
                if (usuario.topics.contains(aviso.para, true)) {
                    displayNotification(aviso)
                    return
                }
            }
        }
    }

    private fun displayNotification(aviso: Aviso) {
        // Launch activity
        val intent = Intent(getContext(), MainActivity::class.java)
        intent.putExtra("fragment", C.FRAGMENT.NOTIFICATION.second)
        intent.putExtra("theme", C.FRAGMENT.NOTIFICATION.third)
        // CLEAR_TOP makes an existing MainActivity come forward with the activities above it
        // cleared, rather than stacking another copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // Request code 0 is reused for every notification. FLAG_ONE_SHOT lets the pending intent
        // fire only once.
        val pendingIntent = PendingIntent.getActivity(getContext(), 0, intent, PendingIntent.FLAG_ONE_SHOT)

        val channelId = getContext().getString(R.string.default_notification_channel_id)
        val channelName = getContext().getString(R.string.default_notification_channel_name)

        // Build builder
        val builder = NotificationCompat.Builder(getContext(), channelId)
                .setSmallIcon(R.drawable.ic_stat_notification)
                .setContentTitle(aviso.title)
                .setContentText(aviso.message)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)

        val notificationManager = getContext()?.let { ContextCompat.getSystemService(it, NotificationManager::class.java) }
        // Notification channels exist only from Android O. Creating a channel with an existing id
        // keeps that channel's user settings, so calling this on every notification is allowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT)
            notificationManager?.createNotificationChannel(channel)
        }

        // Build notification
        val notification = builder.build()

        // Vibrate
        if (aviso.vibrate == "default"
                || aviso.vibrate == "si" || aviso.vibrate == "sí"
                || aviso.vibrate == "yes"
                || aviso.vibrate == "true") {
            notification.defaults = notification.defaults or Notification.DEFAULT_VIBRATE
        }

        // Sound
        if (aviso.sound == "default"
                || aviso.sound == "si" || aviso.sound == "sí"
                || aviso.sound == "yes"
                || aviso.sound == "true") {
            notification.defaults = notification.defaults or Notification.DEFAULT_SOUND
        } else if (aviso.sound == ""
                || aviso.sound == "no"
                || aviso.sound == "false") {
            /** Nothing */
        } else try { // Set audio file
            val sound = getContext().resources.getIdentifier(aviso.sound, "raw", getContext().packageName)
            if (sound == 0) throw Resources.NotFoundException(aviso.sound)
            notification.sound = Uri.parse("android.resource://" + getContext().packageName + "/" + sound)
        } catch (e: Exception) {
            F.log("displayNotification", e.toString())
            // Default sound
            notification.defaults = notification.defaults or Notification.DEFAULT_SOUND
        }

        // Fixed id 1, so each new notification replaces the previous one if it is still shown.
        notificationManager?.notify(1, notification)
    }
}
