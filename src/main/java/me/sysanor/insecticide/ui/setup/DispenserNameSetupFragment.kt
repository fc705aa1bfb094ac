/*
 * Offers the user a list of dispenser names taken from the country configuration, plus a manual
 * entry form, and stores the chosen name on LocalUser before asking the setup host to move on. A
 * ViewFlipper switches between the list (child 0) and the manual form (child 1). onBackPress reads
 * that same index, so back steps from the form to the list instead of leaving the page.
 */
package me.sysanor.insecticide.ui.setup

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.ViewFlipper

import com.solnelix.homemat.R

import me.sysanor.insecticide.countryConfiguration.CountryConfiguration
import me.sysanor.insecticide.misc.asCsv
import me.sysanor.insecticide.misc.getTrimmedHint
import me.sysanor.insecticide.misc.getTrimmedText
import me.sysanor.insecticide.misc.ifIsEmpty
import me.sysanor.insecticide.misc.log
import me.sysanor.insecticide.storage.LocalUser
import me.sysanor.insecticide.ui.LabelPresenter
import me.sysanor.insecticide.ui.v2.setup.oneStepSetup.OneStepSetupParentFragment

import net.vallavan.android.recyclerviewpresenter.OnItemClickListener
import net.vallavan.android.recyclerviewpresenter.PresenterAdapter

import kotlin.properties.Delegates

class DispenserNameSetupFragment(override val layout: Int) : OneStepSetupParentFragment() {

    /**
     * Delegates.notNull makes any read before onViewCreated assigns the adapter throw instead of
     * returning null.
     */
    var adapter: PresenterAdapter<String> by Delegates.notNull()

    constructor() : this(R.layout.fragment_dispenser_name_setup)

    override fun onEnterStatusBarColor(): Int = R.color.provide_email_actionbar_text_color


    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        adapter = PresenterAdapter()
        getView()!!.findViewById<RecyclerView>(R.id.list).adapter = adapter
        getView()!!.findViewById<RecyclerView>(R.id.list).layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)

        // The configured value is split by asCsv. If the field or its value is missing, the list
        // stays empty and no click listener is attached either.
        val dispenserNames = CountryConfiguration.get(CountryConfiguration.Field.DISPENSER_NAMES)?.stringValue?.asCsv()
        dispenserNames?.let {
            it.forEach { item ->
                adapter.add(item, LabelPresenter::class.java)
            }
            adapter.onItemClickListener = createOnItemClickListener()
        }

        getView()!!.findViewById<TextView>(R.id.manual_label).setOnClickListener {
            getView()!!.findViewById<ViewFlipper>(R.id.dispenserNameViewFlipper).displayedChild = 1
        }
        getView()!!.findViewById<Button>(R.id.continue_label).setOnClickListener {
            onMaunalContinuePressed()
        }

        getView()!!.findViewById<EditText>(R.id.name).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // Continue is enabled only while the trimmed input has at least one non-space
                // character, so typing "  " keeps it disabled.
                getView()!!.findViewById<Button>(R.id.continue_label).isEnabled = s.toString().trim().isNotEmpty()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
    }

    private fun createOnItemClickListener(): OnItemClickListener<String> = object : OnItemClickListener<String> {
        override fun onItemClick(item: String, rowView: View, position: Int) {
            log("[createOnItemClickListener] item: $item")
            // Tapping a row stores that exact list string and goes straight to the next page,
            // without using the manual form.
            LocalUser.selectDispenserName(item)
            oneStepSetupListener?.gotoNextPage()
        }
    }

    private fun onMaunalContinuePressed() {
        // The trimmed text goes to ifIsEmpty with the field's trimmed hint as the alternative, so
        // an empty field can still yield a name from the hint.
        LocalUser.selectDispenserName(view!!.findViewById<EditText>(R.id.name).getTrimmedText().ifIsEmpty(view!!.findViewById<EditText>(R.id.name).getTrimmedHint()))
        oneStepSetupListener?.gotoNextPage()
    }

    override fun onPageLanded() {
        super.onPageLanded()
        // Both landing on and leaving this page pass false, false to hideActionBarButtons.
        oneStepSetupListener!!.hideActionBarButtons(false,false)
    }

    override fun onPageLeft() {
        super.onPageLeft()
        oneStepSetupListener!!.hideActionBarButtons(false,false)
    }

    override fun onBackPress(): Boolean {
        log("[onBackPressed]")
        // While the manual form is showing, back returns to the list and reports true, so the
        // press is consumed. From the list it returns false and the caller handles the press.
        if (view!!.findViewById<ViewFlipper>(R.id.dispenserNameViewFlipper)?.displayedChild == 1) {
            view!!.findViewById<ViewFlipper>(R.id.dispenserNameViewFlipper)?.displayedChild = 0
            return true
        }

        return false
    }


}
