/*
 * Keeps the app's settings in memory as typed fields backed by key/value rows from the settings
 * DAO. On construction it reads all rows once and parses each key into a boolean, integer, date,
 * string or enum field, using a default when the key is absent. Each setter then updates its field
 * and writes the value back as a string. Lookups scan the loaded snapshot by key and baby id:
 * global keys use a null baby id, while parentType is scoped to the last tracked baby.
 * SettingsFactory.createInstance must run before any getInstance call, and reload rebuilds every
 * field from a fresh read.
 */
package com.tormero.babytracker.services;

import kotlin.jvm.internal.Intrinsics;

import com.tormero.babytracker.db.AppDatabase;
import com.tormero.babytracker.db.dao.SettingsDao;
import com.tormero.babytracker.db.model.KeyValue;
import com.tormero.babytracker.db.model.RecordType;
import com.tormero.babytracker.ui.settings.SettingsModel.ParentType;
import com.tormero.babytracker.util.DateUtils;
import com.tormero.babytracker.util.TimeUtils;

import java.util.Iterator;
import java.util.List;

import org.joda.time.LocalDate;

/**
 * Storage for global application settings.
 */
public final class AppSettings {

    /**
     * Shared entry point for creating and reading the single settings object held in the static
     * instance field.
     */
    public static final SettingsFactory factory = new SettingsFactory();

    public static final class SettingsFactory {
        /**
         * Builds a new AppSettings, which reads every row from the database, and replaces any
         * existing instance; code still holding the previous object keeps its own separate copy of
         * the fields.
         */
        public AppSettings createInstance() {
            instance = new AppSettings();
            return getInstance();
        }

        /**
         * Returns the stored instance, or throws UninitializedPropertyAccessException naming
         * "storage" when createInstance has not run yet.
         */
        public AppSettings getInstance() {
            AppSettings settings = AppSettings.getInstance();
            if (settings == null) {
                Intrinsics.throwUninitializedPropertyAccessException("storage");
            }
            return settings;
        }
    }

    /**
     * Null until SettingsFactory.createInstance assigns it, so AppSettings.getInstance returns
     * null before then, while the factory getter throws instead.
     */
    public static AppSettings instance;

    public static AppSettings getInstance() {
        return instance;
    }

    /**
     * Declared before entries because Java runs field initializers in textual order, and entries
     * needs store to be set already.
     */
    private final SettingsDao store = AppDatabase.Companion.getInstance().getSettingsDao();

    /**
     * Snapshot of all settings rows taken at construction. Setters write to the store but do not
     * update this list, so it changes only when reload or setLastTrackedBabyId re-reads it.
     */
    private List<KeyValue> entries = store.getAll();

    /**
     * Static bridge to the private findValue: a null babyId selects global rows, and a baby id
     * selects only that baby's rows.
     */
    public static final String findValueFor(AppSettings settings, String key, List entries, String babyId) {
        return settings.findValue(key, entries, babyId);
    }

    private boolean monthlyPhotosHelpShown;

    /**
     * Whether the monthly photos help has been shown.
     */
    public final boolean getMonthlyPhotosHelpShown() {
        return monthlyPhotosHelpShown;
    }

    /**
     * Updates whether the monthly photos help has been shown.
     */
    public final void setMonthlyPhotosHelpShown(boolean value) {
        monthlyPhotosHelpShown = value;
        saveBoolean("monthlyPhotosHelpShown", value, null, null);
    }

    private boolean isUserRatedApp;

    /**
     * Whether the user has rated the app.
     */
    public final boolean getIsUserRatedApp() {
        return isUserRatedApp;
    }

    /**
     * Updates whether the user has rated the app.
     */
    public final void setIsUserRatedApp(boolean value) {
        isUserRatedApp = value;
        saveBoolean("isUserRatedApp", value, null, null);
    }

    private boolean weightImperial;

    /**
     * Boolean indicates whether user currently chose imperial weight units.
     */
    public final boolean getWeightImperial() {
        return weightImperial;
    }

