package com.tormero.babytracker.ui.statistics.common

import com.tormero.babytracker.db.model.BabyRecord
import com.tormero.babytracker.db.model.RecordType
import org.joda.time.LocalDate
import java.io.Serializable

/** The records of one type (NONE: the summary) over the chosen days, as the statistics cards and charts take them. */
class StatisticsData(
    val type: RecordType,
    val chartStart: LocalDate,
    val chartEnd: LocalDate,
    val records: List<BabyRecord>) : Serializable
