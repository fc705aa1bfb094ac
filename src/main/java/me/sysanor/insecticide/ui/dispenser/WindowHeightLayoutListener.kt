/*
 * Global layout listener kept as one shared object; on each layout pass it fills a new
 * DisplayMetrics from the default display of the WindowManager returned by SystemService.
 */
package me.sysanor.insecticide.ui.dispenser

import android.util.DisplayMetrics
import android.view.ViewTreeObserver

import net.vallavan.android.deviceinfo.library.services.SystemService

internal object WindowHeightLayoutListener : ViewTreeObserver.OnGlobalLayoutListener {
  /**
   * Reads the current display height on every layout pass.
   */
  override fun onGlobalLayout() {
    val metrics = DisplayMetrics()
    // getMetrics writes into the object it is given, so metrics must be created before this call.
    SystemService.getWindowManager().defaultDisplay.getMetrics(metrics)
    val windowHeight = metrics.heightPixels
  }
}
