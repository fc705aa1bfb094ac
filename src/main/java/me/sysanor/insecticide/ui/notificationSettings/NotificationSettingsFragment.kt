/*
 * Settings screen where the user picks one of nine values, 10 to 90, on a SeekArc whose progress
 * is the index into DEFAULT_VALUES. When the view is created, the stored LocalUser.eolptl is
 * snapped to the nearest default and shown. The matching label is made bold and the arc is
 * coloured. Moving the arc updates the labels, and it recolours the arc only when the progress
 * crosses between index 1 and index 2. Pressing the button saves the value and clears a popup
 * flag. After the press animation it sends a SetupCmd to each dispenser, reports it, and goes
 * back.
 */
package me.sysanor.insecticide.ui.notificationSettings

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import butterknife.OnClick
import com.solnelix.homemat.R
import com.triggertrap.seekarc.SeekArc
import me.sysanor.insecticide.animation.AnimationHelper
import me.sysanor.insecticide.dispenser.commands.SetupCmd
import me.sysanor.insecticide.misc.boldText
import me.sysanor.insecticide.misc.log
import me.sysanor.insecticide.misc.normalText
import me.sysanor.insecticide.misc.setProgressColorAnimation
import me.sysanor.insecticide.rx.DispenserRx
import me.sysanor.insecticide.storage.LocalUser
import me.sysanor.insecticide.tracking.PubNubDispenserReporting
import me.sysanor.insecticide.ui.BaseFragment

