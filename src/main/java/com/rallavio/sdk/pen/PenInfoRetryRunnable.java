/*
 * Repeats the pen info request every second until PenManager's penInfoReceived flag is true,
 * giving up after ten requests.
 */
package com.rallavio.sdk.pen;

import com.rallavio.lib.log.LOG;

final class PenInfoRetryRunnable implements Runnable {
	
	final PenManager penManager;
	
    PenInfoRetryRunnable(PenManager penManager) {
        this.penManager = penManager;
    }

    @Override
    public final void run() {

        int retry = 0;
        while( penManager.penInfoReceived == false ) {
    
            LOG.d("PenManager", "PGSDK:CMD:PEN_INFO:DEBUG - penGetPenInfo() retry : " + retry++ );
            
            PenManager.pairManager.penPenInfoReq();
            
            try {
                Thread.sleep(1000);             
            } catch (InterruptedException ie) {
            }
            
            // The log prints retry values 0 to 9; after the tenth request and its one-second
            // sleep, retry equals 10 and the loop exits. An interrupt during the sleep is
            // swallowed.
            if( retry == 10 ) {
                break;
            }
        }
        
        LOG.d("PenManager", "PGSDK:CMD:PEN_INFO:DEBUG - Got PenInfo!!!");
    }
}
