/*
 * Wraps one terminal JSON object and reads its name and detection time from it on each call. It
 * adds the terminal type and the selected and loading flags that the list shows.
 */
package com.welvetix.checkout.app.Model;

import com.welvetix.zoopandroidsdk.commons.TypeTerminalKeyEnum;

import org.json.JSONObject;

/**
 * A row of the terminal list, made from the terminal JSON that TerminalListManager reports.
 */
public class TerminalModel {

    private final JSONObject terminal;
    private TypeTerminalKeyEnum typeTerminalKeyEnum;
    /**
     * Boxed flags start as false, so their getters return null only if a caller sets null.
     */
    private Boolean selected = false;
    private Boolean showLoading = false;

    public TerminalModel(JSONObject terminal) {
        this.terminal = terminal;
        // typeTerminal holds an enum ordinal, as Extras writes it; a missing key gives UNKNOWN,
        // and a number outside the enum's range throws ArrayIndexOutOfBoundsException.
        this.typeTerminalKeyEnum = TypeTerminalKeyEnum.values()[terminal.optInt("typeTerminal", TypeTerminalKeyEnum.UNKNOWN.ordinal())];
    }

    public JSONObject getTerminal() {
        return terminal;
    }

    public String getName() {
        // optString yields an empty string when the key is absent.
        return terminal.optString("name");
    }

    public String getDateTimeDetected() {
        return terminal.optString("dateTimeDetected");
    }

    public TypeTerminalKeyEnum getTypeTerminalKeyEnum() {
        return typeTerminalKeyEnum;
    }

    public void setTypeTerminalKeyEnum(TypeTerminalKeyEnum typeTerminalKeyEnum) {
        this.typeTerminalKeyEnum = typeTerminalKeyEnum;
    }

    public Boolean getSelected() {
        return selected;
    }

    public void setSelected(Boolean selected) {
        this.selected = selected;
    }

    public Boolean getShowLoading() {
        return showLoading;
    }

    public void setShowLoading(Boolean showLoading) {
        this.showLoading = showLoading;
    }
}
