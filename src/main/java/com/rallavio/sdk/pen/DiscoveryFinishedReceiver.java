package com.rallavio.sdk.pen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.rallavio.lib.log.LOG;

/**
 * DISCOVERY 에 의해 Device 검색이 완료시 불리는 receiver
 *
 */
final class DiscoveryFinishedReceiver extends BroadcastReceiver {
    
	final PenManager penManager;
	
    DiscoveryFinishedReceiver(PenManager penManager) {
        this.penManager = penManager;
    }
    
    /**
     * Wakes one thread waiting on discoveryLock. If nothing is waiting for discovery, the event is
     * dropped and no notify is sent.
     */
    @Override
    public final void onReceive(Context context, Intent intent) {
        LOG.d("PenManager", "PGSDK:SCAN - discoveryFinishedMonitor()");
  
		//Bluetooth discovery is done. (searching all bluetooth devices is done)
		if ( penManager.waitingForDiscovery ) {
			// notify() must be called while holding the lock's monitor, or it throws
			// IllegalMonitorStateException.
			synchronized (penManager.discoveryLock) {
	            penManager.discoveryLock.notify();
            }
        }
    }
}
