/*
 * setup sets the title, hint and layout manager once, then showChoices builds a fresh
 * ThirdPartyAdapter for the given account. Each account change rebuilds the adapter so the entries
 * follow the account. choose routes a tap: passport entries open the bind steps on the email or
 * mobile page, and other entries bind through their platform's instance with the current user id.
 */
package com.ixriza.sdk.user.ui

import android.os.Bundle
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixriza.sdk.component.util.ToastUtil
import com.ixriza.sdk.user.base.AbsThirdPartyUserInstance
import com.ixriza.sdk.user.base.LoginTypeMananger
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.UserApiActionCallback
import com.ixriza.sdk.user.base.UserInstanceManager
import com.ixriza.sdk.user.base.model.AccountInfo
import com.ixriza.sdk.user.base.model.LoginTypeInfo
import com.ixriza.sdk.user.base.util.RouteUtil
import com.ixriza.sdk.user.base.util.getStringById
import com.ixriza.sdk.user.ui.adapter.ThirdPartyAdapter

/**
 * The bind choices for the logged-in account (mode 3): email or mobile number through the bind
 * steps (bind_step_one), a third party through its registered instance. A way the account has
 * already is off; the list follows the account as it changes.
 */
class BindFragment : BaseUCFragment() {

    override fun layoutId(): Int = R.layout.uc_sub_login_fragment

    override fun setup() {
        setTitle(getStringById(R.string.sdk_uc_bound_tab_title))
        requireView().findViewById<TextView>(R.id.tvHint).setText(R.string.sdk_uc_bind_hint)
        requireView().findViewById<RecyclerView>(R.id.rvLoginTypes).layoutManager = LinearLayoutManager(context)
        showChoices(accountInfo)
    }

    override fun onAccountInfoChanged(accountInfo: AccountInfo?) {
        // The account listener lives for the whole fragment, so a change while no view exists is
        // skipped; showChoices would throw in requireView.
        if (view != null) {
            showChoices(accountInfo)
        }
    }

    private fun showChoices(account: AccountInfo?) {
        requireView().findViewById<RecyclerView>(R.id.rvLoginTypes).adapter = ThirdPartyAdapter(requireContext(), account,
            LoginTypeMananger.integratedLoginTypeInfoList, false, 3, object : ItemClickListener<LoginTypeInfo> {
                override fun onItemClicked(position: Int, item: LoginTypeInfo) = choose(item)
            })
    }

    private fun choose(item: LoginTypeInfo) {
        if (item.isPassport()) {
            // Email goes first when it is integrated and not yet bound. For example, with email
            // integrated and already bound, or not integrated, page 2 opens. A null account counts
            // as unbound.
            val emailFirst = LoginTypeMananger.hasEmailIntegrated() && accountInfo?.hasBoundEmail() != true
            RouteUtil.open(requireActivity(), RouteUtil.BIND_STEP_ONE_FRAGMENT,
                Bundle().apply { putInt("first_fragment_page", if (emailFirst) 1 else 2) })
            return
        }
        val instance = UserInstanceManager.getInstance().getUserInstance(item.platform)
        if (instance !is AbsThirdPartyUserInstance) {
            ToastUtil.showToastShort(context, R.string.sdk_uc_login_unavailable)
            return
        }
        // A missing user id is sent as an empty string, and the callback overrides nothing.
        instance.bind(requireActivity(), accountInfo?.userId.orEmpty(), true, object : UserApiActionCallback() {})
    }
}
