/*
 * Reports support only when both LocalUser checks are true; aggreedToEmailTermUsage is skipped if
 * messaging is off.
 */
package me.sysanor.insecticide.models.tracking

import me.sysanor.insecticide.storage.LocalUser

object TrackingMessageEventHelper {

    fun isPushNotificationsCurrentlySupported(): Boolean =
            LocalUser.isMessagingEnabled() && LocalUser.aggreedToEmailTermUsage()

}
