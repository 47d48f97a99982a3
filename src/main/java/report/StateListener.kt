/*
 * Receives the previous and new link status whenever BoxingViewModel.currentState is assigned.
 */
package report

import link.LinkStatus

interface StateListener {
    fun onStateChanged(fromState: LinkStatus?, toState: LinkStatus?)
}
