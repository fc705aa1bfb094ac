/*
 * Connects the back view inside the source view to the fragment's back method through a debouncing
 * click listener. Unbind removes that listener and clears the stored view and fragment.
 */
package me.sysanor.insecticide.ui.v2.setup;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solnelix.homemat.spain.R;

public final class ProvideEmailFragment_ViewBinding implements Unbinder {
	private ProvideEmailFragment target;

	private View backView;

	@UiThread
	public ProvideEmailFragment_ViewBinding(final ProvideEmailFragment target, View source) {
		this.target = target;

		View view;
		// The quoted description names the bound method in the error reported when R.id.back is
		// absent from the source layout.
		view = Utils.findRequiredView(source, R.id.back, "method 'back'");
		backView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.back();
			}
		});
	}

	@Override
	public void unbind() {
		if (target == null) throw new IllegalStateException("Bindings already cleared.");

		backView.setOnClickListener(null);
		backView = null;

		target = null;
	}
}
