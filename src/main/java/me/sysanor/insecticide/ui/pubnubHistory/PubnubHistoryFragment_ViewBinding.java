/*
 * Connects a PubnubHistoryFragment to its inflated view. The constructor stores the layout, title
 * and list views in the fragment's fields and gives three buttons click listeners that call the
 * fragment's new-channel, load-history and post handlers. The button views are kept in fields so
 * that unbind can remove their listeners. Bindings can be cleared only once.
 */
package me.sysanor.insecticide.ui.pubnubHistory;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solnelix.homemat.R;

public class PubnubHistoryFragment_ViewBinding<T extends PubnubHistoryFragment> implements Unbinder {
  protected T target;

  private View view2131755260;

  private View view2131755258;

  private View view2131755259;

  @UiThread
  public PubnubHistoryFragment_ViewBinding(final T target, View source) {
    this.target = target;

    // The same local is reused for each button before it is saved in its own field.
    View view;
    // findRequiredView throws if the id is missing from source, and the quoted description goes
    // into the error message; the AsType variants also check the view's class.
    target.layout = Utils.findRequiredView(source, R.id.layout, "field 'layout'");
    target.title = Utils.findRequiredViewAsType(source, com.airbnb.lottie.R.id.title, "field 'title'", TextView.class);
    target.list = Utils.findRequiredViewAsType(source, com.solnelix.homemat.spain.R.id.list, "field 'list'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.new_channel, "method 'onNewChannelPressed'");
    view2131755260 = view;
    // The debouncing listener ignores a click that comes too soon after the previous one, so a
    // double tap runs the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNewChannelPressed();
      }
    });
    view = Utils.findRequiredView(source, R.id.load_history, "method 'onLoadHistoryPressed'");
    view2131755258 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLoadHistoryPressed();
      }
    });
    view = Utils.findRequiredView(source, R.id.post, "method 'onPostPressed'");
    view2131755259 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPostPressed();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind finds target already null and throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.layout = null;
    target.title = null;
    target.list = null;

    // Removing the listeners stops the views from holding anonymous classes that still reference
    // the fragment.
    view2131755260.setOnClickListener(null);
    view2131755260 = null;
    view2131755258.setOnClickListener(null);
    view2131755258 = null;
    view2131755259.setOnClickListener(null);
    view2131755259 = null;

    this.target = null;
  }
}
