// Stands in for the outside helper library com.common.android.utils (not served by any registry):
// a chainable Bundle builder that can become a fragment's arguments.
package com.common.android.utils.misc

import android.os.Bundle
import android.os.Parcelable
import android.support.v4.app.Fragment

class Bundler {

    private val bundle = Bundle()

    fun putString(key: String, value: String?): Bundler = apply { bundle.putString(key, value) }

    fun putBoolean(key: String, value: Boolean): Bundler = apply { bundle.putBoolean(key, value) }

    fun putParcelable(key: String, value: Parcelable?): Bundler = apply { bundle.putParcelable(key, value) }

    fun get(): Bundle = bundle

    /** Sets the bundle as the fragment's arguments and returns the fragment. */
    fun <T : Fragment> into(fragment: T): T {
        fragment.arguments = bundle
        return fragment
    }
}
