/*
 * Shows a dialog for one meter assignment, lets the field officer confirm the tasks it lists, and
 * sends the result to the server. newInstance packs the assignment, its list position and the
 * device location into the arguments. onCreate injects the Retrofit, DBhandler and Gson fields and
 * builds the REST service. onCreateDialog reads the arguments, hides the inputs for tasks the
 * assignment lacks and wires the Submit button to submitAssignment. submitAssignment validates the
 * visible inputs, posts one AssignmentSubmission, then updates the local database and reports the
 * position back to the target fragment through onActivityResult.
 */
package com.selrovik.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.selrovik.MyApp;
import com.selrovik.R;
import com.selrovik.data.DBhandler;
import com.selrovik.data.models.Assignment;
import com.selrovik.data.models.AssignmentSubmission;
import com.selrovik.data.models.FieldOfficer;
import com.selrovik.data.models.MeterLocation;
import com.selrovik.data.models.responses.AssignmentSubmissionWrapper;
import com.selrovik.data.models.responses.GeneralObjectResponse;
import com.selrovik.fragments.AssignmentsFragment;
import com.selrovik.retrofitapi.HttpRestService;

import java.util.ArrayList;

import javax.inject.Inject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Needs setTargetFragment to an AssignmentsFragment before it is shown: onCreateDialog casts the
 * target to read the field officer, and results go back through the target's onActivityResult.
 */
public class MeterTaskDialog extends DialogFragment {

    /**
     * The assignment
     */
    private static final String ASSIGNMENT = "assignment";

    /**
     * The position of the assignment
     */
    private static final String POSITION = "position";

    /**
     * The current device's location
     */
    private static final String DEVICE_LOCATION = "deviceLocation";

    /**
     * Request code for the dialog fragment
     */
    private final int RC_DIALOG_FRAGMENT = 1;

    /**
     * Kept so the Submit and Cancel buttons can be reached after show, both to override the Submit
     * click and to disable both buttons while a request runs.
     */
    private AlertDialog alertDialog;

    /**
     * The visibility of each parent view, set in onCreateDialog from the task list, is what
     * submitAssignment checks to decide whether that input is required.
     */
    private TextInputLayout editTextReadingParent;
    private EditText editTextReading;

    private LinearLayout checkBoxConnectParent;
    private CheckBox checkBoxConnect;

    private LinearLayout checkBoxDisconnectParent;
    private CheckBox checkBoxDisconnect;

    private LinearLayout checkBoxReconnectParent;
    private CheckBox checkBoxReconnect;

    private LinearLayout checkBoxMapParent;
    private CheckBox checkBoxMap;

    /**
     * Stays null when the reading task is hidden, so the submission then carries no reading.
     */
    private Integer reading = null;

    private Boolean connect = null;

    private Boolean disconnect = null;

    private Boolean reconnect = null;

    private TextView textViewError;

    /**The current position of the assignment*/
    private int position;

    /**The devices current location*/
    private Location deviceLocation;

    /**
     * The assignments
     */
    private ArrayList<AssignmentSubmission> assignmentSubmissions;

    /**
     * The assignment
     */
    private Assignment assignment;

    /**The field officer*/
    private FieldOfficer fieldOfficer;

    /**The progress bar*/
    private ProgressBar progressBar;

    /**
     * Set by the injection call in onCreate; null before that.
     */
    @Inject
    Retrofit retrofit;

    /**
     * Built from retrofit in onCreate, so any submit needs onCreate to have run.
     */
    private HttpRestService httpRestService;

    @Inject
    DBhandler dBhandler;

    @Inject
    Gson gson;

    /**
     * The framework recreates fragments through a public no-argument constructor, so the state
     * travels in the arguments bundle from newInstance rather than in constructor parameters.
     */
    public MeterTaskDialog() {
    }

    /**
     * The arguments bundle is kept across recreation; the assignment goes in as Serializable and
     * the location as Parcelable. deviceLocation may be null, which submitAssignment handles by
     * sending no locations.
     */
    public static MeterTaskDialog newInstance(Assignment assignment, int position, Location deviceLocation) {
        MeterTaskDialog meterTaskDialog = new MeterTaskDialog();
        Bundle args = new Bundle();
        args.putSerializable(ASSIGNMENT, assignment);
        args.putInt(POSITION, position);
        args.putParcelable(DEVICE_LOCATION, deviceLocation);
        meterTaskDialog.setArguments(args);
        return meterTaskDialog;
    }

