package com.dalnevia.models;

import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Cache;
import com.activeandroid.Model;
import com.dalnevia.Application;
import com.dalnevia.GenericCallback;
import com.dalnevia.utils.AppSettings;
import com.dalnevia.utils.Reset;
import com.dalnevia.utils.VoxLog;

/**
 * The purpose of this class is to set base functionality for models that require it
 * among other repeated functionality
 */
public abstract class VoxBaseModel extends Model {

    /**
     * Version assumed for models before any versioning.
     */
    public static final Integer DEFAULT_VERSION = 1;

    /**
     * Validates object integrity then persists it to the local DB if valid
     * <p>
     * {@link Model#save()}
     */
    public void safeSave() {
        // Invalid instances are silently skipped, with no error or return value.
        if (this.assertIntegrity()) {
            this.save();
        }
    }

    /**
     * Method called to validate the integrity of the model instance
     *
     * @return true/false depending on whether provided arguments are correct.
     */
    public abstract boolean assertIntegrity();

    /**
     * Asynchronously drops all known tables
     *
     * @param onDbDroppedListener Callback executed after completion of drop operation
     */
    public static void dropDbAsync(final GenericCallback onDbDroppedListener) {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                return dropDb();
            }

            @Override
            protected void onPostExecute(Boolean success) {
                super.onPostExecute(success);

                if (null != onDbDroppedListener) {
                    if (success) {
                        onDbDroppedListener.onSuccess();
                    } else {
                        onDbDroppedListener.onFailure();
                    }
                }
            }
        }.execute();
    }

    /**
     * Attempts to truncate all known tables
     *
     * @return True if all tables are successfully truncated else false
     */
    public static boolean dropDb() {
        // The elapsed time is divided by 1000 as a double, so 1500 ms is logged as 1.5s.
        double start = System.currentTimeMillis();
        // All truncations run in one transaction, so a failure on any table rolls back all of
        // them.
        ActiveAndroid.beginTransaction();
        boolean success = true;
        try {
            truncate(Region.class);
            truncate(Experience.class);
            truncate(Session.class);
            truncate(Movie.class);
            truncate(LocalisedCinema.class);
            truncate(Page.class);
            // Only reached when every truncate succeeded. Without it, endTransaction rolls the
            // deletes back.
            ActiveAndroid.setTransactionSuccessful();
        } catch (Exception e) {
            VoxLog.exceptionLog(e);
            success = false;
        } finally {
            ActiveAndroid.endTransaction();
        }

        VoxLog.log("DropDB: " + success + " (" + (System.currentTimeMillis() - start) / 1000 + "s)");

        return success;
    }

    /**
     * Drops DB table and sequence
     *
     * @param table Table to drop
     */
    private static void truncate(Class<? extends Model> table) {
        // Also deletes the table's row in sqlite_sequence, so AUTOINCREMENT ids start again from
        // 1.
        String tableName = Cache.getTableInfo(table).getTableName();
        ActiveAndroid.execSQL(String.format("DELETE FROM %s;", tableName));
        ActiveAndroid.execSQL(String.format("DELETE FROM sqlite_sequence WHERE name='%s';", tableName));
    }

    /**
     * Obtains the DB version from the AA_DB_VERSION application meta-data
     *
     * @return Pulled version, null if failed
     */
    public static Integer getCurrentDbVersion() {
        try {
            // metaData is null when the manifest has no meta-data, which leads to the
            // NullPointerException caught below.
            return Application.getContext().getPackageManager()
                    .getApplicationInfo(Application.getContext().getPackageName(), PackageManager.GET_META_DATA).metaData.getInt(
                            "AA_DB_VERSION");
        } catch (PackageManager.NameNotFoundException e) {
            VoxLog.exceptionLog(e);
        } catch (NullPointerException e) {
            VoxLog.exceptionLog(e);
        }

        return null;
    }

    /**
     * Compares DB version against last migration executed
     * <p>
     * Deletes stored DB in the case that there is a mismatch between last migration executed and
     * the current version
     */
    public static void clean() {
        // oldVersion may be null on first run, and since it differs from any real version it
        // triggers a reset.
        Integer oldVersion = AppSettings.getLastDbVersion();
        Integer newVersion = getCurrentDbVersion();

        if (null != newVersion) { // Skipped if the version could not be read
            VoxLog.log("Previous migration " + oldVersion);
            VoxLog.log("Current migration " + newVersion);
            if (!newVersion.equals(oldVersion)) { // Version is different
                VoxLog.log("Cleaning database as version " + newVersion + " is different to previous version " + oldVersion);

                Reset.resetAppData();
            }

            // Stored even when no reset happened, so the next launch compares against this
            // version.
            AppSettings.setLastDbVersion(newVersion);
        }
    }
}
