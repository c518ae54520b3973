/*
 * Watches bond-state broadcasts and logs when the device PenManager is currently bonding with
 * reaches BOND_BONDED; it changes no state.
 */
package com.rallavio.sdk.pen;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.rallavio.lib.log.LOG;

final class DeviceBondedReceiver extends BroadcastReceiver {
	
	final PenManager penManager;
	
	DeviceBondedReceiver(PenManager penManager) {
		this.penManager = penManager;
    }
    
    @Override
    public final void onReceive(Context context, Intent intent) {
        LOG.d("PenManager", "PGSDK:BOND - deviceBondedMonitor()");
    
        // A missing state extra defaults to BOND_NONE, so such an intent counts as not bonded and
        // is ignored.
        int bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE);
        if( bondState == BluetoothDevice.BOND_BONDED) {
            BluetoothDevice bondedDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            
            // Only the device stored in PenManager's bondingDevice counts; bonds that complete for
            // other addresses are skipped.
            if ( bondedDevice.getAddress().equals(penManager.bondingDevice.getAddress())) {    
                LOG.d("PenManager", "PGSDK:BOND - ++++++++++++++++++++++++++++++++++");
                LOG.d("PenManager", "PGSDK:BOND - Bonded....");
                LOG.d("PenManager", "PGSDK:BOND - ++++++++++++++++++++++++++++++++++");
            }
        }
    }
    
    
}
