/*
 * Implements BarDao by hand on Room's low-level API. Writes go through Room's insertion, update
 * and deletion adapters, which bind a Bar with bindBar. Reads run raw SQL through query and turn
 * rows into Bars with readBar, and list reads are wrapped by liveQuery so they rerun when the bars
 * table changes. Suspend methods switch to Dispatchers.IO.
 */
package ch.belleren.sevenmetronome.data.dao

import android.database.Cursor
import androidx.lifecycle.LiveData
import androidx.room.EntityDeletionOrUpdateAdapter
import androidx.room.EntityInsertionAdapter
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.room.util.CursorUtil
import androidx.room.util.DBUtil
import androidx.sqlite.db.SupportSQLiteStatement
import ch.belleren.sevenmetronome.data.BarJsonParser
import ch.belleren.sevenmetronome.data.bar.Bar
import ch.belleren.sevenmetronome.model.rhythm.TimeSignature
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.concurrent.Callable

/**
 * Beats and tempo are stored as the JSON that BarJsonParser writes, the time signature as its glyph string.
 */
class BarDaoImpl(private val db: RoomDatabase) : BarDao {

    /**
     * nullif turns a bound id of 0 into NULL, so such a bar gets its id from the table. With
     * INSERT OR REPLACE, any other id replaces the row that has it.
     */
    private val insertionAdapterOfBar = object : EntityInsertionAdapter<Bar>(db) {
        override fun createQuery() =
            "INSERT OR REPLACE INTO `bars` (`main_beats`,`subdivision`,`last_modified`,`name`,`tempo`,`time_signature`,`id`) VALUES (?,?,?,?,?,?,nullif(?, 0))"

        override fun bind(stmt: SupportSQLiteStatement, value: Bar) = bindBar(stmt, value)
    }

    private val updateAdapterOfBar = object : EntityDeletionOrUpdateAdapter<Bar>(db) {
        override fun createQuery() =
            "UPDATE OR ABORT `bars` SET `main_beats` = ?,`subdivision` = ?,`last_modified` = ?,`name` = ?,`tempo` = ?,`time_signature` = ?,`id` = ? WHERE `id` = ?"

        // bindBar fills places 1 to 7, which also rewrites id to its own value. Place 8 picks the
        // row, and an id with no row changes nothing.
        override fun bind(stmt: SupportSQLiteStatement, value: Bar) {
            bindBar(stmt, value)
            stmt.bindLong(8, value.id.toLong())
        }
    }

    private val deletionAdapterOfBar = object : EntityDeletionOrUpdateAdapter<Bar>(db) {
        override fun createQuery() = "DELETE FROM `bars` WHERE `id` = ?"

        override fun bind(stmt: SupportSQLiteStatement, value: Bar) = stmt.bindLong(1, value.id.toLong())
    }

    /**
     * Place numbers follow the column lists of both queries, so a new column needs the same
     * position in each. Missing beats or a missing name become SQL NULL.
     */
    private fun bindBar(stmt: SupportSQLiteStatement, bar: Bar) {
        bindNullable(stmt, 1, bar.mainBeats?.let { BarJsonParser.INSTANCE.beatsToJson(it) })
        bindNullable(stmt, 2, bar.subdivisions?.let { BarJsonParser.INSTANCE.beatsToJson(it) })
        stmt.bindLong(3, bar.lastModified)
        bindNullable(stmt, 4, bar.name)
        stmt.bindString(5, BarJsonParser.INSTANCE.tempoToJson(bar.tempo))
        stmt.bindString(6, bar.timeSignature.bachFontsString)
        stmt.bindLong(7, bar.id.toLong())
    }

    private fun bindNullable(stmt: SupportSQLiteStatement, index: Int, value: String?) {
        if (value == null) stmt.bindNull(index) else stmt.bindString(index, value)
    }

