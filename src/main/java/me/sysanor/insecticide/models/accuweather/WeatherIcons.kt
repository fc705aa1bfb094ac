/*
 * Translates a nullable numeric condition id into one of eight icon values, each carrying an
 * Android drawable resource id. Callers pass the id to weatherIconForId and read drawable from the
 * constant it returns. Several ids share one icon, and any id that the when does not list falls
 * back to Clear.
 */
package me.sysanor.insecticide.models.accuweather

import android.support.annotation.DrawableRes

import com.solnelix.homemat.R

/**
 * The drawable parameter is annotated as a drawable resource, so lint flags a constructor argument
 * that is not a drawable id.
 */
enum class WeatherIcons(@DrawableRes val drawable: Int) {
    Cloudy(R.drawable.ic_forecast_cloudy),
    Fog(R.drawable.ic_forecast_fog),
    Sleet(R.drawable.ic_forecast_sleet),
    Partlysunny(R.drawable.ic_forecast_partlysunny),
    Chancerain(R.drawable.ic_forecast_chancerain),
    Snow(R.drawable.ic_forecast_snow),
    NtChancetstorms(R.drawable.ic_forecast_nt_chancetstorms),
    Clear(R.drawable.ic_forecast_clear);

    companion object {

        /**
         * Always returns a non-null constant, because a null id and every unlisted id, such as 9,
         * 10, 27 or 28, reach the else branch. For example, 26 and 29 both give Sleet, while 27,
         * which lies between them, gives Clear.
         */
        fun weatherIconForId(id: Int?) = when (id) {
            1 -> WeatherIcons.Clear
            2 -> WeatherIcons.Clear
            3 -> WeatherIcons.Partlysunny
            4 -> WeatherIcons.Partlysunny
            5 -> WeatherIcons.Partlysunny
            6 -> WeatherIcons.Cloudy
            7 -> WeatherIcons.Cloudy
            8 -> WeatherIcons.Cloudy
            11 -> WeatherIcons.Fog
            12 -> WeatherIcons.Chancerain
            13 -> WeatherIcons.Chancerain
            14 -> WeatherIcons.Chancerain
            15 -> WeatherIcons.NtChancetstorms
            16 -> WeatherIcons.NtChancetstorms
            17 -> WeatherIcons.NtChancetstorms
            18 -> WeatherIcons.Chancerain
            19 -> WeatherIcons.Chancerain
            20 -> WeatherIcons.Chancerain
            21 -> WeatherIcons.Chancerain
            22 -> WeatherIcons.Snow
            23 -> WeatherIcons.Snow
            24 -> WeatherIcons.Snow
            25 -> WeatherIcons.Snow
            26 -> WeatherIcons.Sleet
            29 -> WeatherIcons.Sleet
            30 -> WeatherIcons.Clear
            31 -> WeatherIcons.Snow
            32 -> WeatherIcons.Fog
            33 -> WeatherIcons.Clear
            34 -> WeatherIcons.Clear
            35 -> WeatherIcons.Partlysunny
            36 -> WeatherIcons.Cloudy
            37 -> WeatherIcons.Partlysunny
            38 -> WeatherIcons.Cloudy
            39 -> WeatherIcons.Chancerain
            40 -> WeatherIcons.Chancerain
            41 -> WeatherIcons.NtChancetstorms
            42 -> WeatherIcons.NtChancetstorms
            43 -> WeatherIcons.Chancerain
            44 -> WeatherIcons.Snow
            else -> {
                WeatherIcons.Clear
            }
        }
    }
}
