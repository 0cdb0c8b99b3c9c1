/*
 * Declares how bars are read and stored. Lists come as LiveData that follows the table, lookups
 * and single writes are suspend calls, and insertAll is a plain call that blocks its caller.
 */
package ch.belleren.sevenmetronome.data.dao

import androidx.lifecycle.LiveData
import ch.belleren.sevenmetronome.data.bar.Bar

/**
 * Access to the `bars` table; BarDaoImpl is the hand-kept implementation that AppDatabase_Impl creates.
 */
interface BarDao {
    fun getAllBars(): LiveData<List<Bar>>

    fun getBarNames(): LiveData<List<String>>

    suspend fun findById(id: Int): Bar?

    suspend fun findNamesLike(pattern: String): Array<String>

    /**
     * Replaces a stored bar with the same id; an id of 0 stores a new row. Returns the row id.
     */
    suspend fun insert(bar: Bar): Long

    fun insertAll(bars: List<Bar>)

    suspend fun update(bar: Bar)

    suspend fun delete(bar: Bar)
}
