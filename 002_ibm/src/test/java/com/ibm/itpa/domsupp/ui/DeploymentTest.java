/*
 * Runs the window's Action menu steps headless against the loaded KPA application plus one added
 * table, NEWTABL1. generate() repeats the file-generation sequence, and the first test checks the
 * deploy folder it returns. The other two tests call DeploymentHelper.deploy, once into an empty
 * depot and once into a copy of the stubs/itm tree. They check the resulting layout and what
 * _listener recorded. Every listener callback appends to _progress, so assertions match on its
 * text and pass it as the failure message.
 */
package com.ibm.itpa.domsupp.ui;

import static com.ibm.itpa.domsupp.TestSupport.read;
import static com.ibm.itpa.domsupp.TestSupport.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.itpa.domsupp.TestSupport;
import com.ibm.itpa.domsupp.data.Application;
import com.ibm.itpa.domsupp.data.Table;
import com.ibm.itpa.domsupp.storage.OutputStorage;
import com.ibm.itpa.domsupp.storage.PropStorage;
import com.ibm.itpa.domsupp.ui.adapters.AddTableAdapter;
import com.ibm.itpa.domsupp.ui.adapters.LoadAppAdapter;
import com.ibm.itpa.domsupp.ui.adapters.SaveAppAdapter;

import java.io.File;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The window's Action menu: generate the deployment files, lay them out as a depot, deploy them into ITM.
 */
public class DeploymentTest {

    @Rule
    public TemporaryFolder _tmp = new TemporaryFolder();

    private final Application _app = Application.getInstance();
    /**
     * Holds, in arrival order, each progress message on its own line, any appended text, and
     * finally the completion line.
     */
    private final StringBuffer _progress = new StringBuffer();
    private final IDeploymentListener _listener = new IDeploymentListener() {
        public void progressChanged(int percentage, String message) {
            _progress.append(message).append('\n');
        }

        public void textAppended(String text) {
            _progress.append(text);
        }

        // The "failed: " or "completed: " prefix lets the deploy tests match the final status at
        // the end of the buffer.
        public void completed(boolean isErr, String message) {
            _progress.append(isErr ? "failed: " : "completed: ").append(message);
        }
    };

    @Before
    public void loadApplicationWithANewTable() throws Exception {
        File workDir = new File(OutputStorage.BASE_DIR_NAME, "KPA");
        // Same setup as AttributeGroupEditingTest, so kpa.odi and the saved tables start from a
        // clean work area.
        DeploymentHelper.removeDirRecurse(workDir);
        workDir.getParentFile().mkdirs();
        PropStorage.getInstance().saveProperty("current.odi", write(_tmp.newFile("dockpa"), TestSupport.ODI).getPath());
        MainContentAdapter main = new MainContentAdapter();
        new LoadAppAdapter(main).checkPrevLoad();
        // Adding NEWTABL1 gives the generators one unlocked table; every output checked below
        // mentions it.
        new AddTableAdapter(main).addNewTable(_app);
    }

    /** Action > Generate deployment files, as FrameAdapter runs it. */
    private File generate() {
        // Both folders are created before anything is written into them. saveApp runs before the
        // generators so they see NEWTABL1.
        File deployDir = OutputStorage.initDeploymentDir(_app);
        OutputStorage.initHelperDir(_app);
        SaveAppAdapter.saveApp(_app);
        OutputStorage.generateDeploymentFiles(_app);
        OutputStorage.generateHelperFiles(_app);
        OutputStorage.runCatnip(_app);
        OutputStorage.runOdi2His(_app);
        OutputStorage.generateCfgFiles(_app);
        OutputStorage.generateBarocFile(_app);
        OutputStorage.generateQueriesCleanupFile(_app);
        return deployDir;
    }

