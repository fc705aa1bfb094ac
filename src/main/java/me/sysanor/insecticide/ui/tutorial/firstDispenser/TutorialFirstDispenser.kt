/*
 * Runs an overlay tutorial over a five-page pager and steps the user through it with the previous
 * and next buttons. load inflates the layout into the hook, wires the pager and indicator, hides
 * the page views, and then waits for the first layout pass before opening page 0. Each gotoView
 * method shows one page: it hides that page's views, reveals them in timed steps through Handlers,
 * and rebinds both button listeners so they lead to the neighbouring pages. Leaving a page cancels
 * its pending Handler posts and hides its views again, so delayed reveals from one page never show
 * up on another. load must run first, because every other method reads the lateinit fields it
 * assigns.
 */
package me.sysanor.insecticide.ui.tutorial.firstDispenser

import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.TextView

import com.common.android.utils.ContextHelper
import com.solnelix.homemat.R
import com.sbrukhanda.fragmentviewpager.FragmentViewPager

import me.sysanor.insecticide.customViews.switchView.SwitchViewHelper
import me.sysanor.insecticide.misc.gone
import me.sysanor.insecticide.misc.log
import me.sysanor.insecticide.misc.show
import me.sysanor.insecticide.storage.LocalUser
import me.sysanor.insecticide.ui.tutorial.OverlayTutorial
import me.relex.circleindicator.CircleIndicator

/**
 * tutorialView and skip are assigned in load but are not declared in this class body.
 */
class TutorialFirstDispenser : OverlayTutorial() {

    override fun load(hook: FrameLayout) {
        log("[load]")
        // The tutorial is marked as seen when it loads, before any page is shown, so it counts as
        // seen even if the user leaves early.
        LocalUser.hasSeenFirstDispenserTutorial(true)
        // Inflates with attachToRoot false and then adds the view explicitly on the next line.
        tutorialView = LayoutInflater.from(ContextHelper.getContext()).inflate(R.layout.tutorial_first_dispenser, hook, false)
        hook.addView(tutorialView)
        viewPager = tutorialView.findViewById(R.id.viewPager) as FragmentViewPager
        // With five pages, a limit of 5 keeps every page around, so moving back and forth with
        // setCurrentItem does not rebuild pages whose views the gotoView methods look up.
        viewPager.setOffscreenPageLimit(5)
        // Swiping is off, so only the buttons change pages and the listeners bound for the current
        // page always match what is shown.
        viewPager.setPagingEnabled(false)
        viewPager.adapter = TutorialFirstDispenserPagerAdapter()
        circleIndicator = tutorialView.findViewById(R.id.circleIndicator) as CircleIndicator
        circleIndicator.setViewPager(viewPager)
        previous = tutorialView.findViewById(R.id.tutorialPrevious)
        next = tutorialView.findViewById(R.id.tutorialNext)
        skip = tutorialView.findViewById(R.id.skip) as TextView

        hook.show(true)

        // Get tutorialViews
        val views = listOf<View>(
                viewPager.findViewById(R.id.view1),
                viewPager.findViewById(R.id.view2),
                viewPager.findViewById(R.id.view3),
                viewPager.findViewById(R.id.view4),
                viewPager.findViewById(R.id.view5)
        )

        // hide them
        views toggleViews false

        beginTutorial()

        super.load(hook)
    }

