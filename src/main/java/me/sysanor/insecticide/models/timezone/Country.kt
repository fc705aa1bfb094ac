package me.sysanor.insecticide.models.timezone

/**
 * @property country_code String
 * @property country_name String
 */
data class Country(
        val country_code: String,
        val country_name: String
)
