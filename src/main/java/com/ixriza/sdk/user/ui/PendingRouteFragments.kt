package com.ixriza.sdk.user.ui

import androidx.fragment.app.Fragment
import com.ixriza.sdk.user.base.util.finish

// Routes of RouteUtil whose screens belong to later work (user center, bind, email verification,
// passwords, security password, country picker, switch account). They stand empty until then.

class UserCenterFragment : Fragment() {
    fun handleBackPressed() = finish()
}
class SubLoginFragment : Fragment()
class VerifyEmailFragment : Fragment()
class BindMobileStepTwoFragment : Fragment()
class ModifyEmailPwdFragment : Fragment()
class CountryMobileAreaCodePickerFragment : Fragment()
class SetSecurityPwdFragment : Fragment()
class VerifySecurityPwdFragment : Fragment()
class ModifySecurityPwdFragment : Fragment()
class CloseSecurityPwdFragment : Fragment()
class CloseSecurityPwdByMobileFragment : Fragment()
