package com.ibm.itpa.domsupp.storage;

import com.ibm.itpa.domsupp.MainClass;
import com.ibm.itpa.domsupp.data.Application;
import com.ibm.itpa.domsupp.data.Table;
import com.ibm.itpa.domsupp.ui.DeploymentHelper;
import com.ibm.tivoli.monitoring.agent.tools.catnip.JCatnip;
import com.ibm.tivoli.monitoring.agent.tools.catnip.JOdi2His;
import com.ibm.tivoli.monitoring.agent.tools.helper.JHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.util.Enumeration;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.jar.JarFile;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;

/**
 * Static helper that maps an Application to its folders under BASE_DIR_NAME (or the command-line
 * overrides) and writes the deployment artifacts there. All state sits in public static fields, so
 * every caller in the JVM shares it.
 */
public class OutputStorage {

    private static final Logger LOGGER = Logger.getLogger(OutputStorage.class.getName());

    /**
     * Resolved once when the class loads, so changing user.home afterwards does not move the
     * folder.
     */
    public static final String BASE_DIR_NAME = System.getProperty("user.home") + File.separator + "domsupp";

    /**
     * When true, a non-empty WORK_DIR or GRP_DIR replaces the per-product folders under
     * BASE_DIR_NAME. ODI_FILE is honoured whatever this flag says (see getBaseOdiFile).
     */
    public static boolean CMD_LINE = false;

    public static boolean RESTART = true;

    /* if duplicate, replace the base ODI. making it one of the worktables will remove it from last work set. */
    public static boolean REPLACE = false;
    
    /* group/work table directory */
    public static String GRP_DIR = null;
    
    /* work table directory */
    public static String WORK_DIR = null;
    
    /* base ODI file */
    public static String ODI_FILE = null;

    /**
     * Set by the first runCatnip call that gets past the affinity lookup. From then on
     * affinity.properties is neither written nor deleted for the rest of the JVM's life, whether
     * or not JCatnip succeeded.
     */
    private static boolean _affinityLoaded = false;

	/****************************************************************************
	 * 
	 * Methods related to deployment folder handling.
	 * 
	 ****************************************************************************/

    // the generated .set files will by default be saved in the deploy folder inside the worktable directory.
    public static File initDeploymentDir(Application app) {
        // The deploy folder is wiped and recreated on every call, so every file from a previous
        // run is lost. Call this before the generate* and run* methods. mkdir creates only the
        // last level, so the product folder must already exist.
        File deployDir = new File(getDeploymentDir(app));
        // let's propagate the deletion.
        DeploymentHelper.removeDirRecurse(deployDir);
        deployDir.mkdir();
        return deployDir;
    }
    
    /**
     * Only entries directly inside the folder are deleted before the folder itself. File.delete
     * removes a directory only when it is empty.
     */
    public static void initHelperDir(Application app) {
        File helperDir = new File(getHelperDir(app));
        if (helperDir.exists()) {
            File[] files = helperDir.listFiles();
            for (int i = 0; i < files.length; i++) {
                files[i].delete();
            }
            helperDir.delete();
        }
        helperDir.mkdir();
    }
    
    /**
     * Both names come from the lower-cased product code. For example, code "ABC" gives
     * abc_tables.cfg and abc_iradef.cfg. Old files are deleted first so each writer starts from
     * nothing.
     */
    public static void generateCfgFiles(Application app) {
        // create the cfg files for both ODI and IRA runs.
        String deployDirName = getDeploymentDir(app);
        
        // let's go ahead and re-create this .cfg simply because users could've modified it in some other ways.
        File odiCfgFile = new File(deployDirName + File.separator + app.getProductCode().toLowerCase() + "_tables.cfg");
        if (odiCfgFile.exists()) {
            odiCfgFile.delete();
        }
        CfgStorage.writeOidCfg(odiCfgFile, app);
        
        File iraCfgFile = new File(deployDirName + File.separator + app.getProductCode().toLowerCase() + "_iradef.cfg");
        if (iraCfgFile.exists()) {
            iraCfgFile.delete();
        }
        CfgStorage.writeIraCfg(iraCfgFile, app);
    }

