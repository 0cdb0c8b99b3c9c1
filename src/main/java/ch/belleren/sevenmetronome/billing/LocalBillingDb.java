/*
 * Room database holding cached purchases, the no-ads entitlement and product details, reached
 * through Companion.getDatabase, which builds it once and keeps it in the static instance field.
 * LocalBillingDb_Impl implements the abstract DAO getters, and callers take each DAO from the
 * shared database.
 */
package ch.belleren.sevenmetronome.billing;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

abstract public class LocalBillingDb extends RoomDatabase {

    /**
     * volatile so that a thread skipping the lock in getDatabase sees a fully published instance,
     * which double-checked locking depends on.
     */
    private static volatile LocalBillingDb instance;

    public static final Companion Companion = new Companion(null);

    public abstract PurchaseDao getPurchaseDao();

    abstract public NoAdsDao getNoAdsDao();

    abstract public SkuDetailsDao getSkuDetailsDao();

    static public final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private final LocalBillingDb buildDatabase(Context applicationContext) {
            RoomDatabase.Builder<LocalBillingDb> builder = Room.databaseBuilder(applicationContext, LocalBillingDb.class, "purchase_db");
            // If the on-disk schema version has no migration path, Room drops and recreates the
            // tables instead of failing, so any cached rows are lost.
            builder.fallbackToDestructiveMigration();
            RoomDatabase database = builder.build();
            Intrinsics.checkExpressionValueIsNotNull(database, "Room.databaseBuilder(app\u2026\n                .build()");
            return (LocalBillingDb) database;
        }

        // Double-checked locking so that only one database instance is built.
        public final LocalBillingDb getDatabase(Context context) {
            Intrinsics.checkParameterIsNotNull(context, "context");
            LocalBillingDb tempInstance = getInstance();
            if (tempInstance == null) {
                synchronized (this) {
                    // Read again inside the lock because another thread may have built the
                    // database between the first check and taking the lock.
                    tempInstance = getInstance();
                    if (tempInstance == null) {
                        LocalBillingDb.Companion companion = LocalBillingDb.Companion;
                        // The application context outlives any Activity, so the kept instance
                        // holds no reference to a shorter-lived context passed in.
                        Context applicationContext = context.getApplicationContext();
                        Intrinsics.checkExpressionValueIsNotNull((Object) applicationContext, "context.applicationContext");
                        tempInstance = companion.buildDatabase(applicationContext);
                        LocalBillingDb.setInstance(tempInstance);
                    }
                }
            }
            return tempInstance;
        }
    }

    public static final LocalBillingDb getInstance() {
        return instance;
    }

    public static final void setInstance(LocalBillingDb appDatabase) {
        instance = appDatabase;
    }
}