    /**
     * Set whether to use imperial weight units such as pounds (lb) and ounces (oz).
     */
    public final void setWeightImperial(boolean value) {
        // Writes only when the value actually changes, so reload and UnitSettingsSync don't
        // rewrite unchanged unit flags; the non-unit boolean setters save on every call.
        if (weightImperial != value) {
            weightImperial = value;
            saveBoolean("weightImperial", value, null, null);
        }
    }

    private boolean lengthImperial;

    /**
     * Boolean indicates whether user currently chose imperial length units.
     */
    public final boolean getLengthImperial() {
        return lengthImperial;
    }

    /**
     * Set whether to use imperial length units such as inches or feet.
     */
    public final void setLengthImperial(boolean value) {
        if (lengthImperial != value) {
            lengthImperial = value;
            saveBoolean("lengthImperial", value, null, null);
        }
    }

    private boolean volumeImperial;

    /**
     * Boolean indicates whether user currently chose imperial volume units.
     */
    public final boolean getVolumeImperial() {
        return volumeImperial;
    }

    /**
     * Set whether to use imperial volume units such as ounces (oz) or cups (cp).
     */
    public final void setVolumeImperial(boolean value) {
        if (volumeImperial != value) {
            volumeImperial = value;
            saveBoolean("volumeImperial", value, null, null);
        }
    }

    private boolean degreeImperial;

    /**
     * Boolean indicates whether user currently chose imperial temperature units.
     */
    public final boolean getDegreeImperial() {
        return degreeImperial;
    }

    /**
     * Set whether to use imperial temperature units.
     */
    public final void setDegreeImperial(boolean value) {
        if (degreeImperial != value) {
            degreeImperial = value;
            saveBoolean("degreeImperial", value, null, null);
        }
    }

    private boolean settingsConfigured;

    /**
     * Boolean indicates whether settings have been configured.
     */
    public final boolean getSettingsConfigured() {
        return settingsConfigured;
    }

    /**
     * Mark settings as configured.
     */
    public final void setSettingsConfigured(boolean value) {
        settingsConfigured = value;
        saveBoolean("settingsConfigured", value, null, null);
    }

    public final boolean getIsSurveyGiven() {
        return isSurveyGiven;
    }

    public final void setIsSurveyGiven(boolean value) {
        isSurveyGiven = value;
        saveBoolean("isSurveyGiven", value, null, null);
    }

    private boolean isSurveyGiven;

    /**
     * Null when no date row exists; saveDate stores a null details value when this is set to null.
     */
    private LocalDate lastRateAppDialogDate;

    /**
     * Date when rate app dialog was shown for last time.
     */
    public final LocalDate getLastRateAppDialogDate() {
        return lastRateAppDialogDate;
    }

    /**
     * Update date when rate app dialog was shown for last time.
     */
    public final void setLastRateAppDialogDate(LocalDate value) {
        lastRateAppDialogDate = value;
        saveDate("lastRateAppDialogDate", value, null, null);
    }

    private int rateAppDialogShownTimes;

    /**
     * Returns how many times rate-app dialog was shown.
     */
    public final int getRateAppDialogShownTimes() {
        return rateAppDialogShownTimes;
    }

    /**
     * Update how many times rate-app dialog was shown.
     */
    public final void setRateAppDialogShownTimes(int value) {
        rateAppDialogShownTimes = value;
        saveInteger("rateAppDialogShownTimes", value, null, null);
    }

    private int termsAcceptedVersion;

    /**
     * Returns version of terms accepted by user (if any).
     */
    public final int getTermsAcceptedVersion() {
        return termsAcceptedVersion;
    }

    public final void setTermsAcceptedVersion(int value) {
        termsAcceptedVersion = value;
        saveInteger("termsAcceptedVersion", value, null, null);
    }

    private boolean targetedAdsAccepted;

    /**
     * Returns whether user has enabled targeted ads.
     */
    public final boolean getTargetedAdsAccepted() {
        return targetedAdsAccepted;
    }

    /**
     * Update whether targeted ads setting was toggled by user.
     */
    public final void setTargetedAdsAccepted(boolean value) {
        targetedAdsAccepted = value;
        saveBoolean("targetedAdsAccepted", value, null, null);
    }

