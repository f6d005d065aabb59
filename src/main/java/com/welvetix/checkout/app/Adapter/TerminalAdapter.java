/*
 * Binds a list of TerminalModel entries to rows that show a name, a detection time, a
 * compatibility label, a radio button and a loading container, and tracks which row was clicked.
 * The list lives in the terminals field rather than in ArrayAdapter's own storage, and getView
 * rebinds each row from the model's selected and showLoading flags. A click records that row's
 * position and view as the selection and calls the listener; the public selection methods then act
 * on that entry. Several of them change only model flags, so rows change on the next rebind, which
 * some trigger with notifyDataSetChanged.
 */
package com.welvetix.checkout.app.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvetix.checkout.app.Model.TerminalModel;
import com.welvetix.checkout.app.R;
import com.welvetix.zoopandroidsdk.commons.TypeTerminalKeyEnum;

import java.util.ArrayList;
import java.util.List;

public class TerminalAdapter extends ArrayAdapter<TerminalModel> {
    /**
     * Backing list for getCount and getItem. setTerminalList swaps in the caller's list object
     * itself, so addTerminal then appends to that same list.
     */
    private List<TerminalModel> terminals = new ArrayList<>();
    /**
     * Row view most recently passed through getView. The private findViewById and every getter
     * built on it search this row only.
     */
    private View itemView;
    private TerminalAdapterListener listener;
    private int layoutResource;
    /**
     * Index into terminals of the last clicked row. It is 0 until a click, so the selection
     * methods then act on the first entry.
     */
    private int positionSelected;
    /**
     * View of the last clicked row, null until the first click. showErrorTextView and the
     * ...Selected getters read it directly.
     */
    private View itemViewSelected;
    /**
     * String resource for the loading text, kept so that every later rebind of the loading row
     * shows the same text.
     */
    private int resourceId = 0;
    /**
     * When false, rows get no new click listener and existing listeners ignore clicks.
     */
    private Boolean isEnable = true;
    /**
     * Subviews of the row being bound, refreshed by initItemRowView on every getView call. Any of
     * them is null if the row layout lacks that id.
     */
    private RadioButton selected;
    private TextView mainText, dataTitle;
    private TextView incompatible, compatible, btDeviceLastTimeDetected, pinpadSerialNumber;

