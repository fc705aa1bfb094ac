package me.sysanor.insecticide.ui.deviceManagement

import android.content.Context
import android.graphics.Color
import android.support.v7.widget.RecyclerView
import android.text.InputType
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.common.android.utils.ContextHelper
import com.common.android.utils.extensions.StringExtensions
import com.solnelix.homemat.R

import me.sysanor.insecticide.dispenser.Dispenser
import me.sysanor.insecticide.dispenser.Function1Action1
import me.sysanor.insecticide.dispenser.commands.FactoryResetCmd
import me.sysanor.insecticide.dispenser.commands.SetupCmd
import me.sysanor.insecticide.misc.Extensions
import me.sysanor.insecticide.misc.gone
import me.sysanor.insecticide.misc.hideKeyboard
import me.sysanor.insecticide.misc.log
import me.sysanor.insecticide.misc.showKeyboard
import me.sysanor.insecticide.nightShift.NightShift
import me.sysanor.insecticide.rx.DispenserRx
import me.sysanor.insecticide.storage.LocalUser
import me.sysanor.insecticide.ui.popups.parent.PopupMessageDialogFragment
import me.sysanor.insecticide.ui.v2.messagingHistory.NightShiftSettingsFragment

import net.vallavan.android.deviceinfo.library.misc.Callback
import net.vallavan.android.recyclerviewpresenter.Presenter
import net.vallavan.android.recyclerviewpresenter.PresenterAdapter

import rx.Observable

/**
 * A row of the device management list: the dispenser's name (tap it to rename the dispenser),
 * its night shift icon (opens the night shift settings), its bottle (resets the bottle after a
 * confirmation) and a remove button (removes the dispenser after a confirmation). The row is
 * built in code, so the presenter has no layout resource.
 */
class DeviceManagementItemPresenter(presenterAdapter: PresenterAdapter<Dispenser>) : Presenter<Dispenser, DeviceManagementItemPresenter.ViewHolder>(presenterAdapter) {

    /** The row whose name is being edited, if any. */
    private var renaming: ViewHolder? = null

    override fun getLayout(): Int = 0

    override fun createViewHolder(layout: Int, parent: ViewGroup): ViewHolder = ViewHolder(parent.context)

    override fun bindViewHolder(viewHolder: ViewHolder, item: Dispenser, position: Int) {
        log("[bindViewHolder] $position ${item.uuid}")
        if (renaming === viewHolder) cancelRename(viewHolder)
        viewHolder.item = item

        viewHolder.name.setText(displayName(item))
        viewHolder.nightShift.setImageResource(NightShift.fromValue(item.info.nightShiftMode).simpleIcon)
        viewHolder.nightShift.gone(!item.nightShiftSupported())
        viewHolder.reset.setImageResource(item.getGroupBottleIcon())

        viewHolder.rename.setOnClickListener(RenameClickListener(this, viewHolder))
        viewHolder.nightShift.setOnClickListener(NightShiftClickListener(this, viewHolder, item))
        viewHolder.reset.setOnClickListener(ResetBottleClickListener(this, viewHolder, item))
        viewHolder.remove.setOnClickListener(RemoveClickListener(this, viewHolder, item))
    }

    private fun displayName(item: Dispenser): String =
            item.info.deviceNameBase64Decoded.takeIf { it.isNotBlank() } ?: item.uuid.orEmpty()

    /** True while the night shift settings of a dispenser are open; the row ignores taps then. */
    fun nsAlreadyOpen(): Boolean =
            ContextHelper.getAppCompatActivity()?.supportFragmentManager
                    ?.findFragmentByTag(NightShiftSettingsFragment::class.java.simpleName) != null

