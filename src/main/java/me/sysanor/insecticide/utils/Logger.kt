package me.sysanor.insecticide.utils

import android.util.Log

/**
 * The app's log: writes to android.util.Log when the message's level is at or above the set
 * level. Java calls it through Logger.INSTANCE.
 */
object Logger {

    /**
     * In increasing order; a level lets through its own messages and those of the levels above.
     * SILENT lets nothing through.
     */
    enum class Level {
        VERBOSE,
        WARN,
        ERROR,
        SILENT
    }

    @Volatile
    private var level = Level.VERBOSE

    fun setLogLevel(level: Level) {
        this.level = level
    }

    private fun enabled(messageLevel: Level) = messageLevel.ordinal >= level.ordinal

    fun v(tag: String?, message: String?) {
        if (enabled(Level.VERBOSE)) Log.v(tag, message.toString())
    }

    fun w(tag: String?, message: String?) {
        if (enabled(Level.WARN)) Log.w(tag, message.toString())
    }

    fun e(tag: String?, message: String?) {
        if (enabled(Level.ERROR)) Log.e(tag, message.toString())
    }

    fun e(tag: String?, message: String?, throwable: Throwable?) {
        if (enabled(Level.ERROR)) Log.e(tag, message.toString(), throwable)
    }

    fun printStackTrace(throwable: Throwable) {
        if (enabled(Level.ERROR)) Log.e(throwable.javaClass.simpleName, Log.getStackTraceString(throwable))
    }
}
