/*
 * Scrapes the store page for the configured package on a background thread. Back on the UI thread,
 * it calls the listener only when AppUpdateHelper.isMandatoryUpdate finds the scraped version
 * newer in major or minor.
 */
package me.sysanor.insecticide.appManagement

import android.os.AsyncTask

import com.common.android.utils.extensions.ResourceExtensions
import com.solnelix.homemat.R

import me.sysanor.insecticide.countryConfiguration.CountryConfiguration
import me.sysanor.insecticide.misc.log

import org.jsoup.Jsoup

class GetRemoteVersionCode(
	val getRemoteVersionCodeListener: GetRemoteVersionCodeListener
	): AsyncTask<Unit, String, String>()
{
	interface GetRemoteVersionCodeListener
	{
		fun onMandatoryUpdate()
	}

	override fun doInBackground(vararg voids: Unit?): String?
	{
		val packageName				= CountryConfiguration[CountryConfiguration.Field.PLAY_STORE_LINK]?.stringValue?.replace("https://play.google.com/store/apps/details?id=", "")
		log("[doInBackground] packageName: $packageName")

		var newVersion: String?		= null

		// Any failure, such as a timeout after 30000 ms or a missing softwareVersion element, is
		// swallowed and leaves the result null.
		try
		{
			newVersion				=  Jsoup.connect(ResourceExtensions.getString(R.string.play_store_details_url) + "$packageName&hl=it")
				.timeout(30000)
				.userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
				.referrer("http://www.google.com")
				.get()
				.select("div[itemprop=softwareVersion]")
				.first()
				.ownText()
		}
		catch (e: Exception) {}

		return newVersion
	}

	override fun onPostExecute(onlineVersion: String?)
	{
		super.onPostExecute(onlineVersion)

		log("[onPostExecute] onlineVersion: $onlineVersion")

		// Null or empty results skip the check, so a failed fetch never triggers the listener.
		if(!onlineVersion.isNullOrEmpty())
		{
			if(onlineVersion?.let { AppUpdateHelper.isMandatoryUpdate(it) } == true)
				getRemoteVersionCodeListener.onMandatoryUpdate()
		}
	}
}
