/*
 * Builds a drawer of debug screens around the current activity's content, but only in debug
 * builds. init() wraps the layout set by setContentView in a DrawerLayout and keeps it in drawer,
 * which isDrawerOpen and closeDrawer act on. A tap on a menu row goes through open, which closes
 * the drawer, adds DEBUG to the screen's arguments and pushes the screen on the back stack;
 * isDebug reads that mark back. getDummyDispensers and resetApp do not use the drawer and work
 * without init.
 */
package me.sysanor.insecticide.ui.debugMenu

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.view.GravityCompat
import android.support.v4.widget.DrawerLayout
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import com.common.android.utils.ContextHelper
import com.common.android.utils.extensions.FragmentExtensions
import com.solnelix.homemat.R

import java.util.UUID

import me.sysanor.insecticide.dispenser.Dispenser
import me.sysanor.insecticide.dispenser.DispenserHeaterStatus
import me.sysanor.insecticide.dispenser.DispenserMode
import me.sysanor.insecticide.firmwareConfig.FWVersion
import me.sysanor.insecticide.misc.Extensions
import me.sysanor.insecticide.misc.addToBackStackBySlidingHorizontally
import me.sysanor.insecticide.misc.log
import me.sysanor.insecticide.models.Info
import me.sysanor.insecticide.models.Schedule
import me.sysanor.insecticide.nightShift.NightShift
import me.sysanor.insecticide.rx.DispenserRx
import me.sysanor.insecticide.storage.LocalUser
import me.sysanor.insecticide.ui.debugDispenser.RawDispenserDataFragment
import me.sysanor.insecticide.ui.debugTracking.RawOutputFragment
import me.sysanor.insecticide.ui.debugWifiConnections.SmartWifiConfigurationsFragment
import me.sysanor.insecticide.ui.debugWifiConnections.WifiConfigurationsFragment
import me.sysanor.insecticide.ui.firmwares.FirmwareFragment
import me.sysanor.insecticide.ui.playGround.PlayGroundFragment
import me.sysanor.insecticide.ui.pubnubHistory.PubnubHistoryFragment
import me.sysanor.insecticide.ui.splash.SplashScreenFragment

/**
 * The debug menu of debug builds: a drawer at the start edge of the main activity listing the
 * debug screens, which it opens with the debug argument (see isDebug). Also the demo dispensers
 * and the reset of the app.
 */
object DebugMenu {

    /** The argument that opens a screen in its debug form. */
    const val DEBUG = "DEBUG"

    /**
     * Null until init wraps a layout, so the drawer calls below do nothing before that.
     */
    private var drawer: DrawerLayout? = null