    public static void generateBarocFile(Application application) {
        // create the baroc tdef file, too.
        String deployDirName = getDeploymentDir(application);
        
        // For example, product code "ABC" gives deploy/abc.baroc.
        File barocFile = new File(deployDirName + File.separator + application.getProductCode().toLowerCase() + ".baroc");
        
        // just to be safe still remove the existing file even if it doesn't belong to this session.
        if (barocFile.exists()) {
            barocFile.delete();                    
        }
        BarocStorage.createBarocFile(barocFile, application);
    }
    
    /**
     * Does anything only when generateDeploymentFiles has already produced doc<code>. Otherwise it
     * returns without a log entry. Failures are only logged, so callers cannot tell whether output
     * was produced.
     */
    public static void runOdi2His(Application app) {
        String deployDirName = getDeploymentDir(app);
        // Must match the name built in generateDeploymentFiles and runCatnip: "doc" plus the
        // lower-cased code, e.g. "docabc".
        String dockxxFileName = deployDirName + File.separator + "doc" + app.getProductCode().toLowerCase();
        File dockxxFile = new File(dockxxFileName);
        if (dockxxFile.exists() && dockxxFile.isFile()) {
            // we've created doc*; so, call Odi2his to produce .mdb and his.nonlocale..
            try {
                // odi2his will generate his.nonlocale.* file in the same output path as the given ODI file.
                JOdi2His.main(new String[] { "-n", "Performance Analyzer Warehouse Agent",
                        // output path outside ITM installation
                        "-o", deployDirName, dockxxFileName });
            } catch (Exception ex) {
                LOGGER.log(Level.WARNING, "Exception caught running odi2his: " + ex.toString());
            }
        }
    }

    /**
     * If the affinity lookup fails, the method returns before touching any file, and JCatnip is
     * not run.
     */
    public static void runCatnip(Application app) {
        String deployDirName = getDeploymentDir(app);
        
        // we'll need affinity to be able to figure out _NAM_TIVTAB variable.
        ResourceBundle affLookupBundle = ResourceBundle.getBundle("affinity", new Locale("",""));
        // For example, affinity string "X" is looked up under key "tags.X". A missing or empty
        // value counts as a failure.
        String affinityKey = "tags." + app.getAffinityString();
        String affinity = affLookupBundle.containsKey(affinityKey) ? affLookupBundle.getString(affinityKey) : null;
        if (affinity == null || affinity.length() < 1) {
            LOGGER.log(Level.WARNING, "Failed looking up affinity for: " + app.getAffinityString());
            return;
        }

        /* Catnip requires affinity to be loaded. So, we'll need to fake it here for now until we can change it.. */
        File affinityFile = new File("affinity.properties");
        if (!_affinityLoaded) {
            // let's make sure there's no leftover affinity file here.
            if (affinityFile.exists()) {
                // someone must have created this file. But the agent that requested the creation may not be running
                // the tool, so we need to make sure we don't leave this file around.
                affinityFile.delete();
            }
            // Copies every entry of the bundle as key=value lines. If writing fails, the failure
            // is only logged and JCatnip still runs.
            try {
                // the whole file is wrapped in try/catch, but we'll let that fail before attempting to delete the 
                // temporary file... That should only fail when catnip consumes the file anyway..
                FileWriter writer = new FileWriter(affinityFile);
                Enumeration keys = affLookupBundle.getKeys();
                while(keys.hasMoreElements()) {
                    String key = (String)keys.nextElement();
                    String value = affLookupBundle.getString(key);
                    writer.write(key + "=" + value + "\n");
                }
                writer.close();
            } catch (IOException ioEx) {
                LOGGER.log(Level.WARNING, "Failed creating affinity.properties: " + ioEx.toString());
            }
        }
              
        String dockxxFileName = deployDirName + File.separator + "doc" + app.getProductCode().toLowerCase();
        File dockxxFile = new File(dockxxFileName);
        if (dockxxFile.exists() && dockxxFile.isFile()) {
            // we've created doc*; so, call JCatnip to produce .cat and .atr for the given doc*.
            try {
                JCatnip.main(new String[] { 
                        // output path outside ITM installation
                        "-o", deployDirName,
                        dockxxFileName });
            } catch (Exception ex) {
                LOGGER.log(Level.WARNING, "Exception caught running JCatnip: " + ex.toString());
            }

        } else {
            LOGGER.log(Level.WARNING, "Required ODI file not found: " + dockxxFile.getAbsolutePath());
        }
        
        // Runs only on the first call that gets this far. Once the flag is set, later calls leave
        // any affinity.properties in the working directory alone.
        if (!_affinityLoaded) {
            // now, let's remove the dummy affinity file so other agents won't see this if they're doing ODI stuff.
            affinityFile.delete();
            // and now let's set the flag for the next run for this one.
            _affinityLoaded = true;
        }
    }