    /**
     * Injection has to happen before retrofit.create, which would otherwise dereference a null
     * field.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((MyApp)getContext().getApplicationContext()).getAppComponent().inject(this);

        httpRestService = retrofit.create(HttpRestService.class);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        LayoutInflater layoutInflater = LayoutInflater.from(getContext());

        View titleView = layoutInflater.inflate(R.layout.dialog_custom_title, null, false);

        // Arguments are read here rather than in onCreate, and the results are kept in fields for
        // submitAssignment.
        assignment = (Assignment) getArguments().getSerializable(ASSIGNMENT);

        position = getArguments().getInt(POSITION);

        deviceLocation = getArguments().getParcelable(DEVICE_LOCATION);

        ((TextView) titleView.findViewById(R.id.textViewTitle)).setText(assignment.meter);
        ((TextView) titleView.findViewById(R.id.textViewSubTitle)).setText(!assignment.moreInfo.isEmpty() ?
                assignment.moreInfo : "Location not provided");

        View view = layoutInflater.inflate(R.layout.dialog_tasks, null);

        editTextReadingParent = view.findViewById(R.id.editTextReadingParent);
        editTextReading = view.findViewById(R.id.editTextReading);

        checkBoxConnectParent = view.findViewById(R.id.checkBoxConnectParent);
        checkBoxConnect = view.findViewById(R.id.checkBoxConnect);

        checkBoxDisconnectParent = view.findViewById(R.id.checkBoxDisconnectParent);
        checkBoxDisconnect = view.findViewById(R.id.checkBoxDisconnect);

        checkBoxReconnectParent = view.findViewById(R.id.checkBoxReconnectParent);
        checkBoxReconnect = view.findViewById(R.id.checkBoxReconnect);

        checkBoxMapParent = view.findViewById(R.id.checkBoxMapParent);
        checkBoxMap = view.findViewById(R.id.checkBoxMap);

        textViewError = view.findViewById(R.id.textViewError);

        progressBar = view.findViewById(R.id.progressBar);

        /*Show and hide the tasks based on what the dialog should show*/
        if (!assignment.tasks.contains("read")) editTextReadingParent.setVisibility(View.GONE);

        // Task names are matched exactly against the strings in assignment.tasks; an assignment
        // whose list holds none of them shows no task inputs, and Submit then sends only the meter
        // data.
        if (!assignment.tasks.contains("connect"))
            checkBoxConnectParent.setVisibility(View.GONE);

        if (!assignment.tasks.contains("disconnect"))
            checkBoxDisconnectParent.setVisibility(View.GONE);

        if (!assignment.tasks.contains("reconnect"))
            checkBoxReconnectParent.setVisibility(View.GONE);

        // Example: an assignment with no coordinates and a known device location submits the
        // device position as the meter location, because the map box is already ticked.
        if (assignment.coordinates == null) {
            checkBoxMap.setChecked(true); //If the coordinates is not received with the assignment
            checkBoxMap.setClickable(false); //We automatically mark the meter as being marked on the map
        }

