/*
 * Runs a two-page overlay tutorial inside the supplied FrameLayout. load inflates the layout,
 * wires a non-swipeable pager to a dot indicator and hides the animated views. It then waits for
 * the first layout pass before showing page one. gotoView1 and gotoView2 each select their pager
 * page, replay a switch animation and reveal their page's views after 400 ms. Each also rebinds
 * next and previous so that the only visible button leads to the other page, cancelling that
 * page's pending reveal first. The skip label changes on page two and is restored when the user
 * goes back.
 */
package me.sysanor.insecticide.ui.tutorial.smartSchedule

import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.common.android.utils.ContextHelper
import com.solnelix.homemat.R
import com.sbrukhanda.fragmentviewpager.FragmentViewPager

import me.sysanor.insecticide.countryConfiguration.CountryConfiguration
import me.sysanor.insecticide.customViews.switchView.SwitchViewHelper
import me.sysanor.insecticide.misc.gone
import me.sysanor.insecticide.misc.log
import me.sysanor.insecticide.misc.show
import me.sysanor.insecticide.storage.LocalUser
import me.sysanor.insecticide.ui.tutorial.OverlayTutorial
import me.relex.circleindicator.CircleIndicator

class TutorialSmartSchedule : OverlayTutorial() {

    lateinit var viewPager: FragmentViewPager
    lateinit var circleIndicator : CircleIndicator
    lateinit var next: View
    lateinit var previous: View
    /**
     * Created lazily on the first visit to each page and reused afterwards, so going back and
     * forth keeps one helper per switch view.
     */
    var switchView1 : SwitchViewHelper? = null
    var switchView2 : SwitchViewHelper? = null


    override fun load(hook: FrameLayout) {

        log(this,"[load]")

        // The tutorial is recorded as seen before anything is shown, so it counts even if the user
        // leaves early.
        LocalUser.hasSeenScheduleTutorial(true)

        val view = LayoutInflater.from(ContextHelper.getContext()).inflate(R.layout.tutorial_smart_schedule,hook,false)
        tutorialView = view

        hook.addView(tutorialView)

        viewPager = tutorialView.findViewById<View>(com.solnelix.homemat.spain.R.id.viewPager) as FragmentViewPager

        with(viewPager){
            // With two pages, a limit of 2 keeps both pages attached, so views on either page can
            // be looked up from tutorialView at any time.
            offscreenPageLimit = 2
            // Swiping is disabled so that only the buttons change pages, which keeps listeners and
            // pending handlers matched to the visible page.
            setPagingEnabled(false)
            adapter = TutoriaSmartSchedulePagerAdapter()
        }


        circleIndicator = tutorialView.findViewById<View>(com.solnelix.homemat.spain.R.id.circleIndicator) as CircleIndicator

        circleIndicator.setViewPager(viewPager)



        tutorialView.apply {
            previous = findViewById(R.id.tutorialPrevious)
            next     = findViewById(R.id.tutorialNext)
            skip     = findViewById(R.id.skip)
        }

        hook.show(true)

        // hide all views that will be animated
        val listOfViews = arrayOf(viewPager.findViewById<View>(com.solnelix.homemat.spain.R.id.view1),viewPager.findViewById<View>(com.solnelix.homemat.spain.R.id.view2))
        // Both page roots start hidden so nothing appears before the delayed reveal.
        toggleViews(listOfViews.toList(),false)

        beginTutorial()

        super.load(hook)

    }

