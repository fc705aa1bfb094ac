package me.sysanor.insecticide.misc

import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.os.Looper
import android.os.Vibrator
import android.support.annotation.BoolRes
import android.support.annotation.ColorInt
import android.support.annotation.ColorRes
import android.support.annotation.DrawableRes
import android.support.annotation.IdRes
import android.support.annotation.IntegerRes
import android.support.annotation.StringRes
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentTransaction
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewCompat
import android.text.Spanned
import android.util.Patterns
import android.view.MotionEvent
import android.view.View
import android.view.ViewAnimationUtils
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.common.android.utils.ContextHelper
import com.common.android.utils.extensions.StringExtensions
import com.common.android.utils.interfaces.LogTag
import com.google.gson.Gson
import com.solnelix.homemat.R
import com.triggertrap.seekarc.SeekArc
import me.sysanor.insecticide.LogFile
import me.sysanor.insecticide.ui.ActionBarFragment
import me.sysanor.insecticide.ui.BaseFragment
import me.sysanor.insecticide.utils.Logger
import net.vallavan.android.recyclerviewpresenter.PresenterAdapter
import rx.Subscription
import rx.subscriptions.CompositeSubscription

/*
 * View, text, resource, logging and fragment-navigation helpers of the app. Kotlin callers import
 * the functions one by one (me.sysanor.insecticide.misc.log, ...); the ones that callers write in
 * the static form KViewExtensions.log(this, msg) are also members of the object KViewExtensions
 * at the end of this file.
 */

// region log

/**
 * The tag of a receiver: its LogTag.tag() when it has one, else its class' simple name (the
 * enclosing class' for companions and anonymous classes).
 */
private fun tagOf(receiver: Any): String {
    if (receiver is LogTag) return receiver.tag()
    val type = receiver.javaClass
    val name = type.simpleName
    return if (name.isEmpty() || name == "Companion") type.enclosingClass?.simpleName ?: type.name else name
}

/**
 * Logs under the receiver's tag (see tagOf) through Logger, and adds the line to the LogFile.
 * LogFile makes its Handler when first used, so it is fed only from threads that have a Looper.
 */
fun Any.log(message: String?) = logAs(tagOf(this), message)

private fun logAs(tag: String, message: String?) {
    Logger.v(tag, message)
    if (Looper.myLooper() != null) LogFile.add(tag, message.toString())
}

@JvmName("logFor")
fun log(receiver: Any, message: String?) = receiver.log(message)

/**
 * For top-level functions, which have no receiver: logs under the name of the calling file.
 */
fun log(message: String?) {
    val caller = Throwable().stackTrace.getOrNull(1)?.className?.substringAfterLast('.')?.removeSuffix("Kt")
    logAs(caller ?: "log", message)
}

/**
 * log(receiver, message) with the message given by a function.
 */
@JvmName("logLazy")
fun log(receiver: Any, message: () -> String?) = receiver.log(message())

// endregion

// region visibility and animation

/** Visible for true, gone for false. A null view is left alone. */
fun View?.show(show: Boolean = true) {
    this?.visibility = if (show) View.VISIBLE else View.GONE
}

/** Gone for true, visible for false. */
fun View?.gone(gone: Boolean = true) {
    this?.visibility = if (gone) View.GONE else View.VISIBLE
}

/** Invisible (still taking its space) for true, visible for false. */
fun View?.hide(hide: Boolean = true) {
    this?.visibility = if (hide) View.INVISIBLE else View.VISIBLE
}

@JvmName("showView")
fun show(view: View?, show: Boolean = true) = view.show(show)

@JvmName("goneView")
fun gone(view: View?, gone: Boolean = true) = view.gone(gone)

@JvmName("hideView")
fun hide(view: View?, hide: Boolean = true) = view.hide(hide)

/**
 * Fades the view in (made visible first) or out (it keeps its space), over iteration seconds.
 */
fun View.fade(visible: Boolean, iteration: Float = 1f) {
    animate().cancel()
    if (visible) visibility = View.VISIBLE
    animate().alpha(if (visible) 1f else 0f).setDuration((iteration * 1000).toLong()).start()
}

private const val FADE_SCALE_DURATION = 300L
private const val FADE_SCALE_FROM = 0.8f

/** Shows the view growing from 80% while it fades in. */
fun View.fadeScaleIn() {
    animate().cancel()
    visibility = View.VISIBLE
    alpha = 0f
    scaleX = FADE_SCALE_FROM
    scaleY = FADE_SCALE_FROM
    animate().alpha(1f).scaleX(1f).scaleY(1f).setDuration(FADE_SCALE_DURATION).start()
}

