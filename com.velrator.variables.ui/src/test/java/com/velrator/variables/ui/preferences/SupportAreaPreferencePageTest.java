/*
 * Drives the Support Area preference page inside a temporary framework. It checks that the text
 * field starts at the user home and that the page rejects bad folders and accepts an existing one.
 * OK must store the folder in the instance preferences and make ${support_area} resolve beneath
 * it. Defaults must put the user home back.
 */
package com.velrator.variables.ui.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;

import org.apache.felix.atomos.Atomos;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.core.variables.VariablesPlugin;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.Test;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;

public class SupportAreaPreferencePageTest {

  @Test
  public void pageValidatesStoresAndRestoresSupportAreaHome() throws Exception {
    // Storage and instance area are fresh temporary folders, so the preferences saved by OK never
    // touch a real workspace.
    Framework framework = Atomos.newAtomos().newFramework(Map.of(
        Constants.FRAMEWORK_STORAGE, Files.createTempDirectory("framework").toString(),
        "osgi.instance.area", Files.createTempDirectory("workspace").toString()));
    framework.start();
    Display display = new Display();
    try {
      SupportAreaPreferencePage page = new SupportAreaPreferencePage();
      page.init(null);
      page.createControl(new Shell(display));
      // The text field is private and is reached by name through reflection, so renaming it breaks
      // this test.
      Field field = SupportAreaPreferencePage.class.getDeclaredField("fSupportAreaHomeText");
      field.setAccessible(true);
      Text text = (Text) field.get(page);
      String home = System.getProperty("user.home");
      assertEquals(home, text.getText());

      File folder = Files.createTempDirectory("home").toFile();
      // Three rejected inputs: empty, an existing folder whose name holds a space, and a path
      // under folder that does not exist.
      String[] invalid = { "", Files.createTempDirectory("support home").toString(), folder + "/missing" };
      for (String directory : invalid) {
        text.setText(directory);
        assertFalse(directory, page.isValid());
      }
      text.setText(folder.getPath());
      assertTrue(page.isValid());

      assertTrue(page.performOk());
      assertEquals(folder.getPath(), InstanceScope.INSTANCE.getNode("com.velrator.variables").get("supportAreaHome", null));
      // ${support_area} is resolved against an install area, so one is set here; only the prefix
      // built from the stored home is checked.
      System.setProperty("osgi.install.area", folder.toURI().toString());
      String supportArea = VariablesPlugin.getDefault().getStringVariableManager().performStringSubstitution("${support_area}");
      assertTrue(supportArea, supportArea.startsWith(folder.getPath() + "/.eclipse/"));

      page.performDefaults();
      assertEquals(home, text.getText());
    } finally {
      // Cleared so later tests in the same JVM do not inherit this install area.
      System.clearProperty("osgi.install.area");
      display.dispose();
      framework.stop();
    }
  }

}
