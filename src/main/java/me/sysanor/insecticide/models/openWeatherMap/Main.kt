/*
 * Mutable bean with one nullable float temperature, serialized by Parceler.
 */
package me.sysanor.insecticide.models.openWeatherMap

import org.parceler.Parcel

@Parcel(Parcel.Serialization.BEAN)
data class Main(var temp: Float? = null)