/** Fades the view out while it shrinks to 80%; it keeps its space. */
fun View.fadeScaleOut() {
    animate().cancel()
    animate().alpha(0f).scaleX(FADE_SCALE_FROM).scaleY(FADE_SCALE_FROM).setDuration(FADE_SCALE_DURATION).start()
}

/**
 * Calls listener when a touch on the view ends (ACTION_UP); its result is the touch listener's.
 * Every other event is consumed, so the view keeps getting the gesture.
 */
fun View.setOnTouchActionUpListener(listener: (View, MotionEvent) -> Boolean) {
    setOnTouchListener { view, event ->
        if (event.actionMasked == MotionEvent.ACTION_UP) listener(view, event) else true
    }
}

/** The listener is called on the next global layout only. */
fun View.addOnGlobalLayoutListenerOnce(listener: ViewTreeObserver.OnGlobalLayoutListener) {
    viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            viewTreeObserver.removeOnGlobalLayoutListener(this)
            listener.onGlobalLayout()
        }
    })
}

private const val PRESS_DURATION = 100L

/**
 * On a click the view dips to 90% size and 70% alpha and comes back; onClick runs once it is back.
 */
fun View.animateScalingAlphaButtonPressOnClick(onClick: () -> Unit) {
    setOnClickListener { view ->
        view.animate().cancel()
        view.animate().scaleX(0.9f).scaleY(0.9f).alpha(0.7f).setDuration(PRESS_DURATION).withEndAction {
            view.animate().scaleX(1f).scaleY(1f).alpha(1f).setDuration(PRESS_DURATION).withEndAction { onClick() }.start()
        }.start()
    }
}

private const val VIBRATION_MS = 30L

/** A short vibration, as on a button press. */
@Suppress("DEPRECATION")
fun vibrate() {
    (ContextHelper.getContext()!!.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator)?.vibrate(VIBRATION_MS)
}

private const val IMAGE_CHANGE_DURATION = 150L

/**
 * Cross-fades to the drawable: out, swap, in. Setting the drawable that is already shown does
 * nothing.
 */
fun ImageView.setImageResourceAnim(@DrawableRes resource: Int) {
    if (getTag(R.id.image) == resource) return
    setTag(R.id.image, resource)
    animate().cancel()
    animate().alpha(0f).setDuration(IMAGE_CHANGE_DURATION).withEndAction {
        setImageResource(resource)
        animate().alpha(1f).setDuration(IMAGE_CHANGE_DURATION).start()
    }.start()
}

/** Tints the image with the first colour when the condition holds, else with the second. */
fun ImageView.tintIf(condition: () -> Boolean, @ColorRes whenTrue: Int, @ColorRes whenFalse: Int) {
    setColorFilter(ContextCompat.getColor(context, if (condition()) whenTrue else whenFalse))
}

/**
 * Gives the view the top-to-bottom gradient of the property. A gradient background the view
 * already has is recoloured in place, so whoever shares it sees the new colours.
 */
fun View.setBackgroundGradientDrawable(property: BackgroundGradientProperty) {
    val colors = intArrayOf(property.getTopGradientColor(), property.getBottomGradientColor())
    val current = background
    if (current is GradientDrawable && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
        current.colors = colors
        current.invalidateSelf()
    } else {
        ViewCompat.setBackground(this, GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors))
    }
}

private const val ARC_COLOR_DURATION = 300L

/**
 * Moves the progress part of the arc to progressColor and the rest of the arc to arcColor, both
 * from the colours they have now.
 */
fun setProgressColorAnimation(seekArc: SeekArc, @ColorInt progressColor: Int, @ColorInt arcColor: Int) {
    val evaluator = ArgbEvaluator()
    val fromProgress = seekArc.progressColor
    val fromArc = seekArc.arcColor
    ValueAnimator.ofFloat(0f, 1f).apply {
        duration = ARC_COLOR_DURATION
        addUpdateListener {
            val fraction = it.animatedFraction
            seekArc.progressColor = evaluator.evaluate(fraction, fromProgress, progressColor) as Int
            seekArc.arcColor = evaluator.evaluate(fraction, fromArc, arcColor) as Int
            seekArc.invalidate()
        }
    }.start()
}

// endregion

// region text

fun TextView.boldText() {
    typeface = Typeface.create(typeface, Typeface.BOLD)
}

fun TextView.normalText() {
    typeface = Typeface.create(typeface, Typeface.NORMAL)
}

