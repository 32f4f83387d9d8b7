/*
 * Backs the country picker by querying CountryDBManager and posting the results to
 * NoStickyLiveData streams. searchCountries and searchCountry post database matches directly.
 * allCountriesGroup builds a sectioned list of String titles and country entries. openDatabase and
 * closeDatabase pass straight through to the database manager.
 */
package com.ixriza.sdk.user.viewmodels

import androidx.lifecycle.ViewModel
import com.ixriza.sdk.user.base.country.CountryManager
import com.ixriza.sdk.user.base.country.db.CountryDBManager
import com.ixriza.sdk.user.base.model.CountryMobileAreaCodeInfo
import com.ixriza.sdk.user.base.util.NoStickyLiveData
import java.util.SortedMap

class CountryViewModel : ViewModel() {
    private val countryDBManager: CountryDBManager by lazy {
        CountryDBManager.instance
    }

    /**
     * Carries the mixed list of String titles and CountryMobileAreaCodeInfo entries that
     * CountryPickerAdapter.changeData renders.
     */
    internal val countriesLiveData: NoStickyLiveData<List<Any>> by lazy {
        NoStickyLiveData<List<Any>>()
    }

    internal val searchSingleCountryLiveData: NoStickyLiveData<CountryMobileAreaCodeInfo> by lazy {
        NoStickyLiveData<CountryMobileAreaCodeInfo>()
    }

    internal fun openDatabase() {
        countryDBManager.openDatabase()
    }

    internal fun closeDatabase() {
        countryDBManager.closeDatabase()
    }

    internal fun searchCountries(text: String) {
        countriesLiveData.postValue(countryDBManager.searchCountries(text))
    }

    internal fun searchCountry(regionCode: String) {
        searchSingleCountryLiveData.postValue(countryDBManager.searchCountry(regionCode))
    }

    /**
     * Example: hot [CN] and all [Angola, Brazil, X], where X has null initials, give ["hot", CN,
     * "A", Angola, "B", Brazil, "", X]. Hot countries also reappear under their letter, because
     * every country in all is grouped.
     */
    internal fun allCountriesGroup(hotTitle: String, allTitle: String) {
        val all = countryDBManager.allCountries()
        val hotCountries = countryDBManager.hotCountries()
        val data: MutableList<Any> = mutableListOf()
        if (!hotCountries.isEmpty()) {
            data.add(hotTitle)
            data.addAll(hotCountries)
        }
        // A SortedMap keeps the group keys in natural String order, so sections come out ordered
        // by initial.
        val groupMap: SortedMap<String, MutableList<CountryMobileAreaCodeInfo>> = sortedMapOf()
        for (country in all) {
            val spellOrginal: String? = CountryManager.getInstance().convertInitials(country.countryName)
            // Null initials fold into the "" key.
            val spell = spellOrginal ?: ""
            // The group list is fetched or created, and a new list is stored in the map only once,
            // so later countries append to the same list.
            val countryList: MutableList<CountryMobileAreaCodeInfo> = groupMap.get(spell) ?: mutableListOf()
            if (!groupMap.containsKey(spell)) {
                groupMap[spell] = countryList
            }
            countryList.add(country)
        }
        // Countries without an initial are listed last under an empty title
        val noLabelItems: MutableList<CountryMobileAreaCodeInfo>? = groupMap.remove("")
        for ((key, value) in groupMap) {
            data.add(key)
            data.addAll(value)
        }
        // No empty title is added when every country has an initial.
        if (!noLabelItems.isNullOrEmpty()) {
            data.add("")
            data.addAll(noLabelItems)
        }
        data.apply {
            countriesLiveData.postValue(this)
        }
    }
}
