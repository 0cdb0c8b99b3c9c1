/*
 * Proposes a default name for a new bar once, when the view model is created, and publishes it
 * through a LiveData. The name starts from a string resource and gets a number when stored names
 * already use it.
 */
package ch.belleren.sevenmetronome.data.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import ch.belleren.sevenmetronome.R
import ch.belleren.sevenmetronome.data.BarRepository
import ch.belleren.sevenmetronome.utils.App
import kotlinx.coroutines.launch

class BarNameGeneratorViewModel(app: Application): AndroidViewModel(app) {
    private val repository: BarRepository = App.repository

    private var name: MutableLiveData<String> = MutableLiveData()
    fun getName(): LiveData<String> = name

    @Suppress("BlockingMethodInNonBlockingContext")
    private suspend fun generateInitialName(): String {
        var newName = App.appContext.getString(R.string.initial_bar_name)
        val baseName = newName
        val initialBarNames = repository.getInitialBarNames()

        if (initialBarNames.isNotEmpty()) {
            // Works like the duplicate naming: each match with the current candidate moves it to
            // base plus i+1, padded to two digits below 10. So [base, "base 01"] yields "base 02".
            for (i in initialBarNames.indices) {
                if (initialBarNames[i] == newName) {
                    if ((i+1) < 10 ) {
                        newName = "$baseName ${String.format("%02d", (i + 1))}"
                    } else {
                        newName = "$baseName ${(i + 1)}"
                    }
                }
            }
        }
        return newName
    }

    init {
        viewModelScope.launch {
            // The name stays unset until this coroutine finishes, so observers see no value at
            // first.
            name.postValue(generateInitialName())
        }
    }

}
