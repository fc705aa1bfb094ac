/*
 * Debug screen that renders dispenser data as pretty-printed JSON in the content TextView through
 * ViewHelper.setMarkdown. onViewCreated picks the source: in debug mode it reads every dispenser
 * from DispenserRx, otherwise it uses the single dispenser parcelled into the arguments.
 */
package me.sysanor.insecticide.ui.debugDispenser

import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.common.android.utils.misc.GsonProvider
import com.solnelix.homemat.R

import me.sysanor.insecticide.dispenser.Dispenser
import me.sysanor.insecticide.misc.log
import me.sysanor.insecticide.rx.DispenserRx
import me.sysanor.insecticide.ui.BaseFragment
import me.sysanor.insecticide.ui.ViewHelper
import me.sysanor.insecticide.ui.debugMenu.DebugMenu

import org.parceler.Parcels

class RawDispenserDataFragment : BaseFragment() {

    override val layout: Int = R.layout.fragment_raw_dispenser


    override fun onEnterStatusBarColor(): Int = R.color.bg_normal_top_gradient

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // In debug mode all known dispensers are shown, otherwise the one passed in the arguments
        val bundle = arguments

        // When the fragment is not in debug mode and has no arguments, neither branch runs and the
        // content view is left as the layout defines it.
        if(DebugMenu.isDebug(bundle))
            setAllDispenser()
        else if(bundle != null)
            setSingleDispenser(bundle)

    }

    /**
     * Each access builds a new list by blocking the calling thread until currentList has emitted
     * every dispenser and completed.
     */
    private val currentDispensers: List<Dispenser>
        get() {
            return DispenserRx.dispensers.currentList.toBlocking().iterator.let { iter ->
                mutableListOf<Dispenser>().apply {
                    while (iter.hasNext())
                        add(iter.next())
                }
            }.also {
                log("[getCurrentDispensers] infos: $it ")
            }
        }

    private fun setAllDispenser() {
        // The whole list is serialized as one JSON array.
        val text = currentDispensers.let {
            GsonProvider.getGsonPrettyPrinting().toJson(it)
        }

        ViewHelper.setMarkdown(text, view!!.findViewById(R.id.content) as TextView)
        log("[setAllDispenser] text: $text ")
    }

    private fun setSingleDispenser(bundle: Bundle) {
        // The dispenser is stored under its class's canonical name and unwrapped with Parceler
        // before it is serialized.
        val dispenser = Parcels.unwrap<Dispenser>(bundle.getParcelable(Dispenser::class.java.canonicalName))

        val text = GsonProvider.getGsonPrettyPrinting().toJson(dispenser)
        ViewHelper.setMarkdown(text, view!!.findViewById(R.id.content) as TextView)
        log("[setAllDispenser] text: $text ")
    }
}