    private fun beginTutorial(){
        log("[beginTutorial]")
        // Waits for the pager to be laid out before opening page 0; removing the listener first
        // makes it fire only once.
        viewPager.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener{
            override fun onGlobalLayout() {
                viewPager.viewTreeObserver.removeOnGlobalLayoutListener(this)
                gotoView1()
            }
        })
    }

    /**
     * Opens page index 0. previous is hidden and its listener cleared because there is no earlier
     * page.
     */
    private fun gotoView1() {
        log("[gotoView1]")
        previous.show(false)
        viewPager.setCurrentItem(0)
        val step1 = listOf<View>(tutorialView.findViewById(R.id.view1), tutorialView.findViewById(R.id.view1Step1Text), tutorialView.findViewById(R.id.view1step1View))

        val step2 = listOf<View>( tutorialView.findViewById(R.id.view1Step2Text), tutorialView.findViewById(R.id.view1step2View))

        step1 toggleViews false
        step2 toggleViews false

        // Each reveal step gets its own Handler so it can be cancelled as part of a list: step1
        // shows 400 ms after entry, and step2 at 1200 ms.
        val h1 = Handler()
        h1.postDelayed(object : Runnable {
            override fun run() {
                h1.log("[toggleViews] step1Views")
                step1 toggleViews true

            }
        },400)

        val h2 = Handler()
        h2.postDelayed(object : Runnable{
            override fun run() {
                h2.log("[toggleViews] step2Views")
                step2 toggleViews true
            }
        },1200)

        previous.setOnClickListener(null)
        next.setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                previous.show(true)
                // Cancels the pending reveals before hiding the views; otherwise a post still in
                // the queue would show page 1's views again after the user has moved on.
                listOf(h1, h2).disableHandlers()
                step1 toggleViews false
                step2 toggleViews false
                gotoView2()
            }

        })
    }


    /**
     * Opens page index 1. Step1 shows at 400 ms, the switch animates on at 1200 ms, and step2
     * shows at 1600 ms.
     */
    private fun gotoView2() {
        log("[gotoView2]")
        val smartButton = tutorialView.findViewById<View>(R.id.smartButton)
        // A new helper is built on each entry, wrapping the same smartButton view.
        val smartButtonHelper: SwitchViewHelper = SwitchViewHelper(smartButton)

        viewPager.setCurrentItem(1)
        val step1 = listOf<View>(tutorialView.findViewById(R.id.view2), tutorialView.findViewById(R.id.view2Step1Text), tutorialView.findViewById(R.id.view2step1View))
        val step2 = listOf<View>( tutorialView.findViewById(R.id.view2Step2Text), tutorialView.findViewById(R.id.view2step2View))

        step1 toggleViews false
        step2 toggleViews false


        val h1 = Handler()
        h1.postDelayed(object : Runnable {
            override fun run() {
                step1 toggleViews true
            }
        },400)

        val h2 = Handler()
        h2.postDelayed(object : Runnable{
            override fun run() {
                smartButtonHelper.toggle(true)
            }
        },1200)

        val h3 = Handler()
        h3.postDelayed(object : Runnable{
            override fun run() {
                step2 toggleViews true
            }
        },1600)

        previous.setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                // Switches the button back off so the animation starts from the off state when the
                // page is shown again.
                smartButtonHelper.toggle(false)
                listOf(h1, h2, h3).disableHandlers()
                step1 toggleViews false
                step2 toggleViews false
                gotoView1()
            }
        })
        next.setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                smartButtonHelper.toggle(false)
                listOf(h1, h2, h3).disableHandlers()
                step1 toggleViews false
                step2 toggleViews false
                gotoView3()
            }
        })
    }
    /**
     * Opens page index 2 with the same 400/1200/1600 ms timing on timer1Button. next jumps to page
     * index 4 and skips index 3.
     */
    private fun gotoView3() {
        log("[gotoView3]")
        viewPager.setCurrentItem(2)
        val timer1Button = tutorialView.findViewById<View>(R.id.timer1Button)
        val smartButtonHelper: SwitchViewHelper = SwitchViewHelper(timer1Button)

        val step1 = listOf<View>(tutorialView.findViewById(R.id.view3), tutorialView.findViewById(R.id.view3Step1Text), tutorialView.findViewById(R.id.view3step1View))
        val step2 = listOf<View>(tutorialView.findViewById(R.id.view3step2View))

        step1 toggleViews false
        step2 toggleViews false

        val h1 = Handler()
        h1.postDelayed(object : Runnable {
            override fun run() {
                step1 toggleViews true

            }
        },400)

        val h2 = Handler()
        h2.postDelayed(object : Runnable{
            override fun run() {
                smartButtonHelper.toggle(true)
            }
        },1200)

        val h3 = Handler()
        h3.postDelayed(object : Runnable{
            override fun run() {
                step2 toggleViews true
            }
        },1600)
        previous.setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                smartButtonHelper.toggle(false)
                listOf(h1, h2, h3).disableHandlers()
                step1 toggleViews false
                step2 toggleViews false
                gotoView2()
            }
        })

        next.setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                smartButtonHelper.toggle(false)
                listOf(h1, h2, h3).disableHandlers()
                step1 toggleViews false
                step2 toggleViews false
                gotoView5()
            }
        })
    }

    /**
     * Nothing in this class calls this method, so the page at index 3 is never opened.
     */
    @Deprecated("view 4 is removed")
    private fun gotoView4() {
        log("[gotoView4]")
    }

    /**
     * Opens the last page, index 4. It hides next and clears next's listener, so previous is the
     * only way back.
     */
    private fun gotoView5() {
        log("[gotoView5]")
        viewPager.setCurrentItem(4)
        val step1 = listOf(tutorialView.findViewById<View>(R.id.view5), tutorialView.findViewById<View>(R.id.view5Text), tutorialView.findViewById<View>(R.id.view5View))

        // The skip view is relabelled on this page; its previous listener restores the usual label
        // and shows next again before going back to page 2.
        skip.setText(R.string.screen225_body)
        next.show(false)
        step1 toggleViews false

        val h1 = Handler()
        h1.postDelayed(object : Runnable {
            override fun run() {

                step1 toggleViews true

            }
        },400)
        previous.setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                listOf(h1).disableHandlers()
                skip.setText(R.string.button_skip_tutorial)
                next.show(true)
                step1 toggleViews false
                gotoView3()
            }
        })

        next.setOnClickListener(null)
    }

    // Hides the views (gone) unless visible is set
    infix fun List<View>.toggleViews(visible: Boolean) {
        // gone(!visible) is called on every view in the list, so true shows them all and false
        // hides them all.
        for (v in this){
            v.gone(!visible)
        }
    }

    private fun List<Handler>.disableHandlers() {
        for (handler in this){
            // A null token removes every pending callback and message on that Handler; since each
            // Handler here posts exactly one runnable, this cancels just that reveal step.
            handler.removeCallbacksAndMessages(null)
        }
    }

    /**
     * These fields are assigned in load; reading one before load throws
     * UninitializedPropertyAccessException.
     */
    lateinit var next : View
    lateinit var previous : View
    lateinit var circleIndicator : CircleIndicator
    lateinit var viewPager : FragmentViewPager
}
