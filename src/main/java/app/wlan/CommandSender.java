package app.wlan;

import action.ActionBase;

/**
 * What a session may send over the command channel to the peer (WlanCommandThread does it).
 */
public interface CommandSender {

    void sendRetransModeInfo(ActionRecord commonActionInfo);

    void sendScreenStatus(boolean isScreenOn);

    void sendSessionInfo(ActionRecord sessionInfo);

    void sendTransferAck();

    void sendStopTransfer(int status);

    void sendStopTransferAck(int status);

    void sendStopTransferSynAck(int status);

    void sendUpdateActionInfo(ActionBase action);
}
