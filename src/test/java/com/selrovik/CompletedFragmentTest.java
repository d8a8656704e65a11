/*
 * Checks the completed tab. Stored assignments are forced through DBhandler into submitted or
 * completed-but-pending states. The test then reads the pending banner, the submitted marks on
 * rows, search and clear history. Last come a submit that fails after the tab is left and one that
 * succeeds.
 */
package com.selrovik;

import android.support.design.widget.TabLayout;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.selrovik.data.models.Assignment;
import com.selrovik.data.models.AssignmentSubmission;
import com.selrovik.stubs.ApiServer;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CompletedFragmentTest extends AppTest {

    @Test
    public void listsCompletedWorkSubmitsThePendingAndClearsTheSubmitted() {
        MainActivity main = openMain();
        requestAssignments(main);
        List<Assignment> stored = dBhandler.getAssignments();
        // Stored order puts meters 101, 102 and 104 at indexes 0, 1 and 3. 101 becomes submitted
        // while 102 and 104 become complete but unsent, giving three completed rows and two
        // pending.
        Assignment a101 = stored.get(0), a102 = stored.get(1), a104 = stored.get(3);
        dBhandler.setAssignmentAsSubmitted(a101._id);
        dBhandler.setAssignmentAsComplete(a102._id, new AssignmentSubmission(a102._id, 102, a102.meter, 31, null, null));
        dBhandler.setAssignmentAsComplete(a104._id, new AssignmentSubmission(a104._id, 104, a104.meter, null, null, null));

        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(1).select();
        idle();
        View banner = main.findViewById(R.id.pendingSubmissionParent);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals("2 assignments pending submission",
                ((TextView) main.findViewById(R.id.textViewPendingSubmission)).getText().toString());
        assertEquals(3, list(main).getAdapter().getItemCount());
        // Row 0 is the submitted 101 and row 1 the pending 102.
        assertEquals(View.VISIBLE, row(main, 0).findViewById(R.id.imageViewSubmitted).getVisibility());
        assertEquals(View.GONE, row(main, 1).findViewById(R.id.imageViewSubmitted).getVisibility());

        Toolbar actionBar = main.findViewById(android.support.v7.appcompat.R.id.action_bar);
        SearchView search = (SearchView) actionBar.getMenu().findItem(R.id.action_search).getActionView();
        search.setQuery("3719", false);
        await(() -> list(main).getAdapter().getItemCount() == 1);
        idle();
        // Meter 104's row, reused from submitted meter 101's, shows no submitted mark.
        assertEquals(View.GONE, row(main, 0).findViewById(R.id.imageViewSubmitted).getVisibility());
        search.setQuery("", false);
        await(() -> list(main).getAdapter().getItemCount() == 3);

        // Clearing history removes only the submitted row, leaving the two pending ones.
        shadowOf(main).clickMenuItem(R.id.action_clear_history);
        assertEquals(2, list(main).getAdapter().getItemCount());

        // A failure that comes after the tab was left has no screen to show on.
        server.stop();
        View submit = main.findViewById(R.id.btnSubmitAssignments);
        submit.performClick();
        TabLayout tabs = main.findViewById(R.id.tabs);
        tabs.getTabAt(0).select();
        main.getSupportFragmentManager().executePendingTransactions();
        await(submit::isEnabled);

        server = ApiServer.start(18080);
        tabs.getTabAt(1).select();
        idle();
        // After the restart, the banner hides once both pending submissions reach the server. The
        // second completed record is then marked submitted.
        main.findViewById(R.id.btnSubmitAssignments).performClick();
        View pending = main.findViewById(R.id.pendingSubmissionParent);
        await(() -> pending.getVisibility() == View.GONE);
        assertEquals(2, server.submissions().size());
        assertTrue(dBhandler.getAssignmentsPendingSubmission().isEmpty());
        assertTrue(dBhandler.getCompletedAssignments().get(1).submitted);
    }
}
