/*
 * Writes the default-scope value of the download area home preference as the JVM's user.home,
 * under the qualifier shared with the support area settings. Values the user sets in instance or
 * configuration scope take precedence over this default.
 */
package com.velrator.variables.core;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.core.runtime.preferences.DefaultScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;

import com.velrator.variables.definitions.IVelratorVariables;

public class DownloadAreaPreferenceInitializer extends AbstractPreferenceInitializer
{
    
    private static final String PROPERTY_USER_HOME = "user.home";

    @Override
    public void initializeDefaultPreferences()
    {
        IEclipsePreferences preferences = DefaultScope.INSTANCE.getNode(IVelratorVariables.QUALIFIER_VELRATOR_VARIABLES);
        preferences.put(IVelratorVariables.PREFERENCE_DOWNLOAD_AREA_HOME, System.getProperty(PROPERTY_USER_HOME));
    }
    
}
