/*
 * Backs up and restores account settings by sending broadcasts to the account package and waiting
 * for that package's finish broadcasts. runTask needs two calls. The first registers
 * AccountReceiver for backup_finish, asks the package to back up into dataRoot and marks ready.
 * The second waits on timer, then passes the XML file to sendCommand once the receiver has set
 * backupFinished. handleEvent runs the restore in the same way against restore_finish. timer is
 * shared with the receiver: signal() arms it before each broadcast, the receiver's reset() ends
 * the wait, and stopAction resets it and unregisters the receiver.
 */
package app.migration.action;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import app.batch.BatchInfo;
import app.batch.ItemInfo2;
import app.wlan.WlanProtocol;

import com.meizu.datamigration.meizu.R;
import com.meizu.datamigration.util.DeviceUtil;
import com.meizu.datamigration.util.EnvironmentUtil2;
import com.meizu.datamigration.util.MigrationLog;
import com.meizu.datamigration.util.ReceiverUtil;
import com.meizu.datamigration.util.SignalFlag;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

public class AccountAction extends BaseMailAction {
  public final String accountPackage = "com.meizu.account";
  
  public final String backupAction = "com.meizu.account.local.backup";
  
  public final String restoreAction = "com.meizu.account.local.restore";
  
  public final String backupFinishAction = "com.meizu.account.local.backup_finish";
  
  public final String restoreFinishAction = "com.meizu.account.local.restore_finish";
  
  public final int timeoutMs = 10000;
  
  public AccountReceiver receiver;
  
  public SignalFlag timer = new SignalFlag();
  
  /**
   * Set only by AccountReceiver on backup_finish and cleared when each backup starts. It is
   * volatile so a write from onReceive is seen by the thread waiting in runTask.
   */
  private volatile boolean backupFinished;
  
  public AccountAction(Context context, WeakReference<Handler> reference) {
    super(context, reference);
    // With primary storage the folder is built under the primary storage directory. Otherwise
    // Account is appended to the dataRoot set by the superclass.
    if (DeviceUtil.usePrimaryStorage()) {
      this.dataRoot = EnvironmentUtil2.getPrimaryStorageDirectory(context) + "/Download/DataMigration" + File.separator + "Account";
    } else {
      this.dataRoot += File.separator + "Account";
    } 
    this.backupFilePath = this.dataRoot + File.separator + "mz_backup_account.xml";
    this.actionType = 67850;
    this.ready = false;
    this.skipped = false;
    this.sortOrder = R.drawable.action_settings;
    this.name = context.getString(R.string.action_name_account);
    this.nameResId = R.string.action_name_account;
  }
  
  /**
   * The field is nulled after unregistering, so a second call, such as from stopAction, does
   * nothing.
   */
  public final void unregisterReceiver() {
    if (this.receiver != null) {
      this.context.unregisterReceiver(this.receiver);
      this.receiver = null;
    } 
  }
  
  /**
   * Despite its name, this waits on timer rather than resetting it, bounded by the same 10000 as
   * timeoutMs.
   */
  public void resetTimeout() {
    this.timer.awaitWithTimeout(10000L);
  }
  
  @Override
  public boolean handleTask(BatchInfo batchInfo) {
    return false;
  }
  
  @Override
  public boolean handleEvent(ItemInfo2 itemInfo2) {
    // Restore reads from rootPath plus the relative folder that runTask passes to sendCommand.
    String restorePath = rootPath + "/Download/DataMigration" + File.separator + "Account";
    MigrationLog.logDebugTagged("FlymeAccountAction", "startRecoverImpl account settings: " + restorePath);
    if (this.receiver == null)
      this.receiver = new AccountReceiver(); 
    IntentFilter intentFilter = new IntentFilter("com.meizu.account.local.restore_finish");
    ReceiverUtil.registerReceiver(this.context, this.receiver, intentFilter);
    // The timer is armed before sending, so the receiver's reset() after restore_finish can end
    // the wait below.
    this.timer.signal();
    Intent intent = new Intent("com.meizu.account.local.restore");
    intent.putExtra("restorepath", restorePath);
    intent.setPackage("com.meizu.account");
    // FLAG_INCLUDE_STOPPED_PACKAGES lets the broadcast reach the account package even when that
    // package is in the stopped state.
    intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
    this.context.sendBroadcast(intent);
    // Returns true whether restore_finish or the bound ended the wait. The actual result reaches
    // callback through the receiver.
    this.timer.awaitWithTimeout(10000L);
    return true;
  }
  
