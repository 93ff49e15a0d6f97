package com.valtatix.app.data

import androidx.room.TypeConverter
import java.time.DayOfWeek
import java.time.Instant
import java.time.LocalDate
import java.time.LocalTime

/**
 * Room uses these to store java.time values and collections as plain SQLite integers and text;
 * each pair must stay mutually inverse or stored rows read back wrong.
 */
class Converters {
    @TypeConverter
    fun dateToLong(date: LocalDate): Long = date.toEpochDay()

    @TypeConverter
    fun longToDate(value: Long): LocalDate = LocalDate.ofEpochDay(value)

    @TypeConverter
    fun instantToLong(instant: Instant): Long = instant.toEpochMilli()

    @TypeConverter
    fun longToInstant(value: Long): Instant = Instant.ofEpochMilli(value)

    // Stored as minutes since midnight
    @TypeConverter
    fun timeToInt(time: LocalTime): Int = time.hour * 60 + time.minute

    /**
     * Inverse of timeToInt, e.g. 510 -> 08:30. Values of 1440 or more, or negative, make
     * LocalTime.of throw.
     */
    @TypeConverter
    fun intToTime(value: Int): LocalTime = LocalTime.of(value / 60, value % 60)

    @TypeConverter
    fun timesToString(times: List<LocalTime>): String =
        times.joinToString(",") { timeToInt(it).toString() }

    /**
     * An empty string means no times, because splitting "" would yield one blank element and toInt
     * would throw. "480,1260" -> [08:00, 21:00], order kept.
     */
    @TypeConverter
    fun stringToTimes(value: String): List<LocalTime> =
        if (value.isEmpty()) emptyList() else value.split(',').map { intToTime(it.toInt()) }

    // Bit mask indexed by DayOfWeek ordinal
    @TypeConverter
    fun daysToInt(days: Set<DayOfWeek>): Int =
        days.fold(0) { acc, day -> acc or (1 shl day.ordinal) }

    /**
     * Yields days Monday first, whatever order was saved; a mask of 0 gives an empty set.
     */
    @TypeConverter
    fun intToDays(mask: Int): Set<DayOfWeek> =
        DayOfWeek.entries.filterTo(LinkedHashSet()) { mask and (1 shl it.ordinal) != 0 }
}
