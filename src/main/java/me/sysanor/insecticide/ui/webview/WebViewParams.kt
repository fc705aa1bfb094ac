/*
 * Holds the URL and status-bar colour resource for the web view screen, stored bean-style.
 */
package me.sysanor.insecticide.ui.webview

import android.support.annotation.ColorRes

import org.parceler.Parcel

@Parcel(Parcel.Serialization.BEAN)
data class WebViewParams(var url: String = "", @ColorRes var statusBarColor: Int = android.R.color.transparent)
