/*
 * MainClass.main mostly runs in this JVM with System.out captured, and once in a new JVM through
 * TestSupport.run where the exit code is checked. Each test works in a JUnit temporary folder:
 * itm() copies the stubs/itm tree found under the basedir system property, and groups() saves one
 * attribute group there. The assertions check what deployment prints and the files it leaves in
 * that tree.
 */
package com.ibm.itpa.domsupp;

import static com.ibm.itpa.domsupp.TestSupport.read;
import static com.ibm.itpa.domsupp.TestSupport.write;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.itpa.domsupp.data.Column;
import com.ibm.itpa.domsupp.data.ColumnType;
import com.ibm.itpa.domsupp.data.Table;
import com.ibm.itpa.domsupp.storage.OdiStorage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The command line: -deploy, -exporthelp, -help.
 */
public class MainClassTest {

    /**
     * JUnit gives each test its own new folder and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder _tmp = new TemporaryFolder();

    /**
     * System.out is restored in finally even when main throws, so later tests print normally; the
     * autoflushing stream puts all output in the buffer before it is read.
     */
    private static String main(String... args) {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer, true));
        try {
            MainClass.main(args);
        } finally {
            System.setOut(out);
        }
        return buffer.toString();
    }

    /** A copy of the ITM stand-in. */
    private File itm() throws Exception {
        // A fresh copy for each test, so changes one test makes to the tree can't reach another.
        File itm = new File(_tmp.getRoot(), "itm");
        TestSupport.copyDir(new File(System.getProperty("basedir"), "stubs/itm"), itm);
        return itm;
    }

    /** A group folder with one attribute group, CPUTOP. */
    private File groups() throws Exception {
        File groups = _tmp.newFolder("groups");
        Table table = new Table("CPUTOP", "Top_CPU");
        table.addColumn(new Column("ORIGINNODE", "Node", ColumnType.ORIGINNODE));
        table.addColumn(new Column("CPULOAD", "CPU_Load", ColumnType.NUMBER));
        // The test below expects this group in the catalog as *TABLE CPUTOP 36 2.
        OdiStorage.saveTable(new File(groups, "CPUTOP.tbl"), table);
        return groups;
    }

    @Test
    public void deploysAttributeGroupsIntoItmAndRecyclesItsServices() throws Exception {
        File itm = itm();
        File groups = groups();
        File work = _tmp.newFolder("work");

        String printed = main("-deploy", itm.getPath(), "-grpdir", groups.getPath(), "-workdir", work.getPath(),
            "-restart", "-verbose");
        assertTrue(printed, printed.contains("Queries imported. Recycling services...")
            && printed.contains("All necessary services recycled"));
        // Both KPACPUFCST and the new CPUTOP are expected in the ODI, and the copy under pa/config
        // must match it exactly.
        String odi = read(new File(itm, "li6243/cq/data/dockpa"));
        assertTrue(odi.contains("*TABLE: KPACPUFCST") && odi.contains("*TABLE: CPUTOP"));
        assertTrue(read(new File(itm, "li6263/pa/config/dockpa")).equals(odi));
        assertTrue(read(new File(itm, "tables/HUB_STANDIN/RKDSCATL/kpa.cat")).contains("*TABLE CPUTOP 36 2"));
        assertTrue(new File(itm, "tables/cicatrsq/ATTRLIB/kpa.atr").isFile());
        assertTrue(new File(itm, "li6243/cq/sqllib/kpa.his").isFile());
        assertTrue(read(new File(itm, "tables/HUB_STANDIN/TECLIB/kpa.baroc")).contains("Top_CPU ISA KPA_Base"));
        assertTrue(read(new File(itm, "li6263/pa/config/kpa.cfg"))
            .contains("ira affinity=\"0000000000000000000000000000G00000000000000\""));
        assertTrue(read(new File(itm, "li6263/pa/config/kpa_tables.cfg")).contains("oid paftepOutputTopCPU"));
        assertTrue(read(new File(itm, "logs/KfwSQLClient.log")).contains("'KPA.CPUTOP'"));
        String runInfo = read(new File(itm, "config/.ConfigData/RunInfo"));
        assertTrue(runInfo, runInfo.contains("|ms|") && runInfo.contains("|cq|") && runInfo.contains("|pa|"));
        // No deploy folder is expected to remain under the work folder after the run.
        assertFalse(new File(work, "deploy").exists());

        // An empty group folder is expected to be reported as needing no new deployment.
        assertTrue(main("-deploy", itm.getPath(), "-grpdir", _tmp.newFolder("none").getPath())
            .contains("Not required to re-deploy"));
    }

    @Test
    public void restartsOnlyTheInstalledServicesAndExitsWithAnErrorWhenTheDeploymentFails() throws Exception {
        File itm = itm();
        // Removing init.cfg and the pa line from RunInfo makes a tree where TEPS is expected to
        // restart but Performance Analyzer not to be recycled.
        new File(itm, "li6263/pa/config/init.cfg").delete();
        File runInfo = new File(itm, "config/.ConfigData/RunInfo");
        write(runInfo, read(runInfo).replace("1003|pa|localhost_pa_1921|0\n", ""));
        File groups = groups();
        File work = _tmp.newFolder("work");
        String printed = main("-deploy", itm.getPath(), "-grpdir", groups.getPath(), "-workdir", work.getPath(),
            "-restart", "-verbose");
        assertTrue(printed, printed.contains("TEPS restarted.") && !printed.contains("Recycling Performance Analyzer")
            && printed.contains("All necessary services recycled"));

        // no ITM component in the folder
        String run = TestSupport.run(MainClass.class.getName(), "-deploy", _tmp.newFolder("empty").getPath(),
            "-grpdir", groups.getPath(), "-odi", write(new File(work, "dockpa"), TestSupport.ODI).getPath(),
            "-workdir", work.getPath());
        assertTrue(run, run.startsWith("1\n") && run.contains("None of TEMS, TEPS or PA detected"));
    }

    @Test
    public void exportsTheHelpDocument() throws Exception {
        File dir = _tmp.newFolder("help");
        // The printed path must match the absolute path of the exported file exactly.
        assertTrue(main("-exporthelp", "-workdir", dir.getPath()).equals("Help document can be accessed from: "
            + dir.getAbsolutePath() + File.separator + "domsupp_help.html\n"));
        assertTrue(read(new File(dir, "domsupp_help.html")).contains("domsupp_help_files/style.css"));
        assertTrue(new File(dir, "domsupp_help_files/style.css").isFile());
    }

    @Test
    public void printsTheUsageForHelpAndForArgumentsItCannotUse() {
        assertTrue(main("-help").startsWith("java -jar domsupp.jar [args]\n"));
        // Giving only -workdir, with no deployment location, is expected to print the error line
        // followed by the usage.
        String printed = main("-workdir", _tmp.getRoot().getPath());
        assertTrue(printed, printed.startsWith("No deployment location is specified. Unable to proceed!\n"
            + "java -jar domsupp.jar [args]\n"));
        // An unknown argument is expected to print the usage, including the -exporthelp line.
        assertTrue(main("-bogus").contains("-exporthelp\tExport help files to the specified 'workdir'."));
    }
}