fun TextView.italicText() {
    typeface = Typeface.create(typeface, Typeface.ITALIC)
}

fun TextView.underline() {
    paintFlags = paintFlags or Paint.UNDERLINE_TEXT_FLAG
}

@JvmName("boldTextOf")
fun boldText(textView: TextView) = textView.boldText()

@JvmName("normalTextOf")
fun normalText(textView: TextView) = textView.normalText()

@JvmName("underlineOf")
fun underline(textView: TextView) = textView.underline()

fun TextView.stringText(): String = text.toString()

@JvmName("stringTextOf")
fun stringText(textView: TextView): String = textView.stringText()

fun TextView.setTextColorRes(@ColorRes color: Int) {
    setTextColor(ContextCompat.getColor(context, color))
}

fun clearText(editText: EditText) {
    editText.setText("")
}

/** The text without surrounding blanks. */
@get:JvmName("trimmedTextOf")
val EditText.trimmedText: String
    get() = text.toString().trim()

fun EditText.getTrimmedText(): String = trimmedText

/** The hint without surrounding blanks; "" when there is none. */
@get:JvmName("trimmedHintOf")
val EditText.trimmedHint: String
    get() = (hint ?: "").toString().trim()

fun EditText.getTrimmedHint(): String = trimmedHint

/** The text, or alternative when the text is empty. */
fun String.ifIsEmpty(alternative: String): String = if (isEmpty()) alternative else this

/** Every word upper-case first, the rest lower-case: "SMART mode" gives "Smart Mode". */
fun String.capitalizeWords(): String =
        split(" ").joinToString(" ") { word -> word.toLowerCase().replaceFirstChar { it.titlecase() } }

fun String.fromHtml(): Spanned = Extensions.fromHtml(this)

fun String.isValidEmail(): Boolean = Patterns.EMAIL_ADDRESS.matcher(this).matches()

@JvmName("isValidEmailText")
fun isValidEmail(text: String): Boolean = text.isValidEmail()

/** Dot-separated numbers, such as "2.1.7". */
fun String.isValidAppVersionName(): Boolean = matches(Regex("\\d+(\\.\\d+)*"))

/** The address with http:// in front when it starts with neither http:// nor https://. */
fun String.toValidHttp(): String =
        if (startsWith("http://", true) || startsWith("https://", true)) this else "http://$this"

/** Base64 in the app's one encoding (that of StringExtensions). */
fun String?.encodeBase64(): String = StringExtensions.encodeBase64(this)

/** The comma-separated values, each trimmed: "a, b" gives [a, b] and "," gives two "". */
fun String.asCsv(): List<String> = split(",").map { it.trim() }

/**
 * The version in a firmware file name: the part after the last "-" of the name, without
 * directories and without a ".bin"-like ending; "fw/HSMFW-2.1.7.bin" gives "2.1.7".
 */
fun String.versionNameFromFirmwareFileName(): String {
    var name = trim().substringAfterLast('/')
    val ending = name.substringAfterLast('.', "")
    if (ending.isNotEmpty() && !ending.all { it.isDigit() }) name = name.substringBeforeLast('.')
    return name.substringAfterLast('-')
}

/** Numbers in the text, 0 for anything else. */
fun String.toIntOrZero(): Int = trim().toIntOrNull() ?: 0

