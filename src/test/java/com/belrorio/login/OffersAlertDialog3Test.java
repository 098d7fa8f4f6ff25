/*
 * Checks the category picker opened from the offers list. Taps change which categories are stored
 * as selected, and the list, once reloaded, shows only offers in the selected ones. A second test
 * starts the picker alone, with no login and no categories stored, to show that a tap then does
 * not break the screen.
 */
package com.belrorio.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CheckBox;

import com.belrorio.login.database.datasource.OffersCategoryDb;
import com.belrorio.login.xml.OfferCategoryXmlData;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Choosing offer categories from the offers list: the list then shows only the chosen ones.
 */
@RunWith(RobolectricTestRunner.class)
public class OffersAlertDialog3Test extends AppTestCase {

    @Test
    public void untickingACategoryTakesItsOffersOffTheList() {
        locateDeviceAt(-33.88, 151.22);
        ActivityController<OffersListActivity4> controller = OffersListActivity4Test.listFrom(logInToDashboard());
        OffersListActivity4 list = controller.get();
        list.findViewById(R.id.OffersDialogWrapper).performClick();
        OffersAlertDialog3 categories = follow(list, OffersAlertDialog3.class);
        // Food starts ticked, so the later tap on its row is what turns it off.
        assertTrue(((CheckBox) categories.findViewById(R.id.chkfood)).isChecked());

        // "Food & Drink" (category 1) and "Pubs & Clubs" (2) off
        categories.findViewById(R.id.viewfood).performClick();
        ((CheckBox) categories.findViewById(R.id.chkclubs)).performClick();
        // The food row tap and the clubs checkbox click both change a category, as the stored
        // values after saving show. Save-and-close stores the choices and finishes the screen.
        categories.findViewById(R.id.btn_save_close).performClick();
        assertTrue(categories.isFinishing());
        // Each category is read back from the local database by id, where isSelected is 0 for off
        // and 1 for on. Categories 1 and 2 end off and 3 stays on.
        assertEquals(0, ((OfferCategoryXmlData) new OffersCategoryDb(list).getData(1).getData()).isSelected());
        assertEquals(0, ((OfferCategoryXmlData) new OffersCategoryDb(list).getData(2).getData()).isSelected());
        assertEquals(1, ((OfferCategoryXmlData) new OffersCategoryDb(list).getData(3).getData()).isSelected());

        // Pausing and resuming the list makes it reload using the stored selection. The wait lets
        // that background load finish before the rows are read.
        controller.pause().resume();
        waitForBackground();
        // Compared with the full A-to-Z list, The Corner Pub (Pubs & Clubs) and Harbour Cafe are
        // gone, and the remaining four keep their order.
        assertEquals(Arrays.asList("Gadget Hub", "Go Travel", "Starlight Cinema", "Style Street"),
                OffersListActivity4Test.companies(OffersListActivity4Test.mainList(list)));
    }

    @Test
    public void aCategoryTapBeforeAnyCategoryIsStoredLeavesTheScreenWorking() {
        // Started straight from an intent, with no login and nothing stored. Passing means the row
        // tap and btn_close finish the screen without throwing.
        OffersAlertDialog3 categories = start(OffersAlertDialog3.class, new Intent(context(), OffersAlertDialog3.class));
        categories.findViewById(R.id.viewfood).performClick();
        categories.findViewById(R.id.btn_close).performClick();
        assertTrue(categories.isFinishing());
    }
}
