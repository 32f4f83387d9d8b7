/*
 * Fills a list with ThirdPartyAdapter rows for the integrated login types and routes each tap by
 * type. Passport types go to the login dialog; the others go to loginWithThird. Back finishes the
 * screen, then reports the cancel to UserCallbackManager.
 */
package com.ixriza.sdk.user.ui

import android.os.Bundle
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixriza.sdk.user.base.LoginTypeMananger
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.UserCallbackManager
import com.ixriza.sdk.user.base.model.LoginTypeInfo
import com.ixriza.sdk.user.base.util.RouteUtil
import com.ixriza.sdk.user.base.util.finish

/**
 * The game's login screen: a button for each login type of the config (email opens the email or
 * mobile login dialog, a third party logs in with it) and the way to register. Leaving it cancels
 * the login.
 */
class LoginFragment : BaseLoginFragment() {

    override fun layoutId(): Int = R.layout.uc_login_fragment

    override fun setup() {
        super.setup()
        hideHeader()
        val list = requireView().findViewById<RecyclerView>(R.id.rvLoginTypes)
        list.layoutManager = LinearLayoutManager(context)
        list.adapter = ThirdPartyAdapterFactory.create(this, LoginTypeMananger.integratedLoginTypeInfoList) { item ->
            if (item.isPassport()) {
                // The tapped platform is passed under invalid_session_login_type for the dialog to
                // read.
                RouteUtil.open(requireActivity(), RouteUtil.LOGIN_DIALOG_FRAGMENT,
                    Bundle().apply { putString("invalid_session_login_type", item.platform) })
            } else {
                loginWithThird(item.platform)
            }
        }
        requireView().findViewById<TextView>(R.id.tvReg).setOnClickListener {
            RouteUtil.open(requireActivity(), RouteUtil.REGISTER_STEP_ONE_FRAGMENT)
        }
    }

    override fun handleBackPressed() {
        finish()
        UserCallbackManager.getInstance().onUserLoginCancel()
    }
}

/**
 * Adapts a Kotlin lambda to ItemClickListener and drops the position. It always builds text
 * buttons (iconOnly false) in mode 1, so rows show login texts and none is disabled, since
 * ThirdPartyAdapter disables rows only in mode 3.
 */
internal object ThirdPartyAdapterFactory {
    fun create(fragment: BaseUCFragment, types: List<LoginTypeInfo>, onClick: (LoginTypeInfo) -> Unit) =
        com.ixriza.sdk.user.ui.adapter.ThirdPartyAdapter(fragment.requireContext(), fragment.accountInfo, types, false, 1,
            object : ItemClickListener<LoginTypeInfo> {
                override fun onItemClicked(position: Int, item: LoginTypeInfo) = onClick(item)
            })
}
