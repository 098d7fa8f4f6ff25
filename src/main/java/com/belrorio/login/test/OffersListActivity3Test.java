/*
 * Launches OffersListActivity3 and checks that the layout it shows contains a txtAboutUs TextView
 * whose text matches the txtAboutUs string resource.
 */
package com.belrorio.login.test;

import android.test.ActivityInstrumentationTestCase2;
import android.widget.TextView;

import com.belrorio.login.OffersListActivity3;
import com.belrorio.login.R;

public class OffersListActivity3Test extends
		ActivityInstrumentationTestCase2<OffersListActivity3> {
	private TextView txtAboutUsTest;
	private OffersListActivity3 moffersListActivity3;

	public OffersListActivity3Test() {
		super(OffersListActivity3.class);
	}

	@Override
	protected void setUp() throws Exception {
		super.setUp();

		moffersListActivity3 = this.getActivity();
		// Looks up the same txtAboutUs id that the About Us tests use; this layout must define it
		// or both tests fail.
		txtAboutUsTest = (TextView) moffersListActivity3
				.findViewById(R.id.txtAboutUs);

	}

	/**
	 * Test if the test fixture has been set up correctly.
	 */
	public void testPreconditions() {
		assertNotNull("mAboutUsActivity2 is null", moffersListActivity3);
		assertNotNull("txtAboutUsTest is null", txtAboutUsTest);

	}

	public void testAboutUsActivitytxtAboutUs_labelText() {
		// The expected value is read through the activity, so it resolves against the same
		// configuration as the displayed text.
		final String expected = this.moffersListActivity3
				.getString(R.string.txtAboutUs);
		final String actual = this.txtAboutUsTest.getText().toString();
		assertEquals(expected, actual);

	}
}
