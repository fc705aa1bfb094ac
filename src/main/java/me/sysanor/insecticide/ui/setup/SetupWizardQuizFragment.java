/*
 * Runs a paged quiz for one dispenser and turns the answers into a Schedule. onViewCreated picks
 * the dispenser (from the one-step-setup listener if there is one, else from the arguments), loads
 * that dispenser's saved Quiz and firmware version, and builds a pager with one page per question,
 * plus a trailing weather-consent page when forecasts are off. Scroll callbacks attach answer
 * listeners to the pages. Each answer stores the quiz and moves on. The last answer, the Done
 * button, the weather page and the continue label all end in onContinuePressed, which builds the
 * schedule, pushes it to the dispenser unless this is the first start, notifies the listener and
 * navigates away. The quiz, dispenser and adapter fields, set in onViewCreated, are read by every
 * handler.
 */
package me.sysanor.insecticide.ui.setup;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.common.android.utils.ContextHelper;
import com.common.android.utils.extensions.FragmentExtensions;
import com.common.android.utils.extensions.MathExtensions;
import com.common.android.utils.extensions.ResourceExtensions;
import com.common.android.utils.extensions.ViewExtensions;
import com.common.android.utils.interfaces.Backpress;
import com.eftimoff.viewpagertransformers.ZoomInTransformer;
import com.solnelix.homemat.R;
import com.ogaclejapan.smarttablayout.utils.v4.Bundler;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;
import com.sbrukhanda.fragmentviewpager.FragmentViewPager;

import kotlin.Unit;

import me.sysanor.insecticide.MainActivity;
import me.sysanor.insecticide.dispenser.Dispenser;
import me.sysanor.insecticide.firmwareConfig.FWVersion;
import me.sysanor.insecticide.models.Schedule;
import me.sysanor.insecticide.models.ScheduleExtentions;
import me.sysanor.insecticide.models.quiz.Answer;
import me.sysanor.insecticide.models.quiz.Question;
import me.sysanor.insecticide.models.quiz.Quiz;
import me.sysanor.insecticide.models.quiz.QuizMode;
import me.sysanor.insecticide.storage.LocalUser;
import me.sysanor.insecticide.storage.LocalUserExtentions;
import me.sysanor.insecticide.ui.ViewHelper;
import me.sysanor.insecticide.ui.v2.setup.AccuWeatherQuestionFragment;
import me.sysanor.insecticide.ui.v2.setup.oneStepSetup.OneStepSetupParentFragment;
import me.sysanor.insecticide.utils.Logger;

import net.vallavan.android.recyclerviewpresenter.OnItemClickListener;

import org.parceler.Parcels;

public class SetupWizardQuizFragment extends OneStepSetupParentFragment implements Backpress {

    public void setOnCompleteListener(OnCompleteListener onCompleteListener) {
        this.onCompleteListener = onCompleteListener;
    }

    /**
     * Receives the dispenser and the schedule chosen in onContinuePressed. When no listener is
     * set, nothing is notified and navigation still happens.
     */
    public interface OnCompleteListener {
        void onSetupWizardComplete(Dispenser dispenser, Schedule schedule);
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_setup_wizard_quiz;
    }

    public static final String ON_COMPLETE = "ON_COMPLETE";
    /**
     * Argument key for the first-start flag, equal to the class's simple name. It is read in
     * onViewCreated and passed on unchanged to the weather page.
     */
    public static final String FIRST_START = SetupWizardQuizFragment.class.getSimpleName();

    private FragmentPagerItemAdapter adapter;

    /**
     * True during initial setup. It hides the top back layout, makes onBackPressed return true,
     * skips sending the schedule to the dispenser, and sends the user on to
     * ConnectingDispenserFragment instead of going back.
     */
    private boolean isFirstStart;
    private Quiz quiz;
    private Dispenser dispenser;
    private FWVersion fwVersion;

    private OnCompleteListener onCompleteListener;

    @BindView(R.id.actionBarQuiz)
    View actionBarQuiz;

    @BindView(R.id.setupTitleQuiz)
    View setupTitleQuiz;

    @BindView(com.solnelix.homemat.spain.R.id.continue_label)
    TextView continueButton;

    @BindView(R.id.setup_back)
    TextView lowerBackButton;

    @BindView(R.id.setup_next)
    TextView nextButton;

    @BindView(com.solnelix.homemat.spain.R.id.back)
    View backLayout;

    @BindView(R.id.back_label)
    TextView backLabel;

    @BindView(com.solnelix.homemat.spain.R.id.pager_fragments)
    FragmentViewPager viewPager;

    /**
     * Read from the "OneStepSetup" argument; when true, setupActionBar hides the quiz's own action
     * bar and title.
     */
    private boolean oneStepSetup = false;

