/*
 * Tries to get the Bluetooth adapter back on as a last resort, at most once per configured
 * interval across all instances. When an attempt is allowed, it registers a state-change receiver,
 * calls enable() if the adapter is off or turning off, and blocks up to 20 seconds for the
 * receiver to report STATE_ON. The receiver and the direct check share one enable counter, so
 * together they never call enable() more than three times per instance.
 */
package com.welvetix.zoopandroidsdk.devices;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.welvetix.zoopandroidsdk.ZoopAPI;
import com.welvetix.zoopandroidsdk.commons.APIParameters;
import com.welvetix.zoopandroidsdk.commons.ZLog;

import java.util.Calendar;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class ZoopBluetoothErrorLastResortHandler {

    /**
     * Count of one, released only by the receiver on STATE_ON and awaited at the end of
     * waitReconnectBluetooth.
     */
    private CountDownLatch countDownLatchReconnectBluetooth = new CountDownLatch(1);
    /**
     * Static, so the throttle spans every instance; it starts at 0, so the first call in a process
     * always passes the interval check.
     */
    private static long lastResortUseTime;
    /**
     * Never reset, so once three enable() calls are made, later calls on this instance only log.
     */
    private int attemptsToTurnOn;

    public ZoopBluetoothErrorLastResortHandler() {
        attemptsToTurnOn = 0;
    }

    public void waitReconnectBluetooth(BluetoothAdapter mBtAdapter) {
        try {
            long currentTime = Calendar.getInstance().getTimeInMillis();
            // With the default 300000 ms, a call 120000 ms after the last attempt fails the check
            // and is skipped, while one 300001 ms after passes.
            long millisecondsBetweenLastResortCalls = APIParameters.getInstance().getLongParameter("METTTLRBC", 300000L);

            // Only attempt the last resort again after the configured interval has elapsed
            if ((currentTime - lastResortUseTime) > millisecondsBetweenLastResortCalls)
            {
                // Stamped before the attempt, so an attempt that fails still starts a new
                // interval.
                lastResortUseTime = currentTime;
                ZLog.t(677165);

                BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        final String action = intent.getAction();

                        if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                            final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                            switch (state) {
                                case BluetoothAdapter.STATE_OFF:
                                    ZLog.t(677178);
                                    if (attemptsToTurnOn < 3) {
                                        mBtAdapter.enable();
                                        attemptsToTurnOn++;
                                    }
                                    else
                                        ZLog.t(677167, attemptsToTurnOn);
                                    break;
                                case BluetoothAdapter.STATE_TURNING_ON:
                                    ZLog.t(677177);
                                    break;
                                case BluetoothAdapter.STATE_ON:
                                    ZLog.t(677176);
                                    countDownLatchReconnectBluetooth.countDown();
                                    break;
                                case BluetoothAdapter.STATE_TURNING_OFF:
                                    ZLog.t(677179);
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                };

                IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
                // Registered before the state is read, so a change between the check and the wait
                // still reaches the receiver.
                ZoopAPI.getApplicationContext().registerReceiver(bluetoothReceiver, filter);

                // The broadcast fires only on a change, so an adapter already off would send no
                // STATE_OFF and must be enabled here.
                int actualBTState = mBtAdapter.getState();
                if ((BluetoothAdapter.STATE_OFF == actualBTState) || (BluetoothAdapter.STATE_TURNING_OFF == actualBTState)) {
                    ZLog.t(677175);
                    if (attemptsToTurnOn < 3) {
                        mBtAdapter.enable();
                        attemptsToTurnOn++;
                    } else
                        ZLog.t(677167, attemptsToTurnOn);
                }

                // Blocks the calling thread for up to 20 seconds; true means STATE_ON arrived in
                // time.
                if (true == countDownLatchReconnectBluetooth.await(20L, TimeUnit.SECONDS))
                    ZLog.warning(677180, 0L);
                else
                    ZLog.warning(677181, 0L);
                // Runs whether or not STATE_ON arrived.
                ZoopAPI.getApplicationContext().unregisterReceiver(bluetoothReceiver);
            }
            else{
                ZLog.t(677166);
            }
        }catch (Exception e){
            // Errors are logged and swallowed, so the caller gets no signal of failure.
            ZLog.exception(677050, e);
        }
    }
}