    private boolean analyticsAccepted;

    /**
     * Returns whether user has accepted analytics.
     */
    public final boolean getAnalyticsAccepted() {
        return analyticsAccepted;
    }

    /**
     * Update whether usage data analytics was toggled by user.
     */
    public final void setAnalyticsAccepted(boolean value) {
        analyticsAccepted = value;
        saveBoolean("analyticsAccepted", value, null, null);
    }

    private String userId;

    /**
     * Returns id of the anonymous user.
     */
    public final String getUserId() {
        return userId;
    }

    /**
     * Update anonymous user id.
     */
    public final void setUserId(String value) {
        userId = value;
        saveString("userId", value, null, null);
    }

    private RecordType lastOpenedChart;

    public final RecordType getLastOpenedChart() {
        return lastOpenedChart;
    }

    /**
     * Persisted by enum constant name, which the constructor and reload map back with
     * RecordType.valueOf.
     */
    public final void setLastOpenedChart(RecordType recordType) {
        Intrinsics.checkNotNullParameter(recordType, "recordType");

        lastOpenedChart = recordType;
        saveEnum("lastOpenedChart", lastOpenedChart, null, null);
    }

    private String lastTrackedBabyId;

    public final String getLastTrackedBabyId() {
        return lastTrackedBabyId;
    }

    public final void setLastTrackedBabyId(String babyId) {
        Intrinsics.checkNotNullParameter(babyId, "babyId");

        lastTrackedBabyId = babyId;
        saveString("lastTrackedBabyId", lastTrackedBabyId, null, null);

        // Re-reads the rows so the snapshot is current, then restoreParentType picks this baby's
        // parentType (MOM if none) and saves it again under this baby id.
        entries = store.getAll();
        restoreParentType();
    }

    private ParentType parentType;

    public final ParentType getParentType() {
        return parentType;
    }

    public final void setParentType(ParentType parentType) {
        Intrinsics.checkNotNullParameter(parentType, "parentType");

        this.parentType = parentType;
        // Saved under lastTrackedBabyId, so each baby keeps its own parent type, and switching
        // babies through setLastTrackedBabyId restores the matching one.
        saveEnum("parentType", parentType, null, lastTrackedBabyId);
    }

    private LocalDate lastSessionDate;

    /**
     * Date of the last session.
     */
    public final LocalDate getLastSessionDate() {
        return lastSessionDate;
    }

    /**
     * Update date of the last session.
     */
    public final void setLastSessionDate(LocalDate value) {
        lastSessionDate = value;
        saveDate("lastSessionDate", value, null, null);
    }

