/*
 * Reads per-country settings from a JSON asset and turns them into typed values for the current
 * app country. The companion parses the asset once into a shared JSONObject, and later lookups
 * reuse it. A caller asks with CountryConfiguration[Field.X]: getValue finds the raw string under
 * the field's key and the country's key, and get converts it according to the field's type. The
 * result is wrapped in a CountryConfigurationValue, which callers read through stringValue or
 * getDrawableIdValue.
 */
package me.sysanor.insecticide.countryConfiguration

import com.common.android.utils.ContextHelper
import com.solnelix.homemat.R
import me.sysanor.insecticide.AppCountry
import me.sysanor.insecticide.misc.Extensions
import org.json.JSONObject

class CountryConfiguration {

    companion object {

        /**
         * Shared parsed configuration. It stays null until init succeeds, and every lookup calls
         * init first, so the file is parsed lazily on first use.
         */
        var configurationFile: JSONObject? = null

        /**
         * The asset name comes from the config_file string resource, and the asset is parsed only
         * while the cache is empty. The !! throws if ContextHelper has no context yet. Invalid
         * JSON makes the JSONObject constructor throw, which leaves the cache null, so the next
         * call retries.
         */
        fun init() {
            if (configurationFile == null) {
                configurationFile = JSONObject(Extensions.loadFromAssets(ContextHelper.getContext()!!.getString(R.string.config_file)))
            }
        }

        fun logAll(){
            init()
            for (item in Field.values()) {
            }
        }

        /**
         * Operator form, so callers write CountryConfiguration[field]. It returns null only when
         * the file has no entry for this field and country. Otherwise it always returns a wrapper,
         * even when a resource name fails to resolve, so callers must still check isValidResult.
         */
        operator fun get(field: Field): CountryConfigurationValue? {
            CountryConfiguration.init()
            val results = getValue(field)

            return if (results != null) {
                CountryConfigurationValue(when (field.type) {
                    // The raw entry names a string resource. A lookup result of 0 means no such
                    // resource, so the wrapped result becomes null rather than text. Otherwise the
                    // resolved text is stored.
                    CountryConfigurationFieldType.ID_STRING -> {
                        val resId = Extensions.getResourceStringIdByName(results)
                        if (resId == 0) {
                            null
                        } else ContextHelper.getContext()!!.getString(resId)

                    }
                    // Stores the drawable resource id looked up from the raw name, with 0 (not
                    // found) mapped to null. None of the Field constants declares this type.
                    CountryConfigurationFieldType.ID_DRAWABLE -> {
                        val resId = Extensions.getResourceIdByName(results, "drawable")
                        if (resId == 0) {
                            null
                        } else {
                            resId
                        }
                    }
                    // Plain values are passed through as the raw JSON string, unchanged.
                    CountryConfigurationFieldType.VALUE -> {
                        results
                    }
                    // The empty block evaluates to Unit, so the wrapped result is non-null. No
                    // Field constant declares this type.
                    CountryConfigurationFieldType.NONE -> {

                    }
                }, field)
            } else null
        }

        // Raw entry of the field for the current app country, if the configuration file has one
        private fun getValue(field: Field): String? {
            CountryConfiguration.init()
            var result: String? = null

            configurationFile?.let {
                // The expected shape is {"<field key>": {"<country key>": "<value>"}}. If the
                // field's entry exists but is not an object, getJSONObject throws JSONException
                // instead of returning null.
                if (it.has(field.key) && it.has(field.key) && it.getJSONObject(field.key).has(AppCountry.appCountry.countryKey)) {
                    result = it.getJSONObject(field.key).getString(AppCountry.appCountry.countryKey)
                }
            }

            return result
        }
    }

    /**
     * key is the exact top-level entry name in the JSON file, so renaming a key here breaks the
     * lookup unless the file changes too. type decides how get converts the raw string.
     */
    enum class Field(val key: String, val type: CountryConfigurationFieldType) {
        APP_NAME("App Name (app_name)", CountryConfigurationFieldType.ID_STRING),

