/*
 * Keeps one shared Room database of Bar rows and a LiveData flag that turns true once the data can
 * be read. The flag is set right away when the database file already exists from an earlier run.
 * On a fresh install it is set by the creation callback, after the default bars have been
 * inserted.
 */
package ch.belleren.sevenmetronome.data

import android.annotation.SuppressLint
import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase
import ch.belleren.sevenmetronome.data.bar.Bar
import ch.belleren.sevenmetronome.data.dao.BarDao
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

@Database(entities = [Bar::class], version = 4)
abstract class AppDatabase: RoomDatabase() {

    /**
     * The flag stays unset until the database is known to exist, and it is only ever set to true.
     */
    private var created: MutableLiveData<Boolean> = MutableLiveData()
    fun getCreated():LiveData<Boolean> = created

    abstract fun barDao(): BarDao

    @SuppressLint("NewApi")
    private fun checkDatabaseFile(context: Context) {
        // This name must match the one given to the builder; if the file already exists, onCreate
        // will not run again to post the flag.
        val dbFilePath = context.getDatabasePath("7Metronome-Database")
        if (dbFilePath.exists()) {
            postCreated()
        }
    }

    private fun postCreated() {
        created.postValue(true)
    }

    companion object {

        @Volatile private var INSTANCE: AppDatabase? = null
        fun getDatabase(context: Context): AppDatabase {
            return INSTANCE ?: synchronized(this) {
                val instance = Room.databaseBuilder(
                    context.applicationContext,
                    AppDatabase::class.java,
                    "7Metronome-Database").addCallback(
                    AppDatabaseCallback()
                ).build()

                INSTANCE = instance
                // INSTANCE is assigned before the instance is handed to any caller, because
                // onCreate reads INSTANCE and skips seeding when it is still null.
                INSTANCE!!.checkDatabaseFile(context = context.applicationContext)

                instance
            }
        }

        class AppDatabaseCallback: Callback() {
            override fun onCreate(db: SupportSQLiteDatabase) {
                super.onCreate(db)
                INSTANCE?.let { database ->
                    GlobalScope.launch {
                        insertBars(database.barDao(), DefaultBars.INSTANCE.defaultBars)
                        database.postCreated()
                    }
                }
            }
        }

        @Suppress("BlockingMethodInNonBlockingContext")
        suspend fun insertBars(barDao: BarDao, list: List<Bar>) {
            barDao.insertAll(list)
        }
    }
}
