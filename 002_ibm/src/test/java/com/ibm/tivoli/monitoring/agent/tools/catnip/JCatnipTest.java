/*
 * Runs JCatnip and JOdi2His on the TestSupport ODI and checks the files they write. catnip()
 * always passes "-o <out>" first and the ODI path last, with the given options between. It returns
 * the output folder with a trailing separator, so callers append file names. Each test covers one
 * feature: catalog and attribute numbering, naming options, affinity lookup, member lists, load
 * errors, summaries, metadata XML, resource bundles, baroc and map files, pdict, and command-line
 * errors. The tests that launch a separate process read its exit code and console text.
 */
package com.ibm.tivoli.monitoring.agent.tools.catnip;

import static com.ibm.itpa.domsupp.TestSupport.read;
import static com.ibm.itpa.domsupp.TestSupport.run;
import static com.ibm.itpa.domsupp.TestSupport.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.itpa.domsupp.TestSupport;

import java.io.File;
import java.io.IOException;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class JCatnipTest {

    @Rule
    public TemporaryFolder _tmp = new TemporaryFolder();

    private File _odi;
    private File _out;

    @Before
    public void setUp() throws IOException {
        _odi = write(new File(_tmp.getRoot(), "dockpa"), TestSupport.ODI);
        _out = new File(_tmp.getRoot(), "out");
    }

    private String catnip(String... options) throws Exception {
        // Three extra slots hold "-o", its folder and the ODI path.
        String[] args = new String[options.length + 3];
        args[0] = "-o";
        args[1] = _out.getPath();
        System.arraycopy(options, 0, args, 2, options.length);
        args[args.length - 1] = _odi.getPath();
        JCatnip.main(args);
        return _out.getPath() + File.separator;
    }

    @Test
    public void writesCatalogAndAttributesNumberedAcrossTheApplication() throws Exception {
        String out = catnip();
        String cat = read(new File(out + "kpa.cat"));
        // The catalog header carries the application, a 16-digit stamp and the table count. Each
        // table line gives ID, row length and attribute count. T1's offsets 0, 32 and 48 plus
        // LOAD's length of 4 give a row length of 52. Attribute numbers start at 30001 and
        // continue into T2 as 30004 and 30005.
        assertTrue(cat, cat.matches("\\*CATALOG KPA 1\\d{15} 2\n[\\s\\S]*"));
        assertTrue(cat, cat.endsWith("*TABLE T1 52 3\nORIGINNODE S 0 32 30001\nTIMESTAMP T 32 16 30002\n"
            + "LOAD I 48 4 30003\n*TABLE T2 40 2\nORIGINNODE S 0 32 30004\nNAME S 32 8 30005\n"));
        String atr = read(new File(out + "kpa.atr"));
        assertTrue(atr, atr.startsWith("name Table_One.Node\ncolu ORIGINNODE\ntype S\nlen 32\nnumb 30001\naffi "));
        assertTrue(atr, atr.contains("\n\nname Table_Two.Name\ncolu NAME\ntype S\nlen 8\nnumb 30005\naffi "));
    }

    @Test
    public void firstNumberStampBlankAndPrefix() throws Exception {
        // With -f 100, numbering starts at 100, so T2's second attribute, the fifth overall, gets
        // 104. -p renames the outputs to mine.*.
        String out = catnip("-f", "100", "-t", "1261201000000000", "-b", "-p", "mine");
        assertTrue(read(new File(out + "mine.cat")).startsWith("*CATALOG KPA 1261201000000000 2\n*TABLE T1 52 3\n"
            + "ORIGINNODE S 0 32 100\n"));
        assertTrue(read(new File(out + "mine.atr")).contains("numb 104\n affi "));
        assertFalse(new File(out + "kpa.cat").exists());
    }

    @Test
    public void affinityCodeFromAffinityPropertiesElseTheSymbol() throws Exception {
        // affinity.properties is read from the working directory and is deleted in finally so
        // other tests don't pick it up. A symbol it doesn't list is written as "AFF_" plus the
        // name.
        File table = write(new File("affinity.properties"), "tags.AFF_PERFORMANCE_ANALYZER=00G00\n");
        try {
            assertTrue(read(new File(catnip() + "kpa.atr")).contains("\naffi 00G00\n"));
        } finally {
            table.delete();
        }
        write(_odi, TestSupport.ODI.replace("AFF_PERFORMANCE_ANALYZER", "UNKNOWN"));
        assertTrue(read(new File(catnip() + "kpa.atr")).contains("\naffi AFF_UNKNOWN\n"));
    }

    @Test
    public void membersFileLoadsEveryListedOdiIntoOneApplication() throws Exception {
        // The members file lists ODI paths relative to its own folder, and the blank line between
        // entries doesn't end the list. All four tables are summarised, and with -n no kpa.cat is
        // written.
        write(new File(_tmp.getRoot(), "sub/other"), TestSupport.ODI.replace("*APPL: KPA", "*APPL: KXX")
            .replace("T1", "T3").replace("T2", "T4"));
        _odi = write(new File(_tmp.getRoot(), "members"), "dockpa\n\nsub/other\n");
        String out = catnip("-M", "-n", "-s");
        assertEquals("Table T1 (Table_One): 3 attributes, row length 52\nTable T2 (Table_Two): 2 attributes, row length 40\n"
            + "Table T3 (Table_One): 3 attributes, row length 52\nTable T4 (Table_Two): 2 attributes, row length 40\n",
            read(new File(out + "kpa.summary")));
        assertFalse(new File(out + "kpa.cat").exists());
    }

    @Test
    public void loadFailsNamingTheFile() throws Exception {
        // Both failures, an absent file and a file with no *APPL line, raise an IOException that
        // names the file.
        ODI_Loader loader = new ODI_Loader();
        try {
            loader.load(_tmp.getRoot() + "/missing");
            fail();
        } catch (IOException ex) {
            assertTrue(ex.getMessage().contains("missing"));
        }
        try {
            loader.load(write(new File(_tmp.getRoot(), "noappl"), "*TABLE: T1\n*OBJECT: One\n").getPath());
            fail();
        } catch (IOException ex) {
            assertTrue(ex.getMessage().contains("noappl"));
        }
    }

    @Test
    public void summaryTypes() throws Exception {
        // The summary type is accepted as a long option with "=", as an attached -S argument, or
        // as the next word.
        String out = catnip("--summary", "--summary-type=csv");
        assertEquals("ID,Name,Attributes,RowLength\nT1,Table_One,3,52\nT2,Table_Two,2,40\n", read(new File(out + "kpa.summary")));
        catnip("-s", "-Stab");
        assertEquals("ID\tName\tAttributes\tRowLength\nT1\tTable_One\t3\t52\nT2\tTable_Two\t2\t40\n",
            read(new File(out + "kpa.summary")));
        catnip("-s", "-S", "xml");
        assertEquals("<summary appl=\"KPA\">\n  <table id=\"T1\" name=\"Table_One\" attributes=\"3\" rowlength=\"52\"/>\n"
            + "  <table id=\"T2\" name=\"Table_Two\" attributes=\"2\" rowlength=\"40\"/>\n</summary>\n",
            read(new File(out + "kpa.summary")));
    }

    @Test
    public void metadataHoldsTheDataModelEscaped() throws Exception {
        // Names are escaped for XML attributes (&, <, ", >). A column that is not part of the key
        // has primarykey -1.
        write(_odi, TestSupport.ODI.replace("Table_Two", "R&D_<\"2\">"));
        String xml = read(new File(catnip("-n", "-m") + "kpa.xml"));
        assertTrue(xml, xml.contains("<application code=\"KPA\" affinity=\"AFF_PERFORMANCE_ANALYZER\">\n"
            + "  <table id=\"T1\" name=\"Table_One\" visible=\"true\">\n"
            + "    <attribute id=\"ORIGINNODE\" name=\"Node\" type=\"ORIGINNODE\" length=\"32\" primarykey=\"0\" "
            + "behaviour=\"NOT_SET\"/>\n"));
        assertTrue(xml, xml.contains("<attribute id=\"LOAD\" name=\"Load\" type=\"NUMBER\" length=\"4\" "
            + "primarykey=\"-1\" behaviour=\"GAUGE\"/>\n  </table>\n"
            + "  <table id=\"T2\" name=\"R&amp;D_&lt;&quot;2&quot;&gt;\" visible=\"false\">\n"));
        assertTrue(xml, xml.endsWith("primarykey=\"2\" behaviour=\"NOT_SET\"/>\n  </table>\n</application>\n"));
    }

    @Test
    public void resourceBundleCaptionsWithRegisteredName() throws Exception {
        // -R puts bundle.register on the first line. Captions replace underscores in names with
        // spaces, so Table_One becomes "Table One".
        String properties = read(new File(catnip("-n", "-r", "-R", "extra.bundle") + "kpa.properties"));
        assertTrue(properties, properties.startsWith("bundle.register=extra.bundle\nKPA.T1=Table One\n"
            + "KPA.T1.ORIGINNODE=Node\nKPA.T1.TIMESTAMP=Timestamp\nKPA.T1.LOAD=Load\nKPA.T2=Table Two\n"));
    }

    @Test
    public void barocWithProductAndBaseAndTecMapMergedWithEventMap() throws Exception {
        // -B alone declares KPA_Base ISA Omegamon_Base; "-BKPX,My_Base" sets both the product
        // prefix and the base class.
        String out = catnip("-n", "-B");
        assertTrue(read(new File(out + "kpa.baroc")).contains("KPA_Base ISA Omegamon_Base\n"));
        File eventMap = write(new File(_tmp.getRoot(), "event.map"), "Table_One.load = X.Y\nOther.slot = X.Z\n");
        catnip("-n", "-BKPX,My_Base", "-P", "-T", "-e", eventMap.getPath());
        String baroc = read(new File(out + "kpa.baroc"));
        assertTrue(baroc, baroc.contains("        KPX_Base ISA My_Base\n") && baroc.contains("Table_Two ISA KPX_Base\n")
            && baroc.contains("                load:\tINTEGER;\n"));
        // The generated mapping for Table_One.load replaces the event map's entry. Other.slot,
        // which matches no generated slot, is kept at the end. -T adds "multiplier 1" to the
        // numeric attribute.
        assertEquals("Table_One.node = T1.ORIGINNODE\nTable_One.timestamp = T1.TIMESTAMP\n"
            + "Table_One.load = T1.LOAD, multiplier 1\nTable_Two.node = T2.ORIGINNODE\nTable_Two.name = T2.NAME\n"
            + "Other.slot = X.Z\n", read(new File(out + "kpa.map")));
    }

    @Test
    public void pdictFromCtlfin() throws Exception {
        File ctlfin = write(new File(_tmp.getRoot(), "ctlfin"), "CTLFIN line\n");
        // The pdict is the ctlfin text followed by one "APPL.ID rowlength" line per table. A
        // missing ctlfin raises an IOException naming it.
        assertEquals("CTLFIN line\nKPA.T1 52\nKPA.T2 40\n", read(new File(catnip("-c", ctlfin.getPath()) + "kpa.pdict")));
        try {
            catnip("-c", _tmp.getRoot() + "/nofile");
            fail();
        } catch (IOException ex) {
            assertTrue(ex.getMessage().contains("nofile"));
        }
    }

    @Test
    public void versionUsageAndOptionErrors() throws Exception {
        String main = JCatnip.class.getName();
        // run() returns the exit code on the first line, then the output. An unknown option exits
        // with 255 and prints the usage text.
        assertEquals("0\nJCatnip version 0.52\n", run(main, "-v"));
        String unknown = run(main, "-x", _odi.getPath());
        assertTrue(unknown, unknown.startsWith("255\n") && unknown.contains("Unrecognized option")
            && unknown.contains("java -jar jcatnip.jar [OPTIONS] <odi>"));
        assertTrue(run(main, "-o", "out").contains("Missing ODI filename"));
        assertTrue(run(main, "-P", _odi.getPath()).contains("-P, --map option requires -B"));
        assertTrue(run(main, "-B", "-T", _odi.getPath()).contains("-T, --tec-multiplier requires the -P"));
    }

    @Test
    public void historyConfigurationOfTheTablesNotExcluded() throws Exception {
        // -d marks the tables that collect ('Y'), -x leaves a table out, and -r and -f set
        // retention and trim frequency. In the second run, without -o, kpa.his is written next to
        // the ODI. There T2 collects with the defaults 24 and 1, and T1 gets 'N'.
        JOdi2His.main(new String[] { "-n", "Name", "-d", "T1", "-x", "T2", "-r", "48", "-f", "4", "-o", _out.getPath(),
                _odi.getPath() });
        assertEquals("*   Name\n*   History configuration for KPA\nINSERT INTO KFWHISTCFG (APPL, TABLENAME, COLLECT, "
            + "RETAIN, TRIMFREQ) VALUES ('KPA', 'T1', 'Y', 48, 4);\n", read(new File(_out, "kpa.his")));
        JOdi2His.main(new String[] { "-d", "T2", _odi.getPath() });
        String his = read(new File(_tmp.getRoot(), "kpa.his"));
        assertTrue(his, his.startsWith("*   History configuration for KPA\n")
            && his.contains("VALUES ('KPA', 'T1', 'N', 24, 1);\n") && his.contains("VALUES ('KPA', 'T2', 'Y', 24, 1);\n"));
        assertEquals("0\nJOdi2His version 0.16\n", run(JOdi2His.class.getName(), "-v"));
    }
}
