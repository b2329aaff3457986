/*
 * Builds a modal deployment dialog with a read-only install-directory field, a Browse button, a
 * scrolling status log, a progress bar, and OK/Cancel buttons. The directory comes from the stored
 * "itm.install.dir" property, or else from a default directory, and it is written back whenever
 * one is chosen. A document listener on the field keeps OK enabled only while the text names an
 * existing directory. OK asks for confirmation, disables the controls, and runs
 * DeploymentHelper.deploy on a new thread. That call gets a listener which feeds progress, log
 * text and the final result back into the dialog, either closing it or re-enabling the controls.
 */
package com.ibm.itpa.domsupp.ui;

import com.ibm.itpa.domsupp.storage.PropStorage;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.BoundedRangeModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.filechooser.FileFilter;

/**
 * Holds the dialog and its widgets; callers obtain the JDialog through getComponent and show it
 * themselves.
 */
public class DeployDialogAdapter {
    private static final Logger LOGGER = Logger.getLogger(DeployDialogAdapter.class.getName());

    // UI components
    private JDialog _dialog;
    /**
     * Starts disabled and is enabled only while the directory field names an existing directory,
     * or after a failed deployment through setControlEnabled(true).
     */
    private JButton _okButton;
    /**
     * Not editable by the user, so its text changes only in the constructor or through Browse, and
     * each change re-runs the OK-button check.
     */
    private JTextField _itmInstallDir;
    private JProgressBar _statusBar;
    private JTextArea _statusArea;
    private JButton _itmInstallSelectionButton;
    private JButton _cancelButton;

    /**
     * The dialog is modal, and the content pane is built before the button pane, so _okButton is
     * still null while createContentPane runs.
     */
    public DeployDialogAdapter(final Frame owner) {
        this._dialog = new JDialog(owner, "Deploy...", true);
        this._dialog.getContentPane().setLayout(new BorderLayout());
        this._dialog.getContentPane().add("Center", createContentPane());
        this._dialog.getContentPane().add("South", createButtonPane());
        this._dialog.getRootPane().setDefaultButton(this._okButton);
        // get the previously chosen installation directory
        final String installDirName = PropStorage.getInstance().getProperty("itm.install.dir");
        // A stored path is shown even if it no longer exists; the document listener then leaves OK
        // disabled.
        if (installDirName != null && installDirName.length() > 0) {
            final File installDir = new File(installDirName);
            this._itmInstallDir.setText(installDir.getAbsolutePath());
        } else {
            // The default is shown only if it exists as a directory, and it is then stored with
            // backslashes turned into slashes, so "a\b" is saved as "a/b".
            final String defaultITMDir = DeploymentHelper.getDeploymentHelper().getDefaultITMDir();
            final File defaultDir = new File(defaultITMDir);
            if (defaultDir.exists() && defaultDir.isDirectory()) {
                this._itmInstallDir.setText(defaultDir.getAbsolutePath());
                PropStorage.getInstance().saveProperty("itm.install.dir", defaultDir.getAbsolutePath().replace('\\', '/'));
            }
        }
        // Sizes the dialog to its preferred layout after all components and the initial text are
        // in place.
        this._dialog.pack();
    }

    public JDialog getComponent() {
        return this._dialog;
    }

