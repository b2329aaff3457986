/*
 * Builds and runs the main Swing window of the domain support tool: a menu bar and a toolbar that
 * share the same action objects, plus a central MainContentAdapter view. The constructor creates
 * every action inside createMenuBar before createToolbar reuses them, so that order matters. It
 * then restores any previously loaded application through LoadAppAdapter. run shows the frame
 * after refreshActionStates enables actions based on whether an application is loaded and which
 * table tableSelected last reported. The generate action is chained by the deploy action and
 * handed to the depot dialog, and a log handler turns warnings and errors into dialogs while the
 * frame is visible.
 */
package com.ibm.itpa.domsupp.ui;

import com.ibm.itpa.domsupp.MainClass;
import com.ibm.itpa.domsupp.data.Application;
import com.ibm.itpa.domsupp.data.Table;
import com.ibm.itpa.domsupp.storage.OutputStorage;
import com.ibm.itpa.domsupp.storage.PropStorage;
import com.ibm.itpa.domsupp.ui.adapters.AddTableAdapter;
import com.ibm.itpa.domsupp.ui.adapters.LoadAppAdapter;
import com.ibm.itpa.domsupp.ui.adapters.SaveAppAdapter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

/**
 * The frame imlementation wrapping all the subviews in the Domain Support Tool.
 */
public class FrameAdapter implements Runnable {
  private static final Logger LOGGER = Logger.getLogger(FrameAdapter.class.getName());

  /**
   * Static pointer to the latest instance, assigned in the constructor; it stays null until the
   * first FrameAdapter is built, so callers of getActiveAdapter get null before that.
   */
  private static FrameAdapter ADAPTER = null;

  /**
   * @return the most recently created frame adapter
   */
  public static FrameAdapter getActiveAdapter() {
    return ADAPTER;
  }
  
  
  /**
   * The single main window, created in the constructor after registerLogHandler runs, so it is
   * still null when the log handler is installed; the handler checks for that.
   */
  private JFrame _frame;
  
  /**
   * Actions shared by menu items and toolbar buttons, so enabling or disabling one in
   * refreshActionStates updates both controls at once.
   */
  private AbstractAction _addTableAction;
  private AbstractAction _deleteTableAction;
  private AbstractAction _saveTableAction;
  private AbstractAction _loadAppAction;
  private AbstractAction _exitAction;
  
  private AbstractAction _generateFilesAction;
  private AbstractAction _deployAction;
  private AbstractAction _copyTableAction;
  private AbstractAction _switchApp;
  
  private AbstractAction _createDepot;
  
  /**
   * Owns the central view, the table list and the status bar text used by showVersion and
   * hideVersion.
   */
  private MainContentAdapter _mainContentAdapter;
  
  /**
   * True while the version text is in the status bar; it keeps repeated F11 press events from
   * rewriting the message and keeps hideVersion from clearing a status message it did not set.
   */
  private boolean _isShowingVersion;

  /**
   * Last table reported by tableSelected, or null; read by the copy and delete actions and by
   * refreshActionStates.
   */
  private Table _selectedTable;
  private AbstractAction _createInstall;
  private AbstractAction _aboutAction;
  private AbstractAction _docAction;

  /**
   * Constructor, intializes the frame.
   */
  public FrameAdapter() {
    // Assigned before anything else, so getActiveAdapter already returns this instance during the
    // rest of construction.
    ADAPTER = this;
    
    // If the look and feel class cannot be set, the exception is logged only at FINE level and
    // Swing keeps its default look and feel.
    try {
      UIManager.setLookAndFeel("org.fife.plaf.VisualStudio2005.VisualStudio2005LookAndFeel");
    } catch (Exception ex) {
      LOGGER.log(Level.FINE, "Unable to set look and feel, dropping back to metal.");
    }
    
    // Runs before the frame exists; the handler ignores records until _frame is set and showing.
    registerLogHandler();
    
    _isShowingVersion = false;
    _selectedTable = null;
    _frame = new JFrame("Domain Support Tooling UI");
    _frame.setIconImage(Helper.getIcon("/frameicon.gif").getImage());
    
    _frame.getContentPane().setLayout(new BorderLayout());
    // createMenuBar must come before createToolbar: it creates all the action objects, and the
    // toolbar adds those same fields, which would still be null otherwise.
    _frame.setJMenuBar(createMenuBar());
    _frame.getContentPane().add("North", createToolbar());
    _mainContentAdapter = new MainContentAdapter();
    _frame.getContentPane().add("Center", _mainContentAdapter.getComponent());
    // pack gives the frame its final size from its children's preferred sizes before
    // Helper.centralize positions it.
    _frame.pack();
    Helper.centralize(null, _frame);
    
    addCloseListeners();
    
    // initialize property storage ...
    PropStorage.getInstance();
    // Called last, once the main content adapter exists, since that adapter is passed to the
    // loader.
    new LoadAppAdapter(_mainContentAdapter).checkPrevLoad();
  }
  
