/*
 * Shows one quiz question with an optional image, a text label and a list of answers.
 * onViewCreated creates the answer helper and attaches it to the list view. It then reads the
 * Question, wrapped with Parceler and stored in the arguments under the Question class's canonical
 * name, and passes it to onQuestion. onQuestion fills in the image, the label and the answer rows.
 * Answer clicks go to whatever listener is passed through setOnItemClickListener.
 */
package me.sysanor.insecticide.ui.setup;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.solnelix.homemat.spain.R;

import me.sysanor.insecticide.models.quiz.Answer;
import me.sysanor.insecticide.models.quiz.Question;
import me.sysanor.insecticide.models.quiz.SetupWizardQuestionExtentions;
import me.sysanor.insecticide.ui.BaseFragment;
import me.sysanor.insecticide.utils.Logger;

import net.vallavan.android.recyclerviewpresenter.OnItemClickListener;

import org.parceler.Parcels;

public class SetupWizardQuestionFragment extends BaseFragment {

    @Override
    protected int getLayout() {
        return com.solnelix.homemat.R.layout.fragment_wizard_question_toberemoved;
    }

    @Override
    public int onEnterStatusBarColor() {
        return com.solnelix.homemat.R.color.provide_email_actionbar_text_color;
    }

    @BindView(com.solnelix.homemat.R.id.questionImage)
    ImageView questionImage;

    @BindView(R.id.label)
    TextView label;

    @BindView(R.id.list)
    View list;

    /**
     * Created in onViewCreated. Both onQuestion and setOnItemClickListener use it, so neither
     * works before the view is created.
     */
    private SetupWizardQuestionExtentions setupWizardQuestionExtentions;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setupWizardQuestionExtentions = new SetupWizardQuestionExtentions();
        // The helper is attached to the list before onQuestion adds any answers to it.
        setupWizardQuestionExtentions.setupAnswersViews(getActivity(), list);

        Bundle arguments = getArguments();
        // Without arguments, the screen keeps its layout defaults and shows no answers.
        if (arguments != null) {
            Question question = Parcels.unwrap(arguments.getParcelable(Question.class.getCanonicalName()));
            onQuestion(question);
        }
    }

    @SuppressWarnings("ConstantConditions")
    private void onQuestion(Question question) {
        // A missing or null parcel leaves the views untouched.
        if (question != null) {
            Logger.INSTANCE.v(tag(), "[Quiz] question SetupWizardQuestionFragment: " + question);
            Logger.INSTANCE.v(tag(), "[onQuestion] question.getImage: " + question.getImage());
            // A resource id of 0 means no image, so the image from the layout stays.
            if (question.getImage() != 0)
                questionImage.setImageResource(question.getImage());

            Logger.INSTANCE.v(tag(), "[onQuestion] question.localizationKey: " + question.getQuestionResId());
            label.setText(question.getQuestionResId());
            for (Answer answer : question.getAnswers()) {
                // The index comes from indexOf, which gives the first equal answer. For example,
                // answers A, B and C get 0, 1 and 2.
                setupWizardQuestionExtentions.add(answer, question.getAnswers().indexOf(answer));
            }
        }
    }

    /**
     * Null is allowed by the annotation and is forwarded to the helper unchanged.
     */
    public void setOnItemClickListener(@Nullable OnItemClickListener<Answer> onItemClickListener) {
        setupWizardQuestionExtentions.setOnItemClickListener(onItemClickListener);
    }
}
