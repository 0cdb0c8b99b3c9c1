/*
 * Exposes the stored bars to a list screen and passes edits on to the shared repository. The bar
 * list is a MediatorLiveData that mirrors the repository's LiveData, and findBar searches it.
 * Delete, undo, update and duplicate each launch a coroutine in viewModelScope. Duplicating copies
 * the bar, clears its id and picks a numbered name before inserting it.
 */
package ch.belleren.sevenmetronome.data.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.viewModelScope
import ch.belleren.sevenmetronome.data.BarJsonParser
import ch.belleren.sevenmetronome.data.BarRepository
import ch.belleren.sevenmetronome.data.bar.Bar
import ch.belleren.sevenmetronome.utils.App
import kotlinx.coroutines.launch

class BarListViewModel(application: Application): AndroidViewModel(application) {

    private val repository: BarRepository = App.repository
    private val bars = MediatorLiveData<List<Bar>>()

    init {
        bars.value = null
        bars.addSource(repository.bars) {
            bars.value = it
        }
    }

    fun getBars(): LiveData<List<Bar>> = bars

    /**
     * Does a linear search over the last list emitted; it returns null while nothing has been
     * emitted or when no id matches.
     */
    fun findBar(barId: Int): Bar? {
        bars.value?.forEach {
            if (it.id == barId) {
                return it
            }
        }
        return null
    }

    fun deleteBar(bar: Bar) {
        viewModelScope.launch {
            repository.deleteBar(bar)
        }
    }

    fun duplicate(bar: Bar) {
        val duplicate = BarJsonParser.INSTANCE.copyBar(bar)

        // The name is read before the coroutine starts and must be non-null, or the !! below
        // throws inside that coroutine.
        val originalBarName = duplicate.name
        duplicate.id = 0
        viewModelScope.launch {
            duplicate.name = generateDuplicateName(originalBarName!!)
            repository.insertBar(duplicate)
        }
    }

    @Suppress("BlockingMethodInNonBlockingContext")
    private suspend fun generateDuplicateName(originalName: String): String {
        var newName: String

        // The name is treated as having a suffix only when both '(' and ')' occur, so "Waltz ("
        // keeps its full text.
        var hasParentheses = originalName.contains("(")
        if (!originalName.contains(")") || !hasParentheses) {
            hasParentheses = false
        }

        if (hasParentheses) {
            // cut the copy suffix
            var nameEnd = 0
            // Drops everything after the last letter or digit before the last '(', e.g. "Waltz (2)"
            // becomes "Waltz" and "Song 7 (1)" becomes "Song 7".
            for (i in (originalName.length-1) downTo 0) {
                if (originalName[i].isLetter() || originalName[i].isDigit() && i < originalName.lastIndexOf('(')) {
                    nameEnd = i + 1
                    break
                }
            }
            newName  = originalName.substring(0, nameEnd)
        } else {
            newName = originalName
        }

        val baseName = newName
        // The counter follows the order of the names the repository returns. Whenever the current
        // candidate equals the next name, it becomes base plus (i+1), so ["Waltz", "Waltz (1)"]
        // gives "Waltz (1)" and then "Waltz (2)".
        val existingNames = repository.getBarNamesStartingWith(newName)
        if (existingNames.isEmpty()) {
            newName += " (1)"
        } else {
            for (i in existingNames.indices) {
                if (existingNames[i] == newName) {
                    newName = "$baseName (${i+1})"
                }
            }
        }

        return newName
    }

    /**
     * Reinserts the same object, id included.
     */
    fun undoBarDelete(bar: Bar) {
        viewModelScope.launch {
            repository.insertBar(bar)
        }
    }

    fun updateBar(bar: Bar) {
        viewModelScope.launch {
            repository.updateBar(bar)
        }
    }

}
