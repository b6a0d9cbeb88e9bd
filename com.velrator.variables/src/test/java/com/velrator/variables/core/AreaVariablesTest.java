/*
 * Checks how ${support_area} and ${download_area} resolve in a running framework. Each test points
 * osgi.install.area at a fresh temporary folder, may write an .eclipseproduct file there, and sets
 * system properties. It then compares the result with a path built from the user home, the product
 * id and a hash of the install folder. One framework serves every test, and the properties are
 * cleared after each test so the order of tests does not matter.
 */
package com.velrator.variables.core;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.apache.felix.atomos.Atomos;
import org.eclipse.core.runtime.preferences.DefaultScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.variables.VariablesPlugin;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;

import com.velrator.variables.definitions.IVelratorVariables;

public class AreaVariablesTest
{

    /**
     * The default support and download homes are expected to equal this value.
     */
    private static final String HOME = System.getProperty("user.home");

    private static Framework framework;

    @BeforeClass
    public static void startRuntime() throws Exception
    {
        framework = Atomos.newAtomos().newFramework(Map.of(
                Constants.FRAMEWORK_STORAGE, Files.createTempDirectory("framework").toString(),
                "osgi.instance.area", Files.createTempDirectory("workspace").toString()));
        framework.start();
    }

    @AfterClass
    public static void stopRuntime() throws Exception
    {
        framework.stop();
    }

    @After
    public void clearProperties()
    {
        System.clearProperty("osgi.install.area");
        System.clearProperty("com.velrator.supportAreaHome");
        System.clearProperty("com.velrator.newSupportArea");
    }

    /**
     * Sets a new install folder, whose name has a space, holding the given product file unless it
     * is null.
     */
    private static File install(String eclipseProduct) throws Exception
    {
        // The space in the name makes the install area URI carry %20, so the expected hash only
        // matches if resolution works from the unescaped path.
        File installDir = Files.createTempDirectory("install area").toFile();
        if (eclipseProduct != null)
        {
            Files.writeString(new File(installDir, ".eclipseproduct").toPath(), eclipseProduct);
        }
        System.setProperty("osgi.install.area", installDir.toURI().toString());
        return installDir;
    }

    private static String hash(File installDir) throws Exception
    {
        // The sign of the canonical path's hash is dropped, so a hashCode of -42 gives the name
        // part "42".
        return String.valueOf(Math.abs(installDir.getCanonicalPath().hashCode()));
    }

    private static String resolve(String expression) throws Exception
    {
        return VariablesPlugin.getDefault().getStringVariableManager().performStringSubstitution(expression);
    }

    @Test
    public void supportAreaIsUnderHomeNamedByProductAndInstallHash() throws Exception
    {
        File installDir = install("id=foo");
        // With id=foo and no overriding property the layout is HOME/.eclipse/foo_<hash>.
        assertEquals(HOME + "/.eclipse/foo_" + hash(installDir), resolve("${support_area}"));
    }

    @Test
    public void downloadAreaIsUnderHomeNamedByProduct() throws Exception
    {
        install("id=foo");
        // No hash here, so every install of the same product shares one download area.
        assertEquals(HOME + "/.eclipse/foo_download", resolve("${download_area}"));
    }

    @Test
    public void defaultHomesAreUserHome()
    {
        IEclipsePreferences node = DefaultScope.INSTANCE.getNode(IVelratorVariables.QUALIFIER_VELRATOR_VARIABLES);
        assertEquals(HOME, node.get(IVelratorVariables.PREFERENCE_SUPPORT_AREA_HOME, null));
        assertEquals(HOME, node.get(IVelratorVariables.PREFERENCE_DOWNLOAD_AREA_HOME, null));
    }

    @Test
    public void supportAreaHomePropertyWinsUnlessItsSubstitutionFails() throws Exception
    {
        File installDir = install("id=foo");
        // The property value is itself substituted, and the support area then becomes that folder
        // with no .eclipse or id part.
        System.setProperty("com.velrator.supportAreaHome", "${eclipse_home}/support");
        assertEquals(new File(resolve("${eclipse_home}"), "support").getPath(), resolve("${support_area}"));
        // The download area takes the overridden home as its own home and keeps the
        // .eclipse/foo_download layout beneath it.
        assertEquals(resolve("${support_area}") + "/.eclipse/foo_download", resolve("${download_area}"));
        // An undefined variable makes substitution fail; resolution falls back to the user home
        // layout instead of raising an error.
        System.setProperty("com.velrator.supportAreaHome", "${undefined_home}");
        assertEquals(HOME + "/.eclipse/foo_" + hash(installDir), resolve("${support_area}"));
    }

    @Test
    public void oldLayoutIsInstallParent() throws Exception
    {
        File installDir = install("id=foo");
        // "false" selects the old layout, where the support area is simply the install folder's
        // parent.
        System.setProperty("com.velrator.newSupportArea", "false");
        assertEquals(installDir.getParent(), resolve("${support_area}"));
        assertEquals(installDir.getParent() + "/.eclipse/foo_download", resolve("${download_area}"));
    }

    @Test
    public void missingProductOrBlankIdNamesAreasWithoutId() throws Exception
    {
        // Without a product file the id and its underscore vanish: .eclipse/<hash> and
        // .eclipse/download.
        File installDir = install(null);
        assertEquals(HOME + "/.eclipse/" + hash(installDir), resolve("${support_area}"));
        assertEquals(HOME + "/.eclipse/download", resolve("${download_area}"));
        // A blank id is replaced by "eclipse" in the support area's name.
        installDir = install("id= ");
        assertEquals(HOME + "/.eclipse/eclipse_" + hash(installDir), resolve("${support_area}"));
    }

}
