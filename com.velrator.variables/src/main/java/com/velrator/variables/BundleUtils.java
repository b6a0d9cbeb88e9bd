package com.velrator.variables;

public class BundleUtils
{

    /**
     * Also serves as the preference node qualifier in IVelratorVariables.
     */
    public static final String PLUGIN_ID = "com.velrator.variables";

    private BundleUtils()
    {
        // hidden constructor
    }
    
}