    /**
     * Runs after the store and entries initializers, so every lookup reads the snapshot taken just
     * before. Boolean keys that are missing, or not exactly "true"/"false", default to false;
     * missing integers default to 0; missing dates and userId stay null.
     */
    private AppSettings() {
        Boolean flag;
        flag = findBoolean("monthlyPhotosHelpShown", entries);
        monthlyPhotosHelpShown = flag != null ? flag.booleanValue() : false;
        flag = findBoolean("isUserRatedApp", entries);
        isUserRatedApp = flag != null ? flag.booleanValue() : false;
        flag = findBoolean("weightImperial", entries);
        weightImperial = flag != null ? flag.booleanValue() : false;
        flag = findBoolean("lengthImperial", entries);
        lengthImperial = flag != null ? flag.booleanValue() : false;
        flag = findBoolean("volumeImperial", entries);
        volumeImperial = flag != null ? flag.booleanValue() : false;
        flag = findBoolean("degreeImperial", entries);
        degreeImperial = flag != null ? flag.booleanValue() : false;
        flag = findBoolean("settingsConfigured", entries);
        settingsConfigured = flag != null ? flag.booleanValue() : false;
        flag = findBoolean("isSurveyGiven", entries);
        isSurveyGiven = flag != null ? flag.booleanValue() : false;
        lastRateAppDialogDate = findDate("lastRateAppDialogDate", entries);
        Integer integer = findInteger("rateAppDialogShownTimes", entries);
        rateAppDialogShownTimes = integer != null ? integer.intValue() : 0;
        integer = findInteger("termsAcceptedVersion", entries);
        termsAcceptedVersion = integer != null ? integer.intValue() : 0;
        flag = findBoolean("targetedAdsAccepted", entries);
        targetedAdsAccepted = flag != null ? flag.booleanValue() : false;
        flag = findBoolean("analyticsAccepted", entries);
        analyticsAccepted = flag != null ? flag.booleanValue() : false;

        userId = findString("userId", entries);

        // A stored name that is not a RecordType constant makes valueOf throw
        // IllegalArgumentException, while a missing row falls back to FEEDING.
        String recordType = findValueFor(this, "lastOpenedChart", entries, null);
        lastOpenedChart = recordType != null
                ? RecordType.valueOf(recordType)
                : RecordType.FEEDING;

        // Requires a stored lastTrackedBabyId: without one, construction fails with a
        // NullPointerException.
        String babyId = findString("lastTrackedBabyId", entries);
        if (babyId == null) {
            Intrinsics.throwNpe();
        }

        lastTrackedBabyId = babyId;
        // Looked up with the baby id, so only rows saved for this baby match. For example, a
        // parentType row with babyId "b1" is found only when lastTrackedBabyId is "b1".
        String parentType = findValueFor(this, "parentType", entries, lastTrackedBabyId);

        this.parentType = parentType != null
                ? ParentType.valueOf(parentType)
                : ParentType.MOM;

        lastSessionDate = findDate("lastSessionDate", entries);
    }

    /**
     * Re-reads every row and pushes each value through its public setter. Besides refreshing the
     * fields, this writes most values back to the store; the unit setters write only when the
     * value changed.
     */
    public final void reload() {
        entries = store.getAll();
        setLastRateAppDialogDate(findDate("lastRateAppDialogDate", entries));

        Boolean flag;
        flag = findBoolean("monthlyPhotosHelpShown", entries);
        setMonthlyPhotosHelpShown(flag != null ? flag.booleanValue() : false);
        flag = findBoolean("isUserRatedApp", entries);
        setIsUserRatedApp(flag != null ? flag.booleanValue() : false);
        flag = findBoolean("settingsConfigured", entries);
        setSettingsConfigured(flag != null ? flag.booleanValue() : false);
        flag = findBoolean("lengthImperial", entries);
        setLengthImperial(flag != null ? flag.booleanValue() : false);
        flag = findBoolean("weightImperial", entries);
        setWeightImperial(flag != null ? flag.booleanValue() : false);
        flag = findBoolean("volumeImperial", entries);
        setVolumeImperial(flag != null ? flag.booleanValue() : false);
        flag = findBoolean("degreeImperial", entries);
        setDegreeImperial(flag != null ? flag.booleanValue() : false);
        flag = findBoolean("isSurveyGiven", entries);
        setIsSurveyGiven(flag != null ? flag.booleanValue() : false);
        Integer integer = findInteger("rateAppDialogShownTimes", entries);
        setRateAppDialogShownTimes(integer != null ? integer.intValue() : 0);
        integer = findInteger("termsAcceptedVersion", entries);
        setTermsAcceptedVersion(integer != null ? integer.intValue() : 0);
        flag = findBoolean("targetedAdsAccepted", entries);
        setTargetedAdsAccepted(flag != null ? flag.booleanValue() : false);
        flag = findBoolean("analyticsAccepted", entries);
        setAnalyticsAccepted(flag != null ? flag.booleanValue() : false);

        String recordType = findValueFor(this, "lastOpenedChart", entries, null);
        setLastOpenedChart(recordType != null
                ? RecordType.valueOf(recordType)
                : RecordType.FEEDING);

        // Same precondition as the constructor. setLastTrackedBabyId then reads the rows again and
        // restores this baby's parent type, so the lookups that follow use that newer snapshot.
        String babyId = findString("lastTrackedBabyId", entries);
        if (babyId == null) {
            Intrinsics.throwNpe();
        }
        setLastTrackedBabyId(babyId);
        setLastSessionDate(findDate("lastSessionDate", entries));

        // Unlike the constructor, which leaves userId null when the key is absent, reload
        // generates one with TimeUtils.randomString and saves it.
        String userId = findString("userId", entries);
        if (userId == null) {
            userId = TimeUtils.INSTANCE.randomString();
        }

        setUserId(userId);
    }

