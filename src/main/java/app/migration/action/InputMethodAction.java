/*
 * Backs up and restores input method settings by sending broadcasts to the input method package
 * and reacting to its finish broadcasts. The first runTask registers InputMethodReceiver for
 * backup_finish, asks the package to write input_backup.zip into dataRoot and marks ready. The
 * next call waits on timer and passes the file to sendCommand if it exists. handleEvent sends the
 * restore request and returns at once; the receiver later reports completion through callback.
 * signal() arms timer before each broadcast, the receiver's reset() releases it, and stopAction
 * resets it and unregisters.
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
import com.meizu.datamigration.util.MigrationLog;
import com.meizu.datamigration.util.ReceiverUtil;
import com.meizu.datamigration.util.SignalFlag;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

public class InputMethodAction extends BaseMailAction {
    public final String backupAction = "com.meizu.flyme.input.local.backup";
    
    public final String restoreAction = "com.meizu.flyme.input.local.restore";
    
    public final String backupFinishAction = "com.meizu.flyme.input.local.backup_finish";
    
    public final String restoreFinishAction = "com.meizu.flyme.input.local.restore_finish";
    
    public final int timeoutMs = 10000;
    
    /**
     * Created on first use and shared by backup and restore. Each register call pairs it with a
     * filter for one finish action.
     */
    public InputMethodReceiver receiver;
    
    public SignalFlag timer = new SignalFlag();
    
    public InputMethodAction(Context context, WeakReference<Handler> reference) {
      super(context, reference);
      this.dataRoot += File.separator + "InputMethod";
      this.backupFilePath = this.dataRoot + File.separator + "input_backup.zip";
      this.actionType = 67848;
      this.ready = false;
      this.skipped = false;
      this.sortOrder = R.drawable.action_settings;
      this.name = context.getString(R.string.action_name_input_method);
      this.nameResId = R.string.action_name_input_method;
    }
    
    /**
     * The field is nulled after unregistering, so repeated calls do nothing.
     */
    public final void unregisterReceiver() {
      if (this.receiver != null) {
        this.context.unregisterReceiver(this.receiver);
        this.receiver = null;
      } 
    }
    
    /**
     * Calls awaitWithTimeout, not reset, with the same 10000 bound as timeoutMs.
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
      // The restore folder is rootPath plus the relative path that runTask passes to sendCommand.
      String restorePath = rootPath + "/Download/DataMigration" + File.separator + "InputMethod";
      MigrationLog.logDebugTagged("InputMethodAction", "startRecoverImpl input method settings: " + restorePath);
      if (this.receiver == null)
        this.receiver = new InputMethodReceiver(); 
      IntentFilter intentFilter = new IntentFilter("com.meizu.flyme.input.local.restore_finish");
      ReceiverUtil.registerReceiver(this.context, this.receiver, intentFilter);
      // The timer is armed, but nothing waits here. The receiver later calls onFinished and then
      // reset().
      this.timer.signal();
      Intent intent = new Intent("com.meizu.flyme.input.local.restore");
      intent.putExtra("restorepath", restorePath);
      intent.setPackage("com.meizu.flyme.input");
      // No FLAG_INCLUDE_STOPPED_PACKAGES is added, so a package in the stopped state does not
      // receive this broadcast.
      this.context.sendBroadcast(intent);
      return true;
    }
    
    @Override
    public void stopAction() {
      this.timer.reset();
      unregisterReceiver();
    }
    
    @Override
    public boolean isAvailable() {
      return WlanProtocol.getInstance(this.context).isThirdPartySupported("com.meizu.flyme.input");
    }
    
    @Override
    public boolean runTask() {
      if (this.ready) {
    	  if (isBatchAddComplete()) {
    	        MigrationLog.logDebugTagged("InputMethodAction", " batch is add to wlanclientsession, so pass");
    	        return true;
    	      } 
        if (!this.cancelFlag.get()) {
          // Waits for the receiver to reset timer after backup_finish, bounded by 10000.
          this.timer.awaitWithTimeout(10000L);
          File file = new File(this.backupFilePath);
          // If the file is absent nothing is sent, but true is still returned.
          if (file.exists()) {
            this.totalSize = file.length();
            sendCommand(file.getAbsolutePath(), "/Download/DataMigration" + File.separator + "InputMethod", 67848);
          } 
          this.timer.reset();
        } 
        return true;
      } 
      // First call: arm timer and register for backup_finish before asking the package to back up.
      this.timer.signal();
      if (this.receiver == null)
        this.receiver = new InputMethodReceiver(); 
      IntentFilter intentFilter = new IntentFilter("com.meizu.flyme.input.local.backup_finish");
      ReceiverUtil.registerReceiver(this.context, this.receiver, intentFilter);
      try {
        // A createDir failure is only logged; the request is still sent and ready is still set.
        createDir(this.dataRoot);
      } catch (IOException e) {
        MigrationLog.logErrorTagged("InputMethodAction", "Failed to back up input method settings!" + e);
        e.printStackTrace();
      } 
      MigrationLog.logDebugTagged("InputMethodAction", "startBackupImpl input method settings: " + this.dataRoot);
      Intent intent = new Intent("com.meizu.flyme.input.local.backup");
      intent.putExtra("backuppath", this.dataRoot);
      intent.setPackage("com.meizu.flyme.input");
      this.context.sendBroadcast(intent);
      this.ready = true;
      File file = new File(this.backupFilePath);
      try {
        // createNewFile leaves an existing file untouched and otherwise creates an empty one.
        file.createNewFile();
      } catch (IOException e) {
        e.printStackTrace();
      } 
      return true;
    }
    
    public class InputMethodReceiver extends BroadcastReceiver {
      @Override
      public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        MigrationLog.logDebugTagged("InputMethodAction", "Receive action = " + action);
        // On backup_finish, the size update and handler message happen only when the zip exists;
        // timer is reset either way.
        if ("com.meizu.flyme.input.local.backup_finish".equals(action)) {
          File file = new File(InputMethodAction.this.backupFilePath);
          if (file.exists()) {
            InputMethodAction.this.totalSize = file.length();
            ((Handler)InputMethodAction.this.handlerRef.get()).obtainMessage(5, 3, -1).sendToTarget();
          } 
        } else {
          // Any action other than the two finish actions returns before timer.reset().
          if (!"com.meizu.flyme.input.local.restore_finish".equals(action))
            return ;
          InputMethodAction.this.callback.onFinished(InputMethodAction.this.actionType, true);
        } 
        InputMethodAction.this.timer.reset();
      }
    }
  }
