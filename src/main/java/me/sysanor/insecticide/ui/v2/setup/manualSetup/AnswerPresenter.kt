/*
 * Presents quiz answers as RecyclerView rows, each a TextView button showing the answer's text
 * resource and its selected state. Tapping a row marks only that answer as selected across all
 * adapter items and redraws the list. The tapped answer then goes to the adapter's item click
 * listener, if one is set.
 */
package me.sysanor.insecticide.ui.v2.setup.manualSetup

import android.support.annotation.LayoutRes
import android.view.ViewGroup
import android.widget.TextView

import butterknife.BindView

import com.solnelix.homemat.R

import me.sysanor.insecticide.animation.AnimationHelper
import me.sysanor.insecticide.models.quiz.Answer
import me.sysanor.insecticide.models.quiz.SetupWizardQuestionExtentions

import net.vallavan.android.recyclerviewpresenter.BaseViewHolder
import net.vallavan.android.recyclerviewpresenter.Presenter
import net.vallavan.android.recyclerviewpresenter.PresenterAdapter

class AnswerPresenter(presenterAdapter: PresenterAdapter<Answer>) : Presenter<Answer, AnswerPresenter.ViewHolder>(presenterAdapter) {

    override fun getLayout(): Int {
        return R.layout.answer_item_toberemoved
    }

    override fun createViewHolder(@LayoutRes layout: Int, parent: ViewGroup): AnswerPresenter.ViewHolder {
        return ViewHolder(layout, parent)
    }

    override fun bindViewHolder(viewHolder: ViewHolder, item: Answer, position: Int) {

        val button = viewHolder.button!!
        button.setText(item.answerResId)

        SetupWizardQuestionExtentions.select(item.selected, viewHolder.button!!)

        viewHolder.button!!.setOnClickListener {

            // Sets selected on every item, true only where the index equals the tapped position;
            // for example, tapping position 2 of 4 leaves items 0, 1 and 3 unselected.
            for (i in 0 until presenterAdapter.itemCount) {
                get(i).selected = i == position
            }
            presenterAdapter.notifyDataSetChanged()

            // The listener call is handed to the animation helper as a Runnable rather than made
            // directly, and position is the one captured when the row was bound.
            AnimationHelper.animateQuizButtonButtonPress(viewHolder.button!!, Runnable {
                if (presenterAdapter.onItemClickListener != null)
                    presenterAdapter.onItemClickListener.onItemClick(item, viewHolder.itemView, position)
            })
        }
    }

    /**
     * The button field is lateinit and is assigned by AnswerPresenter$ViewHolder_ViewBinding, so
     * reading it before that binding throws.
     */
    class ViewHolder(@LayoutRes layout: Int, parent: ViewGroup) : BaseViewHolder(layout, parent) {

        @BindView(R.id.button)
        lateinit var button: TextView

    }

}
