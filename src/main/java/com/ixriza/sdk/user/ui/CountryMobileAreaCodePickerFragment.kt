/*
 * setup opens the country database and onDestroy closes it. The view model is kept in opened, so
 * both calls reach the same instance. Every list, grouped or searched, arrives through
 * countriesLiveData and replaces the adapter's data, while show picks which query runs from the
 * search text. A tap hands the item to mobileViewModel, then leaves through handleBackPressed, the
 * same path as Back.
 */
package com.ixriza.sdk.user.ui

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.model.CountryMobileAreaCodeInfo
import com.ixriza.sdk.user.base.util.closeInput
import com.ixriza.sdk.user.base.util.finish
import com.ixriza.sdk.user.base.util.getStringById
import com.ixriza.sdk.user.base.util.showPreviousFromBackStack
import com.ixriza.sdk.user.base.widget.SearchInputView
import com.ixriza.sdk.user.ui.adapter.CountryPickerAdapter
import com.ixriza.sdk.user.viewmodels.CountryViewModel

/**
 * Picks a country and its area code: the popular countries, then all of them under their initial
 * letters, or the countries whose name or code holds the searched text. The pick goes to the
 * mobile number input of the screen that opened this one (pickerCountryLiveData).
 */
class CountryMobileAreaCodePickerFragment : BaseUCFragment() {
    /** The view model whose database this screen opened, to close it again. */
    private var opened: CountryViewModel? = null

    override fun layoutId(): Int = R.layout.uc_country_picker_fragment

    override fun setup() {
        setTitle(getStringById(R.string.sdk_uc_country_picker_title))
        // If the screen is destroyed before setup ran, opened is still null and onDestroy skips
        // closeDatabase.
        opened = countryViewModel.also { it.openDatabase() }
        val adapter = CountryPickerAdapter(requireContext(), object : ItemClickListener<CountryMobileAreaCodeInfo> {
            override fun onItemClicked(position: Int, item: CountryMobileAreaCodeInfo) {
                closeInput()
                mobileViewModel.pickerCountryLiveData.value = item
                handleBackPressed()
            }
        })
        requireView().findViewById<RecyclerView>(R.id.rvCountries).apply {
            layoutManager = LinearLayoutManager(context)
            this.adapter = adapter
        }
        countryViewModel.countriesLiveData.observe(this, Observer { adapter.changeData(it) })
        requireView().findViewById<SearchInputView>(R.id.llSearch)
            .setEditTextAfterTextChanged(object : SearchInputView.EditTextAfterTextChanged {
                // The text is trimmed first, so a query of only spaces becomes empty and brings
                // back the grouped list.
                override fun onAfterTextChanged(str: String?) = show(str?.trim())
            })
        show(null)
    }

    private fun show(search: String?) {
        // Null or empty shows the popular-then-all grouping under the two section titles. Anything
        // else is a search; for example, "ch" runs searchCountries("ch").
        if (search.isNullOrEmpty()) {
            countryViewModel.allCountriesGroup(getStringById(R.string.sdk_uc_country_hot_title),
                getStringById(R.string.sdk_uc_country_all_title))
        } else {
            countryViewModel.searchCountries(search)
        }
    }

    override fun handleBackPressed() {
        // The previous screen is shown again before this one finishes.
        showPreviousFromBackStack()
        finish()
    }

    override fun onDestroy() {
        opened?.closeDatabase()
        super.onDestroy()
    }
}
