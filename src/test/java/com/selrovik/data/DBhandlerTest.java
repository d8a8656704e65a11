/*
 * Checks DBhandler against the Robolectric application's database. The tests cover how a new batch
 * of assignments replaces the open ones while completed but unsent work stays, and that completion
 * is still recorded under an Arabic (Egypt) default locale. They also check which rows a role-task
 * update or a direct delete removes.
 */
package com.selrovik.data;

import com.selrovik.MyApp;
import com.selrovik.data.models.Assignment;
import com.selrovik.data.models.AssignmentSubmission;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DBhandlerTest {

    DBhandler dBhandler;

    @Before
    public void setUp() {
        dBhandler = new DBhandler((MyApp) RuntimeEnvironment.getApplication());
    }

    /**
     * Only the id, the meter label built from it and the task list vary; for example,
     * assignment(3, "disconnect", "read") is meter3 with two tasks.
     */
    static Assignment assignment(int id, String... tasks) {
        return new Assignment(0, id, "meter" + id, 1, "Prepaid", null, "", "2019-03-04 09:30:00", Arrays.asList(tasks), false);
    }

    /**
     * Keeps the list's order, so the assertions below check order as well as membership.
     */
    static List<Integer> ids(List<Assignment> assignments) {
        List<Integer> ids = new ArrayList<>();
        for (Assignment assignment : assignments) {
            ids.add(assignment.id);
        }
        return ids;
    }

    @Test
    public void completedWorkOutlivesNewAssignmentsUntilSubmitted() {
        dBhandler.addAssignments(Arrays.asList(assignment(1, "read"), assignment(2, "read")));
        // The stored row key _id is read back after insertion, and it is what the completion calls
        // take.
        int _id = dBhandler.getAssignments().get(0)._id;
        dBhandler.setAssignmentAsComplete(_id, new AssignmentSubmission(_id, 1, "meter1", 42, null, null));

        dBhandler.addAssignments(Arrays.asList(assignment(2, "read"), assignment(3, "read")));
        // Assignment 2 arrives twice yet is listed once, and completed assignment 1 no longer
        // shows among the open ones while its submission is still pending.
        assertEquals(Arrays.asList(2, 3), ids(dBhandler.getAssignments()));
        List<AssignmentSubmission> pending = dBhandler.getAssignmentsPendingSubmission();
        assertEquals(1, pending.size());
        assertEquals(Integer.valueOf(42), pending.get(0).reading);

        dBhandler.setAssignmentsAsSubmitted(pending);
        assertTrue(dBhandler.getAssignmentsPendingSubmission().isEmpty());
        assertTrue(dBhandler.getCompletedAssignments().get(0).submitted);
    }

    @Test
    public void completionIsRecordedWhateverDigitsTheLocaleWrites() {
        Locale locale = Locale.getDefault();
        // The locale is restored in finally, so a failed assertion cannot leave later tests
        // running under this one.
        Locale.setDefault(new Locale("ar", "EG"));
        try {
            dBhandler.addAssignments(Arrays.asList(assignment(1, "read")));
            int _id = dBhandler.getAssignments().get(0)._id;
            assertEquals(1, dBhandler.setAssignmentAsComplete(_id, new AssignmentSubmission(_id, 1, "meter1", 42, null, null)));
            assertEquals(1, dBhandler.getAssignmentsPendingSubmission().size());
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void onlyOpenAssignmentsSharingNoTaskWithTheRolesAreRemoved() {
        dBhandler.addAssignments(Arrays.asList(assignment(1, "read"), assignment(2, "connect"),
                assignment(3, "disconnect", "read"), assignment(4, "connect"), assignment(5, "connect")));
        List<Assignment> stored = dBhandler.getAssignments();
        // Index 3 is assignment 4 and index 4 is assignment 5, because getAssignments returned
        // them in the order they were added; 4 is completed, while 5 is only marked submitted.
        dBhandler.setAssignmentAsComplete(stored.get(3)._id, new AssignmentSubmission(stored.get(3)._id, 4, "meter4", null, null, null));
        dBhandler.setAssignmentAsSubmitted(stored.get(4)._id);

        // Trace with roles [read]: 1 and 3 share read, and 4 and 5 are completed or submitted, so
        // only the open, connect-only 2 goes, giving the count 1.
        assertEquals(Integer.valueOf(1), dBhandler.updateAssignments(Arrays.asList("read")));
        assertEquals(Arrays.asList(1, 3), ids(dBhandler.getAssignments()));
        assertEquals(Arrays.asList(4, 5), ids(dBhandler.getCompletedAssignments()));

        // Asked directly, it still keeps the submitted row.
        assertEquals(1, dBhandler.deleteUncompletableAssignments(Arrays.asList(stored.get(3)._id, stored.get(4)._id)));
        // Of the two rows named, only the completed but unsubmitted 4 is deleted, hence the count
        // 1 and [5].
        assertEquals(Arrays.asList(5), ids(dBhandler.getCompletedAssignments()));
    }
}