    /**
     * layoutResourceId is handed to ArrayAdapter and also kept for the inflation in getView.
     */
    public TerminalAdapter(Context context, int layoutResourceId, TerminalAdapterListener listener) {
        super(context, layoutResourceId);
        this.listener = listener;
        this.layoutResource = layoutResourceId;
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    /**
     * Count and items come from terminals, so ArrayAdapter's own add or clear does not change what
     * this adapter shows.
     */
    @Override
    public int getCount() {
        return terminals.size();
    }

    @Override
    public long getItemId(int i) {
        return super.getItemId(i);
    }

    @Override
    public TerminalModel getItem(int i) {
        return terminals.get(i);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Stored in the field so that the helper getters called below search this row.
        itemView = view;

        // With an empty list nothing is bound, and the passed view, which may be null, is returned
        // unchanged.
        if(this.getCount() > 0) {

            if(itemView == null) {
                itemView = LayoutInflater.from(getContext()).inflate(layoutResource, null);
            }

            TerminalModel terminalModel = getItem(position);

            if (terminalModel != null) {
                // A row bound while disabled keeps whatever listener it had from earlier use.
                // onClick rechecks isEnable, so that listener does nothing until the adapter is
                // enabled again.
                if (isEnable) {
                    setOnClickListener(itemView, terminalModel, position);
                }

                // This must run before the bindings below, which read the cached fields.
                // tv_incompatible and tv_compatible are used without null checks, so the row
                // layout needs both.
                initItemRowView();

                if (mainText != null){
                    mainText.setText(terminalModel.getName());
                }

                if (dataTitle != null){
                    dataTitle.setVisibility(View.VISIBLE);
                }
                if (btDeviceLastTimeDetected != null){
                    btDeviceLastTimeDetected.setVisibility(View.VISIBLE);
                    btDeviceLastTimeDetected.setText(terminalModel.getDateTimeDetected());
                }

                // The label of the terminal's state is shown and the other one hidden, so a
                // recycled row keeps no label from another terminal. A row without a state loses
                // both, unless it is the selected row, which may show the error line.
                if (terminalModel.getTypeTerminalKeyEnum() == TypeTerminalKeyEnum.KEY_INCOMPATIBLE) {
                    incompatible.setText(R.string.terminal_incompatible_text);
                    incompatible.setVisibility(View.VISIBLE);
                    compatible.setVisibility(View.GONE);
                } else if (terminalModel.getTypeTerminalKeyEnum() == TypeTerminalKeyEnum.KEY_COMPATIBLE) {
                    compatible.setText(R.string.terminal_compatible_text);
                    compatible.setVisibility(View.VISIBLE);
                    incompatible.setVisibility(View.GONE);
                } else if (terminalModel.getTypeTerminalKeyEnum() == TypeTerminalKeyEnum.KEY_PARTIALLY_COMPATIBLE) {
                    compatible.setText(R.string.terminal_partially_compatible_text);
                    compatible.setVisibility(View.VISIBLE);
                    incompatible.setVisibility(View.GONE);
                } else if (itemView != itemViewSelected) {
                    incompatible.setVisibility(View.GONE);
                    compatible.setVisibility(View.GONE);
                }

                // Rows without a radio button skip both the check state and the loading container.
                // The container appears only on a row whose model has showLoading set, with the
                // text from resourceId.
                if (selected != null) {
                    selected.setVisibility(View.VISIBLE);
                    selected.setChecked(terminalModel.getSelected());
                    if (terminalModel.getShowLoading()) {
                        showProgressbarTextInfoContainer(this.resourceId);
                    } else {
                        hideProgressbarTextInfoContainer();
                    }
                }
            }
        }

        return itemView;
    }

    /**
     * Replaces the shown entries with the given list object rather than a copy, then redraws.
     */
    public void setTerminalList(List<TerminalModel> terminals) {
        this.terminals.clear();
        this.terminals = terminals;
        notifyDataSetChanged();
    }

    public void addTerminal(TerminalModel terminalModel) {
        terminals.add(terminalModel);
        notifyDataSetChanged();
    }

    /**
     * Changes only the selected model; the label appears on the next getView for that row.
     */
    public void updateTypeTerminalModelSelected(TypeTerminalKeyEnum typeTerminalKeyEnum) {
        getTerminalModelSelected().setTypeTerminalKeyEnum(typeTerminalKeyEnum);
    }

    /**
     * Clears every model's selected flag first, so afterwards only the entry at positionSelected
     * is marked. The radio buttons redraw on the next rebind, which this method does not request.
     */
    public void checkRadioButton() {
        deselectedAllRadiosButton();
        checkRadioButtonSelected();
    }

    /**
     * Example: after a click on row 2, this clears showLoading on all entries, sets it on entry 2
     * and redraws. Only row 2 then shows the container, with the text of resId.
     */
    public void showLoadingWithTextInfo(int resId) {
        this.resourceId = resId;
        resetLoadingToModels();
        getTerminalModelSelected().setShowLoading(true);
        notifyDataSetChanged();
    }

    public void hideLoadingUIComponents() {
        resetLoadingToModels();
        notifyDataSetChanged();
    }

    /**
     * Edits the last clicked row's views directly, not its model, so a click must come first. A
     * later rebind of that row with a compatible or incompatible type replaces this text.
     */
    public void showErrorTextView(int resId) {
        TextView isZoopTerminalTextView = itemViewSelected.findViewById(R.id.tv_compatible);
        TextView errorInfoTextView = itemViewSelected.findViewById(R.id.tv_incompatible);

        isZoopTerminalTextView.setVisibility(View.GONE);
        errorInfoTextView.setText(itemViewSelected.getContext().getText(resId));
        errorInfoTextView.setVisibility(View.VISIBLE);
    }

    public void setEnable(Boolean enable) {
        isEnable= enable;
    }

    /**
     * The model and position are captured when the row is bound. A recycled row gets a fresh
     * listener on its next enabled bind.
     */
    private void setOnClickListener(View itemView, final TerminalModel terminalModel, final int position) {
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!isEnable){
                    return;
                }

                boolean itemIsSelected = radioButtonIsChecked(view);
                // A click on a row whose radio button is already checked changes nothing and never
                // reaches the listener.
                if (itemIsSelected) { return; }

                // This runs before positionSelected changes, because the hide step clears
                // showLoading on the model at the old position.
                if (itemViewSelected != null) {
                    hideUIComponentsPreviousItemTerminalSelected();
                }

                positionSelected = position;
                itemViewSelected = view;
                listener.terminalModelItemOnClick(terminalModel,position);
            }
        });
    }

    /**
     * Before any click this returns the first entry. On an empty list, or a list shorter than the
     * stored position, get throws IndexOutOfBoundsException.
     */
    public TerminalModel getTerminalModelSelected() {
        return terminals.get(positionSelected);
    }

    private void initItemRowView() {
        mainText                    = getTextViewMainText();
        pinpadSerialNumber          = getTextViewPinpadSerialNumber();
        incompatible                = getTextViewIncompatible();
        compatible                  = getTextViewCompatible();
        dataTitle                   = getTextViewDataTitle();
        btDeviceLastTimeDetected    = getTextViewTimeDetected();
        selected = getRadioButton();
    }

    /**
     * Searches the row last bound by getView, not the selected row, so it can only be used after
     * getView has run at least once.
     */
    private View findViewById(int resId){
        return itemView.findViewById(resId);
    }

    /**
     * Needs a click first, since itemViewSelected is null until then.
     */
    private View findViewByIdFromItemViewSelected(int resId){
        return itemViewSelected.findViewById(resId);
    }

    private RelativeLayout getRelativeLayoutProgressBarFromView() {
        return (RelativeLayout)findViewById(R.id.rl_terminal_validator);
    }

    private RelativeLayout getRelativeLayoutProgressBarFromViewSelected(){
        return (RelativeLayout)findViewByIdFromItemViewSelected(R.id.rl_terminal_validator);
    }

    private TextView getTextViewMainText(){
        return (TextView)findViewById(R.id.tv_MainText);
    }

    private TextView getTextViewPinpadSerialNumber() {
        return (TextView)findViewById(R.id.tvPinpadSerialNumber);
    }

    private TextView getTextViewIncompatible(){
        return (TextView)findViewById(R.id.tv_incompatible);
    }

    private TextView getTextViewIncompatibleSelected(){
        return (TextView)findViewByIdFromItemViewSelected(R.id.tv_incompatible);
    }

    private TextView getTextViewCompatible(){
        return (TextView)findViewById(R.id.tv_compatible);
    }

    private TextView getTextViewCompatibleSelected(){
        return (TextView)findViewByIdFromItemViewSelected(R.id.tv_compatible);
    }

    private TextView getTextViewTimeDetected() {
        return (TextView)findViewById(R.id.tvBtDeviceLastTimeDetected);
    }

    private TextView getTextViewDataTitle() {
        return (TextView)findViewById(R.id.tv_data_title);
    }

    private RadioButton getRadioButton(){
        return (RadioButton)findViewById(R.id.rb_Choice);
    }

    /**
     * Overload that searches a given view; the click handler uses it on the clicked row.
     */
    private RadioButton getRadioButton(View view){
        return view.findViewById(R.id.rb_Choice);
    }

    private TextView getTextViewInfoValidator(){
        return (TextView) findViewById(R.id.tv_terminal_info_validator);
    }

    private void showProgressbarTextInfoContainer(int resId) {
        setTextToTextViewInfo(resId);
        getRelativeLayoutProgressBarFromView().setVisibility(View.VISIBLE);
    }

    /**
     * A row whose layout has no radio button counts as unchecked, so clicks on it always go
     * through.
     */
    private Boolean radioButtonIsChecked(View view) {
        RadioButton radioButton = getRadioButton(view);

        if (radioButton != null && radioButton.isChecked()){
            return true;
        }

        return false;
    }

    private void hideProgressbarTextInfoContainer(){
        getRelativeLayoutProgressBarFromView().setVisibility(View.GONE);
    }

    private void hideProgressbarTextInfoContainerSelected(){
        getRelativeLayoutProgressBarFromViewSelected().setVisibility(View.GONE);
    }

    /**
     * Resolves the string through the bound row's context and writes it to that row's info text
     * view.
     */
    private void setTextToTextViewInfo(int resId){
        TextView textView = getTextViewInfoValidator();
        String text = getContextFromItemView().getString(resId);
        textView.setText(text);
    }

    private Context getContextFromItemView(){
        return this.itemView.getContext();
    }

    /**
     * Clears what the previously clicked row was showing: both labels, the loading container and
     * that model's loading flag. Clearing the flag stops a later rebind from bringing the
     * container back.
     */
    private void hideUIComponentsPreviousItemTerminalSelected() {
        hideIsZoopTerminalTextViewInfoSelected();
        hideErrorTextViewInfoSelected();
        hideProgressbarTextInfoContainerSelected();
        getTerminalModelSelected().setShowLoading(false);
    }

    private void hideIsZoopTerminalTextViewInfoSelected() {
        getTextViewCompatibleSelected().setVisibility(View.GONE);
    }

    public void hideErrorTextViewInfoSelected() {
        getTextViewIncompatibleSelected().setVisibility(View.GONE);
    }

    private void deselectedAllRadiosButton() {
        for (TerminalModel terminalModel : terminals) {
            terminalModel.setSelected(false);
        }
    }

    private void checkRadioButtonSelected() {
        getTerminalModelSelected().setSelected(true);
    }

    /**
     * Clears only the selected entry's flag; like checkRadioButton, it leaves the redraw to the
     * caller.
     */
    public void uncheckRadioButtonSelected() {
        getTerminalModelSelected().setSelected(false);
    }

    /**
     * Runs before a new loading row is marked, so showLoadingWithTextInfo leaves exactly one entry
     * loading.
     */
    private void resetLoadingToModels() {
        for (TerminalModel terminalModel : terminals) {
            terminalModel.setShowLoading(false);
        }
    }

}
