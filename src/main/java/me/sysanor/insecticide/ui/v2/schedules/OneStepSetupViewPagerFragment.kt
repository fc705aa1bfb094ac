/*
 * Runs the one-step dispenser setup as a pager of child pages. All pages share one
 * OneStepSetupListener to move forward and back, cancel and finish, and that listener calls
 * onPageLeft and onPageLanded on the pages it moves between. addPages builds the page list once
 * the view exists, and adds the email and location-permission pages only when they are needed.
 * Separately, completeDispenserSetup pings the new dispenser and answers each update from it with
 * the next setup command until nothing is missing. setupFinished is signalled only after both that
 * process and a page's finishSetup call, and pinging ends with the view.
 */
package me.sysanor.insecticide.ui.v2.schedules

import android.Manifest
import android.os.Bundle
import android.os.Handler
import android.view.View

import com.common.android.utils.extensions.clamp
import com.common.android.utils.extensions.clearBackStack
import com.common.android.utils.extensions.encodeBase64
import com.common.android.utils.misc.Bundler
import com.solnelix.homemat.R

import kotlin.properties.Delegates

import kotlinx.android.synthetic.main.fragment_view_pager_empty.*

import me.sysanor.insecticide.AppCountry
import me.sysanor.insecticide.dispenser.Dispenser
import me.sysanor.insecticide.dispenser.DispenserMode
import me.sysanor.insecticide.dispenser.commands.FactoryResetCmd
import me.sysanor.insecticide.dispenser.commands.HeaterTuneCmd
import me.sysanor.insecticide.dispenser.commands.SetupCmd
import me.sysanor.insecticide.misc.SynchronizedObservableRxList.ChangeType
import me.sysanor.insecticide.misc.addTo
import me.sysanor.insecticide.misc.asString
import me.sysanor.insecticide.misc.hide
import me.sysanor.insecticide.misc.log
import me.sysanor.insecticide.misc.replaceByFading
import me.sysanor.insecticide.models.Schedule
import me.sysanor.insecticide.models.ScheduleExtentions
import me.sysanor.insecticide.network.WifiHelper
import me.sysanor.insecticide.rx.DispenserRx
import me.sysanor.insecticide.services.MessageServiceProvider
import me.sysanor.insecticide.storage.LocalUser
import me.sysanor.insecticide.storage.LocalUserExtentions
import me.sysanor.insecticide.tracking.PubNubDispenserReporting
import me.sysanor.insecticide.ui.BaseFragment
import me.sysanor.insecticide.ui.dispenser.ViewPagerPresenterAdapter
import me.sysanor.insecticide.ui.setup.DispenserNameSetupFragment
import me.sysanor.insecticide.ui.setup.DispenserSuggestQuizSetupFragment
import me.sysanor.insecticide.ui.setup.SetupWizardQuizFragment
import me.sysanor.insecticide.ui.v2.setup.ConnectingDispenserFragment
import me.sysanor.insecticide.ui.v2.setup.ProvideEmailFragment
import me.sysanor.insecticide.ui.v2.setup.oneStepSetup.DispenserGroupNameSetupFragment
import me.sysanor.insecticide.ui.v2.setup.oneStepSetup.OneStepSetupAskLocationPermissionFragment
import me.sysanor.insecticide.ui.v2.setup.oneStepSetup.OneStepSetupFragment
import me.sysanor.insecticide.ui.v2.setup.oneStepSetup.OneStepSetupInsertDispenserTutorialFragment
import me.sysanor.insecticide.ui.v2.setup.oneStepSetup.OneStepSetupLoadingFragment
import me.sysanor.insecticide.ui.v2.setup.oneStepSetup.OneStepSetupParentFragment
import me.sysanor.insecticide.ui.v2.setup.oneStepSetup.forgetAllDispenserWifis
import me.sysanor.insecticide.ui.v2.setup.oneStepSetup.isValidDispenserSSID
import me.sysanor.insecticide.ui.v2.tabs.TabsFragment

import permissions.dispatcher.PermissionUtils

import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription

/**
 * All constructor parameters have defaults, so Kotlin also generates the no-argument constructor
 * that fragment recreation needs.
 */