  @Override
  public void stopAction() {
    this.timer.reset();
    unregisterReceiver();
  }
  
  @Override
  public boolean isAvailable() {
    return WlanProtocol.getInstance(this.context).isThirdPartySupported("com.meizu.account");
  }
  
  @Override
  public boolean runTask() {
    if (this.ready) {
      if (isBatchAddComplete()) {
        MigrationLog.logDebugTagged("FlymeAccountAction", " batch is add to wlanclientsession, so pass");
        return true;
      } 
      if (!this.cancelFlag.get()) {
        // Blocks until the receiver resets timer after backup_finish, or until the 10000 bound
        // passes.
        this.timer.awaitWithTimeout(10000L);
        File file = new File(this.backupFilePath);
        // A missing file or an unfinished backup sends nothing, but true is still returned.
        if (this.backupFinished && file.exists()) {
          this.totalSize = file.length();
          sendCommand(file.getAbsolutePath(), "/Download/DataMigration" + File.separator + "Account", 67850);
        } 
        this.timer.reset();
      } 
      return true;
    } 
    // First call: clear the previous result and arm timer before registering and broadcasting.
    this.backupFinished = false;
    this.timer.signal();
    if (this.receiver == null)
      this.receiver = new AccountReceiver(); 
    IntentFilter intentFilter = new IntentFilter("com.meizu.account.local.backup_finish");
    ReceiverUtil.registerReceiver(this.context, this.receiver, intentFilter);
    try {
      createDir(this.dataRoot);
    } catch (IOException e) {
      MigrationLog.logErrorTagged("FlymeAccountAction", "Failed to back up account settings!" + e);
      e.printStackTrace();
    } 
    MigrationLog.logDebugTagged("FlymeAccountAction", "startBackupImpl account settings: " + this.dataRoot);
    Intent intent = new Intent("com.meizu.account.local.backup");
    intent.putExtra("backuppath", this.dataRoot);
    intent.setPackage("com.meizu.account");
    intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
    this.context.sendBroadcast(intent);
    // ready is set even if createDir failed, so the next call always goes to the waiting branch.
    this.ready = true;
    File file = new File(this.backupFilePath);
    try {
      // An empty file exists from this point on, which is why the waiting branch also checks
      // backupFinished before sending.
      file.createNewFile();
    } catch (IOException e) {
      e.printStackTrace();
    } 
    return true;
  }
  
  public class AccountReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      MigrationLog.logDebugTagged("FlymeAccountAction", "Receive action = " + action);
      // Only the two finish actions reach timer.reset(). Any other action returns early and leaves
      // the wait running.
      if ("com.meizu.account.local.backup_finish".equals(action)) {
        AccountAction.this.backupFinished = true;
        File file = new File(AccountAction.this.backupFilePath);
        // The handler is told only when the backup file exists, and totalSize is taken from it
        // first.
        if (file.exists()) {
          AccountAction.this.totalSize = file.length();
          ((Handler)AccountAction.this.handlerRef.get()).obtainMessage(5, 4, -1).sendToTarget();
        } 
      } else {
        if (!"com.meizu.account.local.restore_finish".equals(action))
          return ;
        AccountAction.this.callback.onFinished(AccountAction.this.actionType, true);
      } 
      AccountAction.this.timer.reset();
    }
  }
}