  /**
   * @see java.lang.Runnable#run()
   */
  public void run() {
    // Action states are computed just before showing, after the constructor may have loaded an
    // application, so the buttons start with the right enabled state.
    refreshActionStates();
    _frame.show();
  }

  /**
   * @param table the selected table, or null if none is selected
   */
  public void tableSelected(Table table) {
    // Stores the selection and recomputes which actions apply; passing null disables copy and
    // delete.
    _selectedTable = table;
    refreshActionStates();
  }
  
  /**
   * An application counts as loaded only when its affinity string is non-null and non-empty; load,
   * switch, exit, documentation and about are never changed here and keep their default enabled
   * state.
   */
  private void refreshActionStates() {
    boolean hasAppLoaded = ( Application.getInstance().getAffinityString() != null ) &&
    ( Application.getInstance().getAffinityString().length() > 0 );
    
    _addTableAction.setEnabled(hasAppLoaded);
    _saveTableAction.setEnabled(hasAppLoaded);
    _generateFilesAction.setEnabled(hasAppLoaded);
    _deployAction.setEnabled(hasAppLoaded);
    _createDepot.setEnabled(hasAppLoaded);
    _createInstall.setEnabled(hasAppLoaded);
    
    boolean tableSelected = ( _selectedTable != null );
    
    // The && chain short-circuits, so isReadOnly is called only on a non-null table; for example,
    // a loaded application with a read-only table selected leaves delete disabled while copy stays
    // enabled.
    _deleteTableAction.setEnabled(hasAppLoaded && tableSelected &&
            (! _selectedTable.isReadOnly() ));
    _copyTableAction.setEnabled(hasAppLoaded && tableSelected);
  }
  
  /**
   * Builds three menus and creates every action as a side effect through createTableMenuActions,
   * createRunMenuActions and createHelpActions, each called just before the menu that uses its
   * actions is filled.
   */
  private JMenuBar createMenuBar() {
    JMenuBar menuBar = new JMenuBar();
    
    JMenu tableMenu = new JMenu("Table");
    tableMenu.setMnemonic('t');
    menuBar.add(tableMenu);
    
    JMenu runMenu = new JMenu("Action");
    runMenu.setMnemonic('r');
    menuBar.add(runMenu);

    JMenu helpMenu = new JMenu("Help");
    helpMenu.setMnemonic('h');
    menuBar.add(helpMenu);
    
    createTableMenuActions();
    tableMenu.add(new JMenuItem(_addTableAction));
    tableMenu.add(new JMenuItem(_copyTableAction));
    tableMenu.add(new JMenuItem(_deleteTableAction));
    tableMenu.add(new JSeparator(SwingConstants.HORIZONTAL));
    tableMenu.add(new JMenuItem(_saveTableAction));
    tableMenu.add(new JMenuItem(_loadAppAction));
    tableMenu.add(new JMenuItem(_switchApp));
    tableMenu.add(new JSeparator(SwingConstants.HORIZONTAL));
    tableMenu.add(new JMenuItem(_exitAction));

    createRunMenuActions();      
    runMenu.add(new JMenuItem(_deployAction));
    runMenu.add(new JMenuItem(_createInstall));
    runMenu.add(new JMenuItem(_createDepot));
    runMenu.add(new JMenuItem(_generateFilesAction));
    
    createHelpActions();
    helpMenu.add(new JMenuItem(_docAction));
    helpMenu.add(new JSeparator(SwingConstants.HORIZONTAL));
    helpMenu.add(new JMenuItem(_aboutAction));
    
    return( menuBar );
  }
  
