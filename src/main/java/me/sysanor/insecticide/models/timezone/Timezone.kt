/*
 * Timezone entry for a zone_id: abbreviation, start, GMT offset, dst.
 */
package me.sysanor.insecticide.models.timezone

data class Timezone(
        val zone_id: Int,
        val abbreviation: String,
        val time_start: Long,
        val gmt_offset: Long,
        val dst: String
)
