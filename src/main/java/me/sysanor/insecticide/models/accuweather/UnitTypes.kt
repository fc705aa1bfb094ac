/*
 * Lists unit names for measured values; Float and Integer sit beside the physical units, and
 * ordinals follow declaration order.
 */
package me.sysanor.insecticide.models.accuweather

enum class UnitTypes {
    Feet,
    Inches,
    Miles,
    Millimeter,
    Centimeter,
    Meter,
    Kilometer,
    KilometersPerHour,
    Knots,
    MilesPerHour,
    MetersPerSecond,
    HectoPascals,
    InchesOfMercury,
    KiloPascals,
    Millibars,
    MillimetersOfMercury,
    PoundsPerSquareInch,
    Celsius,
    Fahrenheit,
    Kelvin,
    Percent,
    Float,
    Integer
}
