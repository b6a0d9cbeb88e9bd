/*
 * Lets the user choose a support-area directory and keeps it in instance-scope preferences under
 * the com.velrator.variables node. init must run before createContents, because the page reads the
 * store to fill its text field. Every change to the field, whether typed or set by the browse
 * dialog, is validated and sets the page's valid flag. The value reaches the store in performOk,
 * and performDefaults resets the store and reloads the field.
 */
package com.velrator.variables.ui.preferences;

import java.io.File;

import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.preferences.ScopedPreferenceStore;

public class SupportAreaPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {
  /**
   * Node qualifier for the store built in init; it differs from the UI bundle's id in BundleUtils.
   */
  public static final String QUALIFIER_VELRATOR_VARIABLES = "com.velrator.variables";
  public static final String PREFERENCE_SUPPORT_AREA_HOME = "supportAreaHome";

  private Text fSupportAreaHomeText;

  public void init(IWorkbench workbench) {
    IPreferenceStore store = new ScopedPreferenceStore(InstanceScope.INSTANCE, QUALIFIER_VELRATOR_VARIABLES);
    setPreferenceStore(store);
  }

  protected Control createContents(Composite parent) {
    Composite container = new Composite(parent, SWT.NONE);

    // Two columns: the label spans both, the text field grows in the first, and the browse button
    // keeps its natural width in the second.
    GridLayout containerLayout = new GridLayout(2, false);
    containerLayout.marginHeight = 0;
    containerLayout.marginWidth = 0;
    container.setLayout(containerLayout);

    Label supportAreaHomeLabel = new Label(container, SWT.NONE);
    supportAreaHomeLabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
    supportAreaHomeLabel.setText(Messages.SupportAreaPreferencePage_support_area_label);
    supportAreaHomeLabel.setToolTipText(Messages.SupportAreaPreferencePage_support_area_tooltip);

    fSupportAreaHomeText = new Text(container, SWT.BORDER);
    fSupportAreaHomeText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
    fSupportAreaHomeText.setToolTipText(Messages.SupportAreaPreferencePage_support_area_tooltip);
    // Fires on every change, including the setText calls in doBrowse and refreshPreferences, so
    // the valid flag always follows the field's current text.
    fSupportAreaHomeText.addListener(SWT.Modify, this::doModify);

    Button supportAreaBrowseButton = new Button(container, SWT.PUSH);
    supportAreaBrowseButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
    supportAreaBrowseButton.setText(Messages.SupportAreaPreferencePage_support_area_browse);
    supportAreaBrowseButton.addListener(SWT.Selection, this::doBrowse);

    // Must come after the text field is created; setting the loaded value fires the Modify
    // listener, so an empty stored value marks the page invalid at once.
    refreshPreferences();

    return container;
  }

  private void doModify(Event event) {
    String directory = fSupportAreaHomeText.getText();

    // The text stays as typed; only the page's valid flag changes.
    setValid(isValid(directory));
  }

  private void doBrowse(Event event) {
    DirectoryDialog dialog = new DirectoryDialog(getShell());
    dialog.setMessage(Messages.SupportAreaPreferencePage_support_area_label);
    // open blocks until the dialog closes and returns null on cancel, which leaves the field
    // unchanged.
    String directory = dialog.open();
    if (directory != null) {
      fSupportAreaHomeText.setText(directory);
    }
  }

  @Override
  protected void performDefaults() {
    // Resets the value in the store right away, not only in the field, and the reload then
    // revalidates it.
    getPreferenceStore().setToDefault(PREFERENCE_SUPPORT_AREA_HOME);
    refreshPreferences();

    super.performDefaults();
  }

  @Override
  public boolean performOk() {
    // Writes the field's raw text; the only check on it is the valid flag set in doModify.
    getPreferenceStore().setValue(PREFERENCE_SUPPORT_AREA_HOME, fSupportAreaHomeText.getText());

    return super.performOk();
  }

  private void refreshPreferences() {
    // getString gives an empty string when neither a value nor a default is set, and isValid
    // rejects that.
    String supportAreaHome = getPreferenceStore().getString(PREFERENCE_SUPPORT_AREA_HOME);
    fSupportAreaHomeText.setText(supportAreaHome);
  }

  // Accepts only a non-empty path without spaces that names an existing, writable directory.
  private boolean isValid(String directory) {
    boolean valid = true;

    // For example, "/tmp/my dir" fails here because of the space before any disk check; "/tmp"
    // passes only if it is a directory this process can write to.
    if (directory.isEmpty() || directory.contains(" ")) {
      valid = false;
    } else {
      File folder = new File(directory);
      if (!folder.isDirectory() || !folder.canWrite()) {
        valid = false;
      }
    }

    return valid;
  }

}
