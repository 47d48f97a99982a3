// Stand-in for the Flyme policy SDK's result bean (com.meizu.flyme.policy.sdk, not served): the outcome of a
// policy check or page fetch.
package com.meizu.flyme.policy.sdk.bean

class PolicySdkResultBean(
    val code: Int,
    val policyNewest: Boolean = false,
    val policyRegrantFlag: Boolean = false,
    val policyData: String? = null
)
