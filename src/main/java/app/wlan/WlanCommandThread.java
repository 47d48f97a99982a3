/*
 * Runs the command channel to the peer over TCP port 48006, either connecting out (mode 0) or
 * accepting one connection (mode 1). run() first starts a HandlerThread whose CommandHandler
 * writes queued outgoing records one at a time. It then opens the socket, reports the result to
 * the listener, and loops reading records and routing them by operation code to listener
 * callbacks. Most send methods queue through the handler, while the ack and protocol messages
 * write straight to outputStream from the calling thread. The running flag plus interrupt() stop
 * the loop, and the socket fields shared by these threads are reset by closeSocket or
 * closeSockets.
 */
package app.wlan;

import action.ActionBase;
import action.ActionManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import app.migration.DbDataSource;
import app.migration.ReceiverAction;
import app.migration.ReceiverConnection;
import app.migration.session.MigrationSession;
import com.meizu.datamigration.util.DeviceIdUtil;
import com.meizu.datamigration.util.DeviceUtil;
import com.meizu.datamigration.util.EnvironmentUtil2;
import com.meizu.datamigration.util.MigrationConstants;
import com.meizu.datamigration.util.MigrationLog;
import com.meizu.datamigration.util.NetworkUtils;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Command channel to the peer. Header key 776 carries the operation code.
 * Mode 0 connects to the peer, mode 1 listens for it.
 */
public class WlanCommandThread extends Thread implements CommandSender {

	public Context context = null;

	/**
	 * 0 connects to peerAddress and 1 listens; the mode also picks the reconnect delay and the
	 * extra protocol-message fields.
	 */
	public int connectMode = 0;

	public CommandListener listener = null;

	public String peerAddress = null;

	public Socket peerSocket = null;

	public ServerSocket serverSocket = null;

	public InputStream inputStream = null;

	public OutputStream outputStream = null;

	public boolean connected = false;

	/**
	 * Cleared by stopCommandThread and failAndStop; the receive loop, connect retries,
	 * openWlanSocket and tryReconnectSocket all check it before continuing.
	 */
	public AtomicBoolean running = new AtomicBoolean(true);

	/**
	 * Created in run(); while it is null, enqueueMessage and postStopMessage silently drop their
	 * message.
	 */
	public CommandHandler handler = null;

	public HandlerThread handlerThread = null;

	/**
	 * Set when the connection opens and whenever a record with an operation code arrives; the
	 * receive loop measures peer silence from this value.
	 */
	public long lastResponseTime = Long.MAX_VALUE;

	/**
	 * Pairs an outgoing record with a label that is used only in the log line printed by toString.
	 */
	public class CommandMessage {
		public ActionRecord header;
		public String label;

		public CommandMessage(ActionRecord header, String label) {
			this.header = header;
			this.label = label;
		}

		@Override
		public String toString() {
			String result = " cmd: " + this.label;
			return result;
		}
	}

	public WlanCommandThread(Context context, int mode, CommandListener listener) {
		this.context = context;
		connectMode = mode;
		this.listener = listener;
		connected = false;
	}

	public void sendUpdateAppMessage() {
		MigrationLog.logDebugTagged(LOG_TAG, "Send update app message");
		ActionRecord headerSet = new ActionRecord();
		// Operation code 16 is the one handleReceivedCode routes to onUpdateAppInfo on the
		// receiving side.
		headerSet.put(776, 16);
		headerSet.put(772, 1);
		String ip = NetworkUtils.getLocalIpAddress(context);
		headerSet.put(1793, ip);
		enqueueMessage(new CommandMessage(headerSet, "sendUpdateAppMsg"), false);
	}

	public void setPeerAddress(String addr) {
		peerAddress = addr;
	}

	/**
	 * ORs one bit per supported package: 1, 2 and 4. For example, if only the first and third
	 * packages are supported, the result is 1 | 4 = 5.
	 */
	public final int getInstalledAppFlags(WlanProtocol protocal) {
		int versionFlag = 0;
		if (protocal.isThirdPartySupported("com.android.email")) {
			versionFlag = versionFlag | 1;
		}
		if (protocal.isThirdPartySupported("com.meizu.flyme.input")) {
			versionFlag = versionFlag | 2;
		}
		if (protocal.isThirdPartySupported("com.meizu.account")) {
			versionFlag = versionFlag | 4;
		}
		return versionFlag;
	}

