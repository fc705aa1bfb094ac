/*
 * Shows each field of one WifiConfiguration, taken from the arguments under the class's canonical
 * name, in its own text view, with the back row returning to the previous screen. Nothing is
 * filled in when the arguments or the parcelable are missing, and every value passes through
 * setText, which turns null into an empty string.
 */
package me.sysanor.insecticide.ui.debugWifiConnections

import android.net.wifi.WifiConfiguration
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.solnelix.homemat.R

import java.util.Arrays

import me.sysanor.insecticide.ui.BaseFragment

class WifiConfigurationFragment : BaseFragment() {

    override val layout: Int
        get() = R.layout.fragment_wifi_configuration

    override fun onEnterStatusBarColor() = R.color.provide_email_actionbar_text_color

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        arguments?.let {

            // The key matches the one WifiConfigurationsFragment uses when it builds the bundle
            // for a tapped row.
            it.getParcelable<WifiConfiguration>(WifiConfiguration::class.java.canonicalName)?.let { wc ->

                setText(requireView().findViewById(R.id.title), wc.SSID)
                setText(requireView().findViewById(R.id.bssid), wc.BSSID)

                // FQDN exists only from Lollipop, so on older devices the fqdn view keeps its
                // layout text.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    setText(requireView().findViewById(R.id.fqdn), "${wc.FQDN}")

                // These fields are BitSets, so toString lists the indices of the set bits, for
                // example {0, 2}.
                setText(requireView().findViewById(R.id.allowedAuthAlgorithms), wc.allowedAuthAlgorithms)
                setText(requireView().findViewById(R.id.allowedGroupCiphers), wc.allowedGroupCiphers)
                setText(requireView().findViewById(R.id.allowedKeyManagement), wc.allowedKeyManagement)
                setText(requireView().findViewById(R.id.allowedPairwiseCiphers), wc.allowedPairwiseCiphers)
                setText(requireView().findViewById(R.id.allowedProtocols), wc.allowedProtocols)

                // enterpriseConfig needs API 18, and a null value is shown as an empty string.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
                    setText(requireView().findViewById(R.id.enterpriseConfig),
                            if (wc.enterpriseConfig == null) "" else wc.enterpriseConfig.toString())

                setText(requireView().findViewById(R.id.hiddenSSID), wc.hiddenSSID)
                setText(requireView().findViewById(R.id.networkId), wc.networkId)
                setText(requireView().findViewById(R.id.preSharedKey), wc.preSharedKey)
                setText(requireView().findViewById(R.id.priority), wc.priority)

                // The Passpoint fields exist only from Marshmallow; roamingConsortiumIds is a long
                // array that Arrays.toString prints like [1, 2].
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    setText(requireView().findViewById(R.id.providerFriendlyName), wc.providerFriendlyName)

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    setText(requireView().findViewById(R.id.roamingConsortiumIds),
                            if (wc.roamingConsortiumIds == null) "" else Arrays.toString(wc.roamingConsortiumIds))

                setText(requireView().findViewById(R.id.status), wc.status)
                // wepKeys is a string array joined with commas, so two keys a and b give a,b, and
                // a null array shows empty.
                setText(requireView().findViewById(R.id.wepKeys),
                        if (wc.wepKeys == null) "" else TextUtils.join(",", wc.wepKeys))

                setText(requireView().findViewById(R.id.wepTxKeyIndex), wc.wepTxKeyIndex)
                setText(requireView().findViewById(R.id.toString), wc.toString())

                requireView().findViewById<LinearLayout>(R.id.back).setOnClickListener { activity!!.onBackPressed() }
            }
        }
    }

    /**
     * A null view is ignored and a null value becomes an empty string, so integers, booleans and
     * BitSets all render through toString.
     */
    private fun setText(textView: TextView?, param: Any?) {
        textView?.text = param?.toString() ?: ""
    }
}
