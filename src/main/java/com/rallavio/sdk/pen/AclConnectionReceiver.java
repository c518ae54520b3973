/*
 * Tracks the Bluetooth link to the pen held by PenManager by reacting to bond-state and ACL
 * broadcasts. Bond changes are only logged. ACL connect and disconnect events are matched against
 * the current pen's address and update PenManager's aclConnected flag. When that pen disconnects,
 * the receiver either replays a connect request that was waiting for the old link to drop, or
 * winds down the connection according to the current pen state. All state lives in the shared
 * PenManager, which this receiver reads and writes directly.
 */
package com.rallavio.sdk.pen;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.rallavio.lib.log.LOG;

/***
 * 블루투스 상태와 관련하여 보내지는 broadcast event를 처리하여 PGSDK의 상태를 확인하는 receiver
 *
 */
final class AclConnectionReceiver extends BroadcastReceiver {
	
	/**
	 * Owner whose fields (currentPen, aclConnected, the pending connect data and the pen state)
	 * this receiver reads and changes.
	 */
	final PenManager penManager;
	
    AclConnectionReceiver(PenManager penManager) {
        this.penManager = penManager;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // The bond check is a separate if from the ACL chain below, so every intent is tested
        // against both; a bond intent simply fails the ACL tests. A missing state extra yields -1,
        // which logs nothing, and so does BOND_NONE.
        if (action.equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {
            int bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1);
            if (bondState == BluetoothDevice.BOND_BONDED) {
                LOG.e("PenManager", "PEN:CONNECT:BOND - bonding status changed to BOND_BONDED ");               
            } else if (bondState == BluetoothDevice.BOND_BONDING) {
                LOG.e("PenManager", "PEN:CONNECT:BOND - bonding status changed to BOND_BONDING ");                
            }
        }
        
        if ( action.equals(BluetoothDevice.ACTION_ACL_CONNECTED) ) { // for ACL Connect / Disconnect
            BluetoothDevice connectedDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            
            LOG.e("PenManager" ,  "PEN:CONNECT:DISC -  ACTION_ACL_CONNECTED "  +  connectedDevice.getName() + " Cur State: " + penManager.penGetPenState());
            // Events for other devices, or events that arrive while no pen is selected, are
            // ignored; the null check has to come before the address comparison.
            if( penManager.currentPen != null && connectedDevice.getAddress().equals(penManager.currentPen.mBtAddress)) {
            	
                // ACL link to the pen is up
            	penManager.aclConnected = true;                 
            }
        } else if ( action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
            LOG.e("PenManager", "PEN:CONNECT:DISC - ACL disconnected. Current State: " + penManager.penGetPenState());
         
            BluetoothDevice connectedDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            LOG.e("PenManager" ,  "PEN:CONNECT:DISC -  ACTION_ACL_DISCONNECTED " +  connectedDevice.getName() + " Cur State: " + penManager.penGetPenState());
            
            if ( penManager.currentPen != null && connectedDevice.getAddress().equals(penManager.currentPen.mBtAddress)) {
                
                penManager.aclConnected = false;
                // A connect request queued while the previous link was still up is sent again now
                // that the ACL link is down, using the saved option and extra; the pairing state
                // is reset afterwards.
                if (penManager.connectRequestPending) {
                    LOG.e("PenManager", "PEN:CONNECT:DISC -  +++++++++++++++++++++++++++++++++++++++++++++");
                    LOG.e("PenManager", "PEN:CONNECT:DISC -  Connect request is pending now try to connect");
                    LOG.e("PenManager", "PEN:CONNECT:DISC -  +++++++++++++++++++++++++++++++++++++++++++++");
                    
                    // Retry the pending connect request
                    PenManager.pairManager.penConnectReq( penManager.getPenBtAddress(), PenManager.SCAN_TIME, penManager.pendingConnectOption, penManager.pendingConnectExtra );                   

                    penManager.penSetPenPairingState(false);
                }
                    
                else if ( penManager.penGetPenState() == PenCommand.PEN_CONNECT_STATE.STATE_CONNECTED
                        || penManager.penGetPenState() == PenCommand.PEN_CONNECT_STATE.STATE_CONNECTING         
                        || penManager.penGetPenState() == PenCommand.PEN_CONNECT_STATE.STATE_DISCONNECTING) {

                    penManager.clearConnection();
                }
                else if ( penManager.penGetPenState() == PenCommand.PEN_CONNECT_STATE.STATE_SCANNING ) {
                    penManager.penSetPenState( PenCommand.PEN_CONNECT_STATE.STATE_DISCONNECTED );
                }
            }
        } 
    }
}
