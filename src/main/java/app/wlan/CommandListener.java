package app.wlan;

/**
 * Defines the callbacks to be implemented for the command thread.
 */
public interface CommandListener {
    /**
     * Callback fired with the result of setting up the connection.
     * @param isConnected {@code true} if it's connected; {@code false}
     *     otherwise.
     */
    void onConnectionResult(boolean isConnected);

    /**
     * Callback fired when the command thread has lost its connection with
     * the peer.
     */
    void onConnectionLost();

    /**
     * Handle Protocol message.
     */
    void onProtocolMessage(ActionRecord response);

    /**
     * Handle SessionInfo message.
     */
    void onSessionInfo(ActionRecord response);

    /**
     * Handle WLAN acknowledgment.
     */
    void onWlanAck(ActionRecord response);

    /**
     * Handle SyncRequest message.
     */
    void onSyncRequest(ActionRecord response);

    /**
     * Handle SyncAck message.
     */
    void onSyncAck(ActionRecord response);

    /**
     * Handle AvailableSize message.
     * @param response
     */
    void onAvailableSize(ActionRecord response);

    /**
     * Handle UpdateAppInfo message.
     * @param response
     */
    void onUpdateAppInfo(ActionRecord response);

    /**
     * Handle UpdateActionInfo message.
     * @param response
     */
    void onUpdateActionInfo(ActionRecord response);

    /**
     * Handle StopTransfer message.
     * @param response
     */
    void onStopTransfer(ActionRecord response);

    /**
     * Handle StopTransferSynAck message.
     * @param response
     */
    void onStopTransferSynAck(ActionRecord response);

    /**
     * Handle StopTransferAck message.
     * @param response
     */
    void onStopTransferAck(ActionRecord response);
}