	/**
	 * Synchronized with openWlanSocket's bind step, so a stop either closes a server socket that
	 * already exists or makes openWlanSocket return early. The interrupt makes the receive loop
	 * exit at its next check.
	 */
	public synchronized void stopCommandThread() {
		MigrationLog.logDebugTagged(LOG_TAG, "stop the command thread.");
		running.set(false);
		this.interrupt();
		// On the main thread the sockets are closed on the handler thread instead.
		MigrationLog.logInfoTagged(LOG_TAG, "stopCommandThread in main:" + isMainThread());
		if (!isMainThread()) {
			closeSocket();
		} else {
			postStopMessage();
		}
	}

	/**
	 * Returns false when the action manager is in a terminal status or the thread was stopped.
	 * Otherwise it closes the old sockets, waits 500 ms before listening again (mode 1) or 2000 ms
	 * before reconnecting (mode 0), and returns the result of that attempt; any other mode returns
	 * false.
	 */
	public final Boolean tryReconnectSocket() {
		if (ActionManager.getInstance(context).isTerminalStatus() || !running.get()) {
			MigrationLog.logDebugTagged(LOG_TAG, " tryReconnectSocket " + ActionManager.getInstance(context).getStatus()
					+ running.get() + " is not transfering or not int running, so retrun");
			return false;
		}
		closeSockets();
		if (connectMode == 1) {
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
			}
			MigrationLog.logDebugTagged(LOG_TAG, "tryReconnectSocket openWlanSocket ");
			return openWlanSocket();
		} else if (connectMode == 0) {
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
			}
			MigrationLog.logDebugTagged(LOG_TAG, "tryReconnectSocket connectWlanSocket ");
			return connectWlanSocket();
		}
		return false;
	}

	/**
	 * Full teardown: unlike closeSockets it also quits the handler thread and drops the handler,
	 * so any later enqueueMessage call is ignored.
	 */
	public final void closeSocket() {
		MigrationLog.logDebugTagged(LOG_TAG, "close socket");
		if (handlerThread != null) {
			handlerThread.quit();
			handlerThread = null;
		}
		if (handler != null) {
			handler = null;
		}
		if (peerSocket != null && peerSocket.isConnected()) {
			try {
				peerSocket.close();
				MigrationLog.logDebugTagged(LOG_TAG, "peer socket closed");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (serverSocket != null && !serverSocket.isClosed()) {
			try {
				serverSocket.close();
				MigrationLog.logDebugTagged(LOG_TAG, "server socket closed");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		peerSocket = null;
		serverSocket = null;
		outputStream = null;
		inputStream = null;
	}

	/**
	 * Runs closeSocket on the handler thread instead of the caller; does nothing if the handler is
	 * already gone.
	 */
	public synchronized void postStopMessage() {
		if (handler == null) {
			return;
		}
		Message message = handler.obtainMessage(CommandHandler.WHAT_CLOSE_SOCKET, null);
		message.sendToTarget();
	}

	/**
	 * Makes up to 21 attempts, because times is checked for the values 0 through 20. Each attempt
	 * has a 4 s connect timeout and is followed by a 200 ms pause when it fails. It returns false
	 * early as soon as running is cleared.
	 */
	public final boolean connectWlanSocket() {
		InetSocketAddress socketAddress = new InetSocketAddress(peerAddress, 48006);
		Exception socketEx = null;

		int times = 0;
		while (times++ <= 20) {
			try {
				if (!running.get()) {
					MigrationLog.logErrorTagged(LOG_TAG, "command thread is stopped, stop connecting!");
					return false;
				}
				peerSocket = HandlerSession.createSocket(context);
				// Close blocks for at most 4 s while unsent data drains.
				peerSocket.setSoLinger(true, 4);
				peerSocket.setTcpNoDelay(true);
				peerSocket.setPerformancePreferences(0, 0, 1); // prefer bandwidth
				String learnedAddress = WlanHelper.getRouteIp(context);
				// The route IP replaces peerAddress only when both are non-null and they differ;
				// for example, a stored address and a different learned address make the learned
				// one the connect target.
				if (peerAddress != null && learnedAddress != null && !peerAddress.equals(learnedAddress)) {
					peerAddress = learnedAddress;
					socketAddress = new InetSocketAddress(peerAddress, 48006);
				}
				peerSocket.connect(socketAddress, 4000);
				outputStream = peerSocket.getOutputStream();
				inputStream = peerSocket.getInputStream();
				connected = true;
				break;
			} catch (Exception ex) {
				socketEx = ex;
				MigrationLog.logErrorTagged(LOG_TAG, "Failed to connect server: " + socketEx);
				socketEx.printStackTrace();
				closeSockets();
			}
			try {
				Thread.sleep(200);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		MigrationLog.logVerboseTagged(WlanCommandThread.LOG_TAG, "connectWlanSocket end! mWlanSocket="
				+ peerSocket + ", mInetSocketaddres=" + socketAddress);
		// A failed attempt nulls peerSocket through closeSockets, so this is true only when a
		// connect succeeded.
		return peerSocket != null;
	}

	/**
	 * Handles operation code 18 by its sub-command in key 775. Sub-command 0 deletes the stored
	 * music path for the remote IMEI, but only in listen mode. Sub-command 1 sets the live state
	 * to true only when key 778 equals 1. Other sub-commands are ignored. Unboxing throws if key
	 * 775 or 778 is missing.
	 */
	public final void dispatchCmd(ActionRecord headerSet) {
		int arg1 = (Integer) headerSet.get(775);
		MigrationLog.logDebugTagged(LOG_TAG, " dispatchCmd arg1 " + arg1);
		switch (arg1) {
		case 0:
			String imei = MigrationSession.getInstance(context).getRemoteImei();
			if (connectMode == 1) {
				DbDataSource.getInstance(context).deleteMusicPathInBackground(imei);
			}
			break;
		case 1:
			int arg2 = (Integer) headerSet.get(778);
			ActionManager.getInstance(context).updateLiveState(arg2 == 1);
			break;
		}
	}

	/**
	 * A record without an operation code is dropped without refreshing lastResponseTime. Any other
	 * code, including an unknown one, refreshes it first, so the peer counts as alive.
	 */
	public final void handleReceivedCode(ActionRecord headerSet) {
		Integer code = (Integer) headerSet.get(776);
		if (code == null) {
			MigrationLog.logDebugTagged(LOG_TAG, "Operation code is null");
			return;
		}
		lastResponseTime = System.currentTimeMillis();
		MigrationLog.logDebugTagged(LOG_TAG, "Receive code = " + code + " headerset " + headerSet);
		switch (code) {
		// In listen mode, code 19 always triggers a reconnect. In connect mode it reconnects only
		// when key 775 is 100 and otherwise stops. A failed reconnect also ends in failAndStop.
		case 19:
			if (!running.get()) {
				MigrationLog.logDebugTagged(LOG_TAG, " wlan command is not running");
				return;
			}
			if (connectMode == 1) {
				Boolean result = tryReconnectSocket();
				if (result != null && !result) {
					failAndStop();
				}
			} else if (((Integer) headerSet.get(775)) == 100) {
				Boolean result = tryReconnectSocket();
				if (result != null && !result) {
					failAndStop();
				}
			} else {
				failAndStop();
			}
			break;
		case 0:
			listener.onProtocolMessage(headerSet);
			break;
		case 4:
			listener.onSessionInfo(headerSet);
			break;
		case 5:
			listener.onWlanAck(headerSet);
			break;
		case 13:
			listener.onSyncRequest(headerSet);
			break;
		case 14:
			listener.onSyncAck(headerSet);
			break;
		case 15:
			listener.onAvailableSize(headerSet);
			break;
		case 16:
			listener.onUpdateAppInfo(headerSet);
			break;
		case 17:
			listener.onUpdateActionInfo(headerSet);
			break;
		case 10:
			listener.onStopTransfer(headerSet);
			break;
		case 12:
			listener.onStopTransferAck(headerSet);
			break;
		case 11:
			listener.onStopTransferSynAck(headerSet);
			break;
		case 18:
			dispatchCmd(headerSet);
			break;
		}
	}

	public final boolean isMainThread() {
		return Thread.currentThread() == Looper.getMainLooper().getThread();
	}

	public boolean isConnected() {
		return connected;
	}

	/**
	 * Tears everything down, stops the receive loop and then tells the listener that the
	 * connection was lost; it is used for reconnect failures and peer silence.
	 */
	public final void failAndStop() {
		closeSocket();
		running.set(false);
		this.interrupt();
		listener.onConnectionLost();
	}

	/**
	 * Closes and clears the sockets but keeps the handler thread, so a reconnect can go on using
	 * the same send queue.
	 */
	public void closeSockets() {
		if (peerSocket != null) {
			try {
				peerSocket.close();
				MigrationLog.logDebugTagged(LOG_TAG, "peer socket closed");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (serverSocket != null) {
			try {
				serverSocket.close();
				MigrationLog.logDebugTagged(LOG_TAG, "server socket closed");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		peerSocket = null;
		serverSocket = null;
		outputStream = null;
		inputStream = null;
	}

	/**
	 * Only the running check and the bind are done under the lock. accept() blocks outside it, so
	 * stopCommandThread can still get the lock and close the server socket to unblock it. Any
	 * failure does a full closeSocket teardown and returns false.
	 */
	public final boolean openWlanSocket() {
		try {
			synchronized (this) {
				if (!running.get()) {
					MigrationLog.logWarnTagged(LOG_TAG, "Thread is not running.");
					return false;
				}
				MigrationLog.logVerboseTagged(WlanCommandThread.LOG_TAG, "begin openWlanSocket...");
				serverSocket = new ServerSocket(48006);
				serverSocket.setPerformancePreferences(0, 0, 1); // prefer bandwidth
			}
			peerSocket = serverSocket.accept();
			peerSocket.setTcpNoDelay(true);
			peerSocket.setSoLinger(true, 4);
			peerSocket.setPerformancePreferences(0, 0, 1); // prefer bandwidth
			MigrationLog.logDebugTagged(LOG_TAG, "accept connect");
			inputStream = peerSocket.getInputStream();
			outputStream = peerSocket.getOutputStream();
			connected = true;
		} catch (Exception e) {
			e.printStackTrace();
			closeSocket();
			MigrationLog.logErrorTagged(LOG_TAG, "end openWlanSocket fail!");
			return false;
		}
		MigrationLog.logVerboseTagged(WlanCommandThread.LOG_TAG, "end openWlanSocket success!");
		return true;
	}

	/**
	 * Only queues the message, so the true it returns does not mean the message was sent.
	 */
	public boolean sendAvailableSize(long size) {
		MigrationLog.logDebugTagged(LOG_TAG, "Send sdCard avaiable size " + size);
		ActionRecord headerSet = new ActionRecord();
		headerSet.put(776, 15);
		headerSet.put(772, 1);
		headerSet.put(1537, size);
		enqueueMessage(new CommandMessage(headerSet, "sendAvaiableSizeInfo"), false);
		return true;
	}

	public void sendDelCurrentConnection() {
		MigrationLog.logDebugTagged(LOG_TAG, "Send delete current receiver connection message from client");
		ActionRecord headerSet = new ActionRecord();
		headerSet.put(776, 18);
		headerSet.put(775, 0);
		headerSet.put(772, 1);
		enqueueMessage(new CommandMessage(headerSet, "sendDelCurrentReceiverConnection"), false);
	}

	/**
	 * With cleanBefore set, every pending handler message is dropped first, including any queued
	 * close, so the new message is the next one handled.
	 */
	public final void enqueueMessage(CommandMessage msg, boolean cleanBefore) {
		if (handler == null) {
			return;
		}
		if (cleanBefore) {
			handler.removeCallbacksAndMessages(null);
		}
		Message message = handler.obtainMessage(CommandHandler.WHAT_SEND_MESSAGE, msg);
		message.sendToTarget();
	}

	public void sendSyncMessage() {
		MigrationLog.logDebugTagged(LOG_TAG, "Send sync message.");
		ActionRecord headerSet = new ActionRecord();
		headerSet.put(776, 13);
		headerSet.put(772, 1);
		enqueueMessage(new CommandMessage(headerSet, "sendNetworkSync"), false);
	}

	/**
	 * Sent synchronously on the calling thread, bypassing the queue, so it can't sit behind
	 * pending messages.
	 */
	public void sendSyncAck() {
		MigrationLog.logDebugTagged(LOG_TAG, "Send sync ack message.");
		ActionRecord headerSet = new ActionRecord();
		headerSet.put(776, 14);
		headerSet.put(772, 3);
		WlanHelper.sendRequestSafely(outputStream, headerSet);
	}

	/**
	 * Written directly rather than queued. Listen mode adds its extra fields and stores the send
	 * time in the session as its timeout base. A session id is added only when the session role is
	 * 0.
	 */
	public void sendProtocolMessage() {
		MigrationLog.logDebugTagged(LOG_TAG, "Send protocol message");
		WlanProtocol protocol = WlanProtocol.getInstance(context);
		ActionRecord headerSet = protocol.getOwnCapability().toProtocolMessage();
		headerSet.put(257, protocol.isEnteredFromBootUp());
		headerSet.put(776, 0);
		headerSet.put(772, 1);
		headerSet.put(777, DeviceUtil.getRoleCode(connectMode));
		headerSet.put(1793, DeviceIdUtil.getDeviceId(context));
		headerSet.put(1795, DeviceIdUtil.getDeviceId(context));
		headerSet.put(261, DeviceUtil.getDeviceType());
		headerSet.put(1027, Build.VERSION.SDK_INT);
		headerSet.put(262, DeviceUtil.getPlatformCode());
		if (connectMode == 1) {
			headerSet.put(1796, Build.MODEL);
			headerSet.put(1282, EnvironmentUtil2.getAllAvailableSize(context));
			headerSet.put(775, getInstalledAppFlags(protocol));
			// Sent as 1 or 0 under key 778, based on whether the session is active.
			boolean enterFromSetup = MigrationSession.getInstance(context).isSessionActive();
			MigrationLog.logDebugTagged(LOG_TAG, "enterFromSetup arg2 " + Integer.toHexString(enterFromSetup ? 1 : 0));
			headerSet.put(778, enterFromSetup ? 1 : 0);
			headerSet.put(260, EnvironmentUtil2.hasProtectFile());
			long time = System.currentTimeMillis();
			headerSet.put(1281, time);
			MigrationSession.getInstance(context).setTimeout(
			        time);
			ReceiverConnection rc = DbDataSource.getInstance(context).getCloudInfo(
					MigrationSession.getInstance(context).getRemoteImei());
			if (rc != null) {
				String rcs = rc.toJson();
				MigrationLog.logDebugTagged(LOG_TAG, " server connectionStr " + rcs);
				headerSet.put(2050, rcs);
			}
			List<ReceiverAction> actions = DbDataSource.getInstance(context).getReceiverActions(
					MigrationSession.getInstance(context).getRemoteImei());
			if (actions != null) {
				String actionJsonStr = ReceiverAction.listToJson(actions);
				MigrationLog.logDebugTagged(LOG_TAG, " server actionJsonStr " + actionJsonStr);
				if (actionJsonStr != null) {
					headerSet.put(2052, actionJsonStr);
				}
			}
		}
		MigrationSession session = MigrationSession.getInstance(context);
		if (session.getRole() == 0) {
			headerSet.put(1794, session.getSessionId());
		}
		MigrationLog.logDebugTagged(LOG_TAG, " Send protocol message " + headerSet.toString());
		WlanHelper.sendRequestSafely(outputStream, headerSet);
	}

	/**
	 * Reuses any existing handler thread and handler. If opening the socket fails, run returns
	 * after reporting the failure and never enters the receive loop.
	 */
	@Override
	public void run() {
		if (handlerThread == null) {
			handlerThread = new HandlerThread(MigrationConstants.withDmPrefix("SendCmdThread"));
			handlerThread.start();
		}
		if (handler == null) {
			handler = new CommandHandler(handlerThread.getLooper());
		}

		boolean result = false;
		if (connectMode == 0) {
			result = connectWlanSocket();
		} else {
			result = openWlanSocket();
		}
		listener.onConnectionResult(result);
		if (!result) {
			MigrationLog.logDebugTagged(LOG_TAG, "Failed when create socket.");
			return;
		}
		lastResponseTime = System.currentTimeMillis();
		// Starts the receiving loop.
		while (!Thread.interrupted() && running.get()) {
			ActionRecord headerSet = WlanHelper.readResponse(inputStream);
			if (headerSet == null) {
				// Gives up once the peer has been silent for 105 seconds.
				long respTimeInterval = Math.abs(System.currentTimeMillis() - lastResponseTime);
				if (respTimeInterval >= 15 * 7000) {
					MigrationLog.logDebugTagged(LOG_TAG, " long time no response from remote, so is error status");
					failAndStop();
				} else {
					MigrationLog.logDebugTagged(LOG_TAG, "The header is null, but we pass this header, respTimeInterval "
							+ respTimeInterval);
					continue;
				}
			} else {
				handleReceivedCode(headerSet);
			}
		}
	}

	@Override
	public void sendRetransModeInfo(ActionRecord commonActionInfo) {
		MigrationLog.logDebugTagged(LOG_TAG, " sendRetransModeActionInfo " + commonActionInfo);
		if (commonActionInfo != null) {
			enqueueMessage(new CommandMessage(commonActionInfo, "sendRetransModeActionInfo"), false);
		}
	}

	@Override
	public void sendScreenStatus(boolean isScreenOn) {
		MigrationLog.logDebugTagged(LOG_TAG, " sendScreenStatus " + isScreenOn);
		ActionRecord headerSet = new ActionRecord();
		headerSet.put(776, 18);
		headerSet.put(775, 1);
		headerSet.put(778, isScreenOn ? 1 : 0);
		headerSet.put(772, 1);
		enqueueMessage(new CommandMessage(headerSet, "sendScreenStatus"), false);
	}

	@Override
	public void sendSessionInfo(ActionRecord sessionInfo) {
		sessionInfo.put(772, 1);
		enqueueMessage(new CommandMessage(sessionInfo, "sendSessionInfo"), false);
	}

	@Override
	public void sendTransferAck() {
		ActionRecord headerSet = new ActionRecord();
		headerSet.put(776, 5);
		headerSet.put(772, 3);
		WlanHelper.sendRequestSafely(outputStream, headerSet);

	}

	@Override
	public void sendStopTransfer(int inc) {
		MigrationLog.logDebugTagged(LOG_TAG, "Send transfer stop message.");
		ActionRecord headerSet = new ActionRecord();
		headerSet.put(776, 10);
		headerSet.put(773, inc);
		headerSet.put(772, 1);
		// Clears the queue first so the stop request goes out ahead of any queued messages.
		enqueueMessage(new CommandMessage(headerSet, "sendStopTransfer"), true);
	}

	@Override
	public void sendStopTransferAck(int inc) {
		MigrationLog.logDebugTagged(LOG_TAG, "Send transfer stop ack.");
		ActionRecord headerSet = new ActionRecord();
		headerSet.put(776, 12);
		headerSet.put(773, inc);
		headerSet.put(772, 3);
		WlanHelper.sendRequestSafely(outputStream, headerSet);
	}

	@Override
	public void sendStopTransferSynAck(int inc) {
		MigrationLog.logDebugTagged(LOG_TAG, "Send transfer stop syn ack.");
		ActionRecord headerSet = new ActionRecord();
		headerSet.put(776, 11);
		headerSet.put(773, inc);
		headerSet.put(772, 2);
		WlanHelper.sendRequestSafely(outputStream, headerSet);
	}

	@Override
	public void sendUpdateActionInfo(ActionBase action) {
		MigrationLog.logDebugTagged(LOG_TAG, "send update action info : " + action.getName());
		ActionRecord headerSet = new ActionRecord();
		headerSet.put(776, 17);
		headerSet.put(775, action.getActionType());
		headerSet.put(1537, action.getTotalSize());
		headerSet.put(772, 1);
		// The selected count is widened to long before it is stored under key 1538.
		headerSet.put(1538, (long) action.getSelectedCount());
		headerSet.put(778, action.getSelectedItems());
		enqueueMessage(new CommandMessage(headerSet, "sendUpdateActionInfo"), false);
	}

	/**
	 * Runs on handlerThread's looper. A send message is written to whichever outputStream is
	 * current when it is handled, so messages queued before a reconnect go to the new socket.
	 */
	public class CommandHandler extends Handler {

		private static final int WHAT_SEND_MESSAGE = 0x0001;

		private static final int WHAT_CLOSE_SOCKET = 0x0002;

		public CommandHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WHAT_SEND_MESSAGE:
				if (msg.obj != null) {
					CommandMessage cmdMsg = (CommandMessage) msg.obj;
					MigrationLog.logDebugTagged(LOG_TAG, cmdMsg.toString());
					// Messages with a null payload are skipped.
					WlanHelper.sendRequestSafely(outputStream, cmdMsg.header);
				}
				break;
			case WHAT_CLOSE_SOCKET:
				closeSocket();
				break;
			}
		}
	}

	private static final String LOG_TAG = "WlanCommandThread";

}
