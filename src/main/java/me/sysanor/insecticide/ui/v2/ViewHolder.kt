/*
 * Holds a row view, inflated from a layout into the parent without attaching it, and logs under
 * its class name.
 */
package me.sysanor.insecticide.ui.v2

import android.support.annotation.LayoutRes
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.common.android.utils.interfaces.LogTag

open class ViewHolder(var itemView: View? = null) : LogTag {
    override fun tag() = javaClass.simpleName
    constructor(@LayoutRes layout: Int, parent: ViewGroup) : this(LayoutInflater.from(parent.context).inflate(layout, parent, false))
}