    /**
     * Deleted first so that the script holds only this run's content.
     */
    public static void generateQueriesCleanupFile(Application app) {
        File cleanupFile = new File(getDeploymentDir(app) + File.separator + "qCleanup.sql");
        if (cleanupFile.exists()) {
            cleanupFile.delete();                    
        }
        CleanupStorage.writeQCleanupFile(cleanupFile, app);
    }
    
    /**
     * Writes nothing unless initHelperDir has created the folder. Read-only tables are skipped. A
     * JHelper failure is logged, and the loop goes on with the next table.
     */
    public static void generateHelperFiles(Application app) {
        String helperDirName = getHelperDir(app);
        File helperDir = new File(helperDirName);
        if (helperDir.exists() && helperDir.isDirectory()) {
            Table[] tables = app.getTables();
            for (int i = 0; i < tables.length; i++) {
                if (!tables[i].isReadOnly()) {
                    // set file name = <product>-<table id>.helper
                    String helperFileName = helperDirName + File.separator + app.getProductCode() + "-" + tables[i].getID() + ".helper";
                    HelperStorage.saveTable(new File(helperFileName), tables[i], app);
                    try {
                        JHelper.main(new String[] { 
                                // helper input file
                                helperFileName,
                                // output sql file to go with the set file
                                getDeploymentDir(app) + File.separator + app.getProductCode() + "-" + tables[i].getID() + ".sql"
                        });
                    } catch (Exception ex) {
                        LOGGER.log(Level.WARNING, "Exception caught running JHelper: " + ex.toString());
                    }
                }
            }
        }
    }
    
    /**
     * Builds doc<code> by plain concatenation: first the base ODI, then every .tbl in the group
     * folder that is not on the ignore list. Writes nothing unless the deploy folder already
     * exists. The .tbl files follow listFiles order, which File does not guarantee.
     */
    public static void generateDeploymentFiles(Application app) {
        String deploymentDirName = getDeploymentDir(app);
        File deploymentDir = new File(deploymentDirName);
        if (deploymentDir.exists() && deploymentDir.isDirectory()) {
            String odiFileName = deploymentDirName + File.separator + "doc" + app.getProductCode().toLowerCase();
            File odiFile = new File(odiFileName);
            // remove existing file first..
            if (odiFile.exists()) {
                odiFile.delete();
            }

            // let's pre-load the base odi.. and as we come across any of the group tables, we'll ignore the
            // table from the base file.
            // now, let's go ahead and write the new file out.
            try (FileWriter writer = new FileWriter(odiFile)) {

                // first, add the base ODI file to the target doc40
                String baseOdiPath = getBaseOdiFile(app);
                // The path is null when the ITM install lookup finds no ODI file. Then only the
                // worktables are written.
                File baseOdiFile = (baseOdiPath == null) ? null : new File(baseOdiPath);
                if (baseOdiFile != null && baseOdiFile.exists() && baseOdiFile.isFile()) {
                    BufferedReader reader = new BufferedReader(new FileReader(baseOdiFile));
                    String line = reader.readLine();
                    // Every line is rewritten ending in "\n", whatever the source used, including
                    // the last line.
                    while (line != null) {
                        // just for consistency and potential use on unix, we'll force unix line separator '\n'.
                        writer.write(line + "\n");
                        line = reader.readLine();
                    }
                    reader.close();
                }
                
                File appSubDir = new File(getGroupDir(app));
                File[] files = appSubDir.listFiles();
                // listFiles returns null when the group folder is missing or is not a directory.
                // No worktables are then added.
                for (int i = 0; files != null && i < files.length; i++) {
                    if (files[i].getName().endsWith(".tbl")) {
                        //in the odi for ITCAM, the table name is same as the odi table id. For non-itcam cases, we need to
                        // get the table id from the name of these worktables.
                        String filename = files[i].getName();
                        // remove .tbl
                        String tableID = filename.substring(0, filename.length() - 4);
                        // if this table is supposed to be ignored, then we'll remove it from the current list, too.
                        if (OdiStorage.isIgnored(tableID)) {
                            LOGGER.log(Level.WARNING, "Table '" + tableID + "' ignored in odi generation.");
                            continue;
                        } else {
                            BufferedReader reader = new BufferedReader(new FileReader(files[i]));
                            String line = reader.readLine();
                            while (line != null) {
                                // just for consistency and potential use on unix, we'll force unix line separator '\n'.
                                writer.write(line + "\n");
                                line = reader.readLine();
                            }
                            reader.close();
                        }
                    }
                }

                writer.close();
            } catch (IOException ex) {
                LOGGER.log(Level.WARNING, ex.toString());
            }
        }
    }
    
