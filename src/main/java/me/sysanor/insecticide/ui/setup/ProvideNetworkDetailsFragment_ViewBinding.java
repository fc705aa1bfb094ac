/*
 * Connects a ProvideNetworkDetailsFragment to its layout by looking up the four IPAddressEditText
 * views and storing them in the fragment's fields. unbind nulls them again and may run only once.
 */
package me.sysanor.insecticide.ui.setup;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.common.android.utils.ui.IPAddressEditText;
import com.solnelix.homemat.R;

public class ProvideNetworkDetailsFragment_ViewBinding<T extends ProvideNetworkDetailsFragment> implements Unbinder {
  protected T target;

  @UiThread
  public ProvideNetworkDetailsFragment_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup throws with the quoted field name if the id is missing or the view is not an
    // IPAddressEditText.
    target.ipAddress = Utils.findRequiredViewAsType(source, R.id.ip, "field 'ipAddress'", IPAddressEditText.class);
    target.subnetMask = Utils.findRequiredViewAsType(source, R.id.subnet_mask, "field 'subnetMask'", IPAddressEditText.class);
    target.gateway = Utils.findRequiredViewAsType(source, R.id.gateway, "field 'gateway'", IPAddressEditText.class);
    target.dns = Utils.findRequiredViewAsType(source, R.id.dns, "field 'dns'", IPAddressEditText.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // A null target means unbind has already run, so a second call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.ipAddress = null;
    target.subnetMask = null;
    target.gateway = null;
    target.dns = null;

    this.target = null;
  }
}