    @Test
    public void generatesTheSupportFilesInTheDeployFolder() throws Exception {
        // The listing holds one KPA-<id>.sql only for NEWTABL1, next to the catalog, attribute,
        // history, baroc, config and cleanup files.
        File deployDir = generate();
        String[] files = deployDir.list();
        Arrays.sort(files);
        assertEquals("[KPA-NEWTABL1.sql, dockpa, kpa.atr, kpa.baroc, kpa.cat, kpa.his, kpa_iradef.cfg, kpa_tables.cfg, "
            + "qCleanup.sql]", Arrays.toString(files));
        // The copied ODI is the source text followed by an appended *REM block.
        assertTrue(read(new File(deployDir, "dockpa")).startsWith(TestSupport.ODI + "\n*REM: ------"));
        assertTrue(read(new File(deployDir, "kpa.cat")).contains("\n*TABLE NEWTABL1 48 2\n"));
        assertTrue(read(new File(deployDir, "kpa.atr")).contains("affi 0000000000000000000000000000G00000000000000"));
        assertTrue(read(new File(deployDir, "kpa.his")).contains("'KPA', 'NEWTABL1', 'Y', 24, 1);"));
        assertTrue(read(new File(deployDir, "KPA-NEWTABL1.sql")).contains("'KPA.NEWTABL1'"));
        assertTrue(read(new File(deployDir, "kpa.baroc")).contains("New_Table_1 ISA KPA_Base"));
        assertTrue(read(new File(deployDir, "qCleanup.sql")).contains("TABLENAME <> 'KPA.NEWTABL1'"));
    }

    @Test
    public void createsADepotLaidOutAsAnItmInstallation() throws Exception {
        generate();
        File depot = _tmp.newFolder("depot");
        DeploymentHelper.getDeploymentHelper().deploy(depot, _listener, false);
        // Deploying with false into an empty folder lays the files out in ITM's directory
        // structure and reports success with the target path.
        assertTrue(_progress.toString(), _progress.toString().endsWith("completed: Successfully deploy to ITM installation:\n  "
            + depot.getAbsolutePath()));
        assertTrue(read(new File(depot, "li6243/cq/data/dockpa")).contains("*TABLE: NEWTABL1"));
        assertTrue(new File(depot, "li6243/cq/sqllib/kpa.his").isFile());
        assertTrue(read(new File(depot, "li6263/pa/config/kpa.cfg")).contains("iratabledef name=NEWTABL1"));
        assertTrue(new File(depot, "li6263/pa/config/kpa_tables.cfg").isFile());
        assertTrue(new File(depot, "li6263/pa/tables/ATTRLIB/kpa.atr").isFile());
        assertTrue(new File(depot, "tables/cicatrsq/RKDSCATL/kpa.cat").isFile());
        assertTrue(new File(depot, "tables/cicatrsq/TECLIB/kpa.baroc").isFile());
    }

    @Test
    public void deploysIntoItmImportingTheQueries() throws Exception {
        generate();
        File itm = new File(_tmp.getRoot(), "itm");
        // The ITM tree is copied from the folder named by the basedir system property into the
        // temporary root, so deploying changes only the copy.
        TestSupport.copyDir(new File(System.getProperty("basedir"), "stubs/itm"), itm);
        // every table locked, as after deploying: the lock prompt needs a display
        Table[] tables = _app.getTables();
        for (int i = 0; i < tables.length; i++) {
            tables[i].setReadOnly(true);
        }
        OutputStorage.RESTART = false;
        // Deploying with true into the copied tree imports the query SQL with KfwSQLClient, whose
        // log then names KPA.NEWTABL1. The ODI and catalog also land in their installed folders.
        DeploymentHelper.getDeploymentHelper().deploy(itm, _listener, true);
        assertTrue(_progress.toString(), _progress.toString().contains("I KfwSQLClient imported ")
            && _progress.toString().contains("completed: Successfully deploy"));
        assertTrue(read(new File(itm, "logs/KfwSQLClient.log")).contains("'KPA.NEWTABL1'"));
        assertTrue(read(new File(itm, "li6263/pa/config/dockpa")).contains("*TABLE: NEWTABL1"));
        assertTrue(new File(itm, "tables/HUB_STANDIN/RKDSCATL/kpa.cat").isFile());
    }
}
