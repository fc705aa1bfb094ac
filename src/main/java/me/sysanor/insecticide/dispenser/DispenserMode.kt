package me.sysanor.insecticide.dispenser

/**
 * Operating mode of a dispenser. value is what the dispenser sends and takes as "mde". The two
 * timer values are the ones the demo mode in Dispenser.publishMode gives 480 and 1440 minutes.
 */
enum class DispenserMode(val value: String) {
    NONE(""),
    AUTO("auto"),
    MANUAL("manual"),
    TIMER_1("timer8"),
    TIMER_2("timer24"),
    EOL("eol"),
    SETUP("setup");

    companion object {

        /**
         * Case-insensitive. An unknown value gives NONE.
         */
        fun fromValue(value: String): DispenserMode =
                values().firstOrNull { it.value.equals(value, true) } ?: NONE
    }
}
