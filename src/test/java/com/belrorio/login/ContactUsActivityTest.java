/*
 * Drives ContactUsActivity through one flow: the full contact list, a typed search that shows a
 * filtered list, a tap on the match that fills the details pane, then taps on the call and mail
 * rows whose started intents are checked. The call and mail taps act on the contact the filtered
 * tap opened, so the steps must run in this order.
 */
package com.belrorio.login;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/**
 * Contact us from the nav bar: the server's contacts, the search, a contact's details, and the
 * dial and e-mail intents.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactUsActivityTest extends AppTestCase {

    @Test
    public void listsSearchesAndOpensAContactsPhoneAndMail() {
        ContactUsActivity contacts = start(ContactUsActivity.class, new Intent(context(), ContactUsActivity.class));
        ListView all = (ListView) contacts.findViewById(R.id.recipeList);
        assertEquals(4, all.getAdapter().getCount());
        assertEquals("Student Services", area(all, 0));

        ((EditText) contacts.findViewById(R.id.searchRecipeInput)).setText("lib");
        // Typing "lib" leaves one row in this second list, out of the four the full list shows,
        // and makes its parent view visible.
        ListView found = (ListView) contacts.findViewById(R.id.recipeListfilter);
        assertEquals(View.VISIBLE, contacts.findViewById(R.id.recipeListParentViewFilter).getVisibility());
        assertEquals(1, found.getAdapter().getCount());

        // performItemClick needs a row view; getView with a null convertView builds a fresh one
        // for position 0, the only match.
        found.performItemClick(found.getAdapter().getView(0, null, found), 0, 0);
        assertEquals(View.VISIBLE, contacts.findViewById(R.id.recipeDetailsParentView).getVisibility());
        assertEquals("Library", ((EditText) contacts.findViewById(R.id.areaText)).getText().toString());
        assertEquals("Loans Desk", ((EditText) contacts.findViewById(R.id.txtContactName)).getText().toString());

        contacts.findViewById(R.id.lnrCall).performClick();
        // getNextStartedActivity takes the intent off the shadow's queue, so the mail check below
        // sees only the chooser and not the dial intent again.
        Intent dial = shadowOf(contacts).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:02 9000 1100"), dial.getData());

        contacts.findViewById(R.id.lnrEmail).performClick();
        Intent chooser = shadowOf(contacts).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The mail intent is wrapped in a chooser, so the real SENDTO intent is read from its
        // EXTRA_INTENT extra.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(Uri.parse("mailto:library@campus.example.org"), mail.getData());
    }

    /**
     * Each adapter item is a map of row field names to strings. The cast is unchecked because
     * getItem returns Object; an item of another type would throw and fail the test.
     */
    @SuppressWarnings("unchecked")
    private static String area(ListView list, int position) {
        return ((Map<String, String>) list.getAdapter().getItem(position)).get("txtContactArea");
    }
}
