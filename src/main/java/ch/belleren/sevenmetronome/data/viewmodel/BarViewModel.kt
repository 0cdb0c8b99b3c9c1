/*
 * Holds one bar for the UI as LiveData, keyed by an id that only the factory can pass in because
 * the constructor is private. Construction launches a load from the app-wide repository. Save and
 * update write through the repository on the view model's scope and then publish the given bar, so
 * observers see a value only after each write finishes.
 */
package ch.belleren.sevenmetronome.data.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import ch.belleren.sevenmetronome.data.bar.Bar
import ch.belleren.sevenmetronome.utils.App
import kotlinx.coroutines.launch

class BarViewModel private constructor(
    app: Application,
    private var barId: Int
) : AndroidViewModel(app) {

    private val repository = App.repository
    private val barLiveData = MutableLiveData<Bar>()

    init {
        viewModelScope.launch { loadBar() }
    }

    private suspend fun loadBar() {
        val bar = repository.getBarById(barId)
        barLiveData.value = bar
    }

    fun saveBarAndReloadAsCurrent(bar: Bar) {
        viewModelScope.launch {
            // The id returned by the insert becomes the tracked id and is written into the bar
            // before the bar is published.
            barId = repository.insertBar(bar).toInt()
            bar.id = barId
            barLiveData.value = bar
        }
    }

    fun updateBarAndReloadAsCurrent(bar: Bar) {
        viewModelScope.launch {
            repository.updateBar(bar)
            barLiveData.value = bar
        }
    }

    fun getBarLiveData(): LiveData<Bar> {
        return barLiveData
    }

    class BarViewModelFactory(
        private val app: Application,
        private val barId: Int
    ) : ViewModelProvider.NewInstanceFactory() {
        override fun <T : ViewModel> create(modelClass: Class<T>): T =
            BarViewModel(app, barId) as T
    }

}