  private JToolBar createToolbar() {
    // Adds the already created actions as buttons, grouped by rigid spacers 30 pixels wide, with a
    // 10 pixel spacer after the documentation button.
    JToolBar toolbar = new JToolBar();
    toolbar.setFloatable(false);
    
    toolbar.add(_addTableAction);
    toolbar.add(_copyTableAction);
    toolbar.add(_deleteTableAction);
    toolbar.add(_saveTableAction);
    toolbar.add(_loadAppAction);
    toolbar.add(_switchApp);
    toolbar.add(Box.createRigidArea(new Dimension(30, 1)));
    toolbar.add(_deployAction);
    toolbar.add(_createInstall);
    toolbar.add(_createDepot);
    toolbar.add(_generateFilesAction);
    toolbar.add(Box.createRigidArea(new Dimension(30, 1)));
    toolbar.add(_docAction);
    toolbar.add(Box.createRigidArea(new Dimension(10, 1)));

    Component[] components = toolbar.getComponents();

    // replace non-empty borders of toolbar components with a small empty border
    for ( int i = 0; i < components.length; i++ ) {
        // Each toolbar child is cast to JComponent; the buttons and the Box.createRigidArea
        // spacers are all JComponents. A border that is not already empty becomes a 3 pixel empty
        // border on each side, which pads the buttons evenly; components with no border or an
        // empty one keep it.
        Border b = ((JComponent)components[i]).getBorder();
        if ( b != null ) {
            if ( ! ( b instanceof EmptyBorder ) ) {
                ((JComponent)components[i]).setBorder(BorderFactory.createEmptyBorder(3,3,3,3));
            }
		}
    }
    
    return( toolbar );
  }
  
