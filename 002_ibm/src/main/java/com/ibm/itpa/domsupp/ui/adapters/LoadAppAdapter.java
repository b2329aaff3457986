package com.ibm.itpa.domsupp.ui.adapters;

import com.ibm.itpa.domsupp.data.Application;
import com.ibm.itpa.domsupp.data.Table;
import com.ibm.itpa.domsupp.storage.OdiStorage;
import com.ibm.itpa.domsupp.storage.OutputStorage;
import com.ibm.itpa.domsupp.storage.PropStorage;
import com.ibm.itpa.domsupp.ui.MainContentAdapter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

public class LoadAppAdapter {
    private static final Logger LOGGER = Logger.getLogger(LoadAppAdapter.class.getName());

    private MainContentAdapter _mainContentAdapter;

    // creates a throwaway file chooser on a background thread
    static {
        new Thread() {
            @Override
            public void run() {
                // Runs once, when the class is first loaded. It reads the same "current.odi"
                // property that loadApplication preselects.
                String prevFile = PropStorage.getInstance().getProperty("current.odi");
                if (prevFile != null) {
                    new JFileChooser(prevFile);
                } else {
                    new JFileChooser();
                }
            }
        }.start();
    }

    public LoadAppAdapter(MainContentAdapter mainContentAdapter) {
        _mainContentAdapter = mainContentAdapter;
    }

    /**
     * Retrieve the list of available applications that could be loaded if the user wants.
     * 
     * @return list containing all available applications
     */
    public static Application[] getAvailableApplications() {
        // A subdirectory counts only if it holds an ODI file named after it in lower case; other
        // entries are skipped. The result is an empty array if the base directory is missing.
        Vector existingApps = new Vector();
        File rootDir = new File(OutputStorage.BASE_DIR_NAME);
        if (rootDir.exists() && rootDir.isDirectory()) {
            File[] workDirs = rootDir.listFiles();
            // listFiles returns null when the directory cannot be read.
            if (workDirs != null) {
                for (int i = 0; i < workDirs.length; i++) {
                    Application app = new Application();
                    if (loadWorkDir(workDirs[i], app)) {
                        existingApps.addElement(app);
                    }
                }
            }
        }
        Application[] result = new Application[existingApps.size()];
        existingApps.copyInto(result);
        return result;
    }

    private static boolean loadWorkDir(File workDir, Application app) {
        boolean loaded = false;
        if (app != null && workDir != null && workDir.exists() && workDir.isDirectory()) {
            // The expected path is, for example, work directory "ABC" -> "ABC/abc.odi".
            File odiFile = new File(workDir.getAbsolutePath() + File.separator + workDir.getName().toLowerCase() + ".odi");
            if (odiFile.exists() && odiFile.isFile()) {
                OdiStorage.loadApp(odiFile, app);
                // Only tables read from the ODI file are marked read-only, because work tables are
                // added after this loop.
                Table[] tabs = app.getTables();
                for (int i = 0; i < tabs.length; i++) {
                    tabs[i].setReadOnly(true);
                }
                OutputStorage.loadWorkTables(app);
                loaded = true;
            }
        }
        return loaded;
    }

    /**
     * Checks if there are previously loaded applications and loads them if so. First checks if there is an output folder with an
     * application on it, otherwise checks the previous opened ODI file.
     */
    public void checkPrevLoad() {
        // A saved work directory takes priority. The last ODI file is used only if no work
        // directory could be loaded.
        boolean loaded = false;
        // check existence of previous loaded work folder
        String workDirName = PropStorage.getInstance().getProperty("work.dir");
        if (workDirName != null) {
            File workDir = new File(workDirName);
            if (loadWorkDir(workDir, Application.getInstance())) {
                updateView(Application.getInstance());
                loaded = true;
            }
        }
        // if no loaded application previously saved, then check for preloaded ODI file
        if (!loaded) {
            String prevFile = PropStorage.getInstance().getProperty("current.odi");
            if (prevFile != null) {
                File file = new File(prevFile);
                if (file.exists()) {
                    loadApp(file);
                }
            }
        }
    }