    /**
     * Columns are found by name, so any SELECT holding them all works and a missing one throws.
     * NULL beats columns leave mainBeats and subdivisions as the constructor set them.
     */
    private fun readBar(cursor: Cursor): Bar {
        val text = { column: String -> cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, column)) }
        val bar = Bar(BarJsonParser.INSTANCE.parseTempo(text("tempo")), TimeSignature(text("time_signature")))
        text("main_beats")?.let { bar.mainBeats = BarJsonParser.INSTANCE.parseBeats(it) }
        text("subdivision")?.let { bar.subdivisions = BarJsonParser.INSTANCE.parseBeats(it) }
        bar.lastModified = cursor.getLong(CursorUtil.getColumnIndexOrThrow(cursor, "last_modified"))
        bar.id = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "id"))
        bar.name = text("name")
        return bar
    }

    /**
     * Strings are bound as text, and every other argument must be a Number. read must finish with
     * the cursor, which is closed and the statement released even when read throws.
     */
    private fun <T> query(sql: String, args: Array<out Any>, read: (Cursor) -> T): T {
        val statement = RoomSQLiteQuery.acquire(sql, args.size)
        args.forEachIndexed { i, arg ->
            if (arg is String) statement.bindString(i + 1, arg) else statement.bindLong(i + 1, (arg as Number).toLong())
        }
        val cursor = DBUtil.query(db, statement, false)
        try {
            return read(cursor)
        } finally {
            cursor.close()
            statement.release()
        }
    }

    /**
     * While the LiveData is observed, Room reruns the query whenever the bars table is written
     * through this database.
     */
    private fun <T> liveQuery(sql: String, read: (Cursor) -> T): LiveData<T> =
        db.invalidationTracker.createLiveData(arrayOf("bars"), false, Callable { query(sql, emptyArray(), read) })

    /**
     * The transaction commits only when work returns. A thrown exception ends it without
     * setTransactionSuccessful, so its writes are rolled back.
     */
    private suspend fun <T> inTransaction(work: () -> T): T = withContext(Dispatchers.IO) {
        db.assertNotSuspendingTransaction()
        db.beginTransaction()
        try {
            val result = work()
            db.setTransactionSuccessful()
            result
        } finally {
            db.endTransaction()
        }
    }

    override fun getAllBars(): LiveData<List<Bar>> = liveQuery("SELECT * FROM bars") { cursor ->
        val bars = ArrayList<Bar>(cursor.count)
        while (cursor.moveToNext()) bars.add(readBar(cursor))
        bars
    }

    override fun getBarNames(): LiveData<List<String>> = liveQuery("SELECT name FROM bars") { cursor ->
        val names = ArrayList<String>(cursor.count)
        while (cursor.moveToNext()) names.add(cursor.getString(0))
        names
    }

    override suspend fun findById(id: Int): Bar? = withContext(Dispatchers.IO) {
        query("SELECT * FROM bars WHERE id = ?", arrayOf(id)) { if (it.moveToFirst()) readBar(it) else null }
    }

    override suspend fun findNamesLike(pattern: String): Array<String> = withContext(Dispatchers.IO) {
        // pattern goes to LIKE unchanged, so the caller adds any wildcards. Each array slot moves
        // the cursor one row.
        query("SELECT name FROM bars WHERE name LIKE ?", arrayOf(pattern)) { cursor ->
            Array(cursor.count) { cursor.moveToNext(); cursor.getString(0) }
        }
    }

    override suspend fun insert(bar: Bar): Long = inTransaction { insertionAdapterOfBar.insertAndReturnId(bar) }

    /**
     * Runs on the caller's thread, unlike the other writes. All rows go in one transaction, so one
     * failure stores none of them.
     */
    override fun insertAll(bars: List<Bar>) {
        db.assertNotSuspendingTransaction()
        db.beginTransaction()
        try {
            insertionAdapterOfBar.insert(bars)
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    override suspend fun update(bar: Bar) {
        inTransaction { updateAdapterOfBar.handle(bar) }
    }

    override suspend fun delete(bar: Bar) {
        inTransaction { deletionAdapterOfBar.handle(bar) }
    }
}