  private void createTableMenuActions() {
    // Each action gets its label and icon here, then its mnemonic, accelerator and tooltip through
    // putValue with the standard Action key strings.
    _addTableAction = new AbstractAction("Add", Helper.getIcon("new.gif")) {
      public void actionPerformed(ActionEvent e) {
        new AddTableAdapter(_mainContentAdapter).addNewTable(Application.getInstance());
      }
    };
    _addTableAction.putValue("MnemonicKey", new Integer(KeyEvent.VK_A));
    _addTableAction.putValue("AcceleratorKey", KeyStroke.getKeyStroke("control N"));
    _addTableAction.putValue("ShortDescription", "Add new table to the existing application...");

    _copyTableAction  = new AbstractAction("Duplicate Table", Helper.getIcon("copy.gif")) {
        public void actionPerformed(ActionEvent e) {
            // The null check guards against the action being fired while nothing is selected, even
            // though refreshActionStates disables it in that state.
            if ( _selectedTable != null ) {
                new AddTableAdapter(_mainContentAdapter).copyTable(Application.getInstance(), _selectedTable);
            }
        }
    };
    _copyTableAction.putValue("MnemonicKey", new Integer(KeyEvent.VK_C));
    _copyTableAction.putValue("AcceleratorKey", KeyStroke.getKeyStroke("control C"));
    _copyTableAction.putValue("ShortDescription", "Duplicate existing table");

    _deleteTableAction  = new AbstractAction("Delete...", Helper.getIcon("delete.gif")) {
      public void actionPerformed(ActionEvent e) {
        LOGGER.log(Level.FINE, "Deleting table");
        // Nothing happens without a selected table; deletion needs an explicit Yes in the confirm
        // dialog, and choosing No or closing the dialog leaves the application untouched.
        if ( _selectedTable != null ) {
          int result = JOptionPane.showConfirmDialog(_frame,
                  "Attribute group '" + _selectedTable.getID() + "' will be deleted.\n\n" +
                  "Are you sure you want to proceed?",
                  "Attribute Group Removal",
                  JOptionPane.YES_NO_OPTION);
          
          if ( result == JOptionPane.YES_OPTION ) {
              // After removal, both the main view and the table list reload from the application
              // singleton so the deleted table disappears from the display.
              Application.getInstance().removeTable(_selectedTable);
              _mainContentAdapter.loadApp(Application.getInstance());
              _mainContentAdapter.getTableListAdapter().loadNewApp(Application.getInstance());
          }
        }
      }
    };
    _deleteTableAction.putValue("MnemonicKey", new Integer(KeyEvent.VK_D));
    _deleteTableAction.putValue("AcceleratorKey", KeyStroke.getKeyStroke("control D"));
    _deleteTableAction.putValue("ShortDescription", "Delete the currently selected table");

    _saveTableAction = new AbstractAction("Save Tables", Helper.getIcon("saveall.gif")) {
      public void actionPerformed(ActionEvent e) {
        SaveAppAdapter.saveApp(Application.getInstance());
      }
    };
    _saveTableAction.putValue("MnemonicKey", new Integer(KeyEvent.VK_S));
    _saveTableAction.putValue("AcceleratorKey", KeyStroke.getKeyStroke("control S"));
    _saveTableAction.putValue("ShortDescription", "Saving all tables");
    
    _loadAppAction = new AbstractAction("Load Application from ODI...", Helper.getIcon("open.gif")) {
      public void actionPerformed(ActionEvent e) {
        LOGGER.log(Level.FINEST, "Loading application");
        new LoadAppAdapter(_mainContentAdapter).loadApplication();
      }
    };
    _loadAppAction.putValue("MnemonicKey", new Integer(KeyEvent.VK_L));
    _loadAppAction.putValue("AcceleratorKey", KeyStroke.getKeyStroke("control O"));
    _loadAppAction.putValue("ShortDescription", "Load Application from ODI");
    
    _switchApp = new AbstractAction("Switch Application...", Helper.getIcon("closeall.gif")) {
        public void actionPerformed(ActionEvent e) {
          LOGGER.log(Level.FINEST, "Switching application");
          new AppSelectionDialogAdapter(_frame, _mainContentAdapter).getComponent().show();
        }
    };
    _switchApp.putValue("MnemonicKey", new Integer(KeyEvent.VK_W));
    _switchApp.putValue("AcceleratorKey", KeyStroke.getKeyStroke("control W"));
    _switchApp.putValue("ShortDescription", "Switching existing application from work dir...");    
    
    _exitAction = new AbstractAction("Exit") {
      public void actionPerformed(ActionEvent e) {
        // Disposes the window and then ends the JVM with status 0; the window close button exits
        // the same way through addCloseListeners.
        _frame.dispose();
        System.exit(0);
      }
    };
    _exitAction.putValue("MnemonicKey", new Integer(KeyEvent.VK_X));
    _exitAction.putValue("AcceleratorKey", KeyStroke.getKeyStroke("alt F4"));
  }
  
