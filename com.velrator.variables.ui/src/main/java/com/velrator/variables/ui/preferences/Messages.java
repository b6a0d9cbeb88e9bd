/*
 * Supplies localized strings for the support-area preference page: the static block fills each
 * public String field from the bundle named by BUNDLE_NAME, matching keys to field names.
 */
package com.velrator.variables.ui.preferences;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
  private static final String BUNDLE_NAME = "com.velrator.variables.ui.preferences.messages"; //$NON-NLS-1$

  private Messages() {
  }

  public static String SupportAreaPreferencePage_support_area_label;
  public static String SupportAreaPreferencePage_support_area_browse;
  public static String SupportAreaPreferencePage_support_area_tooltip;

  static {
    NLS.initializeMessages(BUNDLE_NAME, Messages.class);
  }

}