    /****************************************************************************
     * 
     * Methods related to the output table handling.
     * 
     ****************************************************************************/
    
    public static String initOutputDir(Application application) {
        // Creates only the folder and returns the path of the work .odi file inside it, without
        // creating that file. A plain file with the folder's name is deleted to make room.
        String appSubDirName = getWorkDir(application);
        File appSubDir = new File(appSubDirName);
        if (appSubDir.exists() && !appSubDir.isDirectory()) {
            // remove to make space for the folder.
            appSubDir.delete();
        }
        if (!appSubDir.exists()) {
            appSubDir.mkdir();
        }
        
        return appSubDirName + File.separator + application.getProductCode().toLowerCase() + ".odi";
    }
    
    /**
     * Only .tbl files are removed; the .odi file and the deploy and helper folders stay.
     */
    public static void cleanOutputDir(Application application) {
        // remove all the tables just for the sake of showing... the table entries in the ui; so, let's remove them.
        String appSubDirName = getWorkDir(application);
        File appSubDir = new File(appSubDirName);
        if (appSubDir.exists() && appSubDir.isDirectory()) {
            File[] files = appSubDir.listFiles();
            for (int i = 0; i < files.length; i++) {
                if (files[i].getName().endsWith(".tbl")) {
                    files[i].delete();
                }
            }            
        }
    }
    
    /**
     * Reads the group folder, while saveTable and removeWorkTable use the work folder. Both are
     * BASE_DIR_NAME/<code> unless command-line mode sets GRP_DIR or WORK_DIR. Each .tbl is parsed
     * into a separate Application, and its tables are merged into the given one.
     */
    public static void loadWorkTables(Application application) {
        LOGGER.log(Level.FINE, "Loading work tables");
        /* TODO: This has to change.. group tables vs work tables...  */
        String appSubDirName = getGroupDir(application);
        
        File appSubDir = new File(appSubDirName);
        if (appSubDir.exists() && appSubDir.isDirectory()) {
            File[] files = appSubDir.listFiles();
            for (int i = 0; i < files.length; i++) {
                if (files[i].getName().endsWith(".tbl")) {
                    Application workApp = new Application();
                    OdiStorage.loadApp(files[i], workApp);
                    Table[] tables = workApp.getTables();
                    for (int j = 0; j < tables.length; j++) {
                        Table t = tables[j];

                        // if this table already exists in the application object,
                        // just ignore (or handle differently in the future)                        
                        if (application.tableExists(t)) {
                            if (REPLACE) {
                                LOGGER
                                        .log(Level.WARNING, "Duplicate table '" + t.getID()
                                                + "'. Base entry removed.");
                                // at this point, we've already loaded up the base table into application object.
                                // that means when we generate the group tables, group tables will not have this
                                // base table. nice!
                                String baseOdiPath = getBaseOdiFile(application);
                                // Resolved the same way as in generateDeploymentFiles, which
                                // copies this base file first into the merged doc file.
                                if (baseOdiPath != null) {
                                    // since we're loading all the base tables, we already have this in the target
                                    // application object. removing it from base file should be ok since the original
                                    // odi format is not retained anyway.
                                    OdiStorage.removeTableFromBase(new File(baseOdiPath), t.getID());
                                } else {
                                    LOGGER
                                            .log(Level.WARNING,
                                                    "Failed removing duplicate entry from base table. Cannot resolve base ODI file.");
                                }
                                application.addTable(t);
                            } else {
                                // group and/or single table agents.
                                LOGGER.log(Level.WARNING, "Duplicate table '" + t.getID() + "' ignored.");
                                // add this table to the list of tables to be ignored.
                                OdiStorage.add2IgnoreList(t.getID());
                            }
                        } else {
                            // add the new table to the new output doc40
                            application.addTable(t);
                        }
                    }
                }
            }
        }
    }
    
