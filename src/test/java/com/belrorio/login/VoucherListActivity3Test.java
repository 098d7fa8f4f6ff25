/*
 * Logs in, opens the voucher list and checks it holds the server's three vouchers. It checks the
 * texts of the second row, then taps that row and checks the voucher screen's title, promo code
 * and loaded banner bitmap. Last it taps the voucher's link, waits for the background work, and
 * checks that a view intent was started for the shop page on the same server.
 */
package com.belrorio.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The online vouchers from the server, and one voucher opened from the list.
 */
@RunWith(RobolectricTestRunner.class)
public class VoucherListActivity3Test extends AppTestCase {

    @Test
    public void listsTheVouchersAndOpensOne() {
        logInToDashboard();
        VoucherListActivity3 vouchers = start(VoucherListActivity3.class, new Intent(context(), VoucherListActivity3.class));

        ListView list = (ListView) vouchers.findViewById(R.id.voucher_list);
        assertEquals(3, list.getCount());
        // The row view is built from the adapter itself, so its texts can be read even if the list
        // has not laid out a child for position 1.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Campus Eats", text(row, R.id.textView1));
        assertEquals("Free delivery on meals", text(row, R.id.txtVoucherDesc));
        assertEquals("Food & Drink", text(row, R.id.textView2));

        shadowOf(list).performItemClick(1);
        VoucherActivity5 voucher = follow(vouchers, VoucherActivity5.class);
        // Tapping row index 1 reaches the voucher screen as discountClicked 2.
        assertEquals(2, voucher.getIntent().getIntExtra("discountClicked", 0));
        View screen = voucher.getWindow().getDecorView();
        assertEquals("Free delivery on meals", text(screen, R.id.voucher_title));
        assertEquals("Promo code: FREEDEL", text(screen, R.id.voucher_promo_code));
        // The banner has to hold a real bitmap once it has loaded, not only a placeholder
        // drawable.
        assertNotNull(((BitmapDrawable) ((ImageView) voucher.findViewById(R.id.voucher_banner)).getDrawable()).getBitmap());

        voucher.findViewById(R.id.voucher_link).performClick();
        waitForBackground();
        // The link's intent is read only after the background work has finished.
        Intent shop = shadowOf(voucher).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, shop.getAction());
        // The expected address comes from the server's API URL with its "PokitPalApi/" path
        // replaced: for example, ".../PokitPalApi/" becomes ".../files/shop.html".
        assertEquals(server.apiUrl().replace("PokitPalApi/", "files/shop.html"), shop.getData().toString());
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
