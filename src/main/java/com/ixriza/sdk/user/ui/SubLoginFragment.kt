/*
 * mode is read once from the arguments and chooses the title and hint, the adapter's button texts,
 * and whether choose logs in or registers. setup captures the user id at opening, and
 * onAccountInfoChanged compares it so the switch guide shows only when a switch really changed the
 * account.
 */
package com.ixriza.sdk.user.ui

import android.os.Bundle
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixriza.sdk.component.util.ToastUtil
import com.ixriza.sdk.core.IxriZaCore
import com.ixriza.sdk.user.base.AbsThirdPartyUserInstance
import com.ixriza.sdk.user.base.LoginTypeMananger
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.UserApiActionCallback
import com.ixriza.sdk.user.base.UserGuideManger
import com.ixriza.sdk.user.base.UserInstanceManager
import com.ixriza.sdk.user.base.model.AccountInfo
import com.ixriza.sdk.user.base.model.LoginTypeInfo
import com.ixriza.sdk.user.base.util.RouteUtil
import com.ixriza.sdk.user.base.util.getStringById
import com.ixriza.sdk.user.ui.adapter.ThirdPartyAdapter

/**
 * The game's account choice over a logged-in account: mode 1 switches account (each login type
 * logs in, the email one through the login dialog), mode 2 starts a new game (each type
 * registers a new account). Once another account has logged in after a switch, the game's
 * activity shows the switch guide (UserGuideManger, as the server config allows).
 */
class SubLoginFragment : BaseLoginFragment() {
    /**
     * Missing arguments or a missing key give 1, the switch mode.
     */
    private val mode by lazy { arguments?.getInt("mode", 1) ?: 1 }
    private val userIdAtOpen by lazy { accountInfo?.userId }

    override fun layoutId(): Int = R.layout.uc_sub_login_fragment

    override fun setup() {
        super.setup()
        // Reading the lazy here fixes it to the id at setup. If it were first read in
        // onAccountInfoChanged, it would take the new account's id and never differ from it.
        userIdAtOpen
        setTitle(getStringById(if (mode == 2) R.string.sdk_uc_start_new_game_title else R.string.sdk_uc_switch_account_title))
        requireView().findViewById<TextView>(R.id.tvHint)
            .setText(if (mode == 2) R.string.sdk_uc_start_new_game_hint else R.string.sdk_uc_switch_account_hint)
        requireView().findViewById<RecyclerView>(R.id.rvLoginTypes).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = ThirdPartyAdapter(requireContext(), accountInfo, LoginTypeMananger.integratedLoginTypeInfoList, false,
                mode, object : ItemClickListener<LoginTypeInfo> {
                    override fun onItemClicked(position: Int, item: LoginTypeInfo) = choose(item)
                })
        }
    }

    private fun choose(item: LoginTypeInfo) {
        // Mode 2 is tested before the type, so in mode 2 the email type opens registration instead
        // of the login dialog. In mode 1, passport opens the dialog and any other platform logs
        // in.
        when {
            mode == 2 && item.isPassport() -> RouteUtil.open(requireActivity(), RouteUtil.REGISTER_STEP_ONE_FRAGMENT)
            mode == 2 -> registerWithThird(item.platform)
            item.isPassport() -> RouteUtil.open(requireActivity(), RouteUtil.LOGIN_DIALOG_FRAGMENT,
                Bundle().apply { putString("invalid_session_login_type", item.platform) })
            else -> loginWithThird(item.platform)
        }
    }

    private fun registerWithThird(platform: String) {
        val instance = UserInstanceManager.getInstance().getUserInstance(platform)
        // A null instance also fails the is check, so an unknown platform gets the unavailable
        // toast and the method returns.
        if (instance !is AbsThirdPartyUserInstance) {
            ToastUtil.showToastShort(context, R.string.sdk_uc_login_unavailable)
            return
        }
        instance.register(requireActivity(), object : UserApiActionCallback() {
            // The start and the completion of the request are reported to loginOperationResult as
            // 1 and 3.
            override fun onStart() = loginOperationResult(1)
            override fun onComplete() = loginOperationResult(3)
        })
    }

    override fun onAccountInfoChanged(accountInfo: AccountInfo?) {
        val game = IxriZaCore.getGameActivity()
        // Example: opened as user A, a login as B shows the guide, but logging back in as A does
        // not. Mode 2, a null account, or a game activity that is not a FragmentActivity never
        // shows it.
        if (mode == 1 && accountInfo != null && accountInfo.userId != userIdAtOpen && game is FragmentActivity) {
            UserGuideManger.getInstance().showSwitchAccountGuide(game)
        }
    }
}