        PUBNUB_PUBLICATION_KEY("Pubnub Publication Key", CountryConfigurationFieldType.VALUE),
        PUBNUB_SUBSCRIPTION_KEY("Pubnub Subscription Key", CountryConfigurationFieldType.VALUE),
        PUBNUB_REPORTING_PUBLICATION_KEY("Pubnub Reporting Publication Key", CountryConfigurationFieldType.VALUE),
        REPORTING_CHANNEL("Reporting Channel", CountryConfigurationFieldType.VALUE),
        REPORTING_CIPHER("Reporting Cipher", CountryConfigurationFieldType.VALUE),
        MESSAGING_CHANNEL("Messaging Channel", CountryConfigurationFieldType.VALUE),

        TERMS_OF_USE_URL("Terms of Use URL (Terms_Of_Use)", CountryConfigurationFieldType.ID_STRING),
        PRIVACY_POLICY_URL("Privacy Policy URL (privacy_policy)", CountryConfigurationFieldType.ID_STRING),
        FAQ_URL("FAQ URL (faq_url)", CountryConfigurationFieldType.ID_STRING),
        MAIN_WEBSITE_URL("Main Website URL (website_url)", CountryConfigurationFieldType.VALUE),
        SUPPORT_EMAIL_ADDRESS("Support Email Address (consumer_support_email)", CountryConfigurationFieldType.ID_STRING),
        SETUP_DISPENSER_YOUTUBE_URL("Setup Dispenser URL Youtube (youtube_tutorial)", CountryConfigurationFieldType.ID_STRING),
        SUPPORT_PAGE_YOUTUBE_URL_15("Support Page Youtube URL 15 (youtube_mood_15)", CountryConfigurationFieldType.ID_STRING),
        SUPPORT_PAGE_YOUTUBE_URL_30("Support Page Youtube URL 30 (youtube_mood_30)", CountryConfigurationFieldType.ID_STRING),
        SUPPORT_PAGE_YOUTUBE_URL_FULL("Support Page Youtube URL FULL (youtube_mood_full)", CountryConfigurationFieldType.ID_STRING),
        SMART_ASSISTANT_YOUTUBE_URL("Smart Assistant Youtube URL", CountryConfigurationFieldType.ID_STRING),
        TUTORIAL_SETUP_YOUTUBE_URL("Tutorial Setup Youtube URL", CountryConfigurationFieldType.ID_STRING),
        SHOP_NAMES_AND_URLS("Shop Names & URLs (shop_url)", CountryConfigurationFieldType.VALUE),
        LED_GREEN ("LED Green", CountryConfigurationFieldType.VALUE),
        LED_RED ("LED Red", CountryConfigurationFieldType.VALUE),

        HTON("hton", CountryConfigurationFieldType.VALUE),
        HTOFF("htoff", CountryConfigurationFieldType.VALUE),
        LTON("lton", CountryConfigurationFieldType.VALUE),
        LTOFF("ltoff", CountryConfigurationFieldType.VALUE),
        HTEV("htev", CountryConfigurationFieldType.VALUE),
        LTEV("ltev", CountryConfigurationFieldType.VALUE),
        HEATER_VALUE_1("heater value 1", CountryConfigurationFieldType.VALUE),
        HEATER_COMMAND1("heater command 1",CountryConfigurationFieldType.VALUE),
        HEATER_VALUE_2("heater value 2", CountryConfigurationFieldType.VALUE),
        HEATER_COMMAND2("heater command 2",CountryConfigurationFieldType.VALUE),
        OTAHST("otahst",CountryConfigurationFieldType.VALUE),
        OTAPTH("otapth", CountryConfigurationFieldType.VALUE),

