package me.sysanor.insecticide.models.timezone

/**
 * @property zone_id Int
 * @property country_code String
 * @property zone_name String
 */
data class Zone(
        val zone_id: Int,
        val country_code: String,
        val zone_name: String
)