    private fun beginTutorial() {

        log(this,"[beginTutorial]")

        // wait for the viewpager to settle in.

        viewPager.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {

            override fun onGlobalLayout() {

                // The listener removes itself so gotoView1 runs once, not on every later layout
                // pass.
                viewPager.viewTreeObserver.removeOnGlobalLayoutListener(this)

                gotoView1()


            }

        })

    }

    private fun gotoView1(){

        log(this,"[gotoView1]")


        // reset button behaviour.
        previous.show(false)


        if(switchView1 == null){
            switchView1 = SwitchViewHelper(tutorialView.findViewById(R.id.switchButtonView1))
        }

        // The switch is turned off, then back on after 1000 ms, so the toggle animation plays each
        // time the page is entered.
        switchView1!!.toggle(false)

        Handler().postDelayed({
            switchView1!!.toggle(true)
        },1000)

        viewPager.setCurrentItem(0)

        // fill in placeholder for high mode name.
        val highModeName = CountryConfiguration[CountryConfiguration.Field.HIGH_MODE_NAME]

        // Falls back to an empty label when the country configuration has no value for this field.
        tutorialView.findViewById<TextView>(R.id.modeLabel).text = highModeName?.stringValue ?: ""

        tutorialView.findViewById<TextView>(R.id.currentWeekdaysLabel).setText(R.string.whole_week)


        // animation sequence code block

        // store a list of general views

        val step1Views = listOf<View>(
                tutorialView.findViewById<RelativeLayout>(R.id.view1),
                tutorialView.findViewById<TextView>(R.id.view1Text),
                tutorialView.findViewById<RelativeLayout>(R.id.view1View)
        )

        toggleViews(step1Views,false)

        val h1 = Handler()

        h1.postDelayed({
            toggleViews(step1Views,true)
        },400)


        // Drops the handler that page two installed, so previous does nothing while page one is
        // shown.
        previous.setOnClickListener(null)

        // Cancelling h1 before hiding stops a pending 400 ms reveal from showing page one's views
        // again on top of page two.
        next.setOnClickListener {

            previous.show(true)

            // cancel all scheduled handlers
            disableHandlers(listOf(h1))

            // hide everything on screen
            toggleViews(step1Views,false)

            // now, render the next view...

            gotoView2()
        }


    }

    private  fun gotoView2(){

        log(this,"[gotoView2]")


        viewPager.setCurrentItem(1)

        if(switchView2 == null){
            switchView2 = SwitchViewHelper(tutorialView.findViewById(R.id.switchButtonView2))
        }

        switchView2!!.toggle(false)

        Handler().postDelayed({
            switchView2!!.toggle(true)
        },1000)


        // Page two is the last page, so next is hidden and skip gets different text; the previous
        // handler below restores both.
        skip.setText(R.string.screen225_body)
        next.show(false)



        // animation sequence code block

        val step1Views = listOf<View>(
                tutorialView.findViewById<RelativeLayout>(R.id.view2),
                tutorialView.findViewById<TextView>(R.id.view2Text),
                tutorialView.findViewById<TextView>(R.id.view2Text2),
                tutorialView.findViewById<RelativeLayout>(R.id.view2View),
                tutorialView.findViewById<FrameLayout>(R.id.view2View2)
        )

        toggleViews(step1Views,false)

        val h1 = Handler()

        h1.postDelayed({
            toggleViews(step1Views,true)
        },400)

        previous.setOnClickListener {

            // cancel all scheduled handlers
            disableHandlers(listOf(h1))

            skip.setText(R.string.button_skip_tutorial)

            next.show(true)


            // hide everything on screen
            toggleViews(step1Views,false)

            // now, render the previous view...

            gotoView1()
        }

        // next is hidden here, and clearing its handler keeps a stale gotoView2 binding from
        // firing.
        next.setOnClickListener(null)



    }

    private fun toggleViews(listOfViews : List<View>, visible : Boolean){

        for(view in listOfViews){
            // Passes the inverse of visible to gone, so toggleViews(list, false) hides every view
            // in the list.
            view.gone(!visible)
        }

    }

    private fun disableHandlers(listOfHandlers : List<Handler>) {
        for(handler in listOfHandlers){
            // A null token removes every pending callback and message posted to this handler,
            // including the delayed reveal.
            handler.removeCallbacksAndMessages(null)
        }
    }

}
