package com.selrovik.retrofitapi;

import com.selrovik.data.models.Assignment;
import com.selrovik.data.models.FieldOfficer;
import com.selrovik.data.models.MeterLocation;
import com.selrovik.data.models.responses.AssignmentSubmissionWrapper;
import com.selrovik.data.models.responses.GeneralArrayResponse;
import com.selrovik.data.models.responses.GeneralObjectResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The app's server API. Every call but the sign-in is authorised with "Bearer &lt;auth token&gt;".
 */
public interface HttpRestService {

    /** Finds the officer with this phone and account; the officer comes back as the data. */
    @POST("api/login")
    Call<GeneralObjectResponse> login(@Body FieldOfficer fieldOfficer);

    /**
     * bearer must already include the "Bearer " prefix. account and group go in the query string,
     * and the path has no leading slash, so it resolves under the base URL's path.
     */
    @GET("api/assignments")
    Call<GeneralArrayResponse<Assignment>> getAssignments(@Header("Authorization") String bearer,
                                                          @Query("account") int account,
                                                          @Query("group") int group);

    /**
     * Takes the same header and query as getAssignments, plus the submission as the JSON body.
     */
    @POST("api/assignments")
    Call<GeneralObjectResponse> submitAssignments(@Header("Authorization") String bearer,
                                                  @Query("account") int account,
                                                  @Query("group") int group,
                                                  @Body AssignmentSubmissionWrapper assignmentSubmissionWrapper);

    /** Reports the officer's current location. */
    @POST("api/location")
    Call<GeneralObjectResponse> sendLocation(@Header("Authorization") String bearer,
                                             @Body MeterLocation meterLocation);
}