  private void createRunMenuActions() {
    _generateFilesAction = new AbstractAction("Generate deployment files", Helper.getIcon("paste.gif")) {
      public void actionPerformed(ActionEvent e) {
      
        // Runs the whole generation pipeline against the application singleton in a fixed order:
        // both output directories are initialized, tables are saved by calling the save action
        // with a null event, deployment and helper files are written, runCatnip and runOdi2His
        // run, and then the cfg, baroc and queries cleanup files are produced.
        File deployDir = OutputStorage.initDeploymentDir(Application.getInstance());
        OutputStorage.initHelperDir(Application.getInstance());
        
        // Save attribute group defs ...
        _saveTableAction.actionPerformed(null);
        OutputStorage.generateDeploymentFiles(Application.getInstance());
        OutputStorage.generateHelperFiles(Application.getInstance());
        
        OutputStorage.runCatnip(Application.getInstance());
        OutputStorage.runOdi2His(Application.getInstance());

        OutputStorage.generateCfgFiles(Application.getInstance());
        OutputStorage.generateBarocFile(Application.getInstance());
                
        OutputStorage.generateQueriesCleanupFile(Application.getInstance());
        // A null event marks a call from code, as from the deploy action, so the confirmation
        // dialog appears only when a user triggers generation from the menu, toolbar or
        // accelerator.
        if ( e != null ) {
          JOptionPane.showMessageDialog(_frame,
                  "Deployment files generated at temporary depot:\n  " +
                  deployDir.getAbsolutePath(),
                  "Deployment Files Generated...",
                  JOptionPane.INFORMATION_MESSAGE);
        }
      }
    };
    _generateFilesAction.putValue("MnemonicKey", new Integer(KeyEvent.VK_F));
    _generateFilesAction.putValue("AcceleratorKey", KeyStroke.getKeyStroke("control G"));
    _generateFilesAction.putValue("ShortDescription", "Generating the deployment files at a temporary depot (for debugging purposes)");
    
    _createDepot = new AbstractAction("Create Deployment Depot...", Helper.getIcon("printpreview.gif")) {
      public void actionPerformed(ActionEvent e) {
        new DepotDialogAdapter(_frame, _generateFilesAction).show();
      }
    };
    _createDepot.putValue("MnemonicKey", new Integer(KeyEvent.VK_T));
    _createDepot.putValue("AcceleratorKey", KeyStroke.getKeyStroke("control T"));
    _createDepot.putValue("ShortDescription", "Create a deployment depot with changed files in the corresponding install structure...");
    
    _deployAction = new AbstractAction("Deploy into ITM...", Helper.getIcon("replacenext.gif")) {
      public void actionPerformed(ActionEvent e) {
        LOGGER.log(Level.FINE, "Deploying files into existing ITM installation. This will restart some ITM services and shutdown TEP");
        // Generation runs first and silently, with a null event, so the deploy dialog opens only
        // after the tables are saved and the files regenerated.
        _generateFilesAction.actionPerformed(null);
        
        DeployDialogAdapter deployDialog = new DeployDialogAdapter(_frame);
        Helper.centralize(_frame, deployDialog.getComponent());
        deployDialog.getComponent().show();
      }
    };
    _deployAction.putValue("MnemonicKey", new Integer(KeyEvent.VK_Y));
    _deployAction.putValue("AcceleratorKey", KeyStroke.getKeyStroke("control Y"));
    _deployAction.putValue("ShortDescription", "Deploy changes in existing ITM installation");

    _createInstall = new AbstractAction("Create install files...", Helper.getIcon("saveas.gif")) {
        public void actionPerformed(ActionEvent e) {
          LOGGER.log(Level.FINE, "Creating install files...");
          new CreateInstallDialogAdapter(_frame).show();
        }
    };
    _createInstall.putValue("MnemonicKey", new Integer(KeyEvent.VK_I));
    _createInstall.putValue("AcceleratorKey", KeyStroke.getKeyStroke("control I"));
    _createInstall.putValue("ShortDescription", "Save attribute group changes to be shipped into a defined folder.");    
  }
  