    /**
     * Looks up parentType for the current baby in the snapshot, defaults to MOM, and saves the
     * result through setParentType.
     */
    private final void restoreParentType() {
        String parentType = findValueFor(this, "parentType", entries, lastTrackedBabyId);
        setParentType(parentType != null
                ? ParentType.valueOf(parentType)
                : ParentType.MOM);
    }

    /**
     * Returns null when the key is absent; otherwise the text is parsed by DateUtils.parseDate,
     * the counterpart of the formatDate call used in saveDate.
     */
    private final LocalDate findDate(String key, List entries) {
        String string = findValue(key, entries, null);
        return string != null ? DateUtils.INSTANCE.parseDate(string) : null;
    }

    /**
     * Matches exactly and case-sensitively: "true" gives true and "false" gives false. Anything
     * else, including "True" or a missing row, gives null, which callers turn into false.
     */
    private final Boolean findBoolean(String key, List entries) {
        String string = findValue(key, entries, null);
        if (kotlin.text.StringsKt.equals(string, "true", false)) {
            return true;
        }

        if (kotlin.text.StringsKt.equals(string, "false", false)) {
            return false;
        }

        return null;
    }

    /**
     * Integer.parseInt throws NumberFormatException if the stored text is not a decimal int, so
     * "3" gives 3 but "3.0" throws.
     */
    private final Integer findInteger(String key, List entries) {
        String string = findValue(key, entries, null);
        return string != null ? Integer.parseInt(string) : null;
    }

    private final String findString(String key, List entries) {
        return findValue(key, entries, null);
    }

    /**
     * Linear scan that returns the details of the first row whose summary equals key and whose
     * babyId equals babyId, with two nulls counting as equal. Later duplicates are ignored, and no
     * match returns null.
     */
    private final String findValue(String key, List entries, String babyId) {
        KeyValue record;
        Iterator iterator = entries.iterator();
        do {
            if (!iterator.hasNext()) {
                record = null;
                break;
            }

            record = (KeyValue) iterator.next();
            if (Intrinsics.areEqual(record.getSummary(), key)
                    && Intrinsics.areEqual(record.getBabyId(), babyId)) {
                break;
            }
        } while (true);

        if (record == null) {
            return null;
        }

        return record.getDetails();
    }

    private final void saveDate(String key, LocalDate value, RecordType recordType, String babyId) {
        if (value != null) {
            store.save(key, DateUtils.INSTANCE.formatDate(value), recordType, babyId);
        } else {
            store.save(key, null, recordType, babyId);
        }
    }

    private final void saveString(String key, String value, RecordType recordType, String babyId) {
        store.save(key, value, recordType, babyId);
    }

    /**
     * Stored as "true" or "false", the exact forms findBoolean accepts; a null value writes a null
     * details value.
     */
    private final void saveBoolean(String key, Boolean value, RecordType recordType, String babyId) {
        store.save(key, value != null ? String.valueOf(value.booleanValue()) : null, recordType, babyId);
    }

    private final void saveInteger(String key, Integer value, RecordType recordType, String babyId) {
        if (value != null) {
            store.save(key, String.valueOf(value.intValue()), recordType, babyId);
        } else {
            store.save(key, null, recordType, babyId);
        }
    }

    /**
     * Public, unlike the other save helpers. It writes the constant name (for example FEEDING) and
     * throws when key or value is null.
     */
    public final <T extends Enum<T>> void saveEnum(String key, T value, RecordType recordType, String babyId) {
        Intrinsics.checkNotNullParameter(key, "key");
        Intrinsics.checkNotNullParameter(value, "value");

        store.save(key, value.name(), recordType, babyId);
    }
}
