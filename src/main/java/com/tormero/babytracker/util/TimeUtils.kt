/*
 * Stateless helpers for the app's screens: Joda-Time formatting of clock times, dates and baby-age
 * periods, dp/px conversion, HTML-highlighted or clickable text, soft-keyboard control and device
 * checks. Several helpers read the current baby's birthday from BabyRepository or the language
 * from LocalesManager, so those singletons must be ready before the call. periodSince and
 * birthdayReferenceTime follow matching age steps: weekly up to three months, monthly after that,
 * yearly from the first birthday. The object's only state is one shared Random and the two clock
 * patterns.
 */
package com.tormero.babytracker.util

import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.content.res.Resources
import android.net.ConnectivityManager
import android.os.PowerManager
import android.text.Html
import android.text.Spannable
import android.text.Spanned
import android.text.TextUtils
import android.text.format.DateFormat
import android.util.TypedValue
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

import com.tormero.babytracker.R
import com.tormero.babytracker.db.model.Baby
import com.tormero.babytracker.db.model.RecordType
import com.tormero.babytracker.services.LocalesManager
import com.tormero.babytracker.services.baby.BabyRepository
import com.tormero.babytracker.services.records.RecordRepository

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable
import java.util.Calendar
import java.util.Random

import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.Days
import org.joda.time.LocalDate
import org.joda.time.LocalDateTime
import org.joda.time.LocalTime
import org.joda.time.Months
import org.joda.time.Period
import org.joda.time.format.DateTimeFormat
import org.joda.time.format.DateTimeFormatter
import org.joda.time.format.PeriodFormatter
import org.joda.time.format.PeriodFormatterBuilder

object TimeUtils {
    /**
     * One generator shared by every randomString call.
     */
    private val random = Random()
    private var time12Pattern = "h:mm a"
    private var time24Pattern = "HH:mm"

    /**
     * False when there is no active network at all, as well as when one exists but is not
     * connected.
     */
    fun isNetworkAvailable(context: Context): Boolean {
        val connManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork = connManager.activeNetworkInfo
        return activeNetwork != null && activeNetwork.isConnected
    }

    /**
     * Null view or context makes this a no-op; the keyboard is dismissed through the view's window
     * token.
     */
    fun hideKeyboard(v: View?, context: Context?) {
        if (v == null || context == null) return
        val inputManager = context.getSystemService(Context.INPUT_METHOD_SERVICE)
                as InputMethodManager
        inputManager.hideSoftInputFromWindow(v.windowToken, 0)
    }