    /**
     * Makes the name of the row editable; the keyboard's done key renames the dispenser. Only one
     * row is edited at a time.
     */
    fun startRename(viewHolder: ViewHolder) {
        log("[startRename] ${viewHolder.item?.uuid}")
        renaming?.let { if (it !== viewHolder) cancelRename(it) }
        renaming = viewHolder
        viewHolder.name.apply {
            isFocusable = true
            isFocusableInTouchMode = true
            isCursorVisible = true
            setSelection(text.length)
            setOnEditorActionListener { _, actionId, _ ->
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    finishRename(viewHolder)
                    true
                } else false
            }
            showKeyboard()
        }
    }

    /** Ends an edit of the row's name without renaming; the name shown is the dispenser's again. */
    fun cancelRename(viewHolder: ViewHolder) {
        if (renaming === viewHolder) renaming = null
        viewHolder.name.apply {
            setOnEditorActionListener(null)
            hideKeyboard()
            clearFocus()
            isCursorVisible = false
            isFocusable = false
            isFocusableInTouchMode = false
            viewHolder.item?.let { setText(displayName(it)) }
        }
    }

    /** Sends the new name to the dispenser and keeps it; a blank or unchanged name changes nothing. */
    private fun finishRename(viewHolder: ViewHolder) {
        val item = viewHolder.item
        val newName = viewHolder.name.text.toString().trim()
        log("[finishRename] ${item?.uuid} $newName")
        if (item != null && newName.isNotEmpty() && newName != item.info.deviceNameBase64Decoded) {
            val setupCmd = SetupCmd()
            setupCmd.setup.dn = StringExtensions.encodeBase64(newName)
            item.publish(setupCmd)
            item.info.setDeviceNameBase64Encoded(newName)
            DispenserRx.updateOrAdd(item)
        }
        cancelRename(viewHolder)
    }

    /**
     * What a confirmed removal does: the dispenser is told to reset to its factory state, leaves the
     * list and the stored dispensers, and when it was the last one the app starts over.
     */
    fun onRemoveConfirmed(item: Dispenser): Callback<PopupMessageDialogFragment> = Callback { popup ->
        log("[onRemoveConfirmed] ${item.uuid}")
        popup.dismiss()
        LocalUser.setDispenserToBeDeleted(item.uuid)
        item.publish(FactoryResetCmd())
        DispenserRx.getDispensers().remove(item)
        LocalUser.deleteDispenserUuid(item.uuid)
        Observable.just(DispenserRx.getDispensers().list.get().isEmpty())
                .subscribe(RemoveConfirmedSubscriber, Function1Action1<Throwable> { it?.let(PrintStackTraceAction) })
    }

    fun onResetBottleConfirmed(item: Dispenser): Callback<PopupMessageDialogFragment> = ResetBottleConfirmedCallback(item)

    /** The row: name, night shift icon, bottle, remove button. */
    class ViewHolder(context: Context) : RecyclerView.ViewHolder(LinearLayout(context)) {

        var item: Dispenser? = null

        val name: EditText = EditText(context).apply {
            id = R.id.deviceName
            setTextColor(Color.WHITE)
            background = null
            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_WORDS
            imeOptions = EditorInfo.IME_ACTION_DONE
            isFocusable = false
            isFocusableInTouchMode = false
            isCursorVisible = false
            Extensions.adMaxUTF8BytesLengthTextChangedListener(this, context.resources.getInteger(R.integer.max_device_name_octets))
        }

        /** Tapping the name renames the dispenser. */
        val rename: View get() = name

        val nightShift = ImageView(context).apply { id = R.id.nightShiftIcon }

        val reset = ImageView(context).apply { id = R.id.resetBottle }

        val remove = TextView(context).apply {
            id = R.id.removeDevice
            setText(R.string.screen042_option_remove)
            setTextColor(Color.WHITE)
            gravity = Gravity.CENTER
        }

        init {
            val padding = dp(context, 16)
            val icon = dp(context, 32)
            (itemView as LinearLayout).apply {
                orientation = LinearLayout.HORIZONTAL
                gravity = Gravity.CENTER_VERTICAL
                layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                setPadding(padding, padding / 2, padding, padding / 2)
                addView(name, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
                addView(nightShift, LinearLayout.LayoutParams(icon, icon).apply { marginStart = padding / 2 })
                addView(reset, LinearLayout.LayoutParams(icon, icon).apply { marginStart = padding / 2 })
                addView(remove, LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, icon).apply { marginStart = padding })
            }
        }

        private fun dp(context: Context, dp: Int): Int =
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), context.resources.displayMetrics).toInt()
    }
}
