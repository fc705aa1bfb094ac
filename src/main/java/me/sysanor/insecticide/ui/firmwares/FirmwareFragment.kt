/*
 * Shows the available firmware files, newest first, and passes the one the user taps to a
 * dispenser supplied in the fragment arguments. onViewCreated builds the list and starts a request
 * on a new thread. The request's result is handled on the main thread by onFirmwares, which fills
 * the shared adapter. onItemPressed uses the dispenser read from the arguments, so taps do nothing
 * when none was supplied.
 */
package me.sysanor.insecticide.ui.firmwares

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.view.animation.OvershootInterpolator

import br.com.zbra.androidlinq.Linq

import com.common.android.utils.ContextHelper
import com.common.android.utils.extensions.MathExtensions
import com.solnelix.homemat.R

import java.util.TimeZone

import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter

import kotlinx.android.synthetic.main.fragment_firmwares.*

import me.sysanor.insecticide.customViews.SpacingItemDecoration
import me.sysanor.insecticide.dispenser.Dispenser
import me.sysanor.insecticide.misc.log
import me.sysanor.insecticide.models.firmware.Firmware
import me.sysanor.insecticide.models.firmware.Firmwares
import me.sysanor.insecticide.network.RequestProvider
import me.sysanor.insecticide.ui.BaseFragment

import net.vallavan.android.recyclerviewpresenter.PresenterAdapter
import net.vallavan.android.recyclerviewpresenter.ViewModel

import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.parceler.Parcels

import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class FirmwareFragment : BaseFragment()
{
	override val layout = R.layout.fragment_firmwares
	/**
	 * Assigned in initList; onFirmwares and row taps rely on it already being set.
	 */
	private lateinit var adapter: PresenterAdapter<ViewModel<Firmware>>
	
	/**
	 * Stays null when the arguments are missing or hold no dispenser, which turns item taps into
	 * no-ops.
	 */
	private var dispenser: Dispenser? = null
	
	override fun onEnterStatusBarColor(): Int = R.color.bg_normal_top_gradient
	
	override fun onViewCreated(view: View?, savedInstanceState: Bundle?)
	{
		super.onViewCreated(view, savedInstanceState)
		
		// Must run before the subscription so the lateinit adapter exists when onFirmwares is
		// called.
		initViews()
		
		RequestProvider.availableFirmwaresHsmfwFAct()
				.subscribeOn(Schedulers.newThread())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(this::onFirmwares, Throwable::printStackTrace)
		
		log("[onViewCreated] arguments: $arguments")
		// The parcel is stored under Dispenser's canonical class name and restored with
		// Parcels.unwrap; with null arguments the run block is skipped and dispenser remains null.
		dispenser = arguments?.run { Parcels.unwrap<Dispenser>(getParcelable(Dispenser::class.java.canonicalName)) }
		log("[onViewCreated] dispenser: $dispenser")
	}
	
	private fun initViews()
	{
		initList()
		
		back_arrow.setOnClickListener { activity.onBackPressed() }
	}
	
	private fun initList()
	{
		log("[initList]")
		
		adapter = PresenterAdapter()
		adapter.setOnItemClickListener(this::onItemPressed)
		list.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
		list.addItemDecoration(SpacingItemDecoration(MathExtensions.dpToPx(16), true, true))
		// The list is given this wrapper, but rows are added to the inner adapter;
		// setFirstOnly(false) replays the scale-in from 0.85 each time a row is bound, not only on
		// first display.
		val alphaAdapter = ScaleInAnimationAdapter(adapter, 0.85f)
		alphaAdapter.setInterpolator(OvershootInterpolator())
		alphaAdapter.setFirstOnly(false)
		list.adapter = alphaAdapter
	}
	
	private fun onFirmwares(firmwares: Firmwares)
	{
		log("[onViewCreated] firmwares: $firmwares")
		
		// Clearing first makes a repeated result replace the rows instead of appending duplicates.
		adapter.clear()
		
		// newest firmware first
		val sortedFirmwares = Linq.stream(firmwares.firmwares)
				.orderByDescending { DateTime(it.lastModified, DateTimeZone.forTimeZone(TimeZone.getDefault())) }
				.toList()
		
		sortedFirmwares.forEach {
			adapter.add(ViewModel<Firmware>().setModel(it), FirmwarePresenter::class.java)
		}
		// A single refresh after all rows are added, rather than one per row.
		adapter.notifyDataSetChanged()
	}
	
	private fun onItemPressed(firmwareViewModel: ViewModel<Firmware>, view: View, position: Int)
	{
		// Hands the tapped row's model to the dispenser, then leaves this screen through the back
		// action.
		dispenser?.let { it.updateFirmware(firmwareViewModel.model); ContextHelper.getActivity()!!.onBackPressed() }
	}
}
