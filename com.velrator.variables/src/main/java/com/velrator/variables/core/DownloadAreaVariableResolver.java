/*
 * Derives the download directory so that it sits next to the support area. It takes the support
 * path from the parent resolver and builds a '.eclipse/<product id>_download' segment from the
 * install area's .eclipseproduct file. It then joins the two. The segment is built the same way as
 * the support segment, with 'download' in place of the install-directory hash, so both folders end
 * up under one home.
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

import org.eclipse.core.runtime.IPath;

public class DownloadAreaVariableResolver extends SupportAreaVariableResolver
{

    private static final String DOWNLOAD_AREA_SUFFIX = "download"; //$NON-NLS-1$

    @Override
    protected IPath getAreaLocation()
    {
        // When the parent finds no support location, the final return gives null as well.
        IPath supportAreaPath = super.getAreaLocation();
        if (supportAreaPath != null)
        {
            String installArea = System.getProperty("osgi.install.area"); //$NON-NLS-1$
            URL installUrl = buildURL(installArea, true);
            // Without an install URL no product file can be located, so no download path is
            // produced.
            if (installUrl == null)
            {
                return null;
            }
            File installDir;
            try
            {
                // Decoding turns percent escapes, such as %20, into their characters before the
                // path is used as a file.
                installDir = new File(URLDecoder.decode(installUrl.getPath(), "UTF-8")); //$NON-NLS-1$
            }
            catch (UnsupportedEncodingException ex)
            {
                return null;
            }

            StringBuilder download = new StringBuilder("."); //$NON-NLS-1$
            download.append("eclipse"); //$NON-NLS-1$

            File eclipseProduct = new File(installDir, ".eclipseproduct"); //$NON-NLS-1$
            if (eclipseProduct.exists())
            {
                Properties props = new Properties();
                try (InputStream stream = new FileInputStream(eclipseProduct))
                {
                    props.load(stream);
                    String id = props.getProperty("id"); //$NON-NLS-1$
                    // A missing or blank id falls back to 'eclipse', giving
                    // '.eclipse/eclipse_download'.
                    if (id == null || id.trim().isEmpty())
                    {
                        id = "eclipse"; //$NON-NLS-1$
                    }
                    // With id 'foo' this yields '.eclipse', the separator, then 'foo_download'.
                    download.append(File.separator).append(id).append("_").append(DOWNLOAD_AREA_SUFFIX); //$NON-NLS-1$
                    
                }
                catch (IOException ex)
                {
                    // An unreadable product file drops the id, giving '.eclipse/download'.
                    download.append(File.separator).append(DOWNLOAD_AREA_SUFFIX);
                }
            }
            else
            {
                download.append(File.separator).append(DOWNLOAD_AREA_SUFFIX);
            }
            // A derived support area swaps its last two segments. For example, home/.eclipse/foo_123
            // becomes home/.eclipse/foo_download. One set by the JVM property or the older layout
            // keeps them all, so /srv/support becomes /srv/support/.eclipse/foo_download.
            IPath downloadAreaHome = ".eclipse".equals(supportAreaPath.removeLastSegments(1).lastSegment()) //$NON-NLS-1$
                    ? supportAreaPath.removeLastSegments(2) : supportAreaPath;
            return downloadAreaHome.append(download.toString());
        }
        return null;
    }

}
