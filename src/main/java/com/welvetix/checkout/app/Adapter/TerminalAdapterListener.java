/*
 * Receives the model and position of a newly clicked terminal row.
 */
package com.welvetix.checkout.app.Adapter;

import com.welvetix.checkout.app.Model.TerminalModel;

public interface TerminalAdapterListener {
    void terminalModelItemOnClick(TerminalModel terminalModel, int position);
}
