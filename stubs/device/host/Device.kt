// Stand-in for the phone: Robolectric hosts the app, and this class does what a person's fingers
// and eyes, the OS and the push service do, one typed command at a time. It calls into the app
// only the way Android would (intents, touch and key events, broadcasts, service callbacks).
package host

import android.app.Activity
import android.app.AlarmManager
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.provider.Settings
import android.support.v4.app.FragmentActivity
import android.support.v4.app.FragmentManager
import android.support.v4.view.ViewPager
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewParent
import android.webkit.WebView
import android.widget.Checkable
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.android.controller.ActivityController
import standin.web.WebServer
import java.io.File
import java.io.FileOutputStream
import java.time.Duration

class Device private constructor(val app: Application) {

    internal val activities = ArrayList<ActivityController<out Activity>>()

    /** The intents the app handed to other apps (mail, browser, store, chooser), oldest first. */
    val handedOn = ArrayList<Intent>()

    /** How far the device clock was moved forward with `clock`. */
    private var clockOffsetMs = 0L

    /** The wall-clock time of the phone: this JVM's, which libfaketime moves when it is preloaded. */
    private fun wallNow() = System.currentTimeMillis() + if (appClock == null) clockOffsetMs else 0

    val activity: Activity?
        get() = activities.lastOrNull()?.get()

    /** Runs one command line and returns what comes back. */
    fun run(line: String): String {
        val words = line.trim().split(Regex("\\s+"), limit = 2)
        val arg = words.getOrElse(1) { "" }
        val out = try {
            when (words[0]) {
                "", "#" -> ""
                "screen" -> screen()
                "tap" -> tap(arg)
                "type" -> type(arg)
                "back" -> back()
                "swipe" -> swipe(arg)
                "wait" -> { wait((arg.toDoubleOrNull() ?: 1.0)); "" }
                "open" -> open(arg)
                "alarms" -> alarms()
                "clock" -> clock(arg.toDouble())
                "shot" -> shot(arg)
                "push" -> push(arg)
                "news" -> news(arg)
                "notifications" -> notifications()
                "notification" -> tapNotification(arg)
                "home" -> home()
                "launch" -> launch()
                "location" -> Location.set(app, arg)
                "forecast" -> arg.trim().let { WebServer.mosquitoCategory(it.substringBeforeLast(' '), it.substringAfterLast(' ').toInt()) }
                "permission" -> Permissions.answer(app, activity, arg)
                "wifi" -> Wifi.command(arg)
                "dispenser" -> Dispensers.command(arg)
                "reinstall" -> Reinstall.run(this)
                "kill" -> Reinstall.kill(this)
                "done" -> Keyboard.action(activity)
                "tapword" -> tapWords(arg)
                else -> if (line.trim().startsWith("#")) "" else "unknown command: ${words[0]}"
            }
        } catch (e: Exception) {
            "error: $e"
        }
        idle()
        followStartedActivities()
        return out
    }

    // ---- the screen ------------------------------------------------------------------------

