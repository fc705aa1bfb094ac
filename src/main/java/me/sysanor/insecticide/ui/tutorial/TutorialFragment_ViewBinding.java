/*
 * Wires the skip view found inside the given source view to the fragment's onSkipPressed through a
 * debouncing click listener. A later unbind detaches that listener and drops both references.
 */
package me.sysanor.insecticide.ui.tutorial;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solnelix.homemat.spain.R;

public class TutorialFragment_ViewBinding<T extends TutorialFragment> implements Unbinder {
	protected T target;

	private View skipView;

	@UiThread
	public TutorialFragment_ViewBinding(final T target, View source) {
		this.target = target;

		View view;
		view = Utils.findRequiredView(source, R.id.skip, "method 'onSkipPressed'");
		skipView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onSkipPressed();
			}
		});
	}

	@CallSuper
	@Override
	public void unbind() {
		T target = this.target;
		// A second unbind finds target already null and throws, so each binding can be unbound
		// only once.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");

		skipView.setOnClickListener(null);
		skipView = null;

		this.target = null;
	}
}
