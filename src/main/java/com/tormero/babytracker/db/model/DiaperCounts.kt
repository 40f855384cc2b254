package com.tormero.babytracker.db.model

/** Diaper changes of a period, per kind. */
data class DiaperCounts(val pee: Int, val poop: Int, val peePoop: Int)
