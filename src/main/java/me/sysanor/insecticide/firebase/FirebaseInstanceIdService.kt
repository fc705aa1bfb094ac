/*
 * Exposes the current Firebase instance ID token through a companion property and logs each
 * refreshed token when Firebase calls onTokenRefresh.
 */
package me.sysanor.insecticide.firebase

import com.google.firebase.iid.FirebaseInstanceId
import me.sysanor.insecticide.misc.KViewExtensions.log

class FirebaseInstanceIdService : com.google.firebase.iid.FirebaseInstanceIdService() {

    companion object {
        val token: String?
            get() = FirebaseInstanceId.getInstance().token
    }

    override fun onTokenRefresh() {
        log(this, "[FirebaseInstanceIdService], token: ${FirebaseInstanceId.getInstance().token}")
    }
}