fun EditText.showKeyboard() {
    requestFocus()
    (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .showSoftInput(this, InputMethodManager.SHOW_IMPLICIT)
}

fun View.hideKeyboard() {
    (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .hideSoftInputFromWindow(windowToken, 0)
}

/** Hides the keyboard from the window of the activity's focused view. */
fun Activity?.hideKeyboard() {
    val activity = this ?: return
    (activity.currentFocus ?: activity.window?.decorView)?.hideKeyboard()
}

@JvmName("hideKeyboardOf")
fun hideKeyboard(activity: Activity?) = activity.hideKeyboard()

// endregion

// region resources of the app context

private fun context(): Context = ContextHelper.getContext()!!

fun @receiver:StringRes Int.asString(vararg formatArgs: Any): String =
        if (formatArgs.isEmpty()) context().getString(this) else context().getString(this, *formatArgs)

@JvmName("asStringOf")
fun asString(@StringRes id: Int, vararg formatArgs: Any): String = id.asString(*formatArgs)

@ColorInt
fun @receiver:ColorRes Int.asColor(): Int = ContextCompat.getColor(context(), this)

fun @receiver:DrawableRes Int.asDrawable(): Drawable = ContextCompat.getDrawable(context(), this)!!

@JvmName("asDrawableOf")
fun asDrawable(@DrawableRes id: Int): Drawable = id.asDrawable()

fun @receiver:BoolRes Int.asBoolean(): Boolean = context().resources.getBoolean(this)

@JvmName("asBooleanOf")
fun asBoolean(@BoolRes id: Int): Boolean = id.asBoolean()

fun @receiver:IntegerRes Int.asInt(): Int = context().resources.getInteger(this)

@JvmName("asIntOf")
fun asInt(@IntegerRes id: Int): Int = id.asInt()

fun dpToPx(dp: Int): Int = Math.round(dp * context().resources.displayMetrics.density)

// endregion

// region misc

/** Keeps the subscription in the composite, which unsubscribes it with the others. */
fun Subscription.addTo(subscriptions: CompositeSubscription): Subscription {
    subscriptions.add(this)
    return this
}

fun Any.toJson(): String = Gson().toJson(this)

/** A number from min (included) to max. */
fun random(min: Float, max: Float): Float = min + Math.random().toFloat() * (max - min)

fun <T> PresenterAdapter<T>.forEachIndexed(action: (index: Int, item: T) -> Unit) {
    for (index in 0 until itemCount) action(index, get(index))
}

/**
 * A name usable as a push channel: blanks and the characters , : * / \ become "_".
 */
fun validateChannel(channel: String): String = channel.replace(Regex("[\\s,:*/\\\\]"), "_")

fun getArgumentString(fragment: Fragment, key: String): String? = fragment.arguments?.getString(key)

// endregion

// region fragment navigation on the current activity

/** Where a fragment goes: the container a BaseFragment names, else the activity's. */
private fun containerOf(fragment: Fragment): Int = (fragment as? BaseFragment)?.container ?: R.id.fragment_container

/**
 * One transaction on the current activity's fragment manager. The tag is the class' simple name
 * unless one is given; a back stack entry is named after name, else the tag.
 */
private fun Fragment.navigate(@IdRes container: Int, add: Boolean, toBackStack: Boolean,
                              enter: Int, exit: Int, popEnter: Int, popExit: Int,
                              tag: String? = null, name: String? = null): Boolean {
    val manager = ContextHelper.getAppCompatActivity()?.supportFragmentManager ?: return false
    val fragmentTag = tag ?: javaClass.simpleName
    val transaction: FragmentTransaction = manager.beginTransaction()
            .setCustomAnimations(enter, exit, popEnter, popExit)
    if (add) transaction.add(container, this, fragmentTag) else transaction.replace(container, this, fragmentTag)
    if (toBackStack) transaction.addToBackStack(name ?: fragmentTag)
    transaction.commitAllowingStateLoss()
    return true
}

private val FADE_IN = android.R.anim.fade_in
private val FADE_OUT = android.R.anim.fade_out
private val SLIDE_IN = android.R.anim.slide_in_left
private val SLIDE_OUT = android.R.anim.slide_out_right

/** Adds the fragment over the tab content (R.id.fragment_container_tabs unless given), sliding in. */
fun Fragment.addToTabBackStackBySlidingHorizontally(@IdRes container: Int = R.id.fragment_container_tabs,
                                                    tag: String? = null, name: String? = null) {
    navigate(container, true, true, SLIDE_IN, FADE_OUT, FADE_IN, SLIDE_OUT, tag, name)
}

@JvmName("addFragmentToTabBackStackBySlidingHorizontally")
fun addToTabBackStackBySlidingHorizontally(fragment: Fragment, tag: String? = null) =
        fragment.addToTabBackStackBySlidingHorizontally(tag = tag)

/** Adds the fragment over its container, sliding in; back slides it out. */
fun Fragment.addToBackStackBySlidingHorizontally() {
    navigate(containerOf(this), true, true, SLIDE_IN, FADE_OUT, FADE_IN, SLIDE_OUT)
}

@JvmName("addFragmentToBackStackBySlidingHorizontally")
fun addToBackStackBySlidingHorizontally(fragment: Fragment) = fragment.addToBackStackBySlidingHorizontally()

fun Fragment.addToBackStackByFading() {
    navigate(containerOf(this), true, true, FADE_IN, FADE_OUT, FADE_IN, FADE_OUT)
}

@JvmName("addFragmentToBackStackByFading")
fun addToBackStackByFading(fragment: Fragment) = fragment.addToBackStackByFading()

/** Replaces the content of the fragment's container, without a back stack entry. */
fun Fragment.replaceByFading() {
    navigate(containerOf(this), false, false, FADE_IN, FADE_OUT, FADE_IN, FADE_OUT)
}

fun Fragment.replaceToBackStackByFading() {
    navigate(containerOf(this), false, true, FADE_IN, FADE_OUT, FADE_IN, FADE_OUT)
}

@JvmName("replaceFragmentToBackStackByFading")
fun replaceToBackStackByFading(fragment: Fragment) = fragment.replaceToBackStackByFading()

/** Shows the tab root in the tab container in place of the current tab. */
fun ActionBarFragment.replaceTab() {
    navigate(R.id.fragment_container_tabs, false, false, FADE_IN, FADE_OUT, FADE_IN, FADE_OUT)
}

/**
 * Like replaceTab; going forward the new tab slides in over the fading old one, going back the old
 * one slides away over the fading-in new one.
 */
fun ActionBarFragment.replaceTabSlideFade(forward: Boolean) {
    if (forward) navigate(R.id.fragment_container_tabs, false, false, SLIDE_IN, FADE_OUT, FADE_IN, FADE_OUT)
    else navigate(R.id.fragment_container_tabs, false, false, FADE_IN, SLIDE_OUT, FADE_IN, FADE_OUT)
}

/** Like replaceTab, with the new tab revealed in a circle from the screen point x, y. */
fun ActionBarFragment.revealTab(x: Int, y: Int) {
    if (navigate(R.id.fragment_container_tabs, false, false, 0, 0, 0, 0)) revealFrom(x, y)
}

/** Adds the fragment to container, revealed in a circle from the screen point x, y. */
fun Fragment.revealAddToBackStack(@IdRes container: Int, x: Int, y: Int, tag: String) {
    if (navigate(container, true, true, 0, 0, FADE_IN, FADE_OUT, tag)) revealFrom(x, y)
}

/**
 * Runs the just committed transaction, then reveals the fragment's view from the screen point
 * x, y once the view is laid out.
 */
private fun Fragment.revealFrom(x: Int, y: Int) {
    ContextHelper.getAppCompatActivity()?.supportFragmentManager?.executePendingTransactions()
    val view = view ?: return
    view.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
        override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int,
                                    oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
            v.removeOnLayoutChangeListener(this)
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || !v.isAttachedToWindow) return
            val location = IntArray(2)
            v.getLocationOnScreen(location)
            val centerX = x - location[0]
            val centerY = y - location[1]
            // far enough to cover the corner furthest from the centre
            val radius = Math.hypot(Math.max(centerX, v.width - centerX).toDouble(),
                    Math.max(centerY, v.height - centerY).toDouble()).toFloat()
            ViewAnimationUtils.createCircularReveal(v, centerX, centerY, 0f, radius).start()
        }
    })
}

