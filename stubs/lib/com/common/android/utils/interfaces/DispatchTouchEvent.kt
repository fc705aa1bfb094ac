// Stands in for the outside helper library com.common.android.utils (not served by any registry):
// a screen that sees the activity's touch events first.
package com.common.android.utils.interfaces

import android.view.MotionEvent

interface DispatchTouchEvent {
    /** True when the event was consumed. */
    fun dispatchTouchEvent(event: MotionEvent): Boolean
}
