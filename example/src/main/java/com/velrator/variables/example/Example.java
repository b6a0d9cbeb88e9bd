/*
 * Sets the install area, builds a framework configuration under the temporary directory, and
 * starts an Atomos framework. A leading --preferences argument shows the page and is dropped
 * before substitution. The framework stays up for both steps and is stopped in finally, even when
 * the dialog or a substitution throws. A run such as "--preferences ${support_area}" shows the
 * page first and then prints the area the saved choice gives.
 */
package com.velrator.variables.example;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.felix.atomos.Atomos;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.variables.IStringVariableManager;
import org.eclipse.core.variables.VariablesPlugin;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.jface.preference.PreferenceNode;
import org.eclipse.swt.widgets.Display;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;

import com.velrator.variables.ui.preferences.SupportAreaPreferencePage;

/**
 * Does the Eclipse workbench's part for the two plug-ins and no more: starts the Eclipse runtime
 * with the bundles on the class path, opens the Support Area preference page when asked, and
 * prints each argument after string substitution.
 */
public class Example
{

    private static final String PROPERTY_INSTALL_AREA = "osgi.install.area"; //$NON-NLS-1$
    private static final String PROPERTY_INSTANCE_AREA = "osgi.instance.area"; //$NON-NLS-1$

    public static void main(String[] args) throws Exception
    {
        // As Eclipse's launcher does, the install area defaults to the working directory.
        if (System.getProperty(PROPERTY_INSTALL_AREA) == null)
        {
            // An existing folder's URI ends with a slash, so this yields a file: URL naming the
            // working directory as a folder.
            System.setProperty(PROPERTY_INSTALL_AREA, new File("").getAbsoluteFile().toURI().toString()); //$NON-NLS-1$
        }
        // The scratch folder name is fixed, so every run reuses the same framework storage and
        // workspace.
        File scratch = new File(System.getProperty("java.io.tmpdir"), "com.velrator.variables.example"); //$NON-NLS-1$ //$NON-NLS-2$
        Map<String, String> config = new HashMap<>();
        config.put(Constants.FRAMEWORK_STORAGE, new File(scratch, "framework").getPath()); //$NON-NLS-1$
        // Bundle storage from earlier runs is wiped the first time the framework is initialised;
        // the workspace is not under this storage and survives.
        config.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
        // An instance area passed as a system property wins, so preferences can be kept in any
        // chosen workspace.
        config.put(PROPERTY_INSTANCE_AREA,
                System.getProperty(PROPERTY_INSTANCE_AREA, new File(scratch, "workspace").getPath())); //$NON-NLS-1$
        Framework framework = Atomos.newAtomos().newFramework(config);
        framework.start();
        try
        {
            List<String> expressions = Arrays.asList(args);
            // Only the first argument is tested for the flag.
            if (!expressions.isEmpty() && "--preferences".equals(expressions.get(0))) //$NON-NLS-1$
            {
                openPreferences();
                expressions = expressions.subList(1, expressions.size());
            }
            IStringVariableManager manager = VariablesPlugin.getDefault().getStringVariableManager();
            for (String expression : expressions)
            {
                String value;
                try
                {
                    value = manager.performStringSubstitution(expression);
                }
                catch (CoreException ex)
                {
                    // A failed substitution prints its error message in place of a value, and the
                    // remaining arguments are still processed.
                    value = ex.getMessage();
                }
                System.out.println(expression + " = " + value); //$NON-NLS-1$
            }
        }
        finally
        {
            framework.stop();
            // A timeout of 0 waits without limit, so main only returns once the framework has
            // fully stopped.
            framework.waitForStop(0);
        }
    }

    /**
     * Blocks until the dialog is closed. Apply and Close saves the page's store.
     */
    private static void openPreferences()
    {
        // The Display is created before any page control and disposed only after the dialog has
        // returned.
        Display display = new Display();
        SupportAreaPreferencePage page = new SupportAreaPreferencePage();
        // There is no workbench here, so the page is initialised with null.
        page.init(null);
        page.setTitle("Support Area"); //$NON-NLS-1$
        PreferenceManager preferenceManager = new PreferenceManager();
        preferenceManager.addToRoot(new PreferenceNode("supportArea", page)); //$NON-NLS-1$
        // With a null parent shell the dialog opens as a top-level window.
        new PreferenceDialog(null, preferenceManager).open();
        display.dispose();
    }

}
