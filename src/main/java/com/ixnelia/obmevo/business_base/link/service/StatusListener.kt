/*
 * Callback contract through which link status changes are reported as LinkStatus values.
 */
package com.ixnelia.obmevo.business_base.link.service

import link.LinkStatus

/**
 * 状态监听器
 */
interface StatusListener {
    fun onStatusChanged(status: LinkStatus)
};
