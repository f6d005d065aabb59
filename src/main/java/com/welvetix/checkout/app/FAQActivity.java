/*
 * Shows a FAQ screen as an expandable list of questions, each with a single answer beneath it.
 * When the activity is created, the question and answer lists are filled from string-array
 * resources, then handed to the list adapter. A build whose application ID matches one of two
 * known IDs gets its own questions first, followed by a shared set. Tapping an answer logs an
 * analytics event that records which question it belongs to.
 */
package com.welvetix.checkout.app;

import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class FAQActivity extends ZCLMenuWithHomeButtonActivity {

    private static final String COMPUFACIL = "br.com.compufacil.checkout";
    private static final String IFOOD = "com.welvetix.ifoodbymovilepay";
    private static final String FAQ_LOG = "faq";

    private ExpandableListView expandableListView;
    /**
     * Maps each question title to a one-element list holding its answer; filled in step with
     * listGroup.
     */
    private HashMap<String, List<String>> listData;
    private List<String> listGroup;

    public FAQActivity() {
        listData = new HashMap<>();
        listGroup = new ArrayList<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq);
        init();
    }

    /**
     * The lists must be filled before initComponents runs, because the adapter receives them when
     * it is constructed.
     */
    private void init(){
        buildListsAccordingApplicationID();
        initComponents();
    }

    private void buildListsAccordingApplicationID(){
        switch (BuildConfig.APPLICATION_ID) {
            case COMPUFACIL:
                buildCompufacilList();
                break;
            case IFOOD:
                buildiFoodbyMovilePayList();
            default:
                break;
        }
        // The shared checkout questions are always appended after any app-specific ones. For
        // example, 3 app-specific groups followed by 4 shared groups gives 7 groups, with the
        // shared ones at positions 3 to 6.
        buildList();
    }

    private void initComponents(){
        initExpandableListView();
        initTextViewTitle();
    }

    private void initExpandableListView(){
        expandableListView = findViewById(R.id.list_faq);
        ExpandableAdapterFAQ adapter = new ExpandableAdapterFAQ(this, listGroup, listData);
        expandableListView.setAdapter(adapter);
        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // groupPosition is the question's index in the combined list, so the same index
                // refers to different questions in builds with different app-specific lists.
                sendBundleFirebaseLogEvent("selected_question", groupPosition);
                // Returning false leaves the click unconsumed, so the list view's default
                // child-click handling still runs.
                return false;
            }
        });
        expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
            }
        });
        expandableListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int i) {
            }
        });
    }

    private void initTextViewTitle(){
        TextView textView = findViewById(R.id.textView1);
        // The layout's textView1 is hidden on this screen.
        textView.setVisibility(View.GONE);
    }

    private void sendBundleFirebaseLogEvent(String parameterName, int questionIndex) {
        Bundle bundle = buildBundleToFirebase(parameterName, questionIndex);
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(getApplicationContext());
        firebaseAnalytics.logEvent(FAQ_LOG, bundle);
    }

    private Bundle buildBundleToFirebase(String parameterName, int questionIndex) {
        Bundle bundle = new Bundle();
        // The event parameter name is the passed string and its value is the question's index.
        bundle.putInt(parameterName, questionIndex);
        return bundle;
    }

    public void buildCompufacilList(){
        buildGroupAndChildrenListWithArrayResource(R.array.faq_group_compufacil, R.array.faq_children_compufacil);
    }

    public void buildiFoodbyMovilePayList() {
        buildGroupAndChildrenListWithArrayResource(R.array.faq_group_ifood, R.array.faq_children_ifood);
    }

    public void buildList(){
        buildGroupAndChildrenListWithArrayResource(R.array.faq_group_checkout, R.array.faq_children_checkout);
    }

    private void buildGroupAndChildrenListWithArrayResource(int groupResourceId, int childResourceId){
        List<String> groupListValue = getListFromResources(groupResourceId);
        // The current size of listGroup marks where this call's groups begin, so several resource
        // pairs can be appended one after another.
        int firstGroupIndex = listGroup.size();
        listGroup.addAll(groupListValue);

        List<String> childrenListValue = getListFromResources(childResourceId);
        fillListDataMapWithGroupAndChildrenList(childrenListValue, firstGroupIndex);
    }

    private List<String> getListFromResources(int resourceID){
        return Arrays.asList(getResources().getStringArray(resourceID));
    }

    // Pairs each group added from firstGroupIndex on with the child at the same position
    private void fillListDataMapWithGroupAndChildrenList(List<String> childrenList, int firstGroupIndex){
        for(int i = firstGroupIndex; i < listGroup.size(); i++) {
            List<String> childList = new ArrayList<>();
            // The children array needs at least as many entries as the groups added; otherwise get
            // throws IndexOutOfBoundsException. With firstGroupIndex 3, i = 5 reads child 2.
            childList.add(childrenList.get(i - firstGroupIndex));
            // If a question title is repeated, put replaces the earlier answer, while listGroup
            // still keeps both entries.
            listData.put(listGroup.get(i), childList);
        }

    }


}
