/*
 * Relays sample-data change broadcasts to DemoWorkService when SimCardUtils.SHOP_DEMO is set.
 * Otherwise the receiver disables its own component on the first delivery, so later broadcasts no
 * longer reach it. For each of the five known actions it forwards the same action and the
 * "dirpath" extra to the service. Any other action starts nothing.
 */
package com.meizu.datamigration.backup.controll;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.meizu.datamigration.backup.utils.AppLogger;
import com.meizu.datamigration.backup.utils.SimCardUtils;

public class DemoBackupReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {

		if(!SimCardUtils.SHOP_DEMO){
	        ComponentName receiver = new ComponentName(context, DemoBackupReceiver.class);
	        PackageManager pm = context.getPackageManager();
	        // The disabled state persists across restarts, and DONT_KILL_APP leaves the running
	        // process alive.
	        pm.setComponentEnabledSetting(receiver,
	                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
	                PackageManager.DONT_KILL_APP);
	        return;
		}
    	
    	if(intent == null){
    		return;
    	}    	

    	AppLogger.debug("DemoBackupReceiver onReceive action "
				+ intent.getAction()
				+ " package "
				+ context.getPackageName());
    	
    	
		String dirPath;
    	Intent	demoIntent = new Intent(context,DemoWorkService.class);
     	// dirpath may be null; it is forwarded as is, and the service falls back to a default
     	// directory.
     	dirPath = intent.getStringExtra("dirpath");
    	
     	
    	demoIntent.putExtra("dirpath", dirPath);
     	// The intent already names the service class, and setPackage also limits it to this app's
     	// package.
     	demoIntent.setPackage(context.getPackageName());
     	// This null check must stay before the equals calls below, which would otherwise throw.
     	if(intent.getAction() == null){
     		AppLogger.log("DemoBackupReceiver", " action is null" );
     		return;
     	}
        if(intent.getAction().equals("flyme.intent.action.MMS_SAMPLE_CHANGE")){
			AppLogger.debug("DemoBackupReceiver flyme.intent.action.MMS_SAMPLE_CHANGE uri " + intent.getData());
			demoIntent.setAction("flyme.intent.action.MMS_SAMPLE_CHANGE");
        	
        }else if (intent.getAction().equals("flyme.intent.action.SMS_SAMPLE_CHANGE")){
       	
        	AppLogger.debug("DemoBackupReceiver flyme.intent.action.SMS_SAMPLE_CHANGE uri " + intent.getData());
			demoIntent.setAction("flyme.intent.action.SMS_SAMPLE_CHANGE");
        
        }else if (intent.getAction().equals("flyme.intent.action.CALENDAR_SAMPLE_CHANGE")){
        	
        	AppLogger.debug("DemoBackupReceiver flyme.intent.action.CALENDAR_SAMPLE_CHANGE uri " + intent.getData());
			demoIntent.setAction("flyme.intent.action.CALENDAR_SAMPLE_CHANGE");
        
        }else if (intent.getAction().equals("flyme.intent.action.CONTACT_SAMPLE_CHANGE")){
        	
        	AppLogger.debug("DemoBackupReceiver flyme.intent.action.CONTACT_SAMPLE_CHANGE uri " + intent.getData());
			demoIntent.setAction("flyme.intent.action.CONTACT_SAMPLE_CHANGE");
        
        }else if (intent.getAction().equals("flyme.intent.action.CALL_LOG_SAMPLE_CHANGE")) {
        	
        	AppLogger.debug("DemoBackupReceiver flyme.intent.action.CALL_LOG_SAMPLE_CHANGE uri " + intent.getData());
			demoIntent.setAction("flyme.intent.action.CALL_LOG_SAMPLE_CHANGE");
	        
        }

        // demoIntent has an action only if one of the branches set it, so unknown actions start no
        // service.
        if(!TextUtils.isEmpty(demoIntent.getAction())){
  	        // On Android O and above, startForegroundService requires the service to call
  	        // startForeground soon after starting, which DemoWorkService does in onCreate.
  	        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
  	      		context.startForegroundService(demoIntent);
  	      	else 
  	      		context.startService(demoIntent);
        }
     
	}
	
	
}
