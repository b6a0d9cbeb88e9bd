/*
 * Resolves the support area directory in one of three ways. A non-empty
 * com.velrator.supportAreaHome JVM property, after Eclipse string-variable substitution, is used
 * as it stands. If com.velrator.newSupportArea is 'false', the parent of the install directory is
 * used. Otherwise a '.eclipse/<product id>_<hash>' segment derived from the install directory is
 * appended to the home chosen by getSupportAreaHome, so each install location gets its own folder.
 */
package com.velrator.variables.core;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Properties;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.variables.VariablesPlugin;

import com.velrator.variables.definitions.IVelratorVariables;

public class SupportAreaVariableResolver extends AbstractAreaVariableResolver
{

    private static final String PROPERTY_SUPPORT_AREA_HOME = "com.velrator.supportAreaHome"; //$NON-NLS-1$

    @Override
    protected IPath getAreaLocation()
    {
        // An unset property and a failed substitution both give null here, so the code falls
        // through to the install-area derivation.
        String supportAreaHome = performDynamicSubstitution(System.getProperty(PROPERTY_SUPPORT_AREA_HOME));
        if (supportAreaHome != null && !supportAreaHome.isEmpty())
        {
            return new Path(supportAreaHome);
        }
        
        String installArea = System.getProperty("osgi.install.area"); //$NON-NLS-1$
        URL installUrl = buildURL(installArea, true);
        if (installUrl == null)
        {
            return null;
        }
        File installDir;
        try
        {
            installDir = new File(URLDecoder.decode(installUrl.getPath(), "UTF-8")); //$NON-NLS-1$
        }
        catch (UnsupportedEncodingException ex)
        {
            return null;
        }

        if (Boolean.FALSE.toString().equals(System.getProperty("com.velrator.newSupportArea"))) //$NON-NLS-1$
        {
            // Older layout: an install at /opt/eclipse resolves to /opt.
            return new Path(installDir.getPath()).removeLastSegments(1);
        }

        // The hash is computed before the product file is read so that every branch below can
        // append it.
        String installDirHashcode = getHashCode(installDir);
        StringBuilder support = new StringBuilder("."); //$NON-NLS-1$
        support.append("eclipse"); //$NON-NLS-1$

        File eclipseProduct = new File(installDir, ".eclipseproduct"); //$NON-NLS-1$
        if (eclipseProduct.exists())
        {
            Properties props = new Properties();
            try (InputStream stream = new FileInputStream(eclipseProduct))
            {
                props.load(stream);
                String id = props.getProperty("id"); //$NON-NLS-1$
                if (id == null || id.trim().length() == 0)
                {
                    id = "eclipse"; //$NON-NLS-1$
                }
                // With id 'foo' and hash 123 the segment is '.eclipse/foo_123'.
                support.append(File.separator).append(id).append(
                        "_").append(installDirHashcode); //$NON-NLS-1$
                
            }
            catch (IOException ex)
            {
                // An unreadable product file keeps only the hash, giving '.eclipse/123'.
                support.append(File.separator).append(installDirHashcode);
            }
        }
        else
        {
            support.append(File.separator).append(installDirHashcode);
        }
        supportAreaHome = getSupportAreaHome();
        return new Path(supportAreaHome).append(support.toString());
    }

    /**
     * Picks the directory the derived segment goes under. It tries the substituted JVM property
     * first, then the supportAreaHome preference, whose default is seeded with user.home, and
     * finally user.home itself.
     */
    private String getSupportAreaHome()
    {
        // try JVM property first
        String supportAreaHome = performDynamicSubstitution(System.getProperty(PROPERTY_SUPPORT_AREA_HOME));
        if (supportAreaHome != null)
        {
            return supportAreaHome;
        }
        // The preferences service searches its usual scope order. The null default means an absent
        // key falls through to user.home.
        supportAreaHome = Platform.getPreferencesService().getString(
                  IVelratorVariables.QUALIFIER_VELRATOR_VARIABLES,
                  IVelratorVariables.PREFERENCE_SUPPORT_AREA_HOME,
                  null,
                  null);
        if (supportAreaHome != null && !supportAreaHome.isEmpty())
        {
            return supportAreaHome;
        }
        return System.getProperty("user.home"); //$NON-NLS-1$
    }

    /**
     * Hashes the canonical path so that different spellings of the same install directory map to
     * one folder, and uses the absolute path if canonicalization fails. A negative value is
     * negated, so -42 becomes '42' and the segment has no minus sign.
     */
    private String getHashCode(File path)
    {
        int hashcode;
        try
        {
            hashcode = path.getCanonicalPath().hashCode();
        }
        catch (IOException ioe)
        {
            hashcode = path.getAbsolutePath().hashCode();
        }
        if (hashcode < 0)
        {
            hashcode = -1 * hashcode;
        }
        return String.valueOf(hashcode);
    }

    /**
     * Expands Eclipse string variables and treats undefined variables as errors. Null or empty
     * input gives null. A failed substitution is logged and also gives null, so callers treat it
     * like an unset property.
     */
    private String performDynamicSubstitution(String string)
    {
        if (string != null && !string.isEmpty())
        {
            try
            {
                return VariablesPlugin.getDefault().getStringVariableManager().performStringSubstitution(string, true);
            }
            catch (CoreException e)
            {
                ILog.get().error("Dynamic variable substition failed for: " + string, e);
                return null;
            }
        }
        return null;
    }

}
