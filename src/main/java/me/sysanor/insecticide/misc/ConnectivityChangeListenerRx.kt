package me.sysanor.insecticide.misc

import android.app.Application

import com.zplesac.connectionbuddy.ConnectionBuddy
import com.zplesac.connectionbuddy.interfaces.ConnectivityChangeListener
import com.zplesac.connectionbuddy.models.ConnectivityEvent

import rx.Observable
import rx.subjects.PublishSubject

/**
 * The network state changes that ConnectionBuddy reports, as an Observable. with(app) starts the
 * listening (ConnectionBuddy must be initialised before), onTerminate(app) ends it.
 */
object ConnectivityChangeListenerRx {

    private val changes: PublishSubject<ConnectivityEvent> = PublishSubject.create()

    private var listening = false

    private val listener = ConnectivityChangeListener { event ->
        log("[onConnectionChange] $event")
        changes.onNext(event)
    }

    /** Each change of the network state, on the main thread. */
    @get:JvmName("observable")
    val observable: Observable<ConnectivityEvent>
        get() = changes

    fun getObservable(): Observable<ConnectivityEvent> = changes

    /** The network state now, or null while not listening. */
    fun getCurrent(): ConnectivityEvent? =
            if (listening) ConnectionBuddy.getInstance().connectivityEvent else null

    fun with(application: Application) {
        log("[with] $application")
        ConnectionBuddy.getInstance().registerForConnectivityEvents(this, listener)
        listening = true
    }

    fun onTerminate(application: Application) {
        log("[onTerminate] $application")
        if (listening) ConnectionBuddy.getInstance().unregisterFromConnectivityEvents(this)
        listening = false
    }
}
