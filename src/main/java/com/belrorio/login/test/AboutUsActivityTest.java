/*
 * Launches AboutUsActivity through instrumentation and verifies that its txtAboutUs TextView is
 * present and displays the txtAboutUs string.
 */
package com.belrorio.login.test;

import android.test.ActivityInstrumentationTestCase2;
import android.widget.TextView;

import com.belrorio.login.AboutUsActivity;
import com.belrorio.login.R;

public class AboutUsActivityTest extends
		ActivityInstrumentationTestCase2<AboutUsActivity> {
	private TextView txtAboutUsTest;
	private AboutUsActivity mAboutUsActivity;

	public AboutUsActivityTest() {
		super(AboutUsActivity.class);
	}

	@Override
	protected void setUp() throws Exception {
		super.setUp();

		mAboutUsActivity = this.getActivity();
		// findViewById returns null when the inflated layout has no such id, and testPreconditions
		// turns that into an assertion failure.
		txtAboutUsTest = (TextView) mAboutUsActivity
				.findViewById(R.id.txtAboutUs);

	}

	/**
	 * Test if the test fixture has been set up correctly.
	 */
	public void testPreconditions() {
		assertNotNull("mAboutUsActivity is null", mAboutUsActivity);
		assertNotNull("txtAboutUsTest is null", txtAboutUsTest);

	}

	public void testAboutUsActivitytxtAboutUs_labelText() {
		// The expected text comes from the activity's own resources, so the comparison follows the
		// string for the active locale.
		final String expected = this.mAboutUsActivity
				.getString(R.string.txtAboutUs);
		final String actual = this.txtAboutUsTest.getText().toString();
		assertEquals(expected, actual);

	}
}
