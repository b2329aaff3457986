/*
 * Shows a modal dialog that lists the applications reported by LoadAppAdapter and lets the user
 * switch to another one. The selection pane is built before the button pane, so the list's
 * listeners have to allow for the OK button not existing yet, and the constructor sets the
 * button's enabled state once both panes exist. On OK, a different application's directory is
 * stored as the "work.dir" property and a LoadAppAdapter reload check is run. Cancel, OK on the
 * current application, and OK with nothing selected all just close the dialog.
 */
package com.ibm.itpa.domsupp.ui;

import com.ibm.itpa.domsupp.data.Application;
import com.ibm.itpa.domsupp.storage.OutputStorage;
import com.ibm.itpa.domsupp.storage.PropStorage;
import com.ibm.itpa.domsupp.ui.adapters.LoadAppAdapter;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class AppSelectionDialogAdapter
{
    private static final Logger LOGGER = Logger.getLogger (AppSelectionDialogAdapter.class.getName ());
    private JDialog _dialog;
    private JButton _okButton;
    private JList _appList;
    private MainContentAdapter _mainContentAdapter;

    public AppSelectionDialogAdapter (Frame owner, MainContentAdapter mainContentAdapter)
    {
        _mainContentAdapter = mainContentAdapter;
        // The last argument makes the dialog modal, so showing it blocks input to the owner frame
        // until one of the buttons disposes it.
        _dialog = new JDialog (owner, "Switching App...", true);
        _dialog.getContentPane ().setLayout (new BorderLayout ());
        _dialog.getContentPane ().add ("Center", createSelectionPane ());
        _dialog.getContentPane ().add ("South", createButtonPane ());
        // With OK as the default button, pressing Enter in the dialog acts like clicking OK.
        _dialog.getRootPane ().setDefaultButton (_okButton);
        _dialog.pack ();
        // The listener skipped the preselection made while building the list because the button
        // was still null, so the initial enabled state is set here.
        _okButton.setEnabled (_appList.getSelectedValue() != null);
        Helper.centralize (owner, _dialog);
    }

    public JDialog getComponent()
    {
        return _dialog;
    }

    private JPanel createSelectionPane ()
    {
        JPanel pane = new JPanel (new BorderLayout());
        pane.setBorder (BorderFactory.createEmptyBorder (5,5,5,5));

        JLabel label = new JLabel ("Select the product code to switch to:");
        pane.add ("North", label);

        Application[] apps = LoadAppAdapter.getAvailableApplications();
        _appList = new JList (apps);
        _appList.setSelectionMode (ListSelectionModel.SINGLE_SELECTION);
        _appList.addMouseListener (new MouseAdapter()
        {
            public void mouseClicked (MouseEvent e)
            {
                // A double-click goes through the OK button, so it follows the same
                // save-and-reload path and is ignored while OK is disabled.
                if (e.getClickCount() > 1)
                {
                    _okButton.doClick ();
                }
            }
        });
        _appList.getSelectionModel().addListSelectionListener (new ListSelectionListener()
        {
            public void valueChanged (ListSelectionEvent e)
            {
                // This listener can fire from the preselection below, before createButtonPane has
                // created the button.
                if (_okButton != null)
                {
                    _okButton.setEnabled (_appList.getSelectedValue() != null);
                }
            }
        });

        JScrollPane scroller = new JScrollPane (_appList);
        scroller.setPreferredSize (new Dimension (200, 100));
        pane.add ("Center", scroller);

        // Preselects the running application; if it is not among the listed ones, nothing is
        // selected and OK starts disabled.
        _appList.setSelectedValue (Application.getInstance(), true);

        return pane;
    }

    private JPanel createButtonPane()
    {
        JPanel pane = new JPanel (new FlowLayout (FlowLayout.RIGHT));

        _okButton = new JButton ("OK");
        _okButton.addActionListener (new ActionListener ()
        {
            public void actionPerformed (ActionEvent e)
            {
                Application selectedApp = (Application)_appList.getSelectedValue();
                // Confirming the application that is already running skips the reload and only
                // closes the dialog.
                if ((selectedApp != null) && (!(selectedApp.equals (Application.getInstance ()))))
                {
                    // For a product code "abc" this gives BASE_DIR_NAME, the platform separator
                    // and "ABC"; the backslash-to-slash replace makes the stored value look the
                    // same on every platform.
                    String appPath = OutputStorage.BASE_DIR_NAME + File.separator + selectedApp.getProductCode().toUpperCase();
                    PropStorage.getInstance().saveProperty ("work.dir", appPath.replace ('\\', '/'));
                    // Runs after the property is saved, so the reload check reads the new work
                    // directory.
                    new LoadAppAdapter (_mainContentAdapter).checkPrevLoad ();
                }
                else if (selectedApp == null)
                {
                    LOGGER.log (Level.WARNING, "No application currently selected.");
                }
                _dialog.dispose ();
            };
        });

        JButton cancelButton = new JButton ("Cancel");
        cancelButton.addActionListener (new ActionListener()
        {
            public void actionPerformed (ActionEvent e)
            {
                _dialog.dispose ();
            };
        });

        pane.add (_okButton);
        pane.add (cancelButton);

        Helper.resizeComponents (pane);

        return pane;
    }
}