    /**
     * In debug builds, puts the current activity's content into a drawer layout whose drawer lists
     * the debug screens. Call it after setContentView.
     */
    @JvmStatic
    fun init() {
        // Cleared first, so an early return below leaves no drawer from an earlier activity
        // behind; isDrawerOpen then gives false.
        drawer = null
        if (!Extensions.isDebug()) return
        val activity = ContextHelper.getAppCompatActivity() ?: return
        val content = activity.findViewById<ViewGroup>(android.R.id.content) ?: return
        // The first child of the content frame is the layout given to setContentView; without one
        // there is nothing to wrap.
        val root = content.getChildAt(0) ?: return
        log("[init] $activity")

        // The root must leave the content frame before the drawer layout can take it, because a
        // view can only have one parent.
        content.removeView(root)
        val drawerLayout = DrawerLayout(activity)
        // Added first and without gravity, the root is the drawer layout's main content; the menu
        // added next with Gravity.START becomes the drawer that slides in from the start edge.
        drawerLayout.addView(root, DrawerLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        drawerLayout.addView(createMenu(activity),
                DrawerLayout.LayoutParams(dp(activity, 280), ViewGroup.LayoutParams.MATCH_PARENT, Gravity.START))
        content.addView(drawerLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        drawer = drawerLayout
    }

    private fun createMenu(context: Context): View {
        val items = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            val padding = dp(context, 16)
            setPadding(0, padding, 0, padding)
        }
        // Each title maps to a factory rather than a fragment, so every tap makes a new screen and
        // never reuses one already on the back stack.
        listOf<Pair<String, () -> Fragment>>(
                "Raw dispenser data" to { RawDispenserDataFragment() },
                "Raw output" to { rawOutput() },
                "Wi-Fi configurations" to { WifiConfigurationsFragment() },
                "Dispenser Wi-Fi configurations" to { SmartWifiConfigurationsFragment() },
                "PubNub history" to { PubnubHistoryFragment() },
                "Playground" to { PlayGroundFragment(container = R.id.fragment_container) },
                "Firmware" to { FirmwareFragment() }
        ).forEach { (title, screen) -> items.addView(createItem(context, title) { open(screen()) }) }

        return ScrollView(context).apply {
            setBackgroundColor(Color.WHITE)
            addView(items)
        }
    }

    private fun createItem(context: Context, title: String, onClick: () -> Unit): View = TextView(context).apply {
        text = title
        setTextColor(Color.BLACK)
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
        val padding = dp(context, 16)
        setPadding(padding, padding, padding, padding)
        setOnClickListener { onClick() }
    }

    /** The stored data of the app, as it is stored. */
    private fun rawOutput(): Fragment = RawOutputFragment().apply {
        arguments = Bundle().apply {
            // The preferences are turned to JSON when the row is tapped, so the screen shows them
            // as they are at that moment; ContextHelper must have a context here.
            putString(RawOutputFragment.RAW_OUTPUT_TEXT, LocalUser.sharedPreferencesToJson(ContextHelper.getContext()!!, true))
        }
    }

    private fun open(screen: Fragment) {
        log("[open] ${screen.javaClass.simpleName}")
        closeDrawer()
        // Existing arguments are kept and DEBUG is added to them, so a screen the factory already
        // gave arguments, such as the raw output text, still gets them.
        screen.arguments = (screen.arguments ?: Bundle()).apply { putBoolean(DEBUG, true) }
        screen.addToBackStackBySlidingHorizontally()
    }

    @JvmStatic
    fun isDrawerOpen(): Boolean = drawer?.isDrawerOpen(GravityCompat.START) ?: false

    @JvmStatic
    fun closeDrawer() {
        drawer?.closeDrawer(GravityCompat.START)
    }

    /** True when the arguments ask for the debug form of a screen. */
    @JvmStatic
    fun isDebug(arguments: Bundle?): Boolean = arguments?.getBoolean(DEBUG, false) ?: false

    @JvmStatic
    fun isDebug(fragment: Fragment): Boolean = isDebug(fragment.arguments)

    /**
     * The dispensers of the demo mode: three dispensers in one group, each in another state, that
     * take commands locally (Dispenser.isDemoMode).
     */
    @JvmStatic
    fun getDummyDispensers(context: Context?): List<Dispenser> {
        // Without a context both names fall back to "Demo".
        val name = context?.getString(R.string.dispenser_name_placeholder) ?: "Demo"
        val group = context?.getString(R.string.dispenser_group_name_placeholder) ?: "Demo"
        val heaterStatuses = listOf(DispenserHeaterStatus.HIGH, DispenserHeaterStatus.LOW, DispenserHeaterStatus.OFF)
        val fillLevels = listOf("100", "50", "10")

        // There is one dispenser per heater status, and index i also picks fillLevels[i], so both
        // lists need the same length. For example, index 1 gives the name with " 2", a LOW heater
        // and eol "50".
        return heaterStatuses.indices.map { index ->
            Dispenser().isDemoMode(true).apply {
                // nameUUIDFromBytes always derives the same UUID from the same text, so each demo
                // dispenser keeps its uuid across calls.
                uuid = UUID.nameUUIDFromBytes("demo-dispenser-$index".toByteArray()).toString()
                info.apply {
                    firmwareVersion = DEMO_FIRMWARE
                    protocolVersion = Info.DEFAULT_PROTOCOL_VERSION
                    setDeviceNameBase64Encoded("$name ${index + 1}")
                    setGroupNameBase64Encoded(group)
                    mode = DispenserMode.MANUAL.value
                    // The value is taken for FWVersion.NEW, which is the same kind that
                    // DEMO_FIRMWARE is meant to have.
                    realHeaterStatus = heaterStatuses[index].getValue(FWVersion.NEW)
                    // The requested status starts equal to the real one.
                    requestedHeaterStatus = realHeaterStatus
                    eol = fillLevels[index]
                    rssi = DEMO_RSSI
                    nightShiftMode = NightShift.OFF.value
                    schedule = mutableListOf(Schedule.defaultSchedule(FWVersion.NEW))
                }
            }
        }.also { log("[getDummyDispensers] $it") }
    }

    /**
     * Forgets everything the app stored (user, dispensers, settings) and goes back to the first
     * screen, with an empty back stack.
     */
    @JvmStatic
    fun resetApp() {
        log("[resetApp]")
        LocalUser.clear()
        // This empties the in-memory dispenser list as well as the stored data cleared above.
        DispenserRx.getDispensers().clear()
        ContextHelper.getAppCompatActivity()?.supportFragmentManager?.let {
            // Every entry is popped, the first one included; with no activity or an empty stack,
            // nothing is popped.
            if (it.backStackEntryCount > 0) it.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        }
        // The splash screen replaces the current screen only after the back stack is empty, so
        // back cannot return to a screen from before the reset.
        FragmentExtensions.replace(SplashScreenFragment())
    }

    /**
     * Converts dp to pixels and truncates the result. At density 2.0, 16 dp gives 32 px; at
     * density 1.5, 280 dp gives 420 px.
     */
    private fun dp(context: Context, dp: Int): Int =
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), context.resources.displayMetrics).toInt()

    /** A firmware version of the NEW kind (see FWVersion.fromVersion). */
    private const val DEMO_FIRMWARE = "DEMO-2.2.0"
    /**
     * Stored as text, like the fill levels.
     */
    private const val DEMO_RSSI = "50"
}
