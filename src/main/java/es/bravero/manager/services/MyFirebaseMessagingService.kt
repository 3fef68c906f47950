/*
 * Passes Firebase Cloud Messaging events to FCM: a non-null new token calls FCM.subscribeTopics(),
 * and each non-null message goes to FCM.setRemoteMessage.
 */
package es.bravero.manager.services

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import es.bravero.manager.utils.FCM

class MyFirebaseMessagingService: FirebaseMessagingService() {
    override fun onNewToken(token: String?) {
        super.onNewToken(token)
        token?.let {
            FCM.subscribeTopics()
        }
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage?) {
        remoteMessage?.let {
            FCM.setRemoteMessage(it)
        }
    }


}
