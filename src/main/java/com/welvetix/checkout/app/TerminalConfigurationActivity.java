/*
 * Shows the terminals that TerminalListManager finds and checks the one the user taps, with
 * discovery running only between onResume and onPause. A tap marks the row, shows a loading text
 * and asks the manager to select the device. deviceSelectedResult then starts the compatibility
 * check with this activity as its listener, and compatibilityResult or compatibilityError either
 * stores the terminal type or undoes the choice. List and result callbacks post their adapter
 * changes with runOnUiThread, since the adapter may only be changed on the UI thread.
 */
package com.welvetix.checkout.app;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.Toast;

import com.welvetix.checkout.app.Adapter.TerminalAdapter;
import com.welvetix.checkout.app.Adapter.TerminalAdapterListener;
import com.welvetix.checkout.app.Model.TerminalModel;
import com.welvetix.zoopandroidsdk.TerminalListManager;
import com.welvetix.zoopandroidsdk.ZoopAPI;
import com.welvetix.zoopandroidsdk.commons.TypeTerminalKeyEnum;
import com.welvetix.zoopandroidsdk.commons.TypeTerminalKeyErrorEnum;
import com.welvetix.zoopandroidsdk.terminal.DeviceSelectionListener;
import com.welvetix.zoopandroidsdk.terminal.ZoopTerminalKeyValidatorListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.json.JSONObject;

/**
 * The app's start: lists the terminals that the SDK finds, and checks and keeps the one the user
 * chooses.
 */
public class TerminalConfigurationActivity extends ZCLMenuWithHomeButtonActivity
        implements TerminalAdapterListener, DeviceSelectionListener, ZoopTerminalKeyValidatorListener {

    private TerminalAdapter adapter;
    private TerminalListManager terminalListManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terminal);
        try {
            // The SDK is initialized before the TerminalListManager is built; a failure is
            // rethrown unchecked, so the activity cannot start without a working SDK.
            ZoopAPI.initialize(getApplicationContext());
        } catch (Exception e) {
            throw new IllegalStateException("The SDK did not start", e);
        }
        adapter = new TerminalAdapter(this, R.layout.item_terminal, this);
        ((ListView) findViewById(R.id.list_terminals)).setAdapter(adapter);
        // The activity is passed both as context and as DeviceSelectionListener, so the list
        // callbacks below arrive here.
        terminalListManager = new TerminalListManager(this, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        terminalListManager.startTerminalsDiscovery();
    }

    @Override
    protected void onPause() {
        // The running compatibility check is interrupted and discovery is stopped before
        // super.onPause, so no scan keeps running while the screen is hidden.
        terminalListManager.interruptCurrentThreadThatCheckTerminalCompatibility();
        terminalListManager.finishTerminalDiscovery();
        super.onPause();
    }

    @Override
    public void terminalModelItemOnClick(TerminalModel terminalModel, int position) {
        adapter.checkRadioButton();
        adapter.showLoadingWithTextInfo(R.string.terminal_checking_text);
        terminalListManager.requestZoopDeviceSelection(terminalModel.getTerminal());
    }

    @Override
    public void showDeviceListForUserSelection(Vector<JSONObject> devices) {
        JSONObject selected = TerminalListManager.getCurrentSelectedZoopTerminal();
        List<TerminalModel> models = new ArrayList<>();
        for (JSONObject device : devices) {
            TerminalModel model = new TerminalModel(device);
            // The row whose uri equals that of the stored terminal is pre-selected; when no
            // terminal is stored, no row is.
            model.setSelected(selected != null && selected.optString("uri").equals(device.optString("uri")));
            models.add(model);
        }
        runOnUiThread(() -> adapter.setTerminalList(models));
    }

    @Override
    public void updateDeviceListForUserSelection(JSONObject newDevice, Vector<JSONObject> devices, int index) {
        // Only newDevice is used, and it is appended unselected.
        runOnUiThread(() -> adapter.addTerminal(new TerminalModel(newDevice)));
    }

    @Override
    public void bluetoothIsNotEnabledNotification() {
        runOnUiThread(() -> Toast.makeText(this, R.string.bluetooth_off_text, Toast.LENGTH_LONG).show());
    }

    @Override
    public void deviceSelectedResult(JSONObject selectedDevice, Vector<JSONObject> devices, int index) {
        terminalListManager.checkTerminalCompatibility(selectedDevice, this);
    }

    @Override
    public void compatibilityResult(TypeTerminalKeyEnum typeTerminalKey, JSONObject supportedCardBrands) {
        runOnUiThread(() -> {
            adapter.updateTypeTerminalModelSelected(typeTerminalKey);
            adapter.hideLoadingUIComponents();
        });
    }

    @Override
    public void compatibilityError(TypeTerminalKeyErrorEnum typeTerminalKeyError, String errorMessage) {
        runOnUiThread(() -> {
            adapter.hideLoadingUIComponents();
            // A cancelled check only clears the loading state and leaves the radio button and the
            // stored terminal as they are.
            if (typeTerminalKeyError == TypeTerminalKeyErrorEnum.PROCESS_VALIDATOR_CANCELLED) {
                return;
            }
            adapter.showErrorTextView(R.string.terminal_error_text);
            adapter.uncheckRadioButtonSelected();
            try {
                // Any other error clears the stored terminal, so a terminal that failed the check
                // is not kept; a failure here is rethrown on the UI thread.
                TerminalListManager.resetSelectedTerminal();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }
}
