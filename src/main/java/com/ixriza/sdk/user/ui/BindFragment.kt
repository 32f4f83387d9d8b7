package com.ixriza.sdk.user.ui

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixriza.sdk.user.base.AbsThirdPartyUserInstance
import com.ixriza.sdk.user.base.LoginTypeMananger
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.UserApiActionCallback
import com.ixriza.sdk.user.base.UserInstanceManager
import com.ixriza.sdk.user.base.model.AccountInfo
import com.ixriza.sdk.user.base.util.RouteUtil

/**
 * The bind choices (route "bind"): a button for each way of logging in of the config, off for those
 * the account has. A third party binds through its registered instance; email goes on to its bind
 * screens. The list follows the account as it changes.
 */
class BindFragment : BaseUCFragment() {

    override fun layoutId(): Int = R.layout.uc_bind_fragment

    override fun setup() {
        requireView().findViewById<RecyclerView>(R.id.rvBindTypes).layoutManager = LinearLayoutManager(context)
        showChoices()
    }

    override fun onAccountInfoChanged(accountInfo: AccountInfo?) {
        if (view != null) showChoices()
    }

    private fun showChoices() {
        requireView().findViewById<RecyclerView>(R.id.rvBindTypes).adapter = com.ixriza.sdk.user.ui.adapter.ThirdPartyAdapter(
            requireContext(), accountInfo, LoginTypeMananger.integratedLoginTypeInfoList, false, 3,
            object : ItemClickListener<com.ixriza.sdk.user.base.model.LoginTypeInfo> {
                override fun onItemClicked(position: Int, item: com.ixriza.sdk.user.base.model.LoginTypeInfo) {
                    val instance = UserInstanceManager.getInstance().getUserInstance(item.platform)
                    if (instance is AbsThirdPartyUserInstance) {
                        instance.bind(requireActivity(), accountInfo?.userId ?: "", true, object : UserApiActionCallback() {})
                    } else {
                        RouteUtil.open(requireActivity(), RouteUtil.BIND_STEP_ONE_FRAGMENT)
                    }
                }
            })
    }
}
