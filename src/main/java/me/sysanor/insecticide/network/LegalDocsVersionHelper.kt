/*
 * Fetches a version string for every LegalDocsType, stores each one through LocalUser, and then
 * notifies the listener. getLegalDocsVersion cancels any earlier run, creates fresh subscriptions
 * and fills the legalDocsTypes queue with all enum values. Each request's success or error
 * callback takes the next type, so within one run the requests never overlap. Callbacks arrive on
 * the Android main thread.
 */
package me.sysanor.insecticide.network

import me.sysanor.insecticide.misc.addTo
import me.sysanor.insecticide.misc.log
import me.sysanor.insecticide.models.legalDocs.LegalDocsType
import me.sysanor.insecticide.storage.LocalUser
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subjects.PublishSubject
import rx.subscriptions.CompositeSubscription

class LegalDocsVersionHelper {

    /**
     * Holds the request in flight for the current run. Unsubscribing it stops the chain, so the
     * listener is then never called for that run.
     */
    var subscriptions: CompositeSubscription? = null
    var getLegalDocsVersionListener: GetLegalDocsVersionListener? = null
    /**
     * Queue of the types still to request, consumed from the front.
     */
    var legalDocsTypes: MutableList<LegalDocsType> = mutableListOf()

    /**
     * Because this is a PublishSubject, only subscribers attached before onVersions is called
     * receive the event.
     */
    class ObservableGetLegalDocsVersion {
        val onVersions = PublishSubject.create<Unit>()
        val observable: PublishSubject<Unit> get() {
            return onVersions
        }

        fun onVersions() {
            onVersions.onNext(null)
        }
    }

    fun unsubscribe() {
        log("[unsubscribe]")
        if (subscriptions?.isUnsubscribed == false) {
            subscriptions?.unsubscribe()
        }
    }

    fun getLegalDocsVersion() {
        log("[getLegalDocsVersion]")
        // Cancelling first stops callbacks from an earlier run from taking entries out of this
        // run's queue.
        unsubscribe()
        subscriptions = CompositeSubscription()
        legalDocsTypes = LegalDocsType.values().toMutableList()

        requestLegalDocVersionOrReturn()
    }

    // Requests the versions one type at a time; notifies the listener once the queue is empty.
    private fun requestLegalDocVersionOrReturn() {
        log("[requestLegalDocVersionOrReturn] legalDocsTypes: ${legalDocsTypes.size}")
        val legalDocsType = legalDocsTypes.firstOrNull()
        log("[requestLegalDocVersionOrReturn] legalDocsType: $legalDocsType")
        if (legalDocsType == null) {
            getLegalDocsVersionListener?.onLegalDocsVersion()
        } else {
            // The type is dropped before its request is sent, so every callback moves on. For
            // example, with three types the listener fires after the third callback.
            legalDocsTypes.remove(legalDocsType)
            get(legalDocsType)
        }
    }

    private fun get(legalDocsType: LegalDocsType) {

        log("[get] legalDocsType: $legalDocsType")
        val sub = RequestProvider.legalDocVersion(
                legalDocsType)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    log("[LegalDocsVersionHelper] it.isSuccessful: ${it.isSuccessful}")
                    if (it.isSuccessful) {
                        // A non-successful status stores nothing but still moves on to the next
                        // type.
                        val version = it.body()!!.string()
                        log("[LegalDocsVersionHelper] legalDocsType: $legalDocsType, version: $version")
                        LocalUser.legalDocVersion(legalDocsType, version)
                    }
                    requestLegalDocVersionOrReturn()
                }, {
                    getLegalDocsVersionOnError(legalDocsType, it)
                })
        // This is non-null because get is only reached after getLegalDocsVersion has assigned
        // subscriptions.
        sub.addTo(subscriptions!!)
    }

    /**
     * The error is logged and skipped. Nothing is written for that type here.
     */
    private fun getLegalDocsVersionOnError(legalDocsType: LegalDocsType, throwable: Throwable?) {
        log("[getLegalDocsVersionOnError] legalDocsType: $legalDocsType")
        throwable?.printStackTrace()
        requestLegalDocVersionOrReturn()
    }

    interface GetLegalDocsVersionListener {
        fun onLegalDocsVersion()
    }
}
