package ch.belleren.sevenmetronome.billing;

import android.content.Context;

/**
 * Holds the billing tables. Obtain it through Companion.getDatabase so the whole process shares
 * one instance.
 */
abstract public class LocalBillingDb extends androidx.room.l {

    /**
     * volatile lets the unlocked first read in getDatabase see a fully built instance published by
     * another thread.
     */
    private static volatile LocalBillingDb instance;

    public static final Companion Companion = new Companion(null);

    public abstract PurchaseDao getPurchaseDao();

    abstract public NoAdsDao getNoAdsDao();

    abstract public SkuDetailsDao getSkuDetailsDao();

    static public final class Companion {
        private Companion() {
        }

        public Companion(f.y.d.e_2 marker) {
            this();
        }

        private final LocalBillingDb buildDatabase(Context applicationContext) {
            // The file name must stay the same, or a different, empty database file is opened.
            androidx.room.l.a_2 builder = androidx.room.k.a(applicationContext, LocalBillingDb.class, "purchase_db");
            builder.b();
            androidx.room.l database = builder.a();
            f.y.d.g_2.a(database, "Room.databaseBuilder(app\u2026\n                .build()");
            return (LocalBillingDb) database;
        }

        // Double-checked locking so that only one database instance is built.
        public final LocalBillingDb getDatabase(Context context) {
            f.y.d.g_2.b(context, "context");
            LocalBillingDb tempInstance = getInstance();
            if (tempInstance == null) {
                synchronized (this) {
                    // Read again under the lock: another thread may have built and stored the
                    // instance after the first check.
                    tempInstance = getInstance();
                    if (tempInstance == null) {
                        LocalBillingDb.Companion companion = LocalBillingDb.Companion;
                        // The application context keeps the long-lived shared instance from
                        // holding on to an Activity.
                        Context applicationContext = context.getApplicationContext();
                        f.y.d.g_2.a((Object) applicationContext, "context.applicationContext");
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

    /**
     * Whatever is set here is what getDatabase returns afterwards, without building anything.
     */
    public static final void setInstance(LocalBillingDb appDatabase) {
        instance = appDatabase;
    }
}