    /**
     * Waits for the user to select an ODI file and loads the application to the system. This is the public access to other
     * components allowing these to make a request for loading an application.
     */
    public void loadApplication() {
        String prevDir = PropStorage.getInstance().getProperty("odi.dir");
        JFileChooser fileChooser;
        if (prevDir == null) {
            fileChooser = new JFileChooser();
        } else {
            fileChooser = new JFileChooser(prevDir);
        }
        fileChooser.setFileFilter(
                            new FileFilter() {
                                @Override
                                public boolean accept(File file) {
                                    boolean isAccepted = false;
                                    if (file != null) {
                                        // Directories stay visible for navigation. Files are shown
                                        // if their name starts with "doc" or ends with ".odi",
                                        // ignoring case.
                                        if (file.isDirectory() || file.getName().toLowerCase().startsWith("doc") || file.getName().toLowerCase().endsWith(".odi")) {
                                            isAccepted = true;
                                        }
                                    }
                                    return isAccepted;
                                }

                                @Override
                                public String getDescription() {
                                    return "ODI Files";
                                }
                            });
        String prevFile = PropStorage.getInstance().getProperty("current.odi");
        if (prevFile != null) {
            fileChooser.setSelectedFile(new File(prevFile));
        }
        int res = fileChooser.showOpenDialog(SwingUtilities.getRoot(_mainContentAdapter.getComponent()));
        if (res == JFileChooser.APPROVE_OPTION) {
            File selectedFile = fileChooser.getSelectedFile();
            if (selectedFile != null) {
                // Backslashes are stored as forward slashes, so saved paths look the same on every
                // platform.
                PropStorage.getInstance().saveProperty("current.odi", selectedFile.getAbsolutePath().replace('\\', '/'));
                loadApp(selectedFile);
            }
        }
        // The directory is saved even when the dialog is cancelled, so the next dialog opens where
        // the user left off.
        File currentDir = fileChooser.getCurrentDirectory();
        PropStorage.getInstance().saveProperty("odi.dir", currentDir.getAbsolutePath().replace('\\', '/'));
    }

    /**
     * Load the ODI file to the current view.
     * 
     * @param odiFile to be loaded
     */
    private void loadApp(File odiFile) {
        OdiStorage.loadApp(odiFile, Application.getInstance());
        Table[] tabs = Application.getInstance().getTables();
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setReadOnly(true);
        }
        String outputOdiFile = OutputStorage.initOutputDir(Application.getInstance());
        File outputFile = new File(outputOdiFile);
        // If the chosen file is the output copy itself, its work tables are kept. Otherwise the
        // copy is replaced and its .tbl files are removed.
        if (odiFile.equals(outputFile)) {
            OutputStorage.loadWorkTables(Application.getInstance());
        } else {
            // overwrite the ODI copy in the output dir with the selected ODI and drop the old tables
            if (outputFile.exists()) {
                outputFile.delete();
            }
            // Copying happens only if the old copy was really deleted. If deletion failed, nothing
            // is copied and the .tbl files stay.
            if (odiFile.exists() && odiFile.isFile() && !outputFile.exists()) {
                try (FileWriter writer = new FileWriter(outputFile);
                        BufferedReader reader = new BufferedReader(new FileReader(odiFile))) {
                    String line = reader.readLine();
                    while (line != null) {
                        // Every line is written with a "\n" ending, whatever the source used, and
                        // the output ends with a trailing newline.
                        writer.write(line + "\n");
                        line = reader.readLine();
                    }
                    reader.close();
                    writer.close();
                } catch (IOException ex) {
                    // A copy failure is only logged; .tbl deletion and saving work.dir still go
                    // ahead.
                    LOGGER.log(Level.WARNING, "Copying odi file to output dir: " + ex.toString());
                }
                File workDir = outputFile.getParentFile();
                File[] files = workDir.listFiles();
                for (int i = 0; i < files.length; i++) {
                    // Only .tbl files are deleted; other files in the output directory remain.
                    if (files[i].getName().endsWith(".tbl")) {
                        files[i].delete();
                    }
                }
            }
        }
        // Recording work.dir lets checkPrevLoad reopen this directory on the next start.
        PropStorage.getInstance().saveProperty("work.dir", outputFile.getParentFile().getAbsolutePath().replace('\\', '/'));
        updateView(Application.getInstance());
    }

    /**
     * Dispatch the updated application to the whole GUI
     * 
     * @param application new and already loaded application
     */
    private void updateView(Application application) {
        _mainContentAdapter.loadApp(application);
        _mainContentAdapter.getTableListAdapter().loadNewApp(application);
    }
}