        OFF_MODE_NAME("Off Mode Name (dispenser_state_standby)", CountryConfigurationFieldType.ID_STRING),
        SMART_MODE_NAME("Smart Mode Name (dispenser_state_smart)", CountryConfigurationFieldType.ID_STRING),
        LOW_MODE_NAME("Low Mode Name (dispenser_state_low)", CountryConfigurationFieldType.ID_STRING),
        HIGH_MODE_NAME("High Mode Name (dispenser_state_high)", CountryConfigurationFieldType.ID_STRING),
        GROUP_NAMES("Group Names (preset_groups)", CountryConfigurationFieldType.ID_STRING),
        DISPENSER_NAMES("Dispenser Names", CountryConfigurationFieldType.ID_STRING),
        QUESTION_1("Q1", CountryConfigurationFieldType.ID_STRING),
        QUESTION_2("Q2", CountryConfigurationFieldType.ID_STRING),
        QUESTION_3("Q3", CountryConfigurationFieldType.ID_STRING),
        QUESTION_4("Q4", CountryConfigurationFieldType.ID_STRING),
        SHARING_LINK("Sharing link", CountryConfigurationFieldType.ID_STRING),

        DELETE_EMAIL_LINK("Delete Email Link", CountryConfigurationFieldType.VALUE),
        CONSENT_FORM_FOR_MARKETING_PURPOSES("Consent Form for Marketing Purposes", CountryConfigurationFieldType.ID_STRING),

        PLAY_STORE_LINK("Play Store Link", CountryConfigurationFieldType.ID_STRING),
        ONLINE_SHOPS_URL("OnlineShops URL", CountryConfigurationFieldType.VALUE),
        ONLINE_SHOPS_TOKEN("OnlineShops Token", CountryConfigurationFieldType.VALUE),
        ONLINE_SHOPS_SUB_ID("OnlineShops SubId", CountryConfigurationFieldType.VALUE),
        ONLINE_BOTTLE_SHOPS_EAN("OnlineShops Bottle EAN",CountryConfigurationFieldType.VALUE),
        ONLINE_DIFFUSER_SHOPS_EAN("OnlineShops Diffuser EAN",CountryConfigurationFieldType.VALUE),

        VERSION_PP_LINK("Version PP link", CountryConfigurationFieldType.VALUE),
        VERSION_TOS_LINK("Version TOS link", CountryConfigurationFieldType.VALUE)
    }

    /**
     * ID_STRING and ID_DRAWABLE resolve the raw string as a resource name, VALUE keeps it as is,
     * and NONE carries no conversion.
     */
    enum class CountryConfigurationFieldType {
        ID_STRING, ID_DRAWABLE, VALUE, NONE
    }

    /**
     * Pairs the converted result with the field it came from. For ID_STRING and VALUE the result
     * is a String, and for ID_DRAWABLE it is an Int.
     */
    data class CountryConfigurationValue(var result: Any?, var field: Field) {

        /**
         * False when the entry existed but its resource name did not resolve.
         */
        fun isValidResult(): Boolean {
            return result != null
        }

        fun getType(): CountryConfigurationFieldType {
            return field.type
        }

        // TODO consider returning null result
        val stringValue: String get() {
            // A null result reads as an empty string, so callers cannot tell a missing resource
            // apart from an empty value.
            if (result == null) return ""

            // The String cast holds because get stores the resolved text for ID_STRING and the raw
            // string for VALUE. Any other type yields "".
            return when(this.field.type) {
                CountryConfigurationFieldType.ID_STRING,
                CountryConfigurationFieldType.VALUE -> result as String
                else -> ""
            }
        }

        /**
         * Returns an id only for ID_DRAWABLE fields. Every other type, and a null result, gives
         * null.
         */
        fun getDrawableIdValue(): Int? {
            if (result == null) return null
            when (field.type) {
                CountryConfigurationFieldType.ID_DRAWABLE -> return result as Int
                else -> { }
            }
            return null
        }

    }
}