    fun showKeyboard(v: View?, context: Context?) {
        if (v == null || context == null) return
        // Focus comes first so the input method has a target when asked to show.
        v.requestFocus()
        val inputManager = context.getSystemService(Context.INPUT_METHOD_SERVICE)
                as InputMethodManager
        inputManager.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT)
    }

    /**
     * Matching ignores case, but the returned text keeps the original casing, because the
     * positions found in the lowercased copy are used to slice the original string. Null text
     * becomes empty, and a null or empty highlight just escapes the text.
     */
    fun highlightMatches(text: String?, highlightText: String?, color: String): Spanned {
        var text = text

        // Color the matching segments
        text = text ?: ""
        if (highlightText != null && highlightText.isNotEmpty()) {
            val lowercaseText = text.toLowerCase()
            val lowerHighlight = highlightText.toLowerCase()
            val coloredText = StringBuilder()
            var prevIndex = 0
            // Each search resumes after the previous match, so matches never overlap: "aaa" with
            // highlight "aa" colours only the first two letters.
            var index = lowercaseText.indexOf(lowerHighlight, 0)
            while (index != -1) {
                coloredText.append(TextUtils.htmlEncode(text.substring(prevIndex, index)))
                // The tag is written without its space on purpose; the later space-to-entity pass
                // would otherwise break "<font color", and a later replace restores the space.
                coloredText.append("<fontcolor=\"").append(color).append("\">")
                coloredText.append(TextUtils.htmlEncode(text.substring(index, index + lowerHighlight.length)))
                coloredText.append("</font>")
                prevIndex = index + lowerHighlight.length
                index = lowercaseText.indexOf(lowerHighlight, prevIndex)
            }
            // Appends the tail after the last match; with no match this escapes the whole text.
            coloredText.append(TextUtils.htmlEncode(text.substring(prevIndex, text.length)))
            text = coloredText.toString()
        } else {
            text = TextUtils.htmlEncode(text)
        }

        // Replace all spaces with HTML-specific spaces
        text = text.replace(" ", "&emsp14;")

        // Replace the color tags with HTML font tags
        text = text.replace("<fontcolor=\"", "<font color=\"")

        // Replace newlines with HTML breaks
        text = text.replace("\n", "<br />")

        // Convert the text to an HTML-formatted Spanned object
        return Html.fromHtml(text)
    }

    /**
     * Marks only the first, case-sensitive occurrence of highlightText. Positions come from text,
     * so the spannable must hold that same text. Throws IllegalStateException when the text is
     * absent.
     */
    fun highlightClickable(
        text: String,
        highlightText: String,
        spannable: Spannable,
        onHighlightClick: () -> Unit
    ): Spannable {
        val highlightStartPosition = text.indexOf(highlightText, 0)
        val highlightEndPosition = highlightStartPosition + highlightText.length
        check(highlightStartPosition != -1) { "Unable to highlight text" }

        spannable.setSpan(
            HighlightSpan(onHighlightClick),
            highlightStartPosition,
            highlightEndPosition,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        return spannable
    }

    /**
     * Whole months from the current baby's birthday to today, or -1 when no birthday is set.
     */
    fun monthsSinceBirth(): Int {
        val birthday = BabyRepository.getInstance().currentBaby.birthday
        return if (birthday != null) {
            Months.monthsBetween(birthday, LocalDate()).months
        } else {
            -1
        }
    }

    /**
     * Scales by the screen density, e.g. 10 dp at density 2.0 gives 20 px.
     */
    fun dpToPx(dp: Float, resources: Resources): Float {
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            dp,
            resources.displayMetrics
        )
    }

    /**
     * Inverse of dpToPx: 20 px at density 2.0 gives 10 dp.
     */
    fun pxToDp(px: Float, resources: Resources): Float {
        return px / resources.displayMetrics.density
    }

    /**
     * Falls back to today if the package lookup fails.
     */
    fun getInstallDate(context: Context): LocalDate {
        return try {
            val install =
                context.packageManager.getPackageInfo(context.applicationContext.packageName, 0)
            LocalDate(install.firstInstallTime)
        } catch (e: PackageManager.NameNotFoundException) {
            LocalDate()
        }
    }

    /**
     * Prints at most the two largest units, starting at the first non-zero one: 1 day 3 hours 20
     * minutes prints as "1d 3h". The second unit is dropped when zero. Minutes reuse the month
     * suffix resource.
     */
    @JvmOverloads
    fun formatPeriod(context: Context, period: Period, displayMillis: Boolean = true): String {
        // Normalising folds overflow upward, e.g. 90 minutes becomes 1 hour 30 minutes, so the
        // unit checks below see each field in range.
        val localPeriod = period.normalizedStandard()
        val formatter: PeriodFormatter
        if (localPeriod.years != 0) {
            formatter = PeriodFormatterBuilder()
                .appendYears().appendSuffix(context.getString(R.string.app_time_y))
                .appendPrefix(" ")
                .appendMonths().appendSuffix(context.getString(R.string.app_time_m))
                .toFormatter()
        } else if (localPeriod.months != 0) {
            formatter = PeriodFormatterBuilder()
                .appendMonths().appendSuffix(context.getString(R.string.app_time_m))
                .appendPrefix(" ")
                .appendWeeks().appendSuffix(context.getString(R.string.app_time_w))
                .toFormatter()
        } else if (localPeriod.weeks != 0) {
            formatter = PeriodFormatterBuilder()
                .appendWeeks().appendSuffix(context.getString(R.string.app_time_w))
                .appendPrefix(" ")
                .appendDays().appendSuffix(context.getString(R.string.app_time_d))
                .toFormatter()
        } else if (localPeriod.days != 0) {
            formatter = PeriodFormatterBuilder()
                .appendDays().appendSuffix(context.getString(R.string.app_time_d))
                .appendPrefix(" ")
                .appendHours().appendSuffix(context.getString(R.string.app_time_h))
                .toFormatter()
        } else if (localPeriod.hours != 0) {
            formatter = PeriodFormatterBuilder()
                .appendHours().appendSuffix(context.getString(R.string.app_time_h))
                .appendPrefix(" ")
                .appendMinutes().appendSuffix(context.getString(R.string.app_time_m))
                .toFormatter()
        } else if (localPeriod.minutes != 0) {
            formatter = PeriodFormatterBuilder()
                .appendMinutes().appendSuffix(context.getString(R.string.app_time_m))
                .toFormatter()
        } else if (displayMillis) {
            // Under a minute, printZeroAlways makes the result read as zero seconds or zero
            // minutes instead of an empty string.
            formatter = PeriodFormatterBuilder()
                .printZeroAlways().appendSeconds().appendSuffix(context.getString(R.string.app_time_s))
                .toFormatter()
        } else {
            formatter = PeriodFormatterBuilder()
                .printZeroAlways().appendMinutes().appendSuffix(context.getString(R.string.app_time_m))
                .toFormatter()
        }
        return formatter.print(localPeriod)
    }

    /**
     * Both ends are converted in the default time zone, so a span across a DST change counts real
     * elapsed milliseconds.
     */
    fun millisBetweenLocal(start: LocalDateTime, end: LocalDateTime): Long {
        return end.toDateTime().millis - start.toDateTime().millis
    }

    fun millisBetweenDateTime(start: DateTime, end: DateTime): Long {
        return end.millis - start.millis
    }

    fun daysBetween(date: LocalDate, today: LocalDate): Int =
        Days.daysBetween(date, today).days

    /**
     * Returns the next age milestone at 09:00, or null without a birthday. It rewinds today to the
     * last whole step, then adds one step.
     */
    fun birthdayReferenceTime(baby: Baby): LocalDateTime? {
        val birthday = baby.birthday ?: return null
        val today = LocalDate()
        // Example: birth Jan 1, today Mar 10 of the same year gives 2 months, 1 week, 2 days.
        val period = Period(birthday, today)
        val years = period.years
        val months = period.months
        val weeks = period.weeks
        val days = period.days

        // Midnight today is the base; the 9 hours are added after the rewinding.
        val date = today.toLocalDateTime(LocalTime.MIDNIGHT)
        return when {
            // Removing months, weeks and days lands on the last birthday, and one year on gives
            // the next birthday.
            years > 0 -> date.minusMonths(months).minusWeeks(weeks).minusDays(days).plusYears(1).plusHours(9)
            // For the Mar 10 example: minus 2 days is Mar 8, plus one week is Mar 15 at 09:00.
            // With years at zero, this branch also covers babies under one month.
            months <= 3 -> date.minusDays(days).plusWeeks(1).plusHours(9)
            else -> date.minusWeeks(weeks).minusDays(days).plusMonths(1).plusHours(9)
        }
    }

    /**
     * The default reference is read from the current baby on each call. The result is non-null
     * only when the date sits on a round age step from the reference.
     */
    fun periodSince(
        date: LocalDate,
        reference: LocalDate? = BabyRepository.getInstance().currentBaby.birthday
    ): Period? {
        if (reference == null) return null
        var period = Period(reference, date).normalizedStandard()

        val years = period.years
        val months = period.months
        val weeks = period.weeks
        val days = period.days

        return when {
            // From the first birthday on, only exact years, or years plus months, count; any
            // leftover weeks or days give null.
            years > 0 -> {
                if (weeks == 0 && days == 0) {
                    if (months > 0) Period.years(years).plusMonths(months)
                    else Period.years(years)
                } else {
                    null
                }
            }
            // Any leftover days rule out a milestone. With no months, whole weeks count; the
            // reference date itself gives null.
            days == 0 -> {
                when {
                    months == 0 -> {
                        when {
                            weeks > 0 -> Period.weeks(weeks)
                            else -> null
                        }
                    }
                    // Up to three months, weekly steps count: birth Jan 1 and date Feb 15 gives 1
                    // month 2 weeks.
                    months <= 3 -> {
                        if (weeks == 0) Period.months(months)
                        else Period.months(months).plusWeeks(weeks)
                    }
                    else -> {
                        if (weeks == 0) Period.months(months)
                        else null
                    }
                }
            }
            else -> null
        }
    }

    /**
     * Only the time of day is printed; the date part is dropped. The device's 12/24-hour setting
     * picks the pattern.
     */
    fun formatDateTime(context: Context, dateTime: LocalDateTime): String {
        val clock = dateTime.toLocalTime()
        val use24HourFormat = DateFormat.is24HourFormat(context)
        return formatClock(clock, use24HourFormat)
    }

    fun formatLocalTime(context: Context, dateTime: LocalTime): String {
        val use24HourFormat = DateFormat.is24HourFormat(context)
        return formatClock(dateTime, use24HourFormat)
    }

    /**
     * E.g. 21:05 prints as "21:05" in 24-hour mode and as "9:05 PM" in 12-hour mode, with the
     * AM/PM text depending on locale.
     */
    fun formatClock(clock: LocalTime, is24HourFormat: Boolean): String {
        return if (is24HourFormat) DateTimeFormat.forPattern(time24Pattern).print(clock)
        else DateTimeFormat.forPattern(time12Pattern).print(clock)
    }

    /**
     * Day numbers up to 8 get a short weekday name; later days get numeric dates, month first for
     * English and day first otherwise.
     */
    fun getDayFormatter(dayNumber: Int): DateTimeFormatter {
        return if (dayNumber <= 8) DateTimeFormat.forPattern("EEE")
        else {
            if (LocalesManager.getInstance().isEnglish()) DateTimeFormat.forPattern("MM.dd")
            else DateTimeFormat.forPattern("dd.MM")
        }
    }

    /**
     * English puts the month first ("Mar 5, 2024"); other languages use "5 Mar 2024".
     */
    fun formatFullDate(date: LocalDate): String {
        return if (LocalesManager.getInstance().isEnglish())
            DateTimeFormat.forPattern("MMM d, yyyy").print(date)
        else
            DateTimeFormat.forPattern("d MMM yyyy").print(date)
    }

    fun formatShortDate(date: LocalDate): String {
        return if (LocalesManager.getInstance().isEnglish())
            DateTimeFormat.forPattern("MMM d").print(date)
        else
            DateTimeFormat.forPattern("d MMM").print(date)
    }

    /**
     * Creates a deep copy of an object using java serialisation
     * @param original The original object to copy from
     * @param T The type of the object to be copied
     * @return The copied object
     */
    fun <T : Serializable> deepCopy(original: T): T {
        // Everything reachable from the original must be Serializable, or writing fails and
        // surfaces as the RuntimeException below.
        var objectOut: ObjectOutputStream? = null
        var objectIn: ObjectInputStream? = null
        try {
            val bytesOut = ByteArrayOutputStream()
            objectOut = ObjectOutputStream(bytesOut)
            objectOut.writeObject(original)
            objectOut.flush()
            objectIn = ObjectInputStream(ByteArrayInputStream(bytesOut.toByteArray()))
            // The cast is unchecked; the object read back has the same class as the one written.
            return objectIn.readObject() as T
        } catch (e: Exception) {
            throw RuntimeException("Unable to copy object", e)
        } finally {
            // Errors while closing are ignored, so a failed close never hides the copied result or
            // the original exception.
            try {
                objectOut?.close()
                objectIn?.close()
            } catch (ignored: IOException) {
            }
        }
    }

    /**
     * The date becomes midnight at the start of that day in the default zone, held in a Calendar
     * with the default zone and locale.
     */
    fun toCalendar(localDate: LocalDate): Calendar {
        val calendar = Calendar.getInstance()
        calendar.time = localDate.toDate()
        return calendar
    }

    fun formatElapsed(context: Context, date: LocalDate?, today: LocalDate): String {
        // Null or future dates give an empty string.
        if (date == null || date.isAfter(today)) return ""

        var period = Period(date, today).normalizedStandard()

        // From one year on, weeks are turned into days, e.g. 1y 2m 1w 3d becomes 1y 2m 10d.
        if (period.years > 0) {
            val weeks = period.weeks
            period = period.withWeeks(0)
            period = period.plusDays(weeks * 7)
        }

        // Zero fields are skipped, and the separators appear only between fields that are printed.
        val formatter = PeriodFormatterBuilder()
            .printZeroNever()
            .appendYears().appendSuffix(context.getString(R.string.app_time_y)).appendSeparator(" ")
            .appendMonths().appendSuffix(context.getString(R.string.app_time_m)).appendSeparator(" ")
            .appendWeeks().appendSuffix(context.getString(R.string.app_time_w)).appendSeparator(" ")
            .appendDays().appendSuffix(context.getString(R.string.app_time_d))
            .toFormatter()

        return formatter.print(period)
    }

    /**
     * Uses the newest record of this type; only non-empty saved details reveal and fill the field,
     * otherwise the field is left as it was.
     */
    fun bindToolDetails(recordType: RecordType, details: EditText) {
        with(RecordRepository.getInstance()) { latest(recordType) }?.run {
            val savedDetails = this.details
            if (!savedDetails.isNullOrEmpty()) {
                details.visibility = View.VISIBLE
                details.setText(savedDetails)
            }
        }
    }

    // Times that fall into a DST gap are shifted forward by one hour
    fun toMillisSkippingGap(localDateTime: LocalDateTime): Long {
        // Joda rejects a local time that does not exist in the zone, so a time inside the gap is
        // moved forward before the conversion.
        val valid =
            if (DateTimeZone.getDefault().isLocalDateTimeGap(localDateTime))
                localDateTime.plusHours(1)
            else
                localDateTime
        return valid.toDateTime().millis
    }

    /**
     * Builds a 20-character string from upper- and lowercase letters and digits.
     */
    fun randomString(): String {
        val chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"
        val sb = StringBuilder()
        for (i in 0..19) {
            sb.append(chars[random.nextInt(chars.length)])
        }
        return sb.toString()
    }

    /**
     * Acquires a full WakeLock.
     * @param context App context
     */
    fun acquireWakeLock(context: Context) {
        val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
        val wakeLock = powerManager.newWakeLock(
            PowerManager.FULL_WAKE_LOCK or
                    PowerManager.ACQUIRE_CAUSES_WAKEUP, "baby:AlarmSender"
        )
        // The lock is released as soon as it is taken, so none is kept. The wakeup flag acts when
        // the lock is acquired, and the 500 ms timeout caps how long it could be held.
        wakeLock.acquire(500)
        wakeLock.release()
    }

    /**
     * Only the night bits of uiMode are compared, so other mode flags do not affect the result.
     */
    fun isDarkMode(context: Context): Boolean {
        return (context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
    }
}
