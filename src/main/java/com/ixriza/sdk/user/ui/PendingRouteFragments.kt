package com.ixriza.sdk.user.ui

import androidx.fragment.app.Fragment

// Routes of RouteUtil whose screens belong to later work (the security password). They stand
// empty until then.

class SetSecurityPwdFragment : Fragment()
class VerifySecurityPwdFragment : Fragment()
class ModifySecurityPwdFragment : Fragment()
class CloseSecurityPwdFragment : Fragment()
class CloseSecurityPwdByMobileFragment : Fragment()
