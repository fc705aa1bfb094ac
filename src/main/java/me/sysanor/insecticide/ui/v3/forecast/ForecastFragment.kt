/*
 * Shows a forecast of category values from the mosquito preview in LocalUser as a five-point line
 * chart, or, when the forecast is off, a panel with a switch to turn it on. onViewCreated picks
 * between the two from LocalUser.forecastEnabled(). On the chart path, loadChart fills the city
 * and date labels, then polls until the preview exists. setupChartWithData then fills the data
 * list through setBars before setData plots it. That list is the only state these steps share.
 * Views are looked up again on every use through view!!, so each step needs the fragment's view to
 * exist.
 */
package me.sysanor.insecticide.ui.v3.forecast

import android.graphics.Color
import android.graphics.DashPathEffect
import android.os.Bundle
import android.os.Handler
import android.support.v4.content.ContextCompat
import android.util.TypedValue
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet
import com.solnelix.homemat.R
import java.util.ArrayList
import java.util.Calendar
import me.sysanor.insecticide.MainActivity
import me.sysanor.insecticide.customViews.switchView.OnSwitchListener
import me.sysanor.insecticide.customViews.switchView.SwitchViewHelper
import me.sysanor.insecticide.messaging.MessagingConfig
import me.sysanor.insecticide.misc.asString
import me.sysanor.insecticide.misc.boldText
import me.sysanor.insecticide.misc.gone
import me.sysanor.insecticide.misc.hide
import me.sysanor.insecticide.misc.log
import me.sysanor.insecticide.misc.show
import me.sysanor.insecticide.models.accuweather.AccuweatherCategory
import me.sysanor.insecticide.models.accuweather.PreviewResponse
import me.sysanor.insecticide.storage.LocalUser
import me.sysanor.insecticide.ui.ActionBarFragment
import me.sysanor.insecticide.ui.popups.EnterCityNamePopup

