package me.sysanor.insecticide.models.timezone

/**
 * @property country_code String
 * @property zone_name String
 * @property abbreviation String
 * @property gmt_offset Long
 * @property dst String
 */
data class TimezoneQueryResult(
        val country_code: String,
        val zone_name: String,
        val abbreviation: String,
        val gmt_offset: Long,
        val dst: String
)
