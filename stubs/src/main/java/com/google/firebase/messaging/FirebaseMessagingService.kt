// Stand-in for Firebase Cloud Messaging (not served): the service a push is handed to; the host delivers a push by calling it.
package com.google.firebase.messaging

import android.app.Service
import android.content.Intent
import android.os.IBinder

open class FirebaseMessagingService : Service() {
    open fun onNewToken(token: String?) {}

    open fun onMessageReceived(remoteMessage: RemoteMessage?) {}

    override fun onBind(intent: Intent): IBinder? = null
}