    public static void removeWorkTable(Application application, Table tableData) {
        String appSubDirName = getWorkDir(application);
        
        // Must match saveTable's naming: table ID plus ".tbl", e.g. "T1.tbl".
        String fileName = appSubDirName + File.separator + tableData.getID() + ".tbl";
        File tableFile = new File(fileName);
        if (tableFile.exists() && tableFile.isFile()) {
            tableFile.delete();            
        }
    }
    
    /**
     * initOutputDir runs first so that the folder exists before the file is written.
     */
    public static void saveTable(Application application, Table tableData) {
        LOGGER.log(Level.FINE, "Saving table: " + tableData.getName());
        
        // save it in product folder/<table file>
        initOutputDir(application);
        String appSubDirName = getWorkDir(application);
        
        String tableFileName = appSubDirName + File.separator + tableData.getID() + ".tbl";
        File tableFile = new File(tableFileName);
        if (tableFile.exists()) {
            // do not append in this file. Simply overwrite the old one. This is same controller table that was edited.
            tableFile.delete();
        }
        OdiStorage.saveTable(tableFile, tableData);
    }
    
    /**
     * The table is dropped from the work .odi and then saved as its own .tbl. The read-only flag
     * is cleared before saveTable writes it.
     */
    public static void removeTableFromBase(Application application, Table table) {
        LOGGER.log(Level.FINE, "Remove table from base set: " + table);
        // if this is in base set, let's make sure it's not read only. When we save, we won't save read-only attrib.
        table.setReadOnly(false);

        // let's go ahead and remove this table from the workset, not base set.
        String appSubDirName = getWorkDir(application);
        File appSubDir = new File(appSubDirName);
        if (appSubDir.exists() && appSubDir.isDirectory()) {
            String workOdiFilePath = appSubDirName + File.separator + application.getProductCode().toLowerCase() + ".odi";
            File workOdiFile = new File(workOdiFilePath); 
            if (workOdiFile.exists()) {
                OdiStorage.removeTableFromBase(workOdiFile, table.getID());
            }
        }
        
        // and now, update the table file.
        saveTable(application, table);
    }
    
    /**
     * Get the work directory where temporary table files are stored.
     * @param app target product
     * @return full work directory path
     */
    public static String getWorkDir(Application app) {
        String result;
        if (OutputStorage.CMD_LINE && OutputStorage.WORK_DIR != null && OutputStorage.WORK_DIR.length() > 0) {
            result = new File(OutputStorage.WORK_DIR).getAbsolutePath();
        } else {
            Application targetApp = app;
            if (targetApp == null) {
                targetApp = Application.getInstance();
            }
            // let's go ahead and return the right one..
            result = OutputStorage.BASE_DIR_NAME + File.separator + targetApp.getProductCode();
        }
        return result;
    }

