/*
 * Holds the preference node qualifier and the two keys the initializers write defaults for.
 * SupportAreaVariableResolver also reads the support key.
 */
package com.velrator.variables.definitions;

import com.velrator.variables.BundleUtils;

public interface IVelratorVariables
{
    public static final String QUALIFIER_VELRATOR_VARIABLES = BundleUtils.PLUGIN_ID;
    public static final String PREFERENCE_DOWNLOAD_AREA_HOME = "downloadAreaHome"; //$NON-NLS-1$
    public static final String PREFERENCE_SUPPORT_AREA_HOME = "supportAreaHome"; //$NON-NLS-1$
}
