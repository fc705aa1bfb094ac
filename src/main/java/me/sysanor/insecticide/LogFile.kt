/*
 * Gathers timestamped debug log lines in memory and reads or clears a log kept in Hawk under
 * LOG_FILE_. add(tag, value) becomes add("tag :: value"), which reaches addToLogFile and appends
 * to temporaryData. init starts a runnable that calls write off the main thread and then repeats.
 * Each method returns at once while ENABLED is false, and getLogFile then returns an empty string.
 */
package me.sysanor.insecticide

import android.os.Handler
import android.util.Log
import com.orhanobut.hawk.Hawk
import java.text.SimpleDateFormat
import java.util.Date
import me.sysanor.insecticide.misc.Extensions
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.schedulers.Schedulers

class LogFile {
    companion object {

        /**
         * Master switch: while it is false, no method here does any work.
         */
        private val ENABLED = false
        private val showlog = false
        /**
         * Stamps each line with day-month and time to milliseconds, for example 05-03
         * 14:07:09.123.
         */
        private var dateTime = SimpleDateFormat("dd-MM HH:mm:ss.SSS")
        private var LOG_FILE = "LOG_FILE_"
        private var temporaryData = ""
        private val handler = Handler()

        fun init() {

            if (!ENABLED) return
            if (showlog) Log.e("logfile", "init " + Extensions.isDebug())
            if (Extensions.isDebug()) {
                // The first write runs 15 seconds after init, and the runnable queues every later
                // run itself.
                handler.postDelayed(runnable, 15000)
            }
        }


        fun add(tag: String, value: String) {

            if (!ENABLED) return

            if (Extensions.isDebug()) {
                if (showlog)Log.e("logfile","add $tag")
                add(tag + " :: " + value)
            }
        }

        fun add(value: String) {
            if (!ENABLED) return
            addToLogFile(value)
        }


        fun flush() {
            if (!ENABLED) return
            if (Extensions.isDebug()) {
                if(showlog)Log.e("logfile","flush")
                write()
            }
        }

        private fun addToLogFile(value: String) {
            if (!ENABLED) return
            if (Extensions.isDebug()) {
                if (showlog)Log.e("logfile","addToLogFile")
                if (showlog)Log.e("logfile","addToLogFile Hawk.isBuilt() " + Hawk.isBuilt())
                // Each entry starts a new line with a space, then the stamp, then " = " and the
                // value.
                temporaryData = temporaryData + "\n " + dateTime.format(Date()) + " = " + value

            }
        }


        // Runs write() off the main thread, then reschedules itself.
        private val runnable = object : Runnable {

            override fun run() {
                Observable.fromCallable { write() }
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(Action1<Unit> {
                            // Reposts only after write has finished, so each run waits for the
                            // previous one; 10 * 500 gives a 5000 ms gap.
                            handler.postDelayed(this, (10 * 500).toLong())
                        })
            }
        }

        internal fun write() {
            if (!ENABLED) return
        }

        fun clear() {
            if (!ENABLED) return
            // Clearing is skipped without notice unless Hawk has been built.
            if (Extensions.isDebug() && Hawk.isBuilt()) Hawk.put(LOG_FILE, "")
        }


        fun getLogFile(): String {
            if (!ENABLED) return ""
            return if (Extensions.isDebug() && Hawk.isBuilt()) Hawk.get(LOG_FILE, "") else ""
        }
    }
}
