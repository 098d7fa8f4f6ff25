/*
 * Opens JobsActivity from the dashboard and checks its three-row list and what a tap starts. The
 * expected link is the server's API URL with its PokitPalApi/ segment swapped for
 * files/jobs-graduate.html, matching the second row, labelled Graduate.
 */
package com.belrorio.login;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The jobs links: the list comes from the server's URL mapping, and a tap opens the row's link.
 */
@RunWith(RobolectricTestRunner.class)
public class JobsActivityTest extends AppTestCase {

    @Test
    public void listsTheJobLinksAndOpensTheTappedOne() {
        DashboardActivity3 dashboard = logInToDashboard();
        dashboard.findViewById(R.id.dashboard_imgJobs).performClick();
        JobsActivity jobs = follow(dashboard, JobsActivity.class);

        assertEquals("Search for Jobs", ((TextView) jobs.findViewById(R.id.tvjobsbookingsInfoHeader)).getText().toString());
        ListView list = (ListView) jobs.findViewById(R.id.lsvJobsBookings);
        assertEquals(3, list.getAdapter().getCount());
        // The row view is built fresh by the adapter and also passed to the item click.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Graduate", ((TextView) row.findViewById(R.id.txtMoreName)).getText().toString());

        list.performItemClick(row, 1, 1);
        Intent link = shadowOf(jobs).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(server.apiUrl().replace("PokitPalApi/", "files/jobs-graduate.html"), link.getDataString());
    }
}
