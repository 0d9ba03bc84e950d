// Stands in for the payment/billing service (none is reachable here): every payment answers unpaid
// unless a test's own call sets [PayStub.paid]. It never grants VIP: VIP only comes from the account.
package com.renlalio.baselibrary.pay

import android.app.Activity

object PayStub {
    var paid = false

    fun pay(activity: Activity, product: String, result: (paid: Boolean) -> Unit) = result(paid)
}