// endregion

/**
 * The helpers that callers write in the static form KViewExtensions.x(receiver, ...), from Kotlin
 * and Java.
 */
object KViewExtensions {

    @JvmStatic
    fun log(receiver: Any, message: String?) = receiver.log(message)

    @JvmStatic
    @JvmOverloads
    fun show(view: View?, show: Boolean = true) = view.show(show)

    @JvmStatic
    @JvmOverloads
    fun gone(view: View?, gone: Boolean = true) = view.gone(gone)

    @JvmStatic
    @JvmOverloads
    fun hide(view: View?, hide: Boolean = true) = view.hide(hide)

    @JvmStatic
    fun fadeScaleIn(view: View) = view.fadeScaleIn()

    @JvmStatic
    fun fadeScaleOut(view: View) = view.fadeScaleOut()

    @JvmStatic
    fun boldText(textView: TextView) = textView.boldText()

    @JvmStatic
    fun setTextColorRes(textView: TextView, @ColorRes color: Int) = textView.setTextColorRes(color)

    @JvmStatic
    fun asString(@StringRes id: Int, vararg formatArgs: Any): String = id.asString(*formatArgs)

    @JvmStatic
    @ColorInt
    fun asColor(@ColorRes id: Int): Int = id.asColor()

    @JvmStatic
    fun asCsv(text: String): List<String> = text.asCsv()

    @JvmStatic
    fun dpToPx(dp: Int): Int = me.sysanor.insecticide.misc.dpToPx(dp)

    @JvmStatic
    fun addTo(subscription: Subscription, subscriptions: CompositeSubscription): Subscription =
            subscription.addTo(subscriptions)

    @JvmStatic
    fun replaceByFading(fragment: Fragment) = fragment.replaceByFading()

    @JvmStatic
    fun validateChannel(channel: String): String = me.sysanor.insecticide.misc.validateChannel(channel)
}
