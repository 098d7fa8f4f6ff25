/*
 * Instrumentation test that launches AboutUsActivity2 and checks that its txtAboutUs view exists
 * and shows the txtAboutUs string resource.
 */
package com.belrorio.login.test;

import android.test.ActivityInstrumentationTestCase2;
import android.widget.TextView;

import com.belrorio.login.AboutUsActivity2;
import com.belrorio.login.R;

public class AboutUsActivity2Test extends
		ActivityInstrumentationTestCase2<AboutUsActivity2> {
	private TextView txtAboutUsTest;
	private AboutUsActivity2 mAboutUsActivity2;

	public AboutUsActivity2Test() {
		super(AboutUsActivity2.class);
	}

	@Override
	protected void setUp() throws Exception {
		super.setUp();

		// getActivity starts the activity on its first call, and setUp runs before each test, so
		// every test works on a freshly resolved view.
		mAboutUsActivity2 = this.getActivity();
		txtAboutUsTest = (TextView) mAboutUsActivity2
				.findViewById(R.id.txtAboutUs);

	}

	/**
	 * Test if the test fixture has been set up correctly.
	 */
	public void testPreconditions() {
		assertNotNull("mAboutUsActivity2 is null", mAboutUsActivity2);
		assertNotNull("txtAboutUsTest is null", txtAboutUsTest);

	}

	/**
	 * If the layout lacks txtAboutUs, this fails with a NullPointerException rather than an
	 * assertion, and testPreconditions reports that case clearly.
	 */
	public void testAboutUsActivitytxtAboutUs_labelText() {
		final String expected = this.mAboutUsActivity2
				.getString(R.string.txtAboutUs);
		final String actual = this.txtAboutUsTest.getText().toString();
		assertEquals(expected, actual);

	}
}