    @Override
    public int onEnterStatusBarColor() {
        return R.color.provide_email_actionbar_text_color;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Skips all setup once the fragment is no longer attached to its activity.
        if (!isAdded()) return;

        backLabel.setText(R.string.button_cancel);

        Bundle args = getArguments();

        if (args != null) {
            isFirstStart = args.getBoolean(FIRST_START, false);
            // With a one-step-setup listener present, the dispenser comes from it and any
            // dispenser parcel in the arguments is ignored.
            if (getOneStepSetupListener() == null) {
                dispenser = Parcels.unwrap(args.getParcelable(Dispenser.class.getCanonicalName()));
            } else {
                dispenser = getOneStepSetupListener().getDispenser();
            }
            // Without a dispenser, the method returns before the adapter, pager and action bar are
            // set up.
            if (dispenser == null) return;
            quiz = LocalUserExtentions.Companion.loadQuiz(dispenser.getUuid(), getContext());


            // A firmware-version string in the arguments takes precedence over the dispenser's own
            // version when building schedules.
            if (args.containsKey(FWVersion.class.getCanonicalName())) {
                fwVersion = Dispenser.Companion.getFirmwareVersion(args.getString(FWVersion.class.getCanonicalName()));
            } else {
                fwVersion = dispenser.getFirmwareVersion();
            }
            oneStepSetup = args.getBoolean("OneStepSetup", false);
        }

        Logger.INSTANCE.v(tag(), "isFirstStart=" + isFirstStart);
        Logger.INSTANCE.v(tag(), "[onViewCreated] dispenser: " + dispenser);
        Logger.INSTANCE.v(tag(), "[onViewCreated] fwVersion: " + fwVersion);

        adapter = createPageAdapterFrom(quiz, getChildFragmentManager(), isFirstStart);

        initViewPager();

        backLayout.setVisibility(isFirstStart ? View.GONE : View.VISIBLE);

        setupActionBar();
    }

    private void initViewPager() {
        // Keeps one page on each side alive, so a neighbouring question fragment keeps the answer
        // listener attached while scrolling.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setPageTransformer(true, new ZoomInTransformer());
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(createPageChangeListener());
        // init controls
        setControlsByPagePosition(0);
    }

    private void setupActionBar() {
        Logger.INSTANCE.v(tag(), "setupActionBar: " + oneStepSetup);
        if (oneStepSetup) {
            actionBarQuiz.setVisibility(View.GONE);
            setupTitleQuiz.setVisibility(View.GONE);
        }
    }

    /**
     * Example: a quiz with 3 questions gives pages Question_0 to Question_2, each carrying its
     * Question as a parcel. If forecasts are not enabled, a fourth page, AccuWeatherQuestion, is
     * added and receives the first-start flag, so the adapter count is 3 or 4.
     */
    private static FragmentPagerItemAdapter createPageAdapterFrom(Quiz quiz, FragmentManager fragmentManager, boolean isFirstStart) {
        FragmentPagerItems.Creator pageCreator = FragmentPagerItems.with(ContextHelper.getContext());
        for (int i = 0; i < quiz.getQuestions().size(); i++) {
            Logger.INSTANCE.v("", "[Quiz] question SetupWizardQuizFragment: " + quiz.getQuestions().get(i));
            pageCreator.add("Question_" + i, SetupWizardQuestionFragment.class, new Bundler()
                    .putParcelable(Question.class.getCanonicalName(), Parcels.wrap(quiz.getQuestions().get(i)))
                    .get());
        }

        if (!LocalUser.INSTANCE.forecastEnabled()) {
            pageCreator.add("AccuWeatherQuestion", AccuWeatherQuestionFragment.class, new Bundler()
                    .putBoolean(FIRST_START, isFirstStart)
                    .get());
        }
        return new FragmentPagerItemAdapter(fragmentManager, pageCreator.create());
    }

    private boolean isFirstQuestion(int position) {
        return position == 0;
    }

    /**
     * Refers to the last pager page, which is the weather page when that page exists. With 3
     * questions plus the weather page, the last position is 3, not 2.
     */
    private boolean isLastQuestion(int position) {
        return position == adapter.getCount() - 1;
    }

