/*
 * A setup screen that holds four IP address inputs: address, subnet mask, gateway and DNS. It only
 * supplies its layout and status-bar colour. The fields are filled by its view binding, and no
 * code here reads them.
 */
package me.sysanor.insecticide.ui.setup;

import butterknife.BindView;

import com.common.android.utils.ui.IPAddressEditText;
import com.solnelix.homemat.R;

import me.sysanor.insecticide.ui.BaseFragment;

public class ProvideNetworkDetailsFragment extends BaseFragment {

    @Override
    protected int getLayout() {
        return R.layout.fragment_provide_network_details;
    }

    @Override
    public int onEnterStatusBarColor() {
        return R.color.provide_email_actionbar_text_color;
    }

    @BindView(R.id.ip)
    IPAddressEditText ipAddress;

    @BindView(R.id.subnet_mask)
    IPAddressEditText subnetMask;

    @BindView(R.id.gateway)
    IPAddressEditText gateway;

    @BindView(R.id.dns)
    IPAddressEditText dns;
}
