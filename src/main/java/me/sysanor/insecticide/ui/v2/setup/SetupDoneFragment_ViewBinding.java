/*
 * Binds two views of the source layout, continueButton and skip, to the fragment's
 * onContinuePressed and onSkipPressed with debouncing click listeners. Unbind reverses both
 * bindings and clears the target.
 */
package me.sysanor.insecticide.ui.v2.setup;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solnelix.homemat.spain.R;

public final class SetupDoneFragment_ViewBinding implements Unbinder {
	private SetupDoneFragment target;

	private View continueButtonView;

	private View skipView;

	@UiThread
	public SetupDoneFragment_ViewBinding(final SetupDoneFragment target, View source) {
		this.target = target;

		View view;
		view = Utils.findRequiredView(source, R.id.continueButton, "method 'onContinuePressed'");
		continueButtonView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onContinuePressed();
			}
		});
		// The local variable is reused for the second lookup, and each found view is kept in its
		// own field so unbind can reach it.
		view = Utils.findRequiredView(source, R.id.skip, "method 'onSkipPressed'");
		skipView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onSkipPressed();
			}
		});
	}

	@Override
	public void unbind() {
		// Throws on a repeated unbind, because the first call sets target to null at its end.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");

		continueButtonView.setOnClickListener(null);
		continueButtonView = null;
		skipView.setOnClickListener(null);
		skipView = null;

		target = null;
	}
}
