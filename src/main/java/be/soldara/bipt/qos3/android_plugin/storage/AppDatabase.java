/*
 * Declares the Room database over the Result, Achievement and statistics tables, the converters
 * that turn model objects and enums into column values, and how to open it. getDB builds the
 * database from a file name and applies MIGRATION_1_2 when it finds a version-1 file. Room's
 * generated subclass then checks the resulting schema against the expected one.
 */
package be.soldara.bipt.qos3.android_plugin.storage;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.room.Database;
import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.TypeConverters;
import android.arch.persistence.room.migration.Migration;
import android.content.Context;

import be.soldara.bipt.qos3.android_plugin.converters.AchievementIdEnumConverter;
import be.soldara.bipt.qos3.android_plugin.converters.ComparisonConverter;
import be.soldara.bipt.qos3.android_plugin.converters.ComparisonListConverter;
import be.soldara.bipt.qos3.android_plugin.converters.ComparisonTypeEnumConverter;
import be.soldara.bipt.qos3.android_plugin.converters.DateConverter;
import be.soldara.bipt.qos3.android_plugin.converters.DelayMeasurementConverter;
import be.soldara.bipt.qos3.android_plugin.converters.ModeEnumConverter;
import be.soldara.bipt.qos3.android_plugin.converters.RatingEnumConverter;
import be.soldara.bipt.qos3.android_plugin.converters.SignalMeasurementConverter;
import be.soldara.bipt.qos3.android_plugin.converters.SpeedMeasurementConverter;
import be.soldara.bipt.qos3.android_plugin.converters.StatisticsPeriodEnumConverter;
import be.soldara.bipt.qos3.android_plugin.converters.UserInputEnumConverter;
import be.soldara.bipt.qos3.android_plugin.converters.WebPageDownloadMeasurementConverter;

/**
 * Version 2 must move together with the delegate version in the generated open helper and with the
 * migrations. Raising it needs a new Migration starting at 2, or Room cannot open an existing
 * file.
 */
@Database(entities = {Result.class, Achievement.class, StatisticsEntry.class}, version = 2)
@TypeConverters(value = {
        ModeEnumConverter.class,
        RatingEnumConverter.class,
        UserInputEnumConverter.class,
        SignalMeasurementConverter.class,
        DelayMeasurementConverter.class,
        WebPageDownloadMeasurementConverter.class,
        SpeedMeasurementConverter.class,
        DateConverter.class,
        StatisticsPeriodEnumConverter.class,
        AchievementIdEnumConverter.class,
        ComparisonTypeEnumConverter.class,
        ComparisonConverter.class,
        ComparisonListConverter.class,
})
public abstract class AppDatabase extends RoomDatabase {
    public abstract ResultDao resultDao();

    public abstract AchievementDao achievementDao();

    public abstract StatisticsDao statisticsDao();

    // Takes a version-1 file to version 2 by adding a plain REAL quotaUsage column. Existing
    // statistics rows get NULL there, which the generated schema check accepts because it declares
    // the column nullable.
    static final Migration MIGRATION_1_2 = new Migration(1, 2) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE statistics "
                    + "ADD COLUMN quotaUsage REAL");
        }
    };

    // Each call builds a separate database instance for the named file. allowMainThreadQueries
    // lets DAO calls run on the UI thread without Room's thread check throwing.
    static AppDatabase getDB(Context context, String fileName) {
        return Room.databaseBuilder(
                        context,
                        AppDatabase.class,
                        fileName
                )
                .allowMainThreadQueries()
                .addMigrations(MIGRATION_1_2)
                .build();
    }
}
