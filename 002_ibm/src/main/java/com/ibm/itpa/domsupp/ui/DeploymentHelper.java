/*
 * Stages generated deployment output into install trees through a platform-specific singleton and
 * a set of static file helpers. prepareQueries collects .sql files into a fresh "domsupp" folder,
 * while copyIraSuppFile and copyOdiFiles place the product config and the doc file; the s_hasTEPS
 * and s_hasPA flags decide which targets receive the doc file. Text copies rewrite line endings
 * and binCopy keeps bytes, and both log failures at WARNING instead of throwing. In GUI mode,
 * promptLockTablesOption can mark every table read-only, after moving the deployed doc file into
 * the work directory and deleting .tbl files, and then refreshes the table view. Subclasses supply
 * deploy, the default directory and the doc file location.
 */
package com.ibm.itpa.domsupp.ui;

import com.ibm.itpa.domsupp.data.Application;
import com.ibm.itpa.domsupp.data.Table;
import com.ibm.itpa.domsupp.storage.CfgStorage;
import com.ibm.itpa.domsupp.storage.OutputStorage;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public abstract class DeploymentHelper {

    private static final Logger LOGGER = Logger.getLogger(DeploymentHelper.class.getName());
    /**
     * Read once at class load, and used only to pick the subclass in getDeploymentHelper.
     */
    private static final String OS_NAME = System.getProperty("os.name");
    /**
     * All three flags start true; in the code shown, only s_hasTEPS and s_hasPA are read, by
     * copyOdiFiles.
     */
    protected static boolean s_hasTEMS = true;
    protected static boolean s_hasTEPS = true;
    protected static boolean s_hasPA = true;
    /**
     * volatile is required for the double-checked locking below, so another thread never sees a
     * reference to a partly constructed instance.
     */
    private static volatile DeploymentHelper deploymentHelper = null;

    /**
     * The first caller fixes the instance for the whole run, and the static LOGGER serves as the
     * lock object. Example: "Windows 10" lowercases to a string containing "windows" and gets
     * Win32DeploymentHelper; "Linux" gets UnixDeploymentHelper.
     */
    public static DeploymentHelper getDeploymentHelper() {
        if (deploymentHelper == null) {
            synchronized (LOGGER) {
                if (deploymentHelper == null) {
                    if (OS_NAME.toLowerCase().indexOf("windows") < 0) {
                        deploymentHelper = new UnixDeploymentHelper();
                    } else {
                        deploymentHelper = new Win32DeploymentHelper();
                    }
                }
            }
        }
        return deploymentHelper;
    }

    /**
     * If the path is missing or is a regular file, any file there is deleted and the directory is
     * created along with its parents. An existing directory is left untouched with its contents,
     * and failed delete or mkdirs calls are ignored.
     */
    public static void initDir(final File dir) {
        if (!dir.exists() || !dir.isDirectory()) {
            dir.delete();
            dir.mkdirs();
        }
    }

    /**
     * Children are removed before their parent because File.delete fails on a non-empty directory.
     * A null argument does nothing, and a plain file is simply deleted.
     */
    public static void removeDirRecurse(final File dir) {
        if (dir == null || !dir.exists() || !dir.isDirectory()) {
            if (dir != null) {
                // could be a file
                dir.delete();
            }
            return;
        }
        final File[] files = dir.listFiles();
        for (int i = 0; i < files.length; i++) {
            if (files[i].isDirectory()) {
                removeDirRecurse(files[i]);
            } else {
                files[i].delete();
            }
        }
        dir.delete();
    }

    /**
     * The cnpsDir folder must already exist. Its "domsupp" subfolder is wiped and recreated, and
     * each top-level .sql file in the deployment directory is text-copied into it. Example: a
     * deployment directory holding a.sql and b.txt yields domsupp/a.sql only.
     */
    public static File prepareQueries(final File cnpsDir) throws IOException {
        if (!cnpsDir.exists() || !cnpsDir.isDirectory()) {
            throw new IOException("CNPS component not found. Skipping CNPS install...");
        }
        final File qDir = new File(cnpsDir.getAbsolutePath() + File.separator + "domsupp");
        removeDirRecurse(qDir);
        // mkdir is enough here because the parent, cnpsDir, was checked above.
        qDir.mkdir();
        final File deployDir = new File(OutputStorage.getDeploymentDir(null));
        if (deployDir == null || !deployDir.exists() || !deployDir.isDirectory()) {
            throw new IOException("Deploy directory not found. File generation failure?");
        }
        final File[] files = deployDir.listFiles();
        File destination;
        for (int i = 0; i < files.length; i++) {
            if (files[i].getName().endsWith(".sql")) {
                destination = new File(qDir.getAbsolutePath() + File.separator + files[i].getName());
                copy(files[i], destination);
            }
        }
        return qDir;
    }

    public static void copy(final File fromFile, final File toFile) {
        copy(fromFile, toFile, false);
    }

    /**
     * readLine strips every terminator, and each line is rewritten with eol, so "a\r\nb" becomes
     * "a\nb\n" by default, including a final newline the source lacked. A missing source returns
     * without touching the destination. FileReader and FileWriter use the platform default
     * charset.
     */
    public static void copy(final File fromFile, final File toFile, final boolean useWinEol) {
        String eol = "\n";
        if (useWinEol) {
            eol = "\r\n";
        }
        if (!fromFile.exists() || !fromFile.isFile()) {
            return;
        }
        // The destination is removed only once the source is known to exist, so output always
        // replaces it instead of appending.
        toFile.delete();
        try (final BufferedReader reader = new BufferedReader(new FileReader(fromFile));
                final FileWriter writer = new FileWriter(toFile)) {
            String line = reader.readLine();
            while (line != null) {
                writer.write(line + eol);
                line = reader.readLine();
            }
            writer.close();
            reader.close();
            // Logged only when every line was written; an IOException skips this and is logged at
            // WARNING instead.
            LOGGER.log(Level.FINER, "Copy completed. From: " + fromFile.getAbsolutePath() + " To: "
                    + toFile.getAbsolutePath());
        } catch (IOException ex) {
            LOGGER.log(Level.WARNING, ex.toString());
        }
    }

    // for binary files
    public static void binCopy(final File fromFile, final File toFile) {
        if (!fromFile.exists() || !fromFile.isFile()) {
            return;
        }
        toFile.delete();
        try (final FileInputStream is = new FileInputStream(fromFile);
                final FileOutputStream os = new FileOutputStream(toFile)) {
            // at least one byte, so that reading an empty file reaches end of stream
            final byte[] inputBuffer = new byte[Math.max(is.available(), 1)];
            // available() is only an estimate, so the buffer may be smaller than the file; the
            // loop keeps reading chunks until read returns -1.
            int readLength = is.read(inputBuffer);
            while (readLength > -1) {
                os.write(inputBuffer, 0, readLength);
                readLength = is.read(inputBuffer);
            }
            os.close();
            is.close();
        } catch (IOException ex) {
            LOGGER.log(Level.WARNING, ex.toString());
        }
    }

    /**
     * Does nothing when the stream is null or available() reports 0, and in that case toFile is
     * neither deleted nor created. The stream is not closed here, so the caller still owns it.
     */
    public static void binCopy(final InputStream sourceStream, final File toFile) {
        try {
            if (sourceStream != null) {
                final int streamLength = sourceStream.available();
                if (streamLength > 0) {
                    toFile.delete();
                    final FileOutputStream os = new FileOutputStream(toFile);
                    final byte[] inputBuffer = new byte[streamLength];
                    int readLength = sourceStream.read(inputBuffer);
                    while (readLength > -1) {
                        os.write(inputBuffer, 0, readLength);
                        readLength = sourceStream.read(inputBuffer);
                    }
                    os.close();
                }
            }
        } catch (IOException ex) {
            LOGGER.log(Level.WARNING, ex.toString());
        }
    }

    // create <tma>/config/<product>.cfg if missing, then merge <product>_iradef.cfg into it
    static void copyIraSuppFile(final File deployDir, final File paDir) throws IOException {
        // The product code is lowercased for file names. Example: code "K12" reads
        // "<deployDir>/k12_iradef.cfg" and targets "<paDir>/config/k12.cfg".
        final File iraDefFile = new File(deployDir.getAbsolutePath() + File.separator
                + Application.getInstance().getProductCode().toLowerCase() + "_iradef.cfg");
        if (iraDefFile.exists() && iraDefFile.isFile()) {
            final File deployFile = new File(paDir.getAbsolutePath() + File.separator + "config" + File.separator
                    + Application.getInstance().getProductCode().toLowerCase() + ".cfg");
            // A missing config file is seeded with an ira header and default pa_ values; an
            // existing one is kept as it is and only merged into below.
            if (!deployFile.exists() || !deployFile.isFile()) {
                deployFile.delete();
                try (final FileWriter writer = new FileWriter(deployFile)) {
                    writer.write("\nira reset\n");
                    // Drops the first character and uppercases the rest, so "K12" gives "12"; the
                    // product code must be non-empty.
                    final String twoDigitProductCode = Application.getInstance().getProductCode().substring(1)
                            .toUpperCase();
                    writer.write("ira productcode=\"" + twoDigitProductCode + "\"\n");
                    // getLocalHost can throw UnknownHostException, an IOException, which
                    // propagates to the caller.
                    writer.write("ira nodename=" + InetAddress.getLocalHost().getHostName() + ":" + twoDigitProductCode
                            + "\n");
                    writer.write("_tmsConnection=IP.PIPE:" + InetAddress.getLocalHost().getHostName() + "\n");
                    // The root locale selects the base "affinity" bundle. The key is "tags." plus
                    // the affinity string, and a missing key throws MissingResourceException.
                    final ResourceBundle affLookupBundle = ResourceBundle.getBundle("affinity", new Locale("", ""));
                    final String affinity = affLookupBundle.getString("tags."
                            + Application.getInstance().getAffinityString());
                    writer.write("ira affinity=\"" + affinity + "\"\n");
                    // Refers to the _tmsConnection variable written two lines above.
                    writer.write("ira tmsconnection=$_tmsConnection\n\n");
                    // default PA settings
                    writer.write("pa_str_strong=3\n");
                    writer.write("pa_str_moderate=2\n");
                    writer.write("pa_str_weak=1\n");
                    writer.write("pa_cf_h2m=65\n");
                    writer.write("pa_cf_m2l=50\n");
                    writer.write("pa_dp_h2m=25\n");
                    writer.write("pa_dp_m2l=10\n\n");
                    writer.close();
                }
            }
            // Runs both for a freshly seeded file and for a pre-existing one.
            CfgStorage.mergeIraCfg(deployFile, iraDefFile);
        } else {
            throw new IOException(iraDefFile.getAbsolutePath() + " not found.");
        }
    }

    // copy ODI files
    static void copyOdiFiles(final File deployDir, final File cnpsOdi, final File tmaDir) throws IOException {
        // The source is "doc" plus the lowercased code with no extension, e.g. "dock12". It goes
        // to cnpsOdi when s_hasTEPS is set and to "<tmaDir>/config/dock12" when s_hasPA is set; a
        // missing source raises IOException.
        final File odiFile = new File(deployDir.getAbsolutePath() + File.separator + "doc"
                + Application.getInstance().getProductCode().toLowerCase());
        if (odiFile.exists() && odiFile.isFile()) {
            if (s_hasTEPS) {
                copy(odiFile, cnpsOdi);
            }
            if (s_hasPA) {
                final File paOdi = new File(tmaDir.getAbsolutePath() + File.separator + "config" + File.separator
                        + odiFile.getName());
                copy(odiFile, paOdi);
            }
        } else {
            throw new IOException("doc" + Application.getInstance().getProductCode().toLowerCase()
                    + " not found frmo the deployment depot:\n\t" + deployDir.getAbsolutePath());
        }
    }

    // parent directory existence check
    static void checkParentDir(final File file) {
        // Expects a path that has a parent component; any missing ancestors are created.
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
    }

    /**
     * Stdout is drained to its end before stderr is read, and lines are tagged "I " or "E " for
     * the listener.
     */
    static void printProcessOutputs(final Process process, final IDeploymentListener deploymentListener)
            throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
        for (String line = reader.readLine(); line != null; line = reader.readLine()) {
            deploymentListener.textAppended("I " + line + "\n");
        }
        reader.close();
        reader = new BufferedReader(new InputStreamReader(process.getErrorStream()));
        for (String line = reader.readLine(); line != null; line = reader.readLine()) {
            deploymentListener.textAppended("E " + line + "\n");
        }
        reader.close();
    }

    // lock option
    static void promptLockTablesOption() {
        // Command-line runs never show the dialog.
        if (OutputStorage.CMD_LINE) {
            return;
        }
        // The prompt is skipped when every table is already read-only.
        boolean hasEditableTable = false;
        final Table[] tables = Application.getInstance().getTables();
        for (int i = 0; i < tables.length; i++) {
            if (!tables[i].isReadOnly()) {
                hasEditableTable = true;
                break;
            }
        }
        if (!hasEditableTable) {
            return;
        }
        // prompt the user
        final int result = JOptionPane
                .showConfirmDialog(
                        SwingUtilities.getRoot(TableContentAdapter.INSTANCE.getComponent()),
                        "It is recommended to lock attribute groups that are already deployed.\nAltering deployed attribute groups may potentially cause problems to warehouse\nagents.\n\nDo you want to lock the already deployed attribute groups?",
                        "Locking Deployed Attribute Groups?", JOptionPane.YES_NO_OPTION);
        // "Yes" returns 0, which equals OK_OPTION; "No" or closing the dialog returns early with
        // no changes.
        if (result != JOptionPane.OK_OPTION) {
            return;
        }
        final String deployDirName = OutputStorage.getDeploymentDir(null);
        final File workDir = new File(OutputStorage.getWorkDir(null));
        final File deployDir = new File(deployDirName);
        // Even after the user agrees, missing work or deployment directories end the method
        // quietly and leave the tables editable.
        if (!workDir.exists() || !workDir.isDirectory() || !deployDir.exists() || !deployDir.isDirectory()) {
            return;
        }
        // check to see if the deployed odi exists or not
        final File deployedOdi = new File(deployDir.getAbsolutePath() + File.separator + "doc"
                + Application.getInstance().getProductCode().toLowerCase());
        if (!deployedOdi.exists() || !deployedOdi.isFile()) {
            return;
        }
        // copy the deployed odi to the workdir
        final File workOdi = new File(workDir.getAbsolutePath() + File.separator
                + Application.getInstance().getProductCode().toLowerCase() + ".odi");
        if (workOdi.exists()) {
            workOdi.delete();
        }
        copy(deployedOdi, workOdi);
        // remove .tbl files
        final File[] workFiles = workDir.listFiles();
        // Only top-level .tbl files in the work directory are deleted.
        for (int i = 0; i < workFiles.length; i++) {
            if (workFiles[i].getName().endsWith(".tbl")) {
                workFiles[i].delete();
            }
        }
        // set all tables as read-only
        for (int i = 0; i < tables.length; i++) {
            tables[i].setReadOnly(true);
        }
        // reload table
        TableContentAdapter.INSTANCE.loadTable(TableContentAdapter.INSTANCE.getCurrentTable());
        TableContentAdapter.INSTANCE.repaint();
        FrameAdapter.getActiveAdapter().tableSelected(TableContentAdapter.INSTANCE.getCurrentTable());
    }

    public abstract File getODIFile(File itmDir, Application app);

    /**
     * isITMinstall and deploymentListener are passed through to the platform implementation, which
     * may throw IOException.
     */
    public abstract void deploy(File itmDir, IDeploymentListener deploymentListener, boolean isITMinstall) throws IOException;

    public abstract String getDefaultITMDir();
}
