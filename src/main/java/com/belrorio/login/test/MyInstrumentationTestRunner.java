/*
 * Custom instrumentation runner whose suite holds OffersListActivity3Test and MockUnitTest, loaded
 * through the runner's own class loader.
 */
package com.belrorio.login.test;

import android.test.InstrumentationTestRunner;
import android.test.InstrumentationTestSuite;

import junit.framework.TestSuite;

public class MyInstrumentationTestRunner extends InstrumentationTestRunner{

	 @Override
	    public TestSuite getAllTests() {
	        InstrumentationTestSuite suite = new InstrumentationTestSuite(this);
	        suite.addTestSuite(OffersListActivity3Test.class);
	        suite.addTestSuite(MockUnitTest.class);
	        return suite;     
	    }
	 
	    @Override
	    public ClassLoader getLoader() {
	        // Test classes are resolved by the loader that loaded this runner.
	        return MyInstrumentationTestRunner.class.getClassLoader();
	    }	
}