    private ViewPager.OnPageChangeListener createPageChangeListener() {
        return new ViewPager.OnPageChangeListener() {
            @Override
            @SuppressWarnings("ConstantConditions")
            public void onPageScrolled(int pagePosition, float positionOffset, int positionOffsetPixels) {
                // Listeners are (re)attached on every scroll callback, as pages are created by the
                // adapter rather than here. The instanceof checks also skip a page that is not
                // available yet.
                Fragment fragment = adapter.getPage(pagePosition);

                if (fragment instanceof SetupWizardQuestionFragment) {
                    ((SetupWizardQuestionFragment) fragment).setOnItemClickListener(onAnswerPressed(pagePosition));
                }

                if (fragment instanceof AccuWeatherQuestionFragment) {
                    ((AccuWeatherQuestionFragment) fragment).setAnswerListener(SetupWizardQuizFragment.this::onAccuWeatherAnswer);
                }
            }

            @Override
            public void onPageSelected(int position) {
                Logger.INSTANCE.v(tag(), "[onPageSelected] " + position);
                // Refreshes the back, next and continue controls for the newly shown page.
                setControlsByPagePosition(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        };
    }

    @NonNull
    private OnItemClickListener<Answer> onAnswerPressed(final int pagePosition) {
        // Captures the page position, so the handler knows which question the tapped answer
        // belongs to.
        return (model, rowView, position) -> onAnswerSelected(pagePosition, model, rowView, position);
    }

    /**
     * Records the tapped index on the question, saves the quiz for this dispenser, refreshes the
     * controls, then advances or finishes. Example: with 3 questions and a weather page, answering
     * position 2 scrolls to the weather page. Without a weather page, position 2 is last and
     * onContinuePressed runs at once.
     */
    void onAnswerSelected(int pagePosition, Answer answer, View rowView, int answerPosition) {
        Logger.INSTANCE.v(tag(), "aaaaaa [onAnswerPressed] pagePosition:" + pagePosition + ", answerPosition: " + answerPosition);

        quiz.getQuestions().get(pagePosition).selectIndex(answerPosition);

        enableNextButton(hasSelectedAnswerAt(pagePosition));

        LocalUser.INSTANCE.storeQuiz(dispenser.getUuid(), quiz);

        Logger.INSTANCE.v(tag(), "[onAnswerPressed] answer.toString():" + answer.toString());

        setControlsByPagePosition(pagePosition);

        Logger.INSTANCE.v(tag(), "[onAnswerPressed] isLastQuestion(pagePosition):" + isLastQuestion(pagePosition));

        if (!isLastQuestion(pagePosition)) {
            nextPage();
        } else {
            onContinuePressed();
        }
    }

    private void enableNextButton(boolean enable) {
        if (nextButton != null) {
            // Green text marks an enabled Next; otherwise it shares the status-bar text colour.
            int textColor = enable ? R.color.getting_started_green : R.color.provide_email_actionbar_text_color;
            nextButton.setTextColor(ResourceExtensions.color(textColor));
            nextButton.setEnabled(enable);
        }
    }

    /**
     * The lower back button is hidden on page 0. Next is enabled only if the shown question has a
     * selected answer, so it is always disabled on the weather page. The continue label is hidden,
     * but its text still tracks whether the quiz is complete.
     */
    private void setControlsByPagePosition(int pagePosition) {
        ViewExtensions.showViews(!isFirstQuestion(pagePosition), lowerBackButton);
        enableNextButton(hasSelectedAnswerAt(pagePosition));
        ViewExtensions.hideViews(this.isFirstStart, backLayout);
        ViewExtensions.hideViewsCompletely(continueButton);

        continueButton.setText(quiz.allQuestionsAnswered() ? R.string.button_continue : R.string.button_skip);

        // Shows Done only when every question is answered and the last page is showing; nextPage
        // applies the same test to finish.
        nextButton.setText(quiz.allQuestionsAnswered() && isLastQuestion(pagePosition) ? R.string.button_done : R.string.button_next);
    }

    public void previousPage() {
        ViewHelper.vibrateOnPressed();
        smoothScrollToPage(viewPager.getCurrentItem() - 1);
    }

    @OnClick(R.id.setup_next)
    public void nextPage() {
        Logger.INSTANCE.v(tag(), "[nextPage]");
        Logger.INSTANCE.v(tag(), "[nextPage] quiz.allQuestionsAnswered(): " + quiz.allQuestionsAnswered());
        Logger.INSTANCE.v(tag(), "[nextPage] isLastQuestion(viewPager.getCurrentItem()): " + isLastQuestion(viewPager.getCurrentItem()));


        // On the last page with the quiz complete, Next finishes the quiz. Otherwise it scrolls
        // forward only once the current question has an answer.
        if (quiz.allQuestionsAnswered() && isLastQuestion(viewPager.getCurrentItem())) {
            onContinuePressed();
        } else {
            ViewHelper.vibrateOnPressed();
            Logger.INSTANCE.v(tag(), "[nextPage] hasSelectedAnswerAt(viewPager.getCurrentItem()): " + hasSelectedAnswerAt(viewPager.getCurrentItem()));
            // only go to next quiz question
            if (hasSelectedAnswerAt(viewPager.getCurrentItem())) {
                smoothScrollToPage(viewPager.getCurrentItem() + 1);
            }
        }
    }

    private boolean hasSelectedAnswerAt(int pagePosition) {
        // The position equal to the question count is the weather page, which holds no quiz
        // answer, so false is returned there.
        return pagePosition != quiz.getQuestions().size()
                ? quiz.getQuestions().get(pagePosition).getSelected() != null
                : false;
    }

    public void smoothScrollToPage(int pagePosition) {
        // Clamping keeps previousPage from page 0 at position 0 (it passes -1).
        viewPager.setCurrentItem(MathExtensions.clamp(pagePosition, 0, adapter.getCount()), true);
    }

    @OnClick(com.solnelix.homemat.spain.R.id.back)
    void back() {
        ViewHelper.vibrateOnPressed();
        // Hands the press to the activity's back handling; this fragment's own onBackPressed
        // answer is isFirstStart.
        getActivity().onBackPressed();
    }

    /**
     * Bound to the lower back button. It steps back through previousPage.
     */
    @OnClick(R.id.setup_back)
    public void onLowerBackPressed() {
        // Page 0 has no previous page, so the press is ignored there.
        if (viewPager.getCurrentItem() > 0) {
            previousPage();
        }
    }

    /**
     * Assumes the host activity is MainActivity. It turns the forecast helper on or off to match
     * the answer, then always finishes the quiz.
     */
    public Unit onAccuWeatherAnswer(Boolean answer) {
        MainActivity activity = (MainActivity) getActivity();

        if (answer) {
            activity.getForecastHelper().enable();
        } else {
            activity.getForecastHelper().disable();
        }
        onContinuePressed();
        return Unit.INSTANCE;
    }

    @OnClick(com.solnelix.homemat.spain.R.id.continue_label)
    void onContinuePressed() {
        ViewHelper.vibrateOnPressed();

        Logger.INSTANCE.v(FragmentExtensions.TAG, "aaaaaa [onContinuePressed] quiz.allQuestionsAnswered(): " + quiz.allQuestionsAnswered());
        // A fully answered quiz is converted with asSchedule. Otherwise the default schedule for
        // fwVersion is used.
        Schedule schedule = quiz.allQuestionsAnswered() ? quiz.asSchedule(fwVersion) : Schedule.Companion.defaultSchedule(fwVersion);

        // Back-fills the unanswered questions from the default schedule, so the stored quiz
        // matches the schedule that is sent.
        if (!quiz.allQuestionsAnswered()) {
            // if not all questions were answered then select default answers
            quiz.selectAnswers(schedule, fwVersion);
        }

        Logger.INSTANCE.v(FragmentExtensions.TAG, "[onContinuePressed] " + schedule);
        LocalUser.INSTANCE.storeQuiz(dispenser.getUuid(), quiz);

        // Outside first start, the schedule is completed against the dispenser's own firmware
        // version (not the fwVersion override), set as its smart mode, then published, followed by
        // the delayed smart-mode publish.
        if (!isFirstStart && dispenser != null) {
            ScheduleExtentions.Companion.completeSmartScheduleSetup(schedule, dispenser.getFirmwareVersion());
            Logger.INSTANCE.v(FragmentExtensions.TAG, "aaaaaa schedule: " + schedule + ", QuizMode: " + QuizMode.Companion.fromString(schedule.getHtp()).getQuizName());
            dispenser.setSmartMode(schedule);
            dispenser.publishSmartSchedule(schedule);
            dispenser.publishDelayedSmartMode();
        }

        if (onCompleteListener != null) {
            onCompleteListener.onSetupWizardComplete(dispenser, schedule);
        }

        navigateToNextFragment();
    }

    /**
     * With a one-step-setup listener, that listener ends the setup. Otherwise a later run goes
     * back, and a first start fades to ConnectingDispenserFragment, passing the dispenser as a
     * parcel.
     */
    private void navigateToNextFragment() {
        Logger.INSTANCE.v(FragmentExtensions.TAG, "[navigateToNextFragment]");
        Logger.INSTANCE.v(FragmentExtensions.TAG, "[navigateToNextFragment] getOneStepSetupListener(): " + getOneStepSetupListener());
        if (getOneStepSetupListener() != null) {
            getOneStepSetupListener().finishSetup();
        } else {
            if (!isFirstStart) {
                back();
            } else {
                FragmentExtensions.replaceByFading(new Bundler()
                        .putParcelable(Dispenser.class.getCanonicalName(), Parcels.wrap(dispenser))
                        .into(new me.sysanor.insecticide.ui.v2.setup.ConnectingDispenserFragment()));
            }
        }
    }

    /**
     * Reports isFirstStart to the Backpress caller, so the answer is true only during initial
     * setup.
     */
    @Override
    public boolean onBackPressed() {
        return this.isFirstStart;
    }
}