class OneStepSetupViewPagerFragment(
    override val layout: Int = R.layout.fragment_view_pager_empty,
    override val container: Int = R.id.fragment_container_tabs) : BaseFragment() {
  /**
   * Set to true when the user cancels, and on close for a user who already had a dispenser.
   */
  var closeRequested = false
  /**
   * True only once onAddOrUpdateDispenser finds nothing left to send; together with the next flag
   * it decides what dispenserSetupFinished does.
   */
  var dispenserSetupFinished = false
  /**
   * True once a page calls finishSetup; until then a completed dispenser does not move the pager.
   */
  var dispenserSetupFinishRequested = false
  var setupComplete = false
  /**
   * This and hasAddedDispenser read LocalUser once, when the fragment is built, so they describe
   * the state before this setup began.
   */
  val isFirstDispenser = LocalUser.hasAddedDispenser().not()
  var newDispenser = Dispenser()
  var adapter: ViewPagerPresenterAdapter<Int> by Delegates.notNull()
  val hasAddedDispenser = LocalUser.hasAddedDispenser()
  val observableSetupFinished = OneStepSetupLoadingFragment.ObservableSetupFinished()
  /**
   * Index of the location-permission page, or -1 when no such page exists; it starts at 1 for the
   * case where the email page sits ahead of it, and drops to 0 otherwise.
   */
  var permissionsPageIndex = 1
  /**
   * Set by completeDispenserSetup; the lambda reads the listener's handler and subscriptions when
   * invoked, so it stops whichever ones are current at that moment.
   */
  private var releaseScheduleUpdates: (() -> Unit)? = null

  override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    setupViews()
    addPages()
    viewPager.currentItem = 0

    log(this) { "[onViewCreated] hasAddedDispenser: $hasAddedDispenser" }
  }

  private fun setupViews() {
    log(this) { "[setupViews]" }

    // The current page may consume the press first. Otherwise the listener steps back, and only a
    // false answer (not null) hands the press to the activity. Every page must be a
    // OneStepSetupParentFragment, or the cast throws.
    back.setOnClickListener {
      if (!isAdded || this.viewPager == null) return@setOnClickListener
      val currentFragment = adapter.getFragment(viewPager.currentItem)

      val hasEaten = (currentFragment as OneStepSetupParentFragment).onBackPress()
      if (!hasEaten) {
        val backResult = oneStepSetupListener.gotoPreviousPage()
        if (backResult == false) {
          try {
            activity?.onBackPressed() ?: Unit
          } catch (e: Throwable) {

          }
        }
      }
    }

    // The tag holds the current TopRightButtonText, so the click handler knows whether to cancel
    // or skip; changeTopRightButtonText updates the text and the tag together.
    cancelSetup.tag = TopRightButtonText.CANCEL
    cancelSetup.setOnClickListener {
      if (!isAdded) return@setOnClickListener
      when (cancelSetup.tag as TopRightButtonText) {
        TopRightButtonText.CANCEL -> {
          closeRequested = true
          // In the order addPages builds, the last five pages are name, group name, suggestion
          // quiz, wizard quiz and loading. Cancelling from any of them marks the new dispenser for
          // deletion, factory-resets it and removes it from the list. With nine pages, count - 5
          // is 4, the name page.
          if (viewPager.currentItem >= adapter.count - 5) {
            log(this) { "[cancelSetup] deleting dispenser: $newDispenser" }
            LocalUser.setDispenserToBeDeleted(newDispenser.uuid)
            newDispenser.publish(FactoryResetCmd())

            DispenserRx.dispensers.remove(newDispenser)
            log(this) { "[cancelSetup] isFirstDispenser: $isFirstDispenser" }
            if (isFirstDispenser) {
              LocalUser.hasAddedDispenser(false)
            }
          } else {
            log(this) { "[cancelSetup] delete dispenser not needed" }
          }

          activity?.onBackPressed()
        }
        // Skip restores the Cancel label before advancing one page.
        TopRightButtonText.SKIP -> {
          oneStepSetupListener.changeTopRightButtonText(TopRightButtonText.CANCEL)
          oneStepSetupListener.gotoNextPage(false)
        }
      }
    }

    // The adapter is a notNull delegate, so reading it before this line throws.
    adapter = ViewPagerPresenterAdapter(childFragmentManager)
    viewPager.adapter = adapter
  }

  /**
   * Read with each add(0) placing its page at the front, as permissionsPageIndex and the cancel
   * button's count - 5 assume, the final order is: email, location permission, insert tutorial,
   * OneStepSetup, name, group name, suggestion quiz, wizard quiz, loading.
   */
  private fun addPages() {
    adapter.add(0) { OneStepSetupLoadingFragment().setListener(oneStepSetupListener) }

    val quizExtras = Bundle().apply {
      putBoolean("OneStepSetup", true)
    }
    adapter.add(0) { SetupWizardQuizFragment().setListener(oneStepSetupListener).setArgument(quizExtras) as SetupWizardQuizFragment }
    adapter.add(0) { DispenserSuggestQuizSetupFragment().setListener(oneStepSetupListener) }
    adapter.add(0) { DispenserGroupNameSetupFragment().setListener(oneStepSetupListener) }
    adapter.add(0) { DispenserNameSetupFragment().setListener(oneStepSetupListener) }
    adapter.add(0) { OneStepSetupFragment().setScheduleListener(oneStepSetupScheduleListener).setListener(oneStepSetupListener) }
    adapter.add(0) { OneStepSetupInsertDispenserTutorialFragment().setListener(oneStepSetupListener) }

    // The permission page is added unless both coarse and fine location are already granted.
    if(!PermissionUtils.hasSelfPermissions(activity,
        Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)) {
      adapter.add(0) { OneStepSetupAskLocationPermissionFragment().setListener(oneStepSetupListener) }
    } else {
      permissionsPageIndex = -1
    }

    val emailMissing = LocalUser.loadEmail().isNullOrBlank()
    // The email page appears only for a user who already has a dispenser and no stored email.
    // Without it, the permission page moves from index 1 to 0.
    if (emailMissing && LocalUser.hasAddedDispenser()) {
      adapter.add(0) {
        Bundler()
            .putBoolean(ProvideEmailFragment.CONTINUE_WITH_VIEW_PAGER, true)
            .into(ProvideEmailFragment())
            .setListener(oneStepSetupListener)
      }
    } else {
      if (permissionsPageIndex != -1) {
        permissionsPageIndex--
      }
    }
    // No navigation call has run yet, so the first page is told directly that it has been landed
    // on. Every page must implement OneStepSetupPageLandedListener.
    adapter.notifyDataSetChanged()
    (adapter.getFragment(viewPager.currentItem) as OneStepSetupPageLandedListener).onPageLanded()
  }

  var oneStepSetupListener: OneStepSetupListener = object : OneStepSetupListener {
    // Returns true after stepping back, and false when the caller should leave the setup: when not
    // added, when on page 0, or when the previous page is the permission page at index 0. Returns
    // null on the name and loading pages, where back does nothing. Example: with the permission
    // page at 0 and the tutorial at 1, backIndex is 0, so the result is false rather than a second
    // permission prompt.
    override fun gotoPreviousPage(): Boolean? {
      if(isAdded) {
        val currentPage = adapter.getFragment(viewPager.currentItem)
        // onPageLeft runs before the checks below, so the page hears it is left even when the
        // method then returns false.
        if (currentPage !is DispenserNameSetupFragment && currentPage !is OneStepSetupLoadingFragment) {
          (currentPage as OneStepSetupPageLandedListener).onPageLeft()
        }

        // On page 0 this gives 0 rather than -1.
        val backIndex = clamp(viewPager.currentItem - 1, 0, adapter.count - 1)

        log(this) { "[gotoPreviousPage] backIndex: $backIndex" }

        log(this) { "[gotoPreviousPage] permissionsPageIndex: $permissionsPageIndex" }

        log(this) { "[gotoPreviousPage] adapter.getFragment(backIndex) is OneStepSetupAskLocationPermissionFragment: ${adapter.getFragment(backIndex) is OneStepSetupAskLocationPermissionFragment}" }

        if(viewPager.currentItem == 0 || (permissionsPageIndex == 0 && adapter.getFragment(backIndex) is OneStepSetupAskLocationPermissionFragment)) {

          return false
        }

        if (adapter.getFragment(viewPager.currentItem) !is DispenserNameSetupFragment &&
            adapter.getFragment(viewPager.currentItem) !is OneStepSetupLoadingFragment) {

          viewPager?.setCurrentItem(backIndex, true)
          (adapter.getFragment(viewPager.currentItem) as OneStepSetupPageLandedListener).onPageLanded()

          return true
        }

        return null
      }

      return false
    }



    // The move runs 400 ms later on a Handler bound to the calling thread's looper, and isAdded
    // covers a removal during that delay. gotoLast jumps to the loading page; otherwise the pager
    // steps once, clamped so it stays put on the last page. onPageLeft fires only when the page
    // changed, but onPageLanded fires every time.
    override fun gotoNextPage(gotoLast: Boolean) {
      Handler().postDelayed({
        if (this@OneStepSetupViewPagerFragment.isAdded) {
          val oldItem = viewPager.currentItem
          viewPager?.setCurrentItem(
              if (gotoLast) adapter.count - 1 else clamp(viewPager.currentItem + 1, 0,
                  adapter.count - 1), true)

          if (oldItem != viewPager.currentItem) {
            (adapter.getFragment(oldItem) as OneStepSetupPageLandedListener).onPageLeft()
          }

          (adapter.getFragment(viewPager.currentItem) as OneStepSetupPageLandedListener).onPageLanded()
        }
      }, 400)

    }

    // Unlike the Cancel button, this does not delete or reset the new dispenser.
    override fun cancelSetup() {
      log(this) { "[cancelSetup]" }
      activity?.onBackPressed()
    }

    // The pager moves to the last page whether or not the dispenser has finished.
    override fun finishSetup() {
      log(this) { "[finishSetup] hasAddedDispenser: $hasAddedDispenser" }
      dispenserSetupFinishRequested = true
      PubNubDispenserReporting.trackNewUser()
      dispenserSetupFinished()
    }

    override fun closeSetup() {
      log(this) { "[closeSetup] hasAddedDispenser: $hasAddedDispenser" }

      // A user who already had a dispenser simply goes back; for a first dispenser, the back stack
      // is cleared and the tabs are shown.
      if (hasAddedDispenser) {
        closeRequested = true
        activity?.onBackPressed()
      } else {
        // first dispenser
        clearBackStack()
        TabsFragment().replaceByFading()
      }
    }

    override fun getDispenser() = newDispenser

    // Becomes true only in the final branch of onAddOrUpdateDispenser.
    override fun setupComplete() = setupComplete

    override fun hideActionBarButtons(hideBack: Boolean, hideCancel: Boolean) {
      back.hide(hideBack)
      cancelSetup.hide(hideCancel)
    }

    override fun getObservableSetupFinished() = observableSetupFinished

    override fun changeTopRightButtonText(topRightButtonText: TopRightButtonText) {
      cancelSetup.text = topRightButtonText.text
      cancelSetup.tag = topRightButtonText
    }
  }

  interface OneStepSetupListener {
    fun gotoNextPage(gotoLast: Boolean = false)
    fun gotoPreviousPage(): Boolean?
    fun getDispenser(): Dispenser
    fun setupComplete(): Boolean
    fun getObservableSetupFinished(): OneStepSetupLoadingFragment.ObservableSetupFinished
    fun closeSetup()
    fun finishSetup()
    fun cancelSetup()
    fun changeTopRightButtonText(topRightButtonText: TopRightButtonText)
    fun hideActionBarButtons(hideBack: Boolean = true, hideCancel: Boolean = true)
  }

  /**
   * Keeps the ping handler and subscriptions across calls. scheduleUpdateTracked makes only the
   * first schedule publish pass true to publishSmartSchedules.
   */
  var oneStepSetupScheduleListener: OneStepSetupScheduleListener = object : OneStepSetupScheduleListener {
    var handler: ConnectingDispenserFragment.PingHandler? = null
    var subscriptions: CompositeSubscription? = null
    var scheduleUpdateTracked = false
    // Can be called repeatedly: the previous handler and subscriptions are stopped first. A new
    // PingHandler is then built for the current dispenser and starts only after the subscription
    // exists.
    override fun completeDispenserSetup() {
      log(this) { "[completeDispenserSetup] dispenser: ${oneStepSetupListener.getDispenser()}" }
      handler?.stop()
      subscriptions?.unsubscribe()
      releaseScheduleUpdates = { handler?.stop(); subscriptions?.unsubscribe() }
      handler = ConnectingDispenserFragment.PingHandler(oneStepSetupListener.getDispenser())
      log(this) { "[completeDispenserSetup] 11" }
      log(this) { "[completeDispenserSetup] 33" }
      subscribeToDispenserUpdates()
      log(this) { "[completeDispenserSetup] 44" }
      handler?.start()
      log(this) { "[completeDispenserSetup] 22" }
    }

    // Merges the list's change stream with currentRxList, subscribes on a new thread and handles
    // results on the main thread. Only ADD and UPDATE changes for a dispenser equal to the setup
    // dispenser act; an error is printed and, per Rx, ends the stream. Afterwards it asks the
    // PubNub service for hereNow.
    private fun subscribeToDispenserUpdates() {
      log(this) { "[subscribeToDispenserUpdates]" }
      subscriptions = CompositeSubscription()
      subscriptions?.let {
        DispenserRx.dispensers
            .observable
            .mergeWith(DispenserRx.dispensers.currentRxList)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
              log(this) { "[subscribeToDispenserUpdates] updates dispenser=$it" }
              // An update without an item is skipped, so the subscription stays open and later
              // updates continue the setup.
              val item = it.item ?: return@subscribe
              log(this) { "[subscribeToDispenserUpdates] item uuid=${item.uuid}" }
              log(this) { "[subscribeToDispenserUpdates] dispenser uuid=${oneStepSetupListener.getDispenser().uuid}" }

              if (oneStepSetupListener.getDispenser() == item) {
                when (it.changeType) {
                  ChangeType.UPDATE,
                  ChangeType.ADD -> onAddOrUpdateDispenser(item)
                  else -> {
                  }
                }
              } else {
                log(this) { "[subscribeToDispenserUpdates] Not our dispenser=${oneStepSetupListener.getDispenser()}" }
              }
            }, {
              it.printStackTrace()
            }).addTo(it)
      }

      log(this) { "[subscribeToDispenserUpdates] hereNow" }
      MessageServiceProvider.pubNubService().hereNow()
      log(this) { "[subscribeToDispenserUpdates] hereNow DONE" }
    }

    // Each update takes at most one step, checked in this order: names, schedule, smart mode,
    // heater tune, done. The dispenser's next update reruns the checks, so setup advances one
    // command per reply. Example: a fresh dispenser with blank names gets a SetupCmd; once an
    // update shows both names, the schedule step runs.
    private fun onAddOrUpdateDispenser(item: Dispenser) {
      log(this) { "[onAddOrUpdateDispenser] Received update from dispenser $item" }
      val dispenser = oneStepSetupListener.getDispenser()
      // Later publishes from the setup dispenser use the info just received.
      dispenser.info = item.info

      log(this) { "[onAddOrUpdateDispenser] deviceNameBase64Decoded ${item.info.deviceNameBase64Decoded}" }
      log(this) { "[onAddOrUpdateDispenser] groupNameBase64Decoded ${item.info.groupNameBase64Decoded}" }

      log(this) { "[onAddOrUpdateDispenser] heaterTuneSupported: ${item.isHeaterTuneSupported}, heaterTune ${item.heaterTune()}" }

      if ((item.info.deviceNameBase64Decoded.isNullOrBlank())
          || (item.info.groupNameBase64Decoded.isNullOrBlank())) {

        log(this) {
          "[onAddOrUpdateDispenser] Publishing device name, dispenserName: ${LocalUser.selectedDispenserName}, groupdName: ${LocalUser.selectedDispenserGroupName}"
        }

        val sc = SetupCmd()
        // The device name is Base64-encoded here, while the group name goes to setGroupName
        // unencoded.
        sc.setup.dn = LocalUser.selectedDispenserName.encodeBase64()
        sc.setup.setGroupName(LocalUser.selectedDispenserGroupName)
        dispenser.publish(sc)
      } else if (item.smartSchedules().isEmpty()) {

        log(this) {
          "[onAddOrUpdateDispenser] Publishing schedule, dispenser?.firmwareVersion: ${dispenser.firmwareVersion}"
        }

        // Both the uuid and a stored quiz for it are asserted non-null, so a missing quiz throws
        // here.
        val quiz = LocalUserExtentions.loadQuiz(dispenser.uuid!!, context)

        log(this) { "[onAddOrUpdateDispenser] Publishing schedule, quiz: ${quiz}" }

        // A fully answered quiz gives a tailored schedule; otherwise the default is used, both for
        // the dispenser's firmware version.
        val schedule = if (quiz!!.allQuestionsAnswered()) {
          quiz.asSchedule(dispenser.firmwareVersion)
        } else {
          Schedule.defaultSchedule(dispenser.firmwareVersion)
        }

        log(this) { "[onAddOrUpdateDispenser] Publishing schedule, schedule: $schedule" }

        ScheduleExtentions.completeSmartScheduleSetup(schedule, dispenser.firmwareVersion)
        dispenser.info.schedule.add(schedule!!)
        dispenser.publishSmartSchedules(scheduleUpdateTracked.not())
        scheduleUpdateTracked = true
        // Smart mode is published in the same step, so the next branch runs only if a later reply
        // still shows a non-AUTO mode with the first schedule enabled.
        dispenser.publishSmartMode()
      } else if (item.mode() != DispenserMode.AUTO
          && item.smartSchedules()[0].isEnabled) {
        log(this) { "[onAddOrUpdateDispenser] Publishing smart mode" }
        dispenser.publishSmartMode()
      } else if (AppCountry.appCountry.heaterTuneCmdSupported && item.isHeaterTuneSupported && item.heaterTune().isEmpty()) {
        log(this) { "[onAddOrUpdateDispenser] Publishing heater tune" }
        dispenser.publish(HeaterTuneCmd.realHeaterTuneCmd())
      } else {
        log(this) { "[onAddOrUpdateDispenser] Finishing connection process" }
        log(this) { "[onAddOrUpdateDispenser] SETUP COMPLETE !!!!!!!" }

        // Pinging stops, but the subscription stays open until releaseScheduleUpdates runs.
        handler?.stop()
        setupComplete = true
        dispenserSetupFinished = true
        dispenserSetupFinished()
      }
    }
  }

  interface OneStepSetupScheduleListener {
    fun completeDispenserSetup()
  }

  interface OneStepSetupPageLandedListener {
    fun onPageLanded()
    fun onPageLeft()
  }

  /**
   * With both flags set, setupFinished is signalled only if the pager is already on the last page,
   * and the pager then jumps there. With only the request, it jumps to the loading page to wait.
   * With only the finish, nothing happens until finishSetup calls this again.
   */
  internal fun dispenserSetupFinished() {
    log(this) { "[dispenserSetupFinished] dispenserSetupFinished: $dispenserSetupFinished, dispenserSetupFinishRequested: $dispenserSetupFinishRequested" }
    if (dispenserSetupFinished && dispenserSetupFinishRequested) {
      if (viewPager.currentItem == adapter.count - 1) {
        observableSetupFinished.setupFinished()
      }
      oneStepSetupListener.gotoNextPage(true)
    } else if (dispenserSetupFinishRequested) {
      oneStepSetupListener.gotoNextPage(true)
    }
  }

  override fun onDestroy() {
    // If the phone is still on a dispenser network, all dispenser networks are forgotten and
    // WifiHelper reconnects.
    if (isValidDispenserSSID(WifiHelper.getCurrentSSID())) {
      log(this) { "[onDestroy] forgetting homemat networks" }
      forgetAllDispenserWifis()
      WifiHelper.reconnect()
    }

    super.onDestroy()
  }

  /** The pinging and the dispenser updates of completeDispenserSetup end with the pager's view. */
  override fun onDestroyView() {
    releaseScheduleUpdates?.invoke()
    super.onDestroyView()
  }

  override fun onBackPressed(): Boolean {
    log(this) { "[onBackPressed]" }
    return super.onBackPressed()
  }

  /**
   * Takes the same path as tapping the back button.
   */
  fun onBackPress() {
    back?.performClick()
  }

  fun hasPreviousPages(): Boolean {
    // With no view pager, null != 0 makes this true.
    return viewPager?.currentItem != 0
  }

  /**
   * Each label is read through asString when the enum is initialized.
   */
  enum class TopRightButtonText(val text: String) {
    SKIP(asString(R.string.button_skip)),
    CANCEL(asString(R.string.button_cancel))
  }
}