    private JPanel createContentPane() {
        final JPanel pane = new JPanel(new BorderLayout());
        pane.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        final JPanel installDirPane = new JPanel(new FlowLayout(FlowLayout.LEFT));
        this._itmInstallDir = new JTextField(30);
        this._itmInstallDir.setEditable(false);
        // All three document events funnel into the same check, so insertions, removals and
        // replacements all keep OK in step with the field.
        this._itmInstallDir.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void removeUpdate(final DocumentEvent e) {
                checkOKButtonEnable();
            }

            @Override
            public void changedUpdate(final DocumentEvent e) {
                checkOKButtonEnable();
            }

            @Override
            public void insertUpdate(final DocumentEvent e) {
                checkOKButtonEnable();
            }

            // Applies the same test as setControlEnabled(true): the text must be non-empty and
            // name an existing directory.
            private void checkOKButtonEnable() {
                boolean enabled = false;
                if (_itmInstallDir.getText() != null && _itmInstallDir.getText().length() > 0) {
                    final File itmInstallDir = new File(_itmInstallDir.getText());
                    if (itmInstallDir.exists() && itmInstallDir.isDirectory()) {
                        enabled = true;
                    }
                }
                DeployDialogAdapter.this._okButton.setEnabled(enabled);
            }
        });
        installDirPane.add(this._itmInstallDir);
        this._itmInstallSelectionButton = new JButton("Browse...");
        this._itmInstallSelectionButton.setMnemonic('b');
        this._itmInstallSelectionButton.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                // The chooser starts from the stored property rather than from the field text; the
                // two match whenever a value was saved by this dialog.
                String installDir = PropStorage.getInstance().getProperty("itm.install.dir");
                JFileChooser fileChooser;
                if (installDir != null && installDir.length() > 0) {
                    final File selectedFile = new File(installDir);
                    fileChooser = new JFileChooser(selectedFile);
                    fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                    fileChooser.setSelectedFile(selectedFile);
                } else {
                    fileChooser = new JFileChooser();
                }
                fileChooser.setDialogTitle("Select ITM Install Directory...");
                fileChooser.setDialogType(JFileChooser.OPEN_DIALOG);
                fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                fileChooser.setFileFilter(new FileFilter() {
                    @Override
                    public boolean accept(final File file) {
                        return file.isDirectory();
                    }

                    @Override
                    public String getDescription() {
                        return "Directories";
                    }
                });
                // Cancelling, or approving with no selection, leaves both the field and the stored
                // property unchanged.
                int result = fileChooser.showDialog(DeployDialogAdapter.this._dialog, "OK");
                final File selectedDir = fileChooser.getSelectedFile();
                if (result == JFileChooser.APPROVE_OPTION && selectedDir != null) {
                    _itmInstallDir.setText(selectedDir.getAbsolutePath());
                    installDir = selectedDir.getAbsolutePath();
                    PropStorage.getInstance().saveProperty("itm.install.dir", installDir.replace('\\', '/'));
                }
            }
        });
        installDirPane.add(this._itmInstallSelectionButton);
        final JTabbedPane decorationPane = new JTabbedPane();
        decorationPane.addTab("ITM Installation Directory", installDirPane);
        final JPanel centralPane = new JPanel(new BorderLayout());
        centralPane.setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 0));
        centralPane.add("Center", decorationPane);
        pane.add("North", centralPane);
        pane.add("Center", createStatusPane());
        return pane;
    }

    private JPanel createStatusPane() {
        final JPanel pane = new JPanel(new BorderLayout());
        // Read-only log with word wrap that takes the panel background, so it reads as a status
        // display rather than an input.
        this._statusArea = new JTextArea(5, 20);
        this._statusArea.setEditable(false);
        this._statusArea.setBackground(pane.getBackground());
        this._statusArea.setWrapStyleWord(true);
        this._statusArea.setLineWrap(true);
        this._statusArea.append("Verify ITM installation and click 'OK' to proceed...\n");
        final JScrollPane scroller = new JScrollPane(this._statusArea);
        final JScrollBar scrollbar = scroller.getVerticalScrollBar();
        // Auto-scrolling is wired up only when the vertical scroll bar is shown, that is, once the
        // log has grown past the visible area.
        scrollbar.addComponentListener(new ComponentListener() {
            public void componentMoved(final ComponentEvent e) {
            }

            public void componentResized(final ComponentEvent e) {
            }

            public void componentHidden(final ComponentEvent e) {
            }

            public void componentShown(final ComponentEvent e) {
                final BoundedRangeModel model = scrollbar.getModel();
                model.addChangeListener(new ChangeListener() {
                    // Remembers the scroll maximum at attach time, so later calls can tell content
                    // growth apart from the user merely scrolling.
                    private int __max = scrollbar.getMaximum();

                    public void stateChanged(final ChangeEvent e) {
                        final BoundedRangeModel source = (BoundedRangeModel) e.getSource();
                        // Only a change in the maximum, meaning the text grew, moves the view to
                        // the bottom: a maximum of 200 with an extent of 80 sets the value to 120.
                        // User scrolling changes only the value, so it is not overridden.
                        if (source.getMaximum() != this.__max) {
                            this.__max = source.getMaximum();
                            scrollbar.setValue(source.getMaximum() - source.getExtent());
                        }
                    }
                });
            }
        });
        pane.add("Center", scroller);
        final JPanel statusBarPane = new JPanel(new BorderLayout());
        statusBarPane.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));
        // The 0 to 100 range matches the percentage passed to progressChanged.
        this._statusBar = new JProgressBar(0, 100);
        this._statusBar.setString("0%");
        this._statusBar.setStringPainted(true);
        statusBarPane.add(this._statusBar);
        pane.add("South", statusBarPane);
        return pane;
    }

    private JPanel createButtonPane() {
        final JPanel pane = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        this._okButton = new JButton("OK");
        this._okButton.setEnabled(false);
        this._okButton.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                final File itmDir = new File(_itmInstallDir.getText());
                // A directory that vanished after being chosen makes OK simply close the dialog
                // without deploying.
                if (!itmDir.exists() || !itmDir.isDirectory()) {
                    DeployDialogAdapter.this._dialog.dispose();
                } else {
                    final int confirmResult = JOptionPane.showConfirmDialog(SwingUtilities
                            .getRoot(DeployDialogAdapter.this._okButton),
                            "Deploying domain support changes will recycle TEMS, TEPS, and PA Agent.\n"
                                    + "This may takes a few minutes.\n\nDo you want to proceed?",
                            "Recycling Services Confirmation...", JOptionPane.YES_NO_OPTION);
                    // YES_OPTION and OK_OPTION share the same value, so only an explicit Yes
                    // proceeds; No or closing the prompt leaves the dialog as it was.
                    if (confirmResult != JOptionPane.OK_OPTION) {
                        return;
                    }
                    // Controls stay disabled for the whole run and are re-enabled only by an error
                    // completion; a successful completion disposes the dialog instead.
                    setControlEnabled(false);
                    final IDeploymentListener deploymentListener = createDeploymentListener();
                    // Deployment runs off the event-dispatch thread so the modal dialog keeps
                    // repainting. An IOException is routed into the same listener as a logged line
                    // plus an error completion.
                    new Thread() {
                        @Override
                        public void run() {
                            try {
                                // start deployment
                                DeploymentHelper.getDeploymentHelper().deploy(itmDir, deploymentListener, true);
                                LOGGER.log(Level.FINE, "Deployment completed successfully");
                            } catch (IOException ex) {
                                deploymentListener.textAppended(ex.getMessage() + "\n");
                                deploymentListener.completed(true, ex.getMessage());
                            }
                        }
                    }.start();
                }
            }
        });
        this._cancelButton = new JButton("Cancel");
        this._cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                DeployDialogAdapter.this._dialog.dispose();
            }
        });
        pane.add(this._okButton);
        pane.add(this._cancelButton);
        Helper.resizeComponents(pane);
        return pane;
    }

    private IDeploymentListener createDeploymentListener() {
        // Resets the progress bar before each run, so a retry after a failure starts from zero.
        this._statusBar.setValue(0);
        return new IDeploymentListener() {
            // The message replaces the "0%" text painted on the bar, so the bar shows whatever
            // string the deployer supplies.
            public void progressChanged(final int percentage, final String message) {
                DeployDialogAdapter.this._statusBar.setValue(percentage);
                DeployDialogAdapter.this._statusBar.setString(message);
            }

            public void textAppended(final String text) {
                DeployDialogAdapter.this._statusArea.append(text);
            }

            // On error the user sees the message, the log and bar record the failure, and the
            // controls are re-enabled with the bar back at 0 for a retry. On success the message
            // is shown and the dialog closes.
            public void completed(final boolean hasError, final String message) {
                DeployDialogAdapter.this._statusBar.setValue(100);
                if (hasError) {
                    JOptionPane.showMessageDialog(SwingUtilities.getRoot(_okButton), "Deployment to ITM "
                            + "installation is unsuccessful:\n" + message, "Unsucessful Deployment...",
                            JOptionPane.ERROR_MESSAGE);
                    DeployDialogAdapter.this._statusBar.setString("Unsuccessful deployment...");
                    textAppended("Unsuccessful deployment...\n");
                    setControlEnabled(true);
                    DeployDialogAdapter.this._statusBar.setValue(0);
                } else {
                    JOptionPane.showMessageDialog(SwingUtilities.getRoot(_okButton), message,
                            "Deployment Completed...", JOptionPane.INFORMATION_MESSAGE);
                    DeployDialogAdapter.this._dialog.dispose();
                }
            }
        };
    }

    /**
     * On enable, OK is enabled only if the field still names an existing directory, so the same
     * check as the document listener applies after a failed run.
     */
    private void setControlEnabled(final boolean isEnabled) {
        this._itmInstallSelectionButton.setEnabled(isEnabled);
        this._cancelButton.setEnabled(isEnabled);
        if (isEnabled) {
            boolean enabled = false;
            if (this._itmInstallDir.getText() != null && this._itmInstallDir.getText().length() > 0) {
                final File itmInstallDir = new File(this._itmInstallDir.getText());
                if (itmInstallDir.exists() && itmInstallDir.isDirectory()) {
                    enabled = true;
                }
            }
            this._okButton.setEnabled(enabled);
        } else {
            this._okButton.setEnabled(false);
        }
    }
}