class ForecastFragment (
        override val layout: Int = R.layout.fragment_forecast,
        override val container: Int = R.id.fragment_container_tabs
) : ActionBarFragment() {

    /**
     * While this is false, setCurrentForecast hides the current-forecast layout and never reads
     * LocalUser.currentForecast().
     */
    private var SHOW_CURRENT_FORECAST = false

    override fun colorizeStatusBar() {}
    override fun showStatusBar() = true

    /**
     * Holds at most five chart values. setBars writes it, setData reads it, and getData exposes
     * the same list.
     */
    private val data = ArrayList<Int>()

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Header sizing runs before either branch, so it applies to both the enabled and the
        // disabled layout.
        setMosquitoHeaderTextSize()
        if (LocalUser.forecastEnabled()) loadChart() else loadDisabledForecast()
    }

    private fun setMosquitoHeaderTextSize() {
        // Shrinks the header in up to three steps. Each re-check is posted so it runs after the
        // view has laid out again at the new size, which makes lineCount current. After the third
        // size the text stays as it is, even if it still wraps.
        if (view!!.findViewById<TextView>(R.id.forecastHeader).lineCount > 1) {
            view!!.findViewById<TextView>(R.id.forecastHeader).setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.mosquito_alt_textsize))
            view!!.findViewById<TextView>(R.id.forecastHeader).post {
                if (view!!.findViewById<TextView>(R.id.forecastHeader).lineCount > 1) {
                    view!!.findViewById<TextView>(R.id.forecastHeader).setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.mosquito_alt_textsize2))
                    view!!.findViewById<TextView>(R.id.forecastHeader).post {
                        if (view!!.findViewById<TextView>(R.id.forecastHeader).lineCount > 1) {
                            view!!.findViewById<TextView>(R.id.forecastHeader).setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.mosquito_alt_textsize3))
                        }
                    }
                }
            }
        }
    }

    private fun loadDisabledForecast() {
        // This path runs only while the forecast is off, so toggle below sets the switch to its
        // off state.
        show(view!!.findViewById<RelativeLayout>(R.id.forecastDisabledView))
        gone(view!!.findViewById<LinearLayout>(R.id.forecastEnabledView))
        (activity as MainActivity).observableShowStatusBar.showStatusBar(false)
        val switchButton = view!!.findViewById<View>(R.id.switchButton)
        val switchHelper = SwitchViewHelper(switchButton)
        switchHelper.toggle(LocalUser.forecastEnabled())
        switchHelper.setOnSwitchListener(object : OnSwitchListener {
            // The helper is enabled or disabled before forecastSwitched and the push channel setup
            // run. The chart reload is posted 500 ms later when the forecast is switched on.
            override fun onSwitch(state: Boolean) {
                val mainActivity = activity as MainActivity
                if (state) mainActivity.forecastHelper.enable() else mainActivity.forecastHelper.disable()
                mainActivity.forecastSwitched()
                MessagingConfig.setupPushChannels()
                // Switching off runs only the helper, activity and channel updates; the fragment
                // stays on this panel.
                if (state) Handler().postDelayed({ loadChart(animateEntrance = true) }, 500)
            }
        })
    }

    internal fun loadChart(animateEntrance: Boolean = false) {
        // The popup does not block loading: the chart setup below runs at once, and the listener
        // only refreshes the city label once a name is entered.
        if (LocalUser.city() == "notset") EnterCityNamePopup().apply {
            enterCityNameListener = (object : EnterCityNamePopup.EnterCityNameListener {
                override fun onCityNameEntered() {
                    setCityName()
                }
            })
        }.show()
        // Swaps the disabled panel for the chart layout. This also covers the case where the
        // switch above has just been turned on.
        gone(view!!.findViewById<RelativeLayout>(R.id.forecastDisabledView))
        show(view!!.findViewById<LinearLayout>(R.id.forecastEnabledView))
        (activity as MainActivity).observableShowStatusBar.showStatusBar(true)
        initUi()
        // The first check runs with no delay. Each retry is 500 ms later while the preview is
        // still null, and the progress bar stays visible meanwhile.
        val handler = Handler()
        // Polls until the mosquito preview is available
        handler.postDelayed(object : Runnable {
            override fun run() {
                log ("[animateUiWithLocationBasedWeather] LocalUser.mosquitoPreview(): ${LocalUser.mosquitoPreview()}")
                // When the fragment is no longer added, nothing is re-posted, which ends the loop
                // before view!! could fail.
                if (isAdded) {
                    if (LocalUser.mosquitoPreview() == null) {
                        show(view!!.findViewById<ProgressBar>(R.id.loadingChart))
                        handler.postDelayed(this, 500)
                    } else setupChartWithData()
                }
            }
        }, 0)
    }

    fun setupChartWithData() {
        if (isAdded) {
            hide(view!!.findViewById<ProgressBar>(R.id.loadingChart))
            // Must come before setData: it fills data through setBars, and setData plots nothing
            // while data is empty.
            animateUiWithLocationBasedWeather()
            view!!.findViewById<LineChart>(R.id.chart1).setDrawGridBackground(true)
            view!!.findViewById<LineChart>(R.id.chart1).description.isEnabled = false
            view!!.findViewById<LineChart>(R.id.chart1).setTouchEnabled(false)
            view!!.findViewById<LineChart>(R.id.chart1).setPinchZoom(false)
            setData()
            view!!.findViewById<LineChart>(R.id.chart1).getXAxis().setDrawGridLines(false)
            (view!!.findViewById<LineChart>(R.id.chart1).getAxisLeft().setDrawAxisLine(false))
            (view!!.findViewById<LineChart>(R.id.chart1).getAxisRight().setDrawAxisLine(false))
            view!!.findViewById<LineChart>(R.id.chart1).getXAxis().isEnabled = false
            view!!.findViewById<LineChart>(R.id.chart1).getAxisLeft().isEnabled = false
            view!!.findViewById<LineChart>(R.id.chart1).getAxisRight().isEnabled = false
            view!!.findViewById<LineChart>(R.id.chart1).setDrawGridBackground(false)
            // Fixes the hidden left axis to 0..6, so the line's height does not rescale with the
            // values shown.
            view!!.findViewById<LineChart>(R.id.chart1).getAxisLeft().setAxisMinimum(0f)
            view!!.findViewById<LineChart>(R.id.chart1).getAxisLeft().setAxisMaximum(6f)
            // Leaves 20 px on the left and right so the end points are not cut off, and no offset
            // at the top or bottom.
            view!!.findViewById<LineChart>(R.id.chart1).setViewPortOffsets(20f, 0f, 20f, 0f)
            view!!.findViewById<LineChart>(R.id.chart1).legend.isEnabled = false
            // Turns off value labels on the first data set, whether it was just built or reused
            // from an earlier call.
            if (view!!.findViewById<LineChart>(R.id.chart1).getData() != null &&
                    view!!.findViewById<LineChart>(R.id.chart1).getData().dataSetCount > 0) {
                val set1 = view!!.findViewById<LineChart>(R.id.chart1).getData().dataSets[0] as LineDataSet
                set1.setDrawValues(false)
            }
            // The one-second vertical animation runs on each call, including after the switch
            // turns the forecast on.
            view!!.findViewById<LineChart>(R.id.chart1).animateY(1000)
            view!!.findViewById<LineChart>(R.id.chart1).invalidate()
            setCurrentForecast()
        }
    }

    private fun setCurrentForecast() {
        log("[setCurrentForecast]")
        if (SHOW_CURRENT_FORECAST) {
            val currentForecast = LocalUser.currentForecast()
            log("[setCurrentForecast] currentForcast: $currentForecast")
            gone(view!!.findViewById<LinearLayout>(R.id.currentForecastLayout), currentForecast == null)
            // The temperature is truncated by toInt and a degree sign is added, so 23.7 shows as
            // "23°".
            if (currentForecast != null) view!!.findViewById<TextView>(R.id.currentForecast).text = "${currentForecast.main?.temp!!.toInt()}\u00b0"
        } else gone(view!!.findViewById<LinearLayout>(R.id.currentForecastLayout), true)
    }

    /**
     * Returns the live backing list, so callers see the values written by later setBars calls.
     */
    fun getData() : List<Int> = data

    private fun setData() {
        if (data.isNotEmpty()) {
            // Index i becomes the x position. For example, data [1, 3, 4, 2, 1] gives entries
            // (0,1), (1,3), (2,4), (3,2), (4,1).
            val values = (0..4).map { i ->
                Entry(i.toFloat(), data[i].toFloat())
            }
            // When the chart already has a set, it is reused: its values are replaced, and both
            // the data and the chart are told to recompute.
            if (view!!.findViewById<LineChart>(R.id.chart1).getData() != null && view!!.findViewById<LineChart>(R.id.chart1).getData().dataSetCount > 0) {
                val set1 = view!!.findViewById<LineChart>(R.id.chart1).getData().getDataSetByIndex(0) as LineDataSet
                set1.setValues(values)
                view!!.findViewById<LineChart>(R.id.chart1).getData().notifyDataChanged()
                view!!.findViewById<LineChart>(R.id.chart1).notifyDataSetChanged()
            } else {
                // On the first call, a new styled set is built and attached as the chart's only
                // data set.
                val set1 = LineDataSet(values, "DataSet 1")
                set1.setDrawValues(false)
                set1.setDrawIcons(false)
                set1.setColor(ContextCompat.getColor(context, R.color.forecast_main_color))
                set1.setCircleColor(Color.WHITE)
                set1.setLineWidth(2.5f)
                set1.setCircleRadius(5f)
                set1.setDrawCircleHole(false)
                set1.setValueTextSize(9f)
                // Filling is on, so the area under the line is painted in the translucent fill
                // colour set below.
                set1.setDrawFilled(true)
                set1.setFormLineWidth(1f)
                set1.setFormLineDashEffect(DashPathEffect(floatArrayOf(10f, 5f), 0f))
                set1.setFormSize(15f)
                set1.setFillColor(Color.parseColor("#4D62F4DE"))
                val dataSets = ArrayList<ILineDataSet>()
                dataSets.add(set1)
                val data = LineData(dataSets)
                view!!.findViewById<LineChart>(R.id.chart1).setData(data)
            }
        }
    }

    private fun animateUiWithLocationBasedWeather() {
        val mosquitos = LocalUser.mosquitoPreview()
        if (mosquitos != null) {
            setBars(mosquitos)
            // The level label uses the category of the first preview entry, the same point the
            // chart draws at x = 0.
            view!!.findViewById<TextView>(R.id.currentForecastLevel).text = AccuweatherCategory.from(mosquitos[0].categoryValue).translation.asString().toUpperCase()
        }
    }

    private fun initUi() {
        setCityName()
        boldText(view!!.findViewById<TextView>(R.id.currentForecastLevel))
        view!!.findViewById<LineChart>(R.id.chart1).setNoDataText("")
        // Moved forward one day before the loop, because the first label is the localized "today"
        // string, not a date.
        val today = Calendar.getInstance()
        today.add(Calendar.DATE, 1)
        val dateViews = listOf(
                view!!.findViewById<TextView>(R.id.forecastDate1),
                view!!.findViewById<TextView>(R.id.forecastDate2),
                view!!.findViewById<TextView>(R.id.forecastDate3),
                view!!.findViewById<TextView>(R.id.forecastDate4),
                view!!.findViewById<TextView>(R.id.forecastDate5))
        // Builds five labels as dd/MM with zero padding. For example, starting on 30 January:
        // today, 31/01, 01/02, 02/02, 03/02. Calendar handles the month rollover, and MONTH is
        // zero-based, hence the +1.
        val dates = mutableListOf(R.string.today.asString())
        (1 until dateViews.size).forEach {
            val dayOfMonth = today.get(Calendar.DAY_OF_MONTH)
            val month = today.get(Calendar.MONTH) + 1
            val day2 = java.text.DecimalFormat("00").format(dayOfMonth)
            val month2 = java.text.DecimalFormat("00").format(month)
            dates.add("$day2/$month2")
            today.add(Calendar.DATE, 1)
        }
        // Each label goes to the view with the same index: dateViews and dates both hold five
        // items.
        dateViews.indices.forEach { dateViews[it].text = dates[it] }
    }

    /**
     * Also called from the city popup's listener, so the label updates once a name is entered.
     */
    private fun setCityName() { view!!.findViewById<TextView>(R.id.city).text = LocalUser.city() }

    /**
     * Clears data before appending, so each call replaces the previous values. Only the first five
     * values are ever charted. take(5) caps each call at five entries.
     */
    private fun setBars(preview: List<PreviewResponse>) {
        data.clear()
        preview.take(5).withIndex().forEach { preview ->
            val category = AccuweatherCategory.from(preview.value.categoryValue)
            log("[preview.Category] ${preview.value.category}")
            log("[setBars] ${preview.value.categoryValue} => $category")
            log("[setBars] index: ${preview.index}")
            data.add(preview.value.categoryValue.toInt())
        }
    }


}
