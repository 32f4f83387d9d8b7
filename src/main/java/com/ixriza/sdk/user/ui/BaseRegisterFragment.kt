/*
 * setup first runs the parent's login wiring, then sets the title, lets the subclass inflate its
 * step, and fills loginTypes from initParties before building the side list. In portrait
 * initParties is empty, so rvThirdParty is hidden. A tap on a passport entry switches between the
 * email and mobile pages; any other entry logs in through its platform.
 */
package com.ixriza.sdk.user.ui

import android.view.View
import android.view.ViewStub
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixriza.sdk.user.base.LoginTypeMananger
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.model.LoginTypeInfo
import com.ixriza.sdk.user.base.util.getStringById
import com.ixriza.sdk.user.base.util.isLandscape
import com.ixriza.sdk.user.ui.adapter.ThirdPartyAdapter

/**
 * A registration screen: its steps inflate into vsStepOne (the email and mobile pages) or
 * vsStepTwo, and in landscape a list beside them offers the other ways (rvThirdParty).
 */
abstract class BaseRegisterFragment : BaseLoginFragment() {
    val loginTypes: MutableList<LoginTypeInfo> = mutableListOf()
    /**
     * These getters look the view up on every read and are null while the fragment has no view.
     */
    val vsStepOne: ViewStub? get() = view?.findViewById(R.id.vsStepOne)
    val vsStepTwo: ViewStub? get() = view?.findViewById(R.id.vsStepTwo)
    val rvThirdParty: RecyclerView? get() = view?.findViewById(R.id.rvThirdParty)
    val hasPassportIntegrated: Boolean get() = LoginTypeMananger.hasPassportIntegrated()
    val thirdParties: List<LoginTypeInfo> get() = LoginTypeMananger.getIntegratedThirdParties()

    override fun layoutId(): Int = R.layout.uc_base_register_fragment

    abstract fun inflateStub()

    open fun initParties(): List<LoginTypeInfo> = if (isLandscape()) thirdParties else emptyList()

    override fun setup() {
        super.setup()
        setTitle(getStringById(R.string.sdk_uc_register_title))
        inflateStub()
        loginTypes.addAll(initParties())
        rvThirdParty?.visibility = if (loginTypes.isEmpty()) View.GONE else View.VISIBLE
        rvThirdParty?.layoutManager = LinearLayoutManager(context)
        rvThirdParty?.adapter = ThirdPartyAdapter(requireContext(), accountInfo, loginTypes, false, 2,
            object : ItemClickListener<LoginTypeInfo> {
                override fun onItemClicked(position: Int, item: LoginTypeInfo) {
                    if (item.isPassport()) {
                        // An email passport sets page 1 and any other passport page 2, on the
                        // shared email view model.
                        emailViewModel.emailMobilePageChangeLiveData.value = if (item.isEmailPassport()) 1 else 2
                    } else {
                        loginWithThird(item.platform)
                    }
                }
            })
    }
}
