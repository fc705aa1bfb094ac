// Stands in for the outside helper library com.common.android.utils (not served by any registry):
// an edit text for an IPv4 address (digits and dots only).
package com.common.android.utils.ui

import android.content.Context
import android.support.v7.widget.AppCompatEditText
import android.text.method.DigitsKeyListener
import android.util.AttributeSet

class IPAddressEditText : AppCompatEditText {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    init {
        keyListener = DigitsKeyListener.getInstance("0123456789.")
    }
}
