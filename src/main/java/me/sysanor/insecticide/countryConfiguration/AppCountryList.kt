/*
 * Holds fixed per-country app settings as enum constants, one for each of four countries plus a
 * NONE entry. Each constant bundles a locale, welcome animation asset paths, heater hour limits,
 * feature flags, dispenser image drawables and a list of support video string resources. The type
 * has no methods or mutable state, so code reads a constant's properties directly and nothing
 * changes at runtime. Image and video values are Android resource ids from R, so turning them into
 * drawables or text needs a Context. Adding a country means filling all twenty-one constructor
 * arguments, because none has a default.
 */
package me.sysanor.insecticide.countryConfiguration

import com.solnelix.homemat.R

/**
 * Every property is a val set only through this constructor, so each constant is immutable. The
 * four groupDispenser image fields hold drawable ids, not images. Despite its name,
 * customerServiceYoutubeUrls holds string resource ids (Int), so each entry must be resolved
 * through getString before use. The two animation fields are relative paths, for example
 * "welcome_animations/es/loadingfull.json" paired with the "welcome_animations/es/images" folder
 * for the same locale.
 */
enum class AppCountryList(
    val countryKey: String,
    val locale: String,
    val animatedSplashScreen: Boolean,
    val welcomeAnimation: String,
    val welcomeAnimationImgFolder: String,
    val lowHeaterLimitHours: Int,
    val highHeaterLimitHours: Int,
    val emailCRM: Boolean,
    val messagingChannelCountry: String,
    val localLegalDocs: Boolean,
    val ratingPopup: Boolean,
    val onlineShopsSupported: Boolean,
    val hasVideoForSmartAssistant: Boolean,
    val groupDispenserOffImg: Int,
    val groupDispenserLowImg: Int,
    val groupDispenserHighImg: Int,
    val groupDispenserSmartImg: Int,
    val customerServiceYoutubeUrls : List<Int>,
    val showBoostDialog: Boolean,
    val heaterTuneCmdSupported :Boolean,
    val googleHomeEnabled: Boolean
) {
    /**
     * Sets every Boolean to false, every drawable id to 0, both heater limits to -1, the video
     * list to empty and all string fields except locale to empty, with locale set to "en". Android
     * treats resource id 0 as no resource, so the dispenser image fields of this entry do not
     * refer to a real drawable.
     */
    NONE(
        countryKey = "",
        locale = "en",
        animatedSplashScreen = false,
        welcomeAnimation = "",
        welcomeAnimationImgFolder = "",
        lowHeaterLimitHours = -1,
        highHeaterLimitHours = -1,
        emailCRM = false,
        messagingChannelCountry = "",
        localLegalDocs = false,
        ratingPopup = false,
        onlineShopsSupported = false,
        hasVideoForSmartAssistant = false,
        groupDispenserOffImg = 0,
        groupDispenserLowImg = 0,
        groupDispenserHighImg = 0,
        groupDispenserSmartImg = 0,
        customerServiceYoutubeUrls = emptyList(),
        showBoostDialog = false,
        heaterTuneCmdSupported = false,
        googleHomeEnabled = false
    ),

    /**
     * Uses the same four LED drawables as the other countries and has 13 support video ids. It
     * keeps both heater limits at -1 like NONE, and it turns off the rating popup, online shops,
     * the boost dialog and the heater tune command. Named arguments let showBoostDialog and
     * heaterTuneCmdSupported come before customerServiceYoutubeUrls here without changing the
     * result.
     */
    KOREA(
        countryKey = "Home Mat",
        locale = "ko",
        animatedSplashScreen = true,
        welcomeAnimation ="welcome_animations/ko/loadingfull.json" ,
        welcomeAnimationImgFolder = "welcome_animations/ko/images",
        lowHeaterLimitHours = -1,
        highHeaterLimitHours = -1,
        emailCRM =false ,
        messagingChannelCountry = "korea",
        localLegalDocs = false,
        ratingPopup = false,
        onlineShopsSupported = false,
        hasVideoForSmartAssistant = true,
        groupDispenserOffImg = R.drawable.group_0_led,
        groupDispenserLowImg = R.drawable.group_1_led,
        groupDispenserHighImg = R.drawable.group_2_led,
        groupDispenserSmartImg = R.drawable.group_3_led,
        showBoostDialog = false,
        heaterTuneCmdSupported = false,
        customerServiceYoutubeUrls = listOf(
            R.string.customer_support_video_ko_1,
            R.string.customer_support_video_ko_2,
            R.string.customer_support_video_ko_3,
            R.string.customer_support_video_ko_4,
            R.string.customer_support_video_ko_5,
            R.string.customer_support_video_ko_6,
            R.string.customer_support_video_ko_7,
            R.string.customer_support_video_ko_8,
            R.string.customer_support_video_ko_9,
            R.string.customer_support_video_ko_10,
            R.string.customer_support_video_ko_11,
            R.string.customer_support_video_ko_12,
            R.string.customer_support_video_ko_13
        ),
        googleHomeEnabled = false
    ),

    /**
     * Leaves lowHeaterLimitHours at -1 but sets highHeaterLimitHours to 8, the same as Italy and
     * France. It is the only constant with googleHomeEnabled set to true. Among the four
     * countries, only Spain and France have heaterTuneCmdSupported set to true.
     */
    SPAIN(
        countryKey = "Bloom Home Control",
        locale = "es",
        animatedSplashScreen = true,
        welcomeAnimation = "welcome_animations/es/loadingfull.json",
        welcomeAnimationImgFolder = "welcome_animations/es/images",
        lowHeaterLimitHours = -1,
        highHeaterLimitHours = 8,
        emailCRM =false ,
        messagingChannelCountry = "esp",
        localLegalDocs = false,
        ratingPopup = true,
        onlineShopsSupported = true,
        hasVideoForSmartAssistant = true,
        groupDispenserOffImg = R.drawable.group_0_led,
        groupDispenserLowImg = R.drawable.group_1_led,
        groupDispenserHighImg = R.drawable.group_2_led,
        groupDispenserSmartImg = R.drawable.group_3_led,
        showBoostDialog = true,
        heaterTuneCmdSupported = true,
        customerServiceYoutubeUrls = listOf(
            R.string.customer_support_video_sp_1,
            R.string.customer_support_video_sp_2,
            R.string.customer_support_video_sp_3,
            R.string.customer_support_video_sp_4,
            R.string.customer_support_video_sp_5,
            R.string.customer_support_video_sp_6,
            R.string.customer_support_video_sp_7,
            R.string.customer_support_video_sp_8,
            R.string.customer_support_video_sp_9,
            R.string.customer_support_video_sp_10,
            R.string.customer_support_video_sp_11,
            R.string.customer_support_video_sp_12,
            R.string.customer_support_video_sp_13
        ),
        googleHomeEnabled = true
    ),
    /**
     * This is the only constant with emailCRM set to true. Unlike Spain and France, it has
     * heaterTuneCmdSupported set to false. Its rating popup, online shop and boost dialog flags
     * match those two countries.
     */
    ITALY(
        countryKey = "Vape Home Control",
        locale = "it",
        animatedSplashScreen = true,
        welcomeAnimation ="welcome_animations/it/loadingfull.json",
        welcomeAnimationImgFolder = "welcome_animations/it/images",
        lowHeaterLimitHours = -1,
        highHeaterLimitHours = 8,
        emailCRM =true ,
        messagingChannelCountry = "ita",
        localLegalDocs = false,
        ratingPopup = true,
        onlineShopsSupported = true,
        hasVideoForSmartAssistant = true,
        groupDispenserOffImg = R.drawable.group_0_led,
        groupDispenserLowImg = R.drawable.group_1_led,
        groupDispenserHighImg = R.drawable.group_2_led,
        groupDispenserSmartImg = R.drawable.group_3_led,
        showBoostDialog = true,
        heaterTuneCmdSupported = false,
        customerServiceYoutubeUrls = listOf(
            R.string.customer_support_video_it_1,
            R.string.customer_support_video_it_2,
            R.string.customer_support_video_it_3,
            R.string.customer_support_video_it_4,
            R.string.customer_support_video_it_5,
            R.string.customer_support_video_it_6,
            R.string.customer_support_video_it_7,
            R.string.customer_support_video_it_8,
            R.string.customer_support_video_it_9,
            R.string.customer_support_video_it_10,
            R.string.customer_support_video_it_11,
            R.string.customer_support_video_it_12,
            R.string.customer_support_video_it_13
        ),
        googleHomeEnabled = false
    ),
    /**
     * Every flag and limit matches SPAIN except googleHomeEnabled, which is false here. Beyond
     * that flag, the two constants differ only in locale, asset paths, messaging channel and video
     * ids. It is the last constant, so the closing parenthesis needs no trailing comma or
     * semicolon, because the enum declares no members after its constants.
     */
    FRANCE(
        countryKey = "Catch Home Control",
        locale = "fr",
        animatedSplashScreen = true,
        welcomeAnimation ="welcome_animations/fr/loadingfull.json",
        welcomeAnimationImgFolder = "welcome_animations/fr/images",
        lowHeaterLimitHours = -1,
        highHeaterLimitHours = 8,
        emailCRM =false ,
        messagingChannelCountry = "fra",
        localLegalDocs = false,
        ratingPopup = true,
        onlineShopsSupported = true,
        hasVideoForSmartAssistant = true,
        groupDispenserOffImg = R.drawable.group_0_led,
        groupDispenserLowImg = R.drawable.group_1_led,
        groupDispenserHighImg = R.drawable.group_2_led,
        groupDispenserSmartImg = R.drawable.group_3_led,
        showBoostDialog = true,
        heaterTuneCmdSupported = true,
        customerServiceYoutubeUrls = listOf(
            R.string.customer_support_video_fr_1,
            R.string.customer_support_video_fr_2,
            R.string.customer_support_video_fr_3,
            R.string.customer_support_video_fr_4,
            R.string.customer_support_video_fr_5,
            R.string.customer_support_video_fr_6,
            R.string.customer_support_video_fr_7,
            R.string.customer_support_video_fr_8,
            R.string.customer_support_video_fr_9,
            R.string.customer_support_video_fr_10,
            R.string.customer_support_video_fr_11,
            R.string.customer_support_video_fr_12,
            R.string.customer_support_video_fr_13
        ),
        googleHomeEnabled = false
    )
}
