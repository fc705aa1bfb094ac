// Stands in for the outside helper library com.common.android.utils (not served by any registry):
// tells whether the code runs without an Android runtime (a plain JVM unit test).
package com.common.android.utils.extensions

import android.os.Build

object JUnitExtensions {

    /**
     * True only when no Android runtime hosts the code: the android classes are missing or stubbed
     * (Build.FINGERPRINT null, or reading it fails). A device and Robolectric both give false.
     */
    @JvmStatic
    fun isJUnitTest(): Boolean = try {
        Build.FINGERPRINT == null
    } catch (e: Throwable) {
        true
    }
}
