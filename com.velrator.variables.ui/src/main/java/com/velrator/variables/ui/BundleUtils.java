/*
 * Holds the UI plugin's identifier; the private constructor prevents instantiation.
 */
package com.velrator.variables.ui;

public class BundleUtils {
	public static final String PLUGIN_ID = "com.velrator.variables.ui"; //$NON-NLS-1$
	
	private BundleUtils() {}
}