    internal fun windows(): List<View> {
        val global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null)
        val field = global.javaClass.getDeclaredField("mViews").apply { isAccessible = true }
        @Suppress("UNCHECKED_CAST")
        return (field.get(global) as List<View>).filter { it.visibility == View.VISIBLE && it.isAttachedToWindow }
    }

    fun screen(): String {
        val sb = StringBuilder()
        val current = activity ?: return "no activity"
        sb.append("activity ${current.javaClass.simpleName}\n")
        if (OtherApps.chooser != null) sb.append("chooser over it: ${OtherApps.offered(app).joinToString()}\n")
        (current as? FragmentActivity)?.let { fragments(it.supportFragmentManager, sb, 1) }
        for (root in windows()) {
            sb.append("window ${root.javaClass.simpleName} ${root.width}x${root.height}\n")
            describe(root, sb, 1)
        }
        return sb.toString().trimEnd()
    }

    private fun fragments(fm: FragmentManager, sb: StringBuilder, depth: Int) {
        for (f in fm.fragments) {
            if (f == null || !f.isAdded) continue
            sb.append("  ".repeat(depth)).append("fragment ${f.javaClass.simpleName}")
            if (!f.isVisible) sb.append(" (hidden)")
            sb.append('\n')
            fragments(f.childFragmentManager, sb, depth + 1)
        }
    }

    private fun describe(view: View, sb: StringBuilder, depth: Int) {
        if (view.visibility != View.VISIBLE) return
        val name = idName(view)
        val text = textOf(view)
        val shown = name != null || text != null || view.isClickable || view is Checkable
        var childDepth = depth
        if (shown) {
            sb.append("  ".repeat(depth)).append(name ?: "-").append(' ').append(view.javaClass.simpleName)
            if (text != null) sb.append(" \"").append(text.replace("\n", "\\n")).append('"')
            if (view is Checkable) sb.append(if (view.isChecked) " [checked]" else " [unchecked]")
            if (!view.isEnabled) sb.append(" [disabled]")
            if (view.isSelected) sb.append(" [selected]")
            if (view is ViewPager) sb.append(" [page ${view.currentItem + 1}/${view.adapter?.count ?: 0}]")
            sb.append('\n')
            childDepth++
        }
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) describe(view.getChildAt(i), sb, childDepth)
        }
    }

    private fun idName(view: View): String? =
            if (view.id == View.NO_ID) null else try {
                view.resources.getResourceEntryName(view.id)
            } catch (e: Exception) {
                null
            }

    private fun textOf(view: View): String? = when {
        view is EditText -> view.text?.toString()?.takeIf { it.isNotEmpty() } ?: view.hint?.let { "($it)" }
        view is TextView -> view.text?.toString()?.takeIf { it.isNotEmpty() }
        view is ImageView -> view.contentDescription?.toString()
        view is WebView -> listOfNotNull(view.url, (Shadow.extract<Any>(view) as? HostWebView)?.pageText).joinToString(" | ").takeIf { it.isNotEmpty() }
        else -> null
    }

    /**
     * The visible views, topmost window first and in layout order, that an id name or a text
     * names: what the eyes see first (on the screen and not covered by a screen added over it),
     * then what a pager or a scroll keeps beside it.
     */
    private fun find(target: String): View {
        val all = windows().reversed().flatMap { visibleViews(it) }.sortedBy { if (seen(it)) 0 else 1 }
        return all.firstOrNull { idName(it) == target }
                ?: all.firstOrNull { textOf(it)?.trim().equals(target, ignoreCase = true) }
                ?: all.firstOrNull { textOf(it)?.contains(target, ignoreCase = true) == true }
                ?: throw IllegalArgumentException("nothing on screen is called \"$target\"")
    }

    /** On the screen, and what a finger at its centre would touch (not something drawn over it). */
    private fun seen(view: View): Boolean {
        val root = view.rootView
        if (!onScreen(view, root)) return false
        val (x, y) = center(view)
        val top = topmostAt(root, x, y) ?: return false
        return top === view || isAncestor(view, top) || isAncestor(top, view)
    }

    /** The deepest view drawn last at that window point (of those that take touches, when asked). */
    private fun topmostAt(view: View, x: Float, y: Float, takesTouches: Boolean = false): View? {
        if (view.visibility != View.VISIBLE) return null
        val loc = IntArray(2)
        view.getLocationInWindow(loc)
        if (x < loc[0] || y < loc[1] || x >= loc[0] + view.width || y >= loc[1] + view.height) return null
        if (view is ViewGroup) {
            for (i in view.childCount - 1 downTo 0) topmostAt(view.getChildAt(i), x, y, takesTouches)?.let { return it }
        }
        return view.takeIf { !takesTouches || takesTouches(it) }
    }

    private fun isAncestor(ancestor: View, view: View): Boolean {
        var parent: ViewParent? = view.parent
        while (parent is View) {
            if (parent === ancestor) return true
            parent = (parent as ViewParent).parent
        }
        return false
    }

    private fun visibleViews(view: View): List<View> {
        if (view.visibility != View.VISIBLE) return emptyList()
        val list = arrayListOf(view)
        if (view is ViewGroup) for (i in 0 until view.childCount) list += visibleViews(view.getChildAt(i))
        return list
    }

    // ---- fingers ---------------------------------------------------------------------------

    fun tap(target: String): String {
        OtherApps.pick(app, target)?.let { picked ->
            handedOn += picked
            return OtherApps.open(picked)
        }
        // a person taps what the screen shows now
        frame()
        val view = find(target)
        val root = view.rootView
        if (!reachable(view)) {
            // a person scrolls the view into sight first, also from under a view drawn over it
            view.requestRectangleOnScreen(Rect(0, 0, view.width, view.height), true)
            idle()
            if (!reachable(view)) scrollToMiddle(view)
        }
        // the finger lands on what is there (another view that takes the touch, if one still lies over it)
        if (view.width > 0 && view.height > 0 && unclipped(view)) {
            val (x, y) = center(view)
            val t = SystemClock.uptimeMillis()
            root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x, y, 0))
        } else {
            view.performClick()
        }
        return "tapped ${idName(view) ?: textOf(view)}"
    }

    /** Its centre is on the screen and not clipped by a parent. */
    private fun unclipped(view: View): Boolean {
        val (x, y) = center(view)
        val visible = Rect()
        return onScreen(view, view.rootView) && view.getGlobalVisibleRect(visible) && visible.contains(x.toInt(), y.toInt())
    }

    /** Unclipped, and a finger at its centre reaches it: no other view there takes the touch first. */
    private fun reachable(view: View): Boolean {
        if (!unclipped(view)) return false
        val (x, y) = center(view)
        val taker = topmostAt(view.rootView, x, y, takesTouches = true) ?: return true
        return taker === view || isAncestor(view, taker) || isAncestor(taker, view)
    }

    private fun takesTouches(view: View): Boolean = view.isClickable || view.isLongClickable ||
            View::class.java.getDeclaredField("mListenerInfo").apply { isAccessible = true }.get(view)?.let { info ->
                info.javaClass.getDeclaredField("mOnTouchListener").apply { isAccessible = true }.get(info)
            } != null

    /** Scrolls the nearest parent that scrolls so that the view's centre comes to that parent's middle. */
    private fun scrollToMiddle(view: View) {
        var parent = view.parent
        while (parent is View && !parent.canScrollVertically(1) && !parent.canScrollVertically(-1)) parent = (parent as ViewParent).parent
        val scrolling = parent as? View ?: return
        scrolling.scrollBy(0, (center(view).second - center(scrolling).second).toInt())
        idle()
    }

    private fun onScreen(view: View, root: View): Boolean {
        val (x, y) = center(view)
        return x >= 0 && y >= 0 && x < root.width && y < root.height
    }

    private fun center(view: View): Pair<Float, Float> {
        val loc = IntArray(2)
        view.getLocationInWindow(loc)
        return Pair(loc[0] + view.width / 2f, loc[1] + view.height / 2f)
    }

    fun type(arg: String): String {
        val parts = arg.split(Regex("\\s+"), limit = 2)
        val view = find(parts[0]) as? EditText ?: throw IllegalArgumentException("${parts[0]} is no text field")
        val text = parts.getOrElse(1) { "" }
        view.requestFocus()
        view.setText(text)
        view.setSelection(view.text.length)
        return "typed into ${idName(view)}"
    }

    fun back(): String {
        if (OtherApps.close()) return "closed the chooser"
        val root = windows().lastOrNull() ?: return "nothing to go back from"
        val t = SystemClock.uptimeMillis()
        root.dispatchKeyEvent(KeyEvent(t, t, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0))
        root.dispatchKeyEvent(KeyEvent(t, t + 60, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0))
        return "back"
    }

    fun swipe(arg: String): String {
        val parts = arg.split(Regex("\\s+"))
        val view = find(parts[0])
        val left = parts.getOrElse(1) { "left" } == "left"
        val loc = IntArray(2)
        view.getLocationInWindow(loc)
        val y = loc[1] + view.height / 2f
        val from = loc[0] + view.width * (if (left) 0.85f else 0.15f)
        val to = loc[0] + view.width * (if (left) 0.15f else 0.85f)
        val root = view.rootView
        val t = SystemClock.uptimeMillis()
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0))
        for (i in 1..10) {
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 15L, MotionEvent.ACTION_MOVE, from + (to - from) * i / 10, y, 0))
        }
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 160, MotionEvent.ACTION_UP, to, y, 0))
        return "swiped ${parts[0]} ${if (left) "left" else "right"}" + ((view as? ViewPager)?.let { " to page ${it.currentItem + 1}" } ?: "")
    }

    // ---- time ------------------------------------------------------------------------------

    fun idle() {
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Lets real time pass for the app's threads and the network, and the main looper's clock with it. */
    fun wait(seconds: Double) {
        var left = (seconds * 1000).toLong()
        while (left > 0) {
            val step = minOf(left, 50L)
            Thread.sleep(step)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step))
            followStartedActivities()
            left -= step
        }
    }

    /** Waits (as `wait` does) until the screen shows the text, for at most that long; returns the screen. */
    fun waitFor(text: String, seconds: Double = 10.0): String {
        var left = seconds
        while (true) {
            val now = screen()
            if (now.contains(text) || left <= 0) return now
            wait(0.25)
            left -= 0.25
        }
    }

    fun clock(hours: Double): String {
        val ms = (hours * 3600_000).toLong()
        clockOffsetMs += ms
        setAppClock(clockOffsetMs)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
        return "device clock moved ${hours}h forward" + if (appClock == null) " (the app's own time stays: libfaketime is not preloaded)" else ""
    }

    /** Fires the alarms the app set that are due by the device clock. */
    fun alarms(): String {
        val manager = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
        val fired = StringBuilder()
        fun now(type: Int) = when (type) {
            AlarmManager.RTC, AlarmManager.RTC_WAKEUP -> wallNow()
            else -> SystemClock.elapsedRealtime()
        }
        for (alarm in manager.scheduledAlarms.toList()) {
            if (alarm.triggerAtTime <= now(alarm.type)) {
                manager.fireAlarm(alarm)
                fired.append("fired ${alarm.operation?.let { shadowOf(it).savedIntent } ?: alarm.tag}\n")
            }
        }
        for (alarm in manager.scheduledAlarms) {
            val hours = { ms: Long -> "%.2f h".format(ms / 3_600_000.0) }
            fired.append("pending ${alarm.operation?.let { shadowOf(it).savedIntent.action } ?: alarm.tag}" +
                    " in ${hours(alarm.triggerAtTime - now(alarm.type))}" +
                    (if (alarm.interval > 0) ", every ${hours(alarm.interval)}" else "") + "\n")
        }
        val pending = manager.scheduledAlarms.size
        return (fired.toString() + "$pending alarm(s) pending").trim()
    }

    // ---- intents ---------------------------------------------------------------------------

    fun open(url: String): String {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).addCategory(Intent.CATEGORY_BROWSABLE)
        val info = app.packageManager.resolveActivity(intent, 0)?.activityInfo
                ?: return Browser.open(this, url)
        intent.setClassName(info.packageName, info.name)
        val running = activities.lastOrNull { it.get().javaClass.name == info.name && !it.get().isFinishing }
        if (running != null) running.newIntent(intent) else launch(intent)
        return "opened $url in ${info.name.substringAfterLast('.')}"
    }

    /** The app's process ends: its activities are destroyed. */
    internal fun endApp() {
        while (activities.isNotEmpty()) activities.removeAt(activities.size - 1).let { runCatching { it.pause().stop() }; it.destroy() }
    }

    internal fun launch(intent: Intent) {
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<out Activity>
        activities += Robolectric.buildActivity(cls, intent).setup()
        idle()
    }

    /** What the OS does with the activities the app started, and with the ones it finished. */
    private fun followStartedActivities() {
        val shadowApp = shadowOf(app)
        while (true) {
            val intent = shadowApp.nextStartedActivity ?: break
            val info = app.packageManager.resolveActivity(intent, 0)?.activityInfo
            if (info != null && info.packageName == app.packageName) {
                val target = Intent(intent).setClassName(info.packageName, info.name)
                // a singleTask activity that runs already gets the intent, the ones above it close
                val running = activities.indexOfLast { it.get().javaClass.name == info.name && !it.get().isFinishing }
                if (running >= 0 && info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK) {
                    while (activities.size > running + 1) activities.removeAt(activities.size - 1).pause().stop().destroy()
                    bringToFront(activities[running], target)
                } else {
                    launch(target)
                }
            } else {
                println(if (intent.action == Intent.ACTION_CHOOSER) OtherApps.choose(app, intent) else OtherApps.open(intent))
                handedOn += intent
            }
        }
        while (activities.isNotEmpty() && activities.last().get().isFinishing) {
            activities.removeAt(activities.size - 1).pause().stop().destroy()
            activities.lastOrNull()?.resume()
        }
        // the last activity closed: the user is on the home screen
        if (activities.size == 1 && activities[0].get().isFinishing) activities.removeAt(0).pause().stop().destroy()
    }

    // ---- eyes ------------------------------------------------------------------------------

    fun shot(file: String): String {
        val bitmap = frame() ?: return "nothing to draw"
        FileOutputStream(File(file)).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return "saved $file (${bitmap.width}x${bitmap.height})"
    }

    /** One frame of the windows as the eyes get it; drawing it also moves scrolls (a pager's page change) on. */
    private fun frame(): Bitmap? {
        val roots = windows()
        val base = roots.firstOrNull() ?: return null
        val bitmap = Bitmap.createBitmap(base.width, base.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.BLACK)
        for (root in roots) {
            val loc = IntArray(2)
            root.getLocationOnScreen(loc)
            canvas.save()
            // dialog windows are centred on the screen
            val dx = if (root === base) 0f else (base.width - root.width) / 2f
            val dy = if (root === base) 0f else (base.height - root.height) / 2f
            canvas.translate(dx, dy)
            root.draw(canvas)
            canvas.restore()
        }
        return bitmap
    }

    companion object {
        private var running: Device? = null

        /**
         * The offset file of libfaketime, which the start command and the tests preload into this
         * JVM: what it holds moves System.currentTimeMillis, Date and Calendar, so the app's time,
         * as the phone's clock. Null when libfaketime is not loaded.
         */
        private val appClock = System.getenv("FAKETIME_TIMESTAMP_FILE")
                ?.takeIf { File("/proc/self/maps").readText().contains("libfaketime") }?.let { File(it) }

        /** Moves the JVM's wall clock to [offsetMs] after the real time. */
        private fun setAppClock(offsetMs: Long) {
            val file = appClock ?: return
            val text = "+${offsetMs / 1000}\n"
            if (file.exists() && file.readText() == text) return
            file.writeText(text)
            // libfaketime reads the file again once its cache of a second (FAKETIME_CACHE_DURATION, counted in whole seconds) is over
            Thread.sleep(2100)
        }

        /** A phone boots with no windows: those that activities of an earlier boot left open go. */
        private fun closeWindows() {
            val global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null)
            val views = global.javaClass.getDeclaredField("mViews").apply { isAccessible = true }.get(global) as List<*>
            val remove = global.javaClass.getMethod("removeView", View::class.java, Boolean::class.javaPrimitiveType)
            for (view in views.toList()) remove.invoke(global, view, true)
        }

        /**
         * Boots the phone and starts the app as the launcher does: the Application from the
         * manifest, then its launcher activity. The Robolectric runner must load the application
         * lazily (@LazyApplication(ON)), so that the phone's own settings exist before it starts.
         */
        fun start(framesInTime: Boolean = false): Device {
            // the phone that ran before is switched off: its app's activities, services and windows end
            running?.activities?.asReversed()?.forEach { runCatching { it.pause().stop().destroy() } }
            HostContextImpl.resetServices()
            closeWindows()
            // framesInTime: the screen's frames come as the phone's time passes (wait), not all at
            // once (Robolectric's running choreographer moves the clock on by an animation's whole
            // length: a screen's two-minute time-out would be over at once)
            ShadowChoreographer.setPaused(framesInTime)
            setAppClock(0)
            StandIns.start()
            receivePubNubPushes()
            // Robolectric resets only its own shadows between tests: the phone's start fresh here
            HostGeocoder.reset()
            Wifi.boot()
            // every phone has its Android id before any app runs
            Settings.Secure.putString(null, Settings.Secure.ANDROID_ID, "5f3c9a1e7b2d4c60")
            val app = RuntimeEnvironment.getApplication()
            OtherApps.install(app)
            val device = Device(app)
            val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)
                    ?: throw IllegalStateException("the manifest has no launcher activity")
            device.launch(intent)
            running = device
            return device
        }
    }
}