        // The empty listeners only make the buttons appear; the Submit behaviour is attached after
        // show.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
                .setView(view)
                .setCustomTitle(titleView)
                .setPositiveButton("Submit", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                });

        //prevent the dialog from being dismissed by the back button
        setCancelable(false);

        alertDialog = builder.create();

        // getButton returns the buttons only once the dialog is shown, so show must come first.
        // Replacing the Submit listener also stops the automatic dismiss, which keeps the dialog
        // open when validation fails.
        alertDialog.show();

        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitAssignment();
            }
        });

        // Read once per dialog creation; submitAssignment uses its token, account and group for
        // the request.
        fieldOfficer = ((AssignmentsFragment)getTargetFragment()).getFieldOfficer();

        return alertDialog;
    }

    /**
     * A method that performs the initial task multiple-initial steps need to be performed before submitting
     * an assignment. Now that the user has opted to submit the assignment, most of the data required is obtained
     */
    private void submitAssignment(){

        // Each visible task must be filled or ticked; the first one missing stops the submit with
        // its own message. An empty reading, or one too long for an int, is not valid.
        if (editTextReadingParent.getVisibility() == View.VISIBLE) //if the reading parent is visible
            try {
                // parseInt does no trimming, so a reading such as " 42" with a leading space is
                // also rejected.
                reading = Integer.parseInt(editTextReading.getText().toString());
            } catch (NumberFormatException e) {
                textViewError.setText("Please enter a valid reading"); textViewError.setVisibility(View.VISIBLE);
                return;
            }

        // The three confirmation checks run in the order connect, disconnect, reconnect, and only
        // after the reading has parsed, so at most one message shows per press.
        if (checkBoxConnectParent.getVisibility() == View.VISIBLE) //if the connect parent is visible
            if (checkBoxConnect.isChecked()) connect = checkBoxConnect.isChecked();
            else{
                textViewError.setText("Please confirm you have connected the meter"); textViewError.setVisibility(View.VISIBLE);
                return;
            }

        if (checkBoxDisconnectParent.getVisibility() == View.VISIBLE)//if the disconnect parent is visible
            if (checkBoxDisconnect.isChecked()) disconnect = checkBoxDisconnect.isChecked();
            else{
                textViewError.setText("Please confirm you have disconnected the meter"); textViewError.setVisibility(View.VISIBLE);
                return;
            }

        if (checkBoxReconnectParent.getVisibility() == View.VISIBLE) //if the reconnect parent is visible
            if (checkBoxReconnect.isChecked()) reconnect = checkBoxReconnect.isChecked();
            else {
                textViewError.setText("Please confirm you have reconnected the meter"); textViewError.setVisibility(View.VISIBLE);
                return;
            }

        // A fresh list on each press, so a retry after an error sends one submission, not an
        // accumulating list.
        assignmentSubmissions = new ArrayList<>();

        // The meter location is sent only when the map box is ticked and a device location exists;
        // the officer location needs only the device location. Example: with the box unticked and
        // the location known, the meter location is null and the officer location is set.
        final AssignmentSubmission assignmentSubmission = new AssignmentSubmission(assignment._id, assignment.id, assignment.meter, reading,
                checkBoxMap.isChecked() && deviceLocation != null ? new MeterLocation(deviceLocation.getLatitude(), deviceLocation.getLongitude()) : null,
                deviceLocation != null ? new MeterLocation(deviceLocation.getLatitude(), deviceLocation.getLongitude()) : null);

        assignmentSubmissions.add(assignmentSubmission);

        // Both buttons are disabled so a second press cannot send a duplicate request while this
        // one is in flight.
        progressBar.setVisibility(View.VISIBLE); //Show a progress spinner to indicate something is happening
        textViewError.setVisibility(View.GONE); //hide any previous errors
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false); //disable the positive and negative button
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setEnabled(false);

        /*Submit the assignment*/
        Call<GeneralObjectResponse> submitAssignment = httpRestService.submitAssignments(String.format("Bearer %s", fieldOfficer.authToken),
                fieldOfficer.account, fieldOfficer.group, new AssignmentSubmissionWrapper(assignmentSubmissions));
        // Retrofit on Android delivers the callbacks below on the main thread, so they can touch
        // the views directly.
        submitAssignment.enqueue(new Callback<GeneralObjectResponse>() {
            @Override
            public void onResponse(Call<GeneralObjectResponse> call, Response<GeneralObjectResponse> response) {

                // Stays false on every path except server acceptance plus a successful local
                // update, and decides whether the local fallback below runs.
                boolean assignmentSubmitted = false;

                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true); //enable the positive and negative button again
                alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setEnabled(true);

                // Success needs an HTTP success code, a true status in the body and at least one
                // local row marked submitted; the list position is then returned to the target
                // fragment so it can find the item.
                if (response.isSuccessful()){
                    GeneralObjectResponse generalObjectResponse = response.body();
                    if (generalObjectResponse.status){
                        if (dBhandler.setAssignmentAsSubmitted(assignment._id) > 0){
                            Intent intent = new Intent();
                            intent.putExtra(POSITION, position);
                            getTargetFragment().onActivityResult(RC_DIALOG_FRAGMENT, Activity.RESULT_OK, intent);

                            progressBar.setVisibility(View.GONE);

                            assignmentSubmitted = true;

                            alertDialog.dismiss();
                        } else
                            showSubmissionError("Could not mark the assignment as submitted. Please try again.");

                    }else showSubmissionError(generalObjectResponse.message);

                }else
                    showSubmissionError("Oops! Something went wrong while submitting your assignment");

                // Any other response outcome falls back to storing the submission locally as
                // complete. If that write succeeds, the target fragment gets the same RESULT_OK
                // and position and the dialog closes; otherwise the error stays shown with the
                // buttons enabled for a retry.
                if (!assignmentSubmitted) {
                    if (dBhandler.setAssignmentAsComplete(assignmentSubmission._id, assignmentSubmission) > 0) {
                        Intent intent = new Intent();
                        intent.putExtra(POSITION, position);
                        getTargetFragment().onActivityResult(RC_DIALOG_FRAGMENT, Activity.RESULT_OK, intent);

                        progressBar.setVisibility(View.GONE);

                        alertDialog.dismiss();
                    } else
                        showSubmissionError("Could not mark the assignment as complete. Please try again.");
                }
            }

            // Runs when the request could not be made or its response could not be read. The same
            // local fallback applies, keyed by assignment._id, which equals the submission's _id.
            @Override
            public void onFailure(Call<GeneralObjectResponse> call, Throwable t) {

                if (dBhandler.setAssignmentAsComplete(assignment._id, assignmentSubmission) > 0) {
                    Intent intent = new Intent();
                    intent.putExtra(POSITION, position);
                    getTargetFragment().onActivityResult(RC_DIALOG_FRAGMENT, Activity.RESULT_OK, intent);
                    alertDialog.dismiss();
                } else
                    showSubmissionError("Could not submit assignment. Check your internet connection and try again.");

                // Buttons are re-enabled after either branch, so a failed local write leaves the
                // user able to retry or cancel.
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true); //enable the positive and negative button again
                alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setEnabled(true);
                t.printStackTrace();
            }
        });
    }

    /**
     * Shows an error on the UI if an error occurs during assignment submission
     * @param error the error message
     */
    private void showSubmissionError(String error){
        // The callbacks enable the buttons again, so after an error the user can retry or cancel.
        progressBar.setVisibility(View.GONE);
        // Each call overwrites the previous message, so only the latest error is visible.
        textViewError.setText(error);
        textViewError.setVisibility(View.VISIBLE);
    }
}
