/*
 * Decides whether the installed version lags a remote version name and shows the dialogs around
 * that decision. One is a debug dialog that overwrites the stored current version, and the other
 * is a mandatory-update popup that opens the store listing. The version state lives in LocalUser,
 * where isMandatoryUpdate reads it and the debug dialog writes it.
 */
package me.sysanor.insecticide.appManagement

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.support.v7.app.AlertDialog
import android.widget.EditText

import com.common.android.utils.ContextHelper
import com.solnelix.homemat.R

import me.sysanor.insecticide.countryConfiguration.CountryConfiguration
import me.sysanor.insecticide.misc.asString
import me.sysanor.insecticide.misc.isValidAppVersionName
import me.sysanor.insecticide.misc.log
import me.sysanor.insecticide.storage.LocalUser
import me.sysanor.insecticide.ui.popups.MandatoryUpdatePopup
import me.sysanor.insecticide.ui.popups.parent.PopupMessageDialogFragment

import net.vallavan.android.deviceinfo.library.misc.Callback

object AppUpdateHelper
{
	/**
		*	Compare versions
		*
		*	Example:
		*		Lets compare
		*
		* 		local: 1.0.1
		*  remote: 2.0.0
		*
		*  java split produces: ["1", "0", "1"]
		*
		*  int: currentX = 1
		*  int: currentY = 0
		*
		*  int: remoteX = 2
		*  int: remoteY = 0
		*
		*  if(currentX (1) < remoteX (2)) -> TRUE so generate update
	 */
	fun isMandatoryUpdate(remoteVersionName: String): Boolean
	{
		// This value is read from LocalUser, which showEditCurrentAppVersionPopup can overwrite,
		// so the comparison can be run against any local version.
		val currentVersionName	= LocalUser.currentAppVersionName()
		log("[isMandatoryUpdate] currentVersionName: $currentVersionName")
		log("[isMandatoryUpdate] remoteVersionName: $remoteVersionName")

		// Only major and minor count: 1.2.9 against 1.2.10 gives false, and 1.4 against 1.5.0
		// gives true. The current name needs at least two numeric dot-separated parts, or
		// split/toInt throws; a remote name without them gives false.
		val currentX			= currentVersionName.split(".")[0].toInt()
		val currentY			= currentVersionName.split(".")[1].toInt()

		// The elvis returns false straight out of the function when the remote part is missing or
		// is not a number.
		val remoteX				= remoteVersionName.split(".").getOrNull(0)?.toIntOrNull() ?: return false
		val remoteY				= remoteVersionName.split(".").getOrNull(1)?.toIntOrNull() ?: return false

		log("[isMandatoryUpdate] currentX: $currentX, remoteX: $remoteX, currentY: $currentY, remoteY: $remoteY")

		log("[isMandatoryUpdate] ${currentX < remoteX || (currentX == remoteX && currentY < remoteY)}")

		return currentX < remoteX || (currentX == remoteX && currentY < remoteY)
	}

	fun showEditCurrentAppVersionPopup(context: Context?)
	{
		log("[showEditCurrentAppVersionPopup]")

		if(context == null)
			return

		val input			= EditText(context)
		input.hint			= "X.Y.Z"

		val builder			= AlertDialog.Builder(context)
				.setTitle(R.string.debug_app_version.asString())
				.setMessage("Current version: ${LocalUser.currentAppVersionName()}")
				.setView(input)
				.setPositiveButton("OK", null)
				.setNegativeButton("Cancel") {
					dialog, _ ->

					dialog.cancel()
				}
				.create()

		builder.setOnShowListener {

			val ok			= builder.getButton(AlertDialog.BUTTON_POSITIVE)
			ok.setOnClickListener {

				if(input.text.toString().isValidAppVersionName())
				{
					LocalUser.currentAppVersionName(input.text.toString())
					// Saving a valid version also clears the stored mandatory-update flag.
					LocalUser.mandatoryUpdate(false)

					builder.cancel()
				}
				else
					input.setText("")
			}
		}

		builder.show()
	}

	fun showMandatoryUpdatePopup()
	{
		log("[showMandatoryUpdatePopup]")

		MandatoryUpdatePopup()
			.setDescription("Mandatory update needed. \nVersion ")
			.setOnSubmitPressedListener(Callback<PopupMessageDialogFragment> {

				// With no context available, the submit press does nothing.
				ContextHelper.getContext()?.let {

					// The package name is the PLAY_STORE_LINK value with the web listing prefix
					// removed.
					val packageName		= CountryConfiguration[CountryConfiguration.Field.PLAY_STORE_LINK]?.stringValue?.replace("https://play.google.com/store/apps/details?id=", "")

					try {
						// The market: URI opens the store app. If nothing handles it, the
						// ActivityNotFoundException falls through to the web listing URL.
						it.startActivity(Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + packageName)))
					}
					catch (ex: ActivityNotFoundException) {

						it.startActivity(Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)))
					}
				}
			})
			.show()
	}
}
