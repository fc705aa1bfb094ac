/*
 * Fills a vertical RecyclerView with Answer items, each shown through AnswerPresenter, and styles
 * answer TextViews as selected or not. setupAnswersViews must run first with a RecyclerView. It
 * creates the adapter that add and setOnItemClickListener use, and until then that adapter is
 * null.
 */
package me.sysanor.insecticide.models.quiz;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.solnelix.homemat.R;

import me.sysanor.insecticide.ui.v2.setup.manualSetup.AnswerPresenter;
import me.sysanor.insecticide.utils.Logger;

import net.vallavan.android.recyclerviewpresenter.OnItemClickListener;
import net.vallavan.android.recyclerviewpresenter.PresenterAdapter;

public class SetupWizardQuestionExtentions {
  private static final String TAG = SetupWizardQuestionExtentions.class.getSimpleName();
  private PresenterAdapter<Answer> adapter;

  public void setupAnswersViews(
      Context context,
      View view) {
    Logger.INSTANCE.v(TAG, "[setupAnswersViews]");

    // Any other kind of view is only logged; the adapter is not created or replaced in that case.
    if (!(view instanceof RecyclerView)) {
      Logger.INSTANCE.w(TAG, "[setupAnswersViews] view should be instanceof RecyclerView");
      return;
    }

    RecyclerView list = (RecyclerView) view;
    adapter = new PresenterAdapter<>();

    list.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
    list.setAdapter(adapter);
  }

  public void add(Answer answer, int position) {
    Logger.INSTANCE.v(TAG, "[add]");
    // Items are appended in call order.
    adapter.add(answer, AnswerPresenter.class);
  }

  public void setOnItemClickListener(@Nullable OnItemClickListener<Answer> listener) {
    adapter.setOnItemClickListener(listener);
  }

  /**
   * A selected view gets the getting_started_button background with white text; an unselected one
   * gets the setup_wizard_button background with getting_started_green text.
   */
  public static void select(boolean selected, TextView textView) {
    textView.setBackgroundResource(selected ? R.drawable.getting_started_button : R.drawable.setup_wizard_button);
    textView.setTextColor(ContextCompat.getColor(textView.getContext(), selected ? R.color.white : R.color.getting_started_green));
  }
}