    /**
     * Returns the absolute path of domsupp_help.html in the work folder, or null. An existing
     * local copy always wins, so newer packaged docs are not picked up while that file exists.
     */
    public static String exportDocs() {
        String entryUrl = null;
        File entryFile = new File(getWorkDir(null) + File.separator + "domsupp_help.html");
        
        // local file
        if (entryFile.exists() && entryFile.isFile()) {
            entryUrl = entryFile.getAbsolutePath();
        } else {
            // try to read the resource. This works inside eclipse.
            URL url = OutputStorage.class.getResource("/docs/domsupp_help.html");
            
            if (url != null) {
                if (url.getProtocol().equalsIgnoreCase("jar")) {
                    try {
                        // For example, "file:/opt/app.jar!/docs/domsupp_help.html" becomes
                        // "file:/opt/app.jar". If "!/" is missing, substring throws, and the catch
                        // below logs it.
                        String jarFileName = url.getFile();
                        jarFileName = jarFileName.substring(0, jarFileName.indexOf("!/"));
                
                        JarFile jarFile = null;
                        URI jarFileUri = new URI(jarFileName);
                        // Only a local file: URI can be opened as a JarFile. Other schemes reach
                        // the warning below.
                        if (jarFileUri.getScheme().equalsIgnoreCase("file")) {
                            jarFile = new JarFile(new File(jarFileUri));
                        }
                        if (jarFile != null) {
                            /* we have access to the archive data; let's extract files */ 
                            File destDir = new File(getWorkDir(null) + File.separator + "domsupp_help_files");                        
                            // blindly remove all the existing files.
                            DeploymentHelper.initDir(destDir);
                            
                            Enumeration enumeration = jarFile.entries();
                            while (enumeration.hasMoreElements()) {
                                Object entryObj = enumeration.nextElement();
                                if (entryObj instanceof ZipEntry) {
                                    ZipEntry zipEntry = (ZipEntry)entryObj;
                                    String zipEntryName = zipEntry.getName();
                                    
                                    // we have many folders. so, we'll ignore directory path, at least for now.
                                    if (zipEntryName.startsWith("docs/")) {
                                        InputStream inputStream = jarFile.getInputStream(zipEntry);
                                        
                                        // beware that they could be in any order.
                                        if (zipEntryName.startsWith("docs/domsupp_help_files/") && 
                                                // not a directory.
                                                !zipEntryName.endsWith("/")) {
                                            // files.. let's copy to our local location
                                            String filename = zipEntryName.substring("docs/domsupp_help_files/".length());
                                            // we'll try to make this "start from" agnostic,
                                            // so that we can add more of dir piece later.
                                            File destFile = new File(destDir.getAbsolutePath() + File.separator + filename);
                                            // copy the whole... we need to use the binary IO since
                                            // we don't know if this is image or what...
                                            DeploymentHelper.binCopy(inputStream, destFile);
                                        } else if (zipEntryName.equals("docs/domsupp_help.html")) {
                                            // main entry..
                                            DeploymentHelper.binCopy(inputStream, entryFile);
                                            // and set the result variable
                                            entryUrl = entryFile.getAbsolutePath();
                                        } else if (!zipEntryName.endsWith("/")) {
                                            // it's ok if this happens as we iterate over the sub directories
                                            LOGGER.log(Level.FINE, "Unhandled document files: " + zipEntryName);
                                        }
                                        // and close
                                        inputStream.close();
                                    }
                                }
                            }
                            if (jarFileUri.getScheme().equalsIgnoreCase("file")) {
                                jarFile.close();
                            }
                        }
                        else {
                            LOGGER.log(Level.WARNING, "Can only handle local jar file but encountered: " + jarFileUri.getScheme());
                        }
                    } catch (Exception ex) {
                        LOGGER.log(Level.WARNING, ex.toString());
                    }
                } else if (url.getProtocol().equalsIgnoreCase("file")) {
                    try {
                        // Going through URI decodes escapes such as %20 in the path, which
                        // url.getPath would leave in place.
                        File topFile = new File(new URI(url.toString()));
                        if (topFile.exists()) {
                            // let's get the dir name using the actual absolute path here since it can be loaded while
                            // we're debugging and maybe some relative paths we'll miss out here if we use the 
                            // relative path just derived from the DOC permalink.
                            File dir = new File(topFile.getParentFile().getAbsolutePath() + File.separator + "domsupp_help_files");
                            if (dir.exists() && dir.isDirectory()) {
                                // local directory copy..
                                // destination directory...
                                File destDir = new File(getWorkDir(null) + File.separator + "domsupp_help_files");                            
                                // blindly remove all the existing files.
                                DeploymentHelper.initDir(destDir);
                                
                                // start copying..
                                File[] allFiles = dir.listFiles();
                                for (int i = 0; i < allFiles.length; i++) {
                                    File destFile = new File(destDir.getAbsolutePath() + File.separator + allFiles[i].getName());
                                    // copy the whole... we need to use the binary IO since
                                    // we don't know if this is image or what...
                                    DeploymentHelper.binCopy(allFiles[i], destFile);
                                }
                                // copy the top level doc file. if the entry file doesn't exists, copy will create
                                // that file anyway, so we shouldn't have to worry about it.
                                DeploymentHelper.copy(topFile, entryFile);
                                // and set the entry url
                                entryUrl = entryFile.getAbsolutePath();
                            } else {
                                LOGGER.log(Level.WARNING, "Unable to find supporting files for document from: " + dir.getAbsolutePath());
                            }
                        }
                    } catch (Exception ex) {
                        LOGGER.log(Level.WARNING, ex.toString());
                    }
                    
                } else {
                    LOGGER.log(Level.WARNING, "Unhandled document access protocol: " + url.getProtocol());
                }
            } else {
                LOGGER.log(Level.WARNING, "Unable to load document from the archive");
            }
        }
        return entryUrl;
    }
    
