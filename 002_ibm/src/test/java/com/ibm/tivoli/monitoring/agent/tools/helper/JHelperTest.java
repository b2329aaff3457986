/*
 * Runs JHelper in both directions. A helper control file saved by HelperStorage for table T1
 * becomes SQL that seeds KFWQUERY, with NODEL and NOCOMMENT dropping the DELETE and the comment
 * lines. A SELECT statement given with the SQL flag becomes a control file listing table, columns
 * and predicate.
 */
package com.ibm.tivoli.monitoring.agent.tools.helper;

import static com.ibm.itpa.domsupp.TestSupport.read;
import static com.ibm.itpa.domsupp.TestSupport.run;
import static com.ibm.itpa.domsupp.TestSupport.write;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.itpa.domsupp.TestSupport;
import com.ibm.itpa.domsupp.data.Application;
import com.ibm.itpa.domsupp.storage.HelperStorage;
import com.ibm.itpa.domsupp.storage.OdiStorage;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class JHelperTest {

    @Rule
    public TemporaryFolder _tmp = new TemporaryFolder();

    @Test
    public void controlFileToQuerySeedSql() throws Exception {
        Application app = new Application();
        OdiStorage.loadApp(write(_tmp.newFile("dockpa"), TestSupport.ODI), app);
        File control = _tmp.newFile("KPA-T1.helper");
        // HelperStorage writes T1's control file, which JHelper then reads as its first argument.
        HelperStorage.saveTable(control, app.getTables()[0], app);
        File sql = new File(_tmp.getRoot(), "KPA-T1.sql");
        JHelper.main(new String[] { control.getPath(), sql.getPath() });
        String seed = read(sql);
        assertTrue(seed, seed.contains("DELETE FROM KFWQUERY   WHERE ID       =\n 'KPA.T1';")
            && seed.contains("INSERT INTO KFWQUERY") && seed.contains("'Table One'"));

        // With NODEL and NOCOMMENT the rewritten file keeps the insert but has neither the DELETE
        // nor the "* IDENT=" comment.
        JHelper.main(new String[] { control.getPath(), sql.getPath(), "NODEL", "NOCOMMENT" });
        seed = read(sql);
        assertFalse(seed, seed.contains("DELETE") || seed.contains("* IDENT=KPA.T1"));
    }

    @Test
    public void selectStatementToControlFile() throws Exception {
        File select = write(_tmp.newFile("q.sql"), "SELECT ORIGINNODE, LOAD FROM KPA.T1 WHERE ORIGINNODE = 'n';\n");
        File control = new File(_tmp.getRoot(), "q.ctl");
        // The "SQL" flag reverses the direction. Each selected column gets its own COLUMNS line,
        // and the WHERE clause becomes PRED.
        run(JHelper.class.getName(), select.getPath(), control.getPath(), "SQL");
        String text = read(control);
        assertTrue(text, text.contains("TABLE=KPA.T1;\nCOLUMNS=ORIGINNODE;\nCOLUMNS=LOAD;\nPRED=ORIGINNODE = 'n';"));
    }
}
