/*
 * Base for dynamic variable resolvers that report a folder: a subclass supplies the location and
 * resolveValue returns it in the platform's own path form. buildURL is offered to subclasses for
 * turning path or URL text into a URL.
 */
package com.velrator.variables.core;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.variables.IDynamicVariable;
import org.eclipse.core.variables.IDynamicVariableResolver;

public abstract class AbstractAreaVariableResolver implements IDynamicVariableResolver
{

    /**
     * A null result makes the variable resolve to null rather than fail.
     */
    protected abstract IPath getAreaLocation();

    @Override
    public String resolveValue(IDynamicVariable variable, String argument) throws CoreException
    {
        // The argument is ignored, so every use of the variable yields the same location.
        IPath areaLocation = getAreaLocation();
        return areaLocation == null ? null : areaLocation.toOSString();
    }

    /**
     * A spec that is no URL is taken as a file path. Null or unusable input returns null.
     */
    protected URL buildURL(String spec, boolean trailingSlash)
    {
        if (spec == null || spec.isEmpty())
        {
            return null;
        }
        try
        {
            URL url;
            try
            {
                url = new URL(spec);
            }
            catch (MalformedURLException ex)
            {
                // A plain path such as /tmp/a b has no scheme, so new URL throws and the path
                // becomes a file: URL with the space escaped as %20.
                url = new File(spec).toURI().toURL();
            }
            String external = url.toExternalForm();
            // With trailingSlash, file:/tmp/a becomes file:/tmp/a/, so relative URLs resolved
            // against it land inside the folder.
            if (trailingSlash && !external.endsWith("/")) //$NON-NLS-1$
            {
                url = new URL(external + "/"); //$NON-NLS-1$
            }
            return url;
        }
        catch (MalformedURLException ex)
        {
            return null;
        }
    }

}