  private void createHelpActions() {
    // ----------------------------------------
    // about dialog
    // ----------------------------------------
    final JDialog aboutDialog = new JDialog(_frame, "About...", true);
    aboutDialog.setResizable(false);
    aboutDialog.setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
    aboutDialog.getContentPane().setLayout(new BorderLayout());
    aboutDialog.getContentPane().setBackground(Color.WHITE);
    JLabel logo = new JLabel(Helper.getIcon("/domsupp-logo.jpg"));
    aboutDialog.getContentPane().add("North", logo);
    
    JPanel copyrightPanel = new JPanel(new GridLayout(0,1));
    copyrightPanel.setBackground(Color.WHITE);
    copyrightPanel.setBorder(BorderFactory.createEmptyBorder(20, 20, 0, 20));

    Package p = getClass().getPackage();
    String versionString;
    // The version text comes from the package manifest attributes, and all three must be present,
    // otherwise the text is Unofficial release. For a title DST, specification version 1.2 and
    // implementation version 345, the label reads DST v1.2.345.
    if (p.getSpecificationTitle() != null && p.getSpecificationVersion() != null && p.getImplementationVersion() != null) {
       versionString = p.getSpecificationTitle() + " v" + p.getSpecificationVersion() + "." +
            p.getImplementationVersion();
    } else {
        versionString = "Unofficial release";
    }

    // Build the about dialog
    copyrightPanel.add(new JLabel(versionString));
    // An empty label fills one row of the single-column grid, leaving a blank line under the
    // version.
    copyrightPanel.add(new JLabel(""));
    copyrightPanel.add(new JLabel("Licensed Materials - for Example Corp. internal use only"));
    copyrightPanel.add(new JLabel("Copyright Example Corp. 2007 All Rights Reserved"));
    copyrightPanel.add(new JLabel("US Government Users Restricted Rights -"));
    copyrightPanel.add(new JLabel("Use, duplication or disclosure restricted by"));
    copyrightPanel.add(new JLabel("GSA ADP Schedule Contract with Example Corp."));

    aboutDialog.getContentPane().add("Center", copyrightPanel);
    JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    buttonPanel.setBackground(Color.WHITE);
    JButton okButton = new JButton("  OK  ");
    okButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        aboutDialog.hide();
      }
    });
    buttonPanel.add(okButton);
    aboutDialog.getContentPane().add("South", buttonPanel);
    // Making OK the default button lets Enter close the dialog.
    aboutDialog.getRootPane().setDefaultButton(okButton);
    aboutDialog.pack();
    
    // ----------------------------------------
    // action stuff
    // ----------------------------------------
    _aboutAction = new AbstractAction("About...") {
        public void actionPerformed(ActionEvent e) {
          LOGGER.log(Level.FINE, "Spawn about dialog...");
          Helper.centralize(_frame, aboutDialog);
          aboutDialog.show();
        }
    };
    _aboutAction.putValue("MnemonicKey", new Integer(KeyEvent.VK_A));
    _aboutAction.putValue("ShortDescription", "About this tool.");

    _docAction = new AbstractAction("Documentation...", Helper.getIcon("help.gif")) {
        public void actionPerformed(ActionEvent e) {
            LOGGER.log(Level.FINE, "Bring up explorer to display help page");
            // exportDocs yields the entry page path or null; on null nothing is opened and no
            // message is shown.
            String entryPath = OutputStorage.exportDocs();
            if ( entryPath != null ) {
                try {
                    // Hands the path to the Windows URL file protocol handler, which opens it with
                    // the default program for its type; if the process cannot be started, the path
                    // is shown in a dialog instead so the user can open it by hand.
                    Runtime.getRuntime().exec("rundll32.exe url.dll,FileProtocolHandler " + entryPath);
                } catch (IOException ex) {
                    JOptionPane.showMessageDialog(_frame,
                            "Help document is accessible from:\n   " +
                            entryPath + "\n" +
                            "Open it with your favourite web browser.",
                            "Help Document Availble...",
                            JOptionPane.INFORMATION_MESSAGE);
                }
            }
        }
    };
    _docAction.putValue("MnemonicKey", new Integer(KeyEvent.VK_D));
    // F1 with no modifier keys.
    _docAction.putValue("AcceleratorKey", KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0));
    _docAction.putValue("ShortDescription", "Spawn browser to display document...");
  }
  
  private void addCloseListeners() {
    _frame.addWindowListener(new WindowAdapter() {
        public void windowClosing(WindowEvent e) {
            LOGGER.log(Level.FINEST, "Window closing");
            // Closing the window ends the JVM directly with status 0.
            System.exit(0);
        }
    });
    
    // show the version in the status bar while F11 is held down
    KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(
        new KeyEventDispatcher() {
            // Sees every key event in the application before normal dispatch. Returning false lets
            // the event continue to the focused component, so the F11 handling never swallows
            // keys. Holding F11 sends repeated KEY_PRESSED events, which showVersion ignores
            // through its flag.
            public boolean dispatchKeyEvent(KeyEvent e) {
                if ( e.getID() == KeyEvent.KEY_PRESSED ) {
                    if ( e.getKeyCode() == KeyEvent.VK_F11 ) {
                        showVersion();
                    }
                } else if ( e.getID() == KeyEvent.KEY_RELEASED && e.getKeyCode() == KeyEvent.VK_F11 ) {
                    hideVersion();
                }
                return( false );
            }
        });
    
    // If focus leaves the application while F11 is held, the release event may never reach the
    // dispatcher; a focusedWindow change to null clears the version text so it does not stay in
    // the status bar.
    KeyboardFocusManager.getCurrentKeyboardFocusManager().addPropertyChangeListener(new PropertyChangeListener() {
        public void propertyChange(PropertyChangeEvent e) {
            if ( e.getPropertyName() != null && e.getPropertyName().equalsIgnoreCase("focusedWindow") &&
                    e.getNewValue() == null ) {
                hideVersion();
            }
        }});
  }
  
  private void showVersion() {
    if ( ! _isShowingVersion ) {
        _isShowingVersion = true;
        // The version is built from the same manifest attributes and fallback as the about dialog.
        Package p = getClass().getPackage();
        if (p.getSpecificationTitle() != null && p.getSpecificationVersion() != null && p.getImplementationVersion() != null) {
            _mainContentAdapter.setStatusMessage(p.getSpecificationTitle() + " v" + p.getSpecificationVersion() + "." +
                p.getImplementationVersion());
        } else {
            _mainContentAdapter.setStatusMessage("Unofficial release");
        }
    }
  }
  
  private void hideVersion() {
    // Clears the status bar only if showVersion put text there, so other status messages survive
    // F11 releases and focus changes.
    if ( _isShowingVersion ) {
        _isShowingVersion = false;
        _mainContentAdapter.setStatusMessage("");
    }
  }

  private void registerLogHandler() {
      // Add a handler to the parent of the main class logger that shows warnings and errors as dialogs
      try {
          // The handler is attached to the parent of MainClass's logger, so it receives records
          // from that logger and from other loggers whose records propagate up to that parent.
          Logger.getLogger(MainClass.class.getName()).getParent().addHandler(new Handler() {
              private boolean __dialogShown = false;
              
              public void publish(final LogRecord logRecord) {
                  // Records are ignored until the frame exists and is visible, so problems logged
                  // during start-up raise no dialog. Only WARNING and SEVERE produce a dialog; all
                  // other levels pass silently.
                  if ( _frame != null && _frame.isShowing() ) {
                      if ( logRecord.getLevel() == Level.WARNING ) {
                          // publish can run on any thread, so the dialog is posted to the Swing
                          // event thread.
                          SwingUtilities.invokeLater(new Runnable() {
                              public void run() {
                                  // The modal dialog keeps processing events while open, so other
                                  // queued records run meanwhile; the flag makes them return
                                  // without a dialog, so only one is open at a time and those
                                  // records are not shown.
                                  if ( ! __dialogShown ) {
                                      __dialogShown = true;
                                      JOptionPane.showMessageDialog(_frame,
                                          "Warning:\n" + logRecord.getSourceClassName() + "::" +
                                          logRecord.getSourceMethodName() + " - \n" +
                                          logRecord.getMessage(),
                                          "Internal Warning",
                                          JOptionPane.WARNING_MESSAGE);
                                      __dialogShown = false;
                                  }
                              }
                          });
                      } else if ( logRecord.getLevel() == Level.SEVERE ) {
                          SwingUtilities.invokeLater(new Runnable() {
                              public void run() {
                                  if ( ! __dialogShown ) {
                                      __dialogShown = true;
                                      JOptionPane.showMessageDialog(_frame,
                                          "Error:\n" + logRecord.getSourceClassName() + "::" +
                                          logRecord.getSourceMethodName() + " - \n" +
                                          logRecord.getMessage(),
                                          "Internal Error",
                                          JOptionPane.ERROR_MESSAGE);
                                      __dialogShown = false;
                                  }
                              }
                          });
                      }
                  }
              }
      
              public void flush() {
                  // no cache stored, do nothing
              }
              
              public void close() {
                  // no streams or anything opened, do nothing
              }
          });
      } catch (Exception ex) {
          // Any failure while registering is only logged, so the frame is still built, just
          // without the dialog handler.
          LOGGER.log(Level.WARNING, ex.toString());
      }
  }
}
