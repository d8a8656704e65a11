/*
 * Lists the assignments the local database marks as completed and lets the user search the list,
 * clear it, and send the ones pending submission to the REST service. onCreate must run first: it
 * injects DBhandler and Retrofit and builds HttpRestService from them. onCreateView then reads the
 * completed and pending lists from DBhandler, fills the list, and shows a submit bar only when
 * something is pending. On submit the pending list goes out with the officer's bearer token. A
 * success status marks those rows submitted and reloads the list; any other outcome shows an error
 * snackbar. The click handler, network callbacks and menu handlers share the view, adapter, list
 * and snackbar fields.
 */
package com.selrovik.fragments;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.selrovik.MyApp;
import com.selrovik.R;
import com.selrovik.adapters.MeterListAdapter;
import com.selrovik.data.DBhandler;
import com.selrovik.data.models.Assignment;
import com.selrovik.data.models.AssignmentSubmission;
import com.selrovik.data.models.FieldOfficer;
import com.selrovik.data.models.responses.AssignmentSubmissionWrapper;
import com.selrovik.data.models.responses.GeneralObjectResponse;
import com.selrovik.retrofitapi.HttpRestService;

import java.util.List;

import javax.inject.Inject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link CompletedFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class CompletedFragment extends Fragment {

    /**
     * Set in onCreateView and read later by the click handler, the network callbacks and the menu
     * handlers.
     */
    private RecyclerView meterList;
    private TextView textViewNoCompletedAssignments;
    private ProgressBar progressBar;
    private SearchView searchView;
    /**
     * Replaced on every updateAssignmentList call; the search listener always filters whichever
     * adapter is current.
     */
    private MeterListAdapter meterListAdapter;
    private LinearLayout pendingSubmissionParent;
    private TextView textViewPendingSubmission;
    private Button btnSubmitAssignments;

    /**
     * Bundle key; newInstance writes this argument and onCreate reads it.
     */
    private static final String ARG_FIELD_OFFICER = "fieldOfficer";
    /**
     * Read from the arguments; the submit handler instead loads its own officer from DBhandler.
     */
    private FieldOfficer fieldOfficer;
    /**
     * Built in onCreate from the injected Retrofit; the submit handler uses it.
     */
    private HttpRestService httpRestService;


    /**
     * Both injected fields are null until the inject(this) call in onCreate.
     */
    @Inject
    DBhandler dBhandler;
    @Inject
    Retrofit retrofit;

    private OnFragmentInteractionListener mListener;
    private List<Assignment> completedAssignmentList;
    /**
     * Read once in onCreateView; the submit handler sends and then marks exactly this list. Rows
     * that become pending later are not included until the view is created again.
     */
    private List<AssignmentSubmission> assignmentSubmissions;
    /**
     * Stays null until the first error is shown, which is why dismissSnackBar checks for null.
     */
    private Snackbar actionSnackBar;

    /**
     * The framework recreates fragments through a public no-argument constructor, so arguments
     * travel in the Bundle set by newInstance.
     */
    public CompletedFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment CompletedFragment.
     */
    public static CompletedFragment newInstance(FieldOfficer fieldOfficer) {
        CompletedFragment fragment = new CompletedFragment();
        Bundle args = new Bundle();
        // putSerializable means FieldOfficer must be Serializable to be stored in the arguments.
        args.putSerializable(ARG_FIELD_OFFICER, fieldOfficer);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((MyApp) getContext().getApplicationContext()).getAppComponent().inject(this);
        // Must follow the inject call, since retrofit is null before it.
        httpRestService = retrofit.create(HttpRestService.class);

        // Arguments are null when the fragment was built without newInstance; fieldOfficer then
        // stays null.
        if (getArguments() != null) {
            fieldOfficer = (FieldOfficer) getArguments().getSerializable(ARG_FIELD_OFFICER);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_completed, container, false);


        // query all completed assignments
        completedAssignmentList = dBhandler.getCompletedAssignments();

        textViewNoCompletedAssignments = rootView.findViewById(R.id.textView);

        meterList = rootView.findViewById(R.id.meters_list);
        meterList.setLayoutManager(new LinearLayoutManager(getContext()));

        progressBar = rootView.findViewById(R.id.progressBar);

        pendingSubmissionParent = rootView.findViewById(R.id.pendingSubmissionParent);
        textViewPendingSubmission = rootView.findViewById(R.id.textViewPendingSubmission);
        btnSubmitAssignments = rootView.findViewById(R.id.btnSubmitAssignments);


        updateAssignmentList(completedAssignmentList);

        // The count drives both the label and whether the submit bar is shown. With zero pending,
        // no click listener is attached and the bar keeps its layout visibility.
        assignmentSubmissions = dBhandler.getAssignmentsPendingSubmission();
        final int pendingSubmissions = assignmentSubmissions.size();

        if (pendingSubmissions > 0) {
            // For example, 1 gives "1 assignment pending submission" and 3 gives "3 assignments
            // pending submission".
            textViewPendingSubmission.setText(
                    String.format(
                            "%d assignment%s pending submission",
                            pendingSubmissions,
                            pendingSubmissions > 1 ? "s" : ""
                    )
            );

            pendingSubmissionParent.setVisibility(View.VISIBLE);

            btnSubmitAssignments.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // show progress bar
                    progressBar.setVisibility(View.VISIBLE);
                    // hide snack bar if it is shown
                    dismissSnackBar(actionSnackBar);

                    // Disabled so a second tap cannot send the same list again while a request is
                    // running; both callbacks re-enable it.
                    btnSubmitAssignments.setEnabled(false);

                    FieldOfficer fieldOfficer = dBhandler.getFieldOfficer();

                    Call<GeneralObjectResponse> pushCall;
                    // The token goes in an "Bearer <authToken>" header value, with the officer's
                    // account and group and the wrapped submission list.
                    pushCall = httpRestService.submitAssignments(
                            String.format("Bearer %s", fieldOfficer.authToken),
                            fieldOfficer.account,
                            fieldOfficer.group,
                            new AssignmentSubmissionWrapper(assignmentSubmissions)
                    );

                    // Callbacks run after the request returns, possibly after the view is gone;
                    // they touch the kept views directly and show no snackbar then.
                    pushCall.enqueue(new Callback<GeneralObjectResponse>() {
                        @Override
                        public void onResponse(Call<GeneralObjectResponse> call, Response<GeneralObjectResponse> response) {
                            btnSubmitAssignments.setEnabled(true);
                            // The bar stays up until the outcome is known. The success branch
                            // hides it, and every error branch hides it through
                            // showSubmissionError.
                            progressBar.setVisibility(View.VISIBLE);

                            // isSuccessful is true only for HTTP 2xx; any other status gets the
                            // generic message.
                            if (response.isSuccessful()) {
                                GeneralObjectResponse generalObjectResponse = response.body();

                                // A 2xx reply can still report failure in its status flag, and
                                // then the server's own message is shown.
                                if (generalObjectResponse.status) {
                                    // Marks the same list that was sent. If this fails, the bar
                                    // and listener stay in place, so the user can tap submit and
                                    // resend the same rows.
                                    boolean outcome = dBhandler.setAssignmentsAsSubmitted(assignmentSubmissions);

                                    if (outcome) {
                                        progressBar.setVisibility(View.GONE);
                                        dismissSnackBar(actionSnackBar);

                                        // Nothing is pending now, so the bar is hidden; its
                                        // listener stays attached but cannot be reached.
                                        pendingSubmissionParent.setVisibility(View.GONE);

                                        // query all completed assignments
                                        completedAssignmentList = dBhandler.getCompletedAssignments();

                                        updateAssignmentList(completedAssignmentList);
                                    } else {
                                        showSubmissionError("Could not mark assignments as submitted. Please try again.");
                                    }
                                } else {
                                    showSubmissionError(generalObjectResponse.message);
                                }
                            } else {
                                showSubmissionError("Oops! Something went wrong while submitting your assignments");
                            }
                        }

                        @Override
                        public void onFailure(Call<GeneralObjectResponse> call, Throwable t) {
                            btnSubmitAssignments.setEnabled(true);

                            showSubmissionError("Could not submit assignments. Check your internet connection and try again.");
                            // Prints the stack trace in addition to the snackbar message.
                            t.printStackTrace();
                        }
                    });

                }
            });
        }


        // show option menu
        setHasOptionsMenu(true);

        return rootView;
    }


    /**
     * The snackbar stays until its action is tapped or it is dismissed elsewhere; it is kept in a
     * field so a new submit can clear it. A reply that comes after the screen was left shows none.
     */
    private void showSnackBarWithAction(String message, String actionText) {
        if (getView() == null) {
            return;
        }
        actionSnackBar = Snackbar
                .make(getView(), message, Snackbar.LENGTH_INDEFINITE)
                .setAction(actionText, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        actionSnackBar.dismiss();
                    }
                });
        actionSnackBar.show();
    }

    /**
     * Null-safe because no snackbar exists before the first error.
     */
    private void dismissSnackBar(Snackbar snackBar) {
        if (snackBar != null) {
            snackBar.dismiss();
        }
    }

    /**
     * Builds a new adapter from the given list instead of changing the old one. A filter applied
     * to the previous adapter does not carry over until the search text changes again.
     */
    private void updateAssignmentList(List<Assignment> assignments) {
        progressBar.setVisibility(View.VISIBLE);
        meterListAdapter = new MeterListAdapter(assignments, false, this);
        meterList.setAdapter(meterListAdapter);

        // An empty list shows the no-completed-assignments text in place of rows.
        if (assignments.isEmpty()) {
            textViewNoCompletedAssignments.setVisibility(View.VISIBLE);
        } else {
            textViewNoCompletedAssignments.setVisibility(View.GONE);
        }

        progressBar.setVisibility(View.GONE);
    }

    /**
     * Hides the progress bar first, so an error never leaves it spinning behind the snackbar.
     */
    private void showSubmissionError(String message) {
        progressBar.setVisibility(View.GONE);
        showSnackBarWithAction(message, "OK");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_completed, menu);

        // Search action
        searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setQueryHint("Type to search");

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit to SearchView's default handling; filtering
                // already runs on every text change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String filterText) {
                // Filters on each keystroke against the adapter created by the last
                // updateAssignmentList call.
                meterListAdapter.getFilter().filter(filterText);
                return true;
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Deletes the completed rows, reloads the list from the database and shows a toast only
        // when something was removed. For example, 1 gives "Cleared 1 complete assignment" and 4
        // gives "Cleared 4 complete assignments".
        if (item.getItemId() == R.id.action_clear_history) {
            int deletedCount = dBhandler.deleteCompletedAssignments();

            // query all completed assignments
            completedAssignmentList = dBhandler.getCompletedAssignments();

            updateAssignmentList(completedAssignmentList);

            if (deletedCount > 0) {
                Toast.makeText(
                        getContext(),
                        String.format("Cleared %d complete assignment%s", deletedCount, deletedCount > 1 ? "s" : ""),
                        Toast.LENGTH_SHORT
                ).show();
            }

        }
        // Returning true for every item marks every menu selection as handled here.
        return true;
    }

    /**
     * Forwards only when a listener is set; onDetach clears it.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the host reference once the fragment is detached, so no call reaches a detached
        // host.
        mListener = null;
    }

}
