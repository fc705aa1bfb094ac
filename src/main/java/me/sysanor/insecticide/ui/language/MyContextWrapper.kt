/*
 * Builds a context whose configuration uses a chosen language and then wraps it for Calligraphy.
 * wrap reads the current locale through a helper picked by API level. If a non-empty language
 * differs from that locale, it sets the JVM default locale and writes the new locale into the
 * configuration. On API 17 and later it derives a new configuration context; on older versions it
 * updates the resources in place. The four helpers split locale reads and writes between the
 * single pre-N locale field and the N+ locale list.
 */
package me.sysanor.insecticide.ui.language

import android.annotation.TargetApi
import android.content.Context
import android.content.ContextWrapper
import android.content.res.Configuration
import android.os.Build
import java.util.Locale
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper

class MyContextWrapper(base: Context) : CalligraphyContextWrapper(base, 0) {
    companion object {

        fun wrap(context: Context, language: String): ContextWrapper {

            var context = context
            val config = context.resources.configuration
            val sysLocale = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                getSystemLocale(config)
            } else {
                getSystemLocaleLegacy(config)
            }

            // An empty language keeps the system locale. For example, with a system locale of
            // "en", passing "ko" switches the language, while passing "en" or "" returns the
            // context only wrapped.
            if (language != "" && sysLocale.language != language) {
                val locale = Locale(language)
                Locale.setDefault(locale)

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    setSystemLocale(config, locale)
                } else {
                    setSystemLocaleLegacy(config, locale)
                }
                // createConfigurationContext returns a separate context and leaves the original
                // untouched, whereas the older path changes the existing resources directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    context = context.createConfigurationContext(config)
                } else {
                    context.resources.updateConfiguration(config, context.resources.displayMetrics)
                }
            }
            return CalligraphyContextWrapper.wrap(context)
        }

        fun getSystemLocaleLegacy(config: Configuration): Locale {
            return config.locale
        }

        @TargetApi(Build.VERSION_CODES.N)
        fun getSystemLocale(config: Configuration): Locale {
            // Index 0 is the primary locale of the list, which is what the language comparison
            // uses.
            return config.locales[0]
        }

        fun setSystemLocaleLegacy(config: Configuration, locale: Locale) {
            config.locale = locale
        }

        @TargetApi(Build.VERSION_CODES.N)
        fun setSystemLocale(config: Configuration, locale: Locale) {
            config.setLocale(locale)
        }
    }
}