class NotificationSettingsFragment(override val layout: Int = R.layout.fragment_notification_settings,
                                   override val container: Int = R.id.fragment_container_tabs) : BaseFragment() {

    companion object {
        val DEFAULT_VALUES = listOf(10, 20, 30, 40, 50, 60, 70, 80, 90)
        /**
         * Scans the list in a straight line and keeps the entry with the smallest absolute
         * difference. Because the comparison is strict, a tie keeps the earlier, smaller value: 25
         * gives 20 and not 30, and 94 gives 90.
         */
        fun getClosestValue(value : Int) : Int {
            log(this, "[getClosestValue] value: " + value)
            var closest : Int = value
            var min: Int = Int.MAX_VALUE

            for (number in DEFAULT_VALUES) {
                val diff = Math.abs(number - value)

                if (diff < min) {
                    min = diff
                    closest = number
                }
            }

            log(this, "[getClosestValue] closest: " + closest)
            return closest
        }
    }

    /**
     * Position i in this list matches DEFAULT_VALUES[i] and arc progress i. setupViews must fill
     * it before selectLabel runs.
     */
    private lateinit var LABELS : List<TextView>

    /**
     * Left empty, so this screen does not change the status bar.
     */
    override fun colorizeStatusBar() {
    }


    override fun onViewCreated(view: View?, savedInstanceState: Bundle?){
        super.onViewCreated(view, savedInstanceState)

        setupViews()

        log(this, "[onViewCreated] dispensers size: " + DispenserRx.dispensers.list.get().size)
    }

    /*
    *
    *
    * SETUP
    *
    *
    */

    fun setupViews() {
        log(this, "[setupViews]")

        LABELS = listOf(view!!.findViewById<TextView>(R.id.p10),
                        view!!.findViewById<TextView>(R.id.p20),
                        view!!.findViewById<TextView>(R.id.p30),
                        view!!.findViewById<TextView>(R.id.p40),
                        view!!.findViewById<TextView>(R.id.p50),
                        view!!.findViewById<TextView>(R.id.p60),
                        view!!.findViewById<TextView>(R.id.p70),
                        view!!.findViewById<TextView>(R.id.p80),
                        view!!.findViewById<TextView>(R.id.p90))

        log(this, "[setupViews] getEolptl(): " + LocalUser.eolptl.toInt())
        // The stored value is converted to an arc index. For example, "47" snaps to 50, and
        // indexOf turns that into progress 4.
        view!!.findViewById<SeekArc>(R.id.seekArc).progress = DEFAULT_VALUES.indexOf(getClosestValue(LocalUser.eolptl.toInt()))

        selectLabel()
        setArcColor()

        view!!.findViewById<SeekArc>(R.id.seekArc).setOnSeekArcChangeListener(object : SeekArc.OnSeekArcChangeListener {
            override fun onProgressChanged(seekArc: SeekArc?, value: Int, fromUser: Boolean) {
                log(this, "[onProgressChanged] value: " + value)
                selectLabel()

                // Labels update on every change, but the colour changes only when one side of the
                // value pair is at index 1 or below and the other is above it. So moving from 1 to
                // 2 recolours the arc, and moving from 2 to 3 does not.
                if (value != previousValue) {
                    if ((value > 1 || previousValue > 1) &&
                        (value <= 1 || previousValue <= 1)) {
                        setArcColor(value)
                    }

                    previousValue = value
                }
            }

            override fun onStartTrackingTouch(seekArc: SeekArc?) {

            }

            override fun onStopTrackingTouch(seekArc: SeekArc?) {
            }

            // This starts from the progress set earlier in setupViews, so the first comparison
            // uses the stored value.
            var previousValue = view!!.findViewById<SeekArc>(R.id.seekArc).progress
        })

        view!!.findViewById<Button>(R.id.notificationSettingsButton)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(clickedView: View?) {
                log(this@NotificationSettingsFragment, "[setupViews] setOnClickListener seekArc.progress: " + view!!.findViewById<SeekArc>(R.id.seekArc).progress)

                // The value is saved as a string in LocalUser straight away. For example, progress
                // 4 is stored as "50".
                LocalUser.eolptl = DEFAULT_VALUES[view!!.findViewById<SeekArc>(R.id.seekArc).progress].toString()
                LocalUser.clearHasSeenManualBottleChangeConfirmationPopup()

                log(this@NotificationSettingsFragment, "[setupViews] setOnClickListener DONE")

                AnimationHelper.animateQuizButtonButtonPress(view!!.findViewById<Button>(R.id.notificationSettingsButton), object : Runnable {
                    override fun run() {
                        // This runs after the animation, when the fragment may already be detached
                        // and its view gone. The guard skips all the work in that case.
                        if(isAdded()) {
                            // Disabling the button stops a second press from sending the commands
                            // again.
                            view!!.findViewById<Button>(R.id.notificationSettingsButton).setEnabled(false)

                            log(this@NotificationSettingsFragment, "[setupViews] DEFAULT_VALUES[seekArc.progress]: " + DEFAULT_VALUES[view!!.findViewById<SeekArc>(R.id.seekArc).progress])

                            for (dispenser in DispenserRx.dispensers.list.get()) {

                                // Null entries in the dispenser list are skipped. Every other
                                // dispenser gets its own SetupCmd carrying the chosen value.
                                dispenser?.let {
                                    val cmd = SetupCmd()
                                    cmd.setup.eolptl = DEFAULT_VALUES[view!!.findViewById<SeekArc>(R.id.seekArc).progress].toString()
                                    it.publish(cmd)

                                    PubNubDispenserReporting.trackAddDispenser(it, "")
                                }
                            }

                            back()
                        }
                    }
                })
            }
        })

    }


    /**
     * The label whose position equals the arc progress is made bold, and every other label is set
     * to normal text. This relies on indexOf, so it needs each TextView in LABELS to be a distinct
     * instance.
     */
    private fun selectLabel() {
        val index = view!!.findViewById<SeekArc>(R.id.seekArc).progress
        log(this, "[selectLabel] index: " + index)

        LABELS.filter { LABELS.indexOf(it)==index }.forEach({
            log(this, "[selectLabel] boldText: " + it.text)
            boldText(it)
        })

        LABELS.filter { LABELS.indexOf(it)!=index }.forEach({
            log(this, "[selectLabel] normalText: " + it.text)
            normalText(it)
        })
    }

    /**
     * Indexes 0 and 1 (values 10 and 20) form one band and indexes 2 and above form the other. The
     * two colours are passed in opposite order for each band: red then green above index 1, green
     * then red otherwise.
     */
    private fun setArcColor(index: Int = view!!.findViewById<SeekArc>(R.id.seekArc).progress) {
        log(this, "[setArcColor] index: " + index)
        val ROLL_MENU_RED = Color.parseColor("#ec9163")
        val ROLL_MENU_GREEM = Color.parseColor("#63ecc7")

        setProgressColorAnimation(view!!.findViewById<SeekArc>(R.id.seekArc),
                                  if (index > 1) ROLL_MENU_RED else ROLL_MENU_GREEM,
                                  if (index <= 1) ROLL_MENU_RED else ROLL_MENU_GREEM
        )
    }

    /**
     * ButterKnife binds this method to the back button. It is also called directly once the
     * dispensers have been updated.
     */
    @OnClick(R.id.notificationSettingsBackButton)
    fun back() {
        activity.onBackPressed()
    }
}