    /**
     * Lives inside the work folder. In command-line mode this is WORK_DIR/helper, with WORK_DIR
     * used as given.
     */
    private static String getHelperDir(Application targetApp) {
        String result;
        if (OutputStorage.CMD_LINE && OutputStorage.WORK_DIR != null && OutputStorage.WORK_DIR.length() > 0) {
            result = OutputStorage.WORK_DIR + File.separator + "helper";
        } else {
            Application appTmp = targetApp;
            if (appTmp == null) {
                appTmp = Application.getInstance();
            }
            // let's go ahead and return the right one..
            result = OutputStorage.BASE_DIR_NAME + File.separator + appTmp.getProductCode() + File.separator +  "helper";
        }
        return result;
    }
    
    /**
     * For example, product "ABC" gives BASE_DIR_NAME/ABC/deploy. In command-line mode it is
     * WORK_DIR/deploy.
     */
    public static String getDeploymentDir(Application application) {
        String result;
        if (OutputStorage.CMD_LINE && OutputStorage.WORK_DIR != null && OutputStorage.WORK_DIR.length() > 0) {
            result = OutputStorage.WORK_DIR + File.separator + "deploy";
        } else {
            Application targetApp = application;
            if (targetApp == null) {
                targetApp = Application.getInstance();
            }
            String appSubDirName = OutputStorage.BASE_DIR_NAME + File.separator + targetApp.getProductCode();
            
            result = appSubDirName + File.separator + "deploy";
        }
        return result;
    }

    /**
     * In command-line mode GRP_DIR is used as given. Otherwise this is the same folder getWorkDir
     * returns.
     */
    private static String getGroupDir(Application targetApp) {
        String result;
        if (OutputStorage.CMD_LINE && OutputStorage.GRP_DIR != null && OutputStorage.GRP_DIR.length() > 0) {
            result = OutputStorage.GRP_DIR;
        } else {
            Application appTmp = targetApp;
            if (appTmp == null) {
                appTmp = Application.getInstance();
            }
            // let's go ahead and return the right one..
            result = OutputStorage.BASE_DIR_NAME + File.separator + appTmp.getProductCode();
        }
        return result;
    }

    /**
     * Precedence: ODI_FILE, even without CMD_LINE; then the ITM install lookup, which may yield
     * null; then BASE_DIR_NAME/ABC/abc.odi. That last path equals what initOutputDir returns
     * outside command-line mode.
     */
    public static String getBaseOdiFile(Application targetApp) {
        String result;
        if (OutputStorage.ODI_FILE != null && OutputStorage.ODI_FILE.length() > 0) {
            result = OutputStorage.ODI_FILE;
        } else if (MainClass.ITM_INSTALL_DIR != null && MainClass.ITM_INSTALL_DIR.length() > 0) {
            File odiFile = DeploymentHelper.getDeploymentHelper().getODIFile(new File(MainClass.ITM_INSTALL_DIR), targetApp);
            if (odiFile == null) {
                result = null;
            } else {
                result = odiFile.getAbsolutePath();
            }
        } else {
            Application appTmp = targetApp;
            if (appTmp == null) {
                appTmp = Application.getInstance();
            }
            // let's go ahead and return the right one..
            result = OutputStorage.BASE_DIR_NAME + File.separator + appTmp.getProductCode() + File.separator 
                + appTmp.getProductCode().toLowerCase() + ".odi";
        }
        return result;
    }
}
