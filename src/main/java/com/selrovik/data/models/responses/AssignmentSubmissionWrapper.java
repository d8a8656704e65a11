package com.selrovik.data.models.responses;

import com.selrovik.data.models.AssignmentSubmission;

import java.util.List;

/**
 * A class to wrap the list of assignment submission
 */
public class AssignmentSubmissionWrapper{

    /**
     * Field name becomes the key if this wrapper is serialized by field, so renaming it changes
     * the request body.
     */
    private final List<AssignmentSubmission> assignmentSubmissions;

    public AssignmentSubmissionWrapper(List<AssignmentSubmission> assignmentSubmissions) {
        this.assignmentSubmissions = assignmentSubmissions;
    }
}
