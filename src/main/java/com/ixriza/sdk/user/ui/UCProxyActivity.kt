/*
 * Hosts routing: on creation it hands the intent's "tag" and "extra" bundle to RouteUtil.open, and
 * it forwards each activity result to an onActivityResult method found by reflection on a class
 * named by string, so no compile-time reference to that class exists here.
 */
package com.ixriza.sdk.user.ui

import android.content.Intent
import android.os.Bundle
import com.ixriza.sdk.core.widget.activity.BaseActivity
import com.ixriza.sdk.user.base.util.RouteUtil

class UCProxyActivity:BaseActivity() {
    override fun onCreateActivity(savedInstanceState: Bundle?) {
        // A missing tag becomes an empty string rather than null.
        val tag = intent.getStringExtra("tag") ?: ""
        val extra = intent.getBundleExtra("extra")
        RouteUtil.open(this, tag, extra)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        try {
            val accountClass = Class.forName("com.ixriza.sdk.entry.IxriZaAccount")
            val method = accountClass.getMethod(
                "onActivityResult",
                Int::class.java,
                Int::class.java,
                Intent::class.java
            )
            method.invoke(accountClass, requestCode, resultCode, data)
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
        }
    }
}
