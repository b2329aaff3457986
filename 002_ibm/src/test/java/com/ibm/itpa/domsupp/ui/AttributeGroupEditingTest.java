/*
 * Drives the main window's table and attribute editing through MainContentAdapter and its
 * adapters, with no frame shown. Before each test the KPA work area under
 * OutputStorage.BASE_DIR_NAME is deleted, the ODI text from TestSupport is written to a temporary
 * file, and its path is stored as the "current.odi" preference. LoadAppAdapter.checkPrevLoad then
 * loads it into the shared Application instance. Each test then adds, copies, saves or unlocks
 * tables, or edits grid cells and text fields. The Swing components involved are found by walking
 * the component tree. Assertions check both the in-memory tables and the files saved in the work
 * area.
 */
package com.ibm.itpa.domsupp.ui;

import static com.ibm.itpa.domsupp.TestSupport.read;
import static com.ibm.itpa.domsupp.TestSupport.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.itpa.domsupp.TestSupport;
import com.ibm.itpa.domsupp.data.Application;
import com.ibm.itpa.domsupp.data.Column;
import com.ibm.itpa.domsupp.data.ColumnType;
import com.ibm.itpa.domsupp.data.Table;
import com.ibm.itpa.domsupp.storage.OutputStorage;
import com.ibm.itpa.domsupp.storage.PropStorage;
import com.ibm.itpa.domsupp.ui.adapters.AddTableAdapter;
import com.ibm.itpa.domsupp.ui.adapters.LoadAppAdapter;
import com.ibm.itpa.domsupp.ui.adapters.SaveAppAdapter;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.PropertyResourceBundle;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.text.AbstractDocument;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The window's attribute group jobs, through its adapters (the frame itself needs a display).
 */
public class AttributeGroupEditingTest {

    /**
     * JUnit gives each test a fresh folder and deletes it afterwards; it holds only the source
     * ODI, while saved files go to _workDir.
     */
    @Rule
    public TemporaryFolder _tmp = new TemporaryFolder();

    /**
     * The singleton that the load in setUp fills, so assertions on _app see the tables the
     * adapters loaded, added or copied.
     */
    private final Application _app = Application.getInstance();
    /**
     * The work area for application KPA, where the loaded ODI is copied as kpa.odi and saved
     * tables appear as .tbl files.
     */
    private final File _workDir = new File(OutputStorage.BASE_DIR_NAME, "KPA");
    private MainContentAdapter _main;

    @Before
    public void loadApplicationFromOdi() throws Exception {
        // Deleting leftovers first keeps earlier runs out of the exact directory listing compared
        // in addDuplicateDeleteAndSaveTables.
        DeploymentHelper.removeDirRecurse(_workDir);
        _workDir.getParentFile().mkdirs(); // the user's home folder, where the tool keeps its work area
        File odi = write(_tmp.newFile("dockpa"), TestSupport.ODI);
        // checkPrevLoad finds the ODI through this preference, so the property must be saved
        // before the load runs.
        PropStorage.getInstance().saveProperty("current.odi", odi.getPath());
        _main = new MainContentAdapter();
        new LoadAppAdapter(_main).checkPrevLoad();
    }

    /** The components of the given class in the container, in layout order. */
    private static <T> List<T> find(Container container, Class<T> type, List<T> found) {
        for (Component component : container.getComponents()) {
            if (type.isInstance(component)) {
                found.add(type.cast(component));
            }
            if (component instanceof Container) {
                find((Container) component, type, found);
            }
        }
        return found;
    }

    /**
     * In layout order, the first three fields hold the application code, the affinity and the
     * table count, which the load test reads by index.
     */
    private List<JTextField> fields() {
        return find(_main.getComponent(), JTextField.class, new ArrayList<JTextField>());
    }

    @Test
    public void loadsTheOdiLockedThenReloadsAndSwitchesToTheLastApplication() throws Exception {
        // Right after loading, the two ODI tables are locked, the first one is current, and
        // kpa.odi in the work area matches the source text byte for byte.
        assertEquals("KPA", fields().get(0).getText());
        assertEquals("AFF_PERFORMANCE_ANALYZER", fields().get(1).getText());
        assertEquals("2", fields().get(2).getText());
        assertTrue(_app.getTables()[0].isReadOnly() && _app.getTables()[1].isReadOnly());
        assertEquals("T1", _main.getTableContentAdapter().getCurrentTable().getID());
        assertEquals(TestSupport.ODI, read(new File(_workDir, "kpa.odi")));

        // Add a table, save, empty the in-memory list and load again. The reload brings back T1
        // and T2 still locked plus NEWTABL1 unlocked, and the count field goes from 2 to 3.
        new AddTableAdapter(_main).addNewTable(_app);
        SaveAppAdapter.saveApp(_app);
        _app.clearTables();
        assertTrue(Arrays.asList(LoadAppAdapter.getAvailableApplications()).contains(_app));
        new LoadAppAdapter(_main).checkPrevLoad();
        Table[] tables = _app.getTables();
        assertEquals("T1 T2 NEWTABL1", tables[0].getID() + " " + tables[1].getID() + " " + tables[2].getID());
        assertTrue(tables[1].isReadOnly() && !tables[2].isReadOnly());
        assertEquals("3", fields().get(2).getText());

        // a preference reads back as it was saved
        PropStorage.getInstance().saveProperty("odi.dir", "C:\\odi\\new\nline");
        // PropertyResourceBundle reads the file with the standard properties escaping, so the
        // backslashes and the embedded newline match only if saveProperty escaped them when
        // writing.
        assertEquals("C:\\odi\\new\nline", new PropertyResourceBundle(new StringReader(
            read(new File(OutputStorage.BASE_DIR_NAME, "DomSuppPref.properties")))).getString("odi.dir"));
    }

    @Test
    public void addDuplicateDeleteAndSaveTables() throws Exception {
        // Two new tables and a copy of T1 make five tables. The second new table is New_Table_2 /
        // NEWTABL2 with the default ORIGINNODE and TIMESTAMP columns. The copy is Table_One_2 /
        // T1_2, keeps T1's 3 columns, is unlocked and becomes the current table.
        AddTableAdapter adapter = new AddTableAdapter(_main);
        adapter.addNewTable(_app);
        adapter.addNewTable(_app);
        adapter.copyTable(_app, _app.getTables()[0]);
        Table[] tables = _app.getTables();
        assertEquals("New_Table_2 NEWTABL2", tables[3].getName() + " " + tables[3].getID());
        assertEquals("ORIGINNODE TIMESTAMP", tables[3].getColumnAt(0).getID() + " " + tables[3].getColumnAt(1).getID());
        assertEquals("Table_One_2 T1_2 3", tables[4].getName() + " " + tables[4].getID() + " " + tables[4].getColumnCount());
        assertFalse(tables[4].isReadOnly());
        assertEquals("T1_2", _main.getTableContentAdapter().getCurrentTable().getID());
        // Copying T1 again takes the next free suffix, giving Table_One_3 / T1_3.
        adapter.copyTable(_app, tables[0]);
        assertEquals("Table_One_3 T1_3", _app.getTables()[5].getName() + " " + _app.getTables()[5].getID());

        // After the second save, NEWTABL2.tbl is gone from the work area. NEWTABL1, T1_2 and T1_3
        // each have a .tbl file, and the locked T1 and T2 have none.
        SaveAppAdapter.saveApp(_app);
        _app.removeTable(tables[3]);
        SaveAppAdapter.saveApp(_app);
        String[] saved = _workDir.list();
        Arrays.sort(saved);
        assertEquals("[NEWTABL1.tbl, T1_2.tbl, T1_3.tbl, kpa.odi]", Arrays.toString(saved));
    }

    @Test
    public void editingAttributeCellsChangesTheColumns() {
        // A new table starts with two columns, so Add Attribute creates row 2. The loop clicks
        // every button carrying that text.
        new AddTableAdapter(_main).addNewTable(_app);
        Table table = _main.getTableContentAdapter().getCurrentTable();
        JTable grid = find(_main.getComponent(), JTable.class, new ArrayList<JTable>()).get(0);
        for (JButton button : find(_main.getComponent(), JButton.class, new ArrayList<JButton>())) {
            if (button.getText().equals("Add Attribute")) {
                button.doClick();
            }
        }
        // Each setValueAt on the grid writes through to the matching property of the table's third
        // Column, read back below.
        grid.setValueAt("PROCNAME", 2, TableContentAdapter.ATTR_ID_INDEX);
        grid.setValueAt("Process_Name", 2, TableContentAdapter.ATTR_NAME_INDEX);
        grid.setValueAt(ColumnType.STRING, 2, TableContentAdapter.ATTR_TYPE_INDEX);
        grid.setValueAt(Integer.valueOf(64), 2, TableContentAdapter.ATTR_LENGTH_INDEX);
        grid.setValueAt(Integer.valueOf(3), 2, TableContentAdapter.ATTR_PK_INDEX);
        Column column = table.getColumnAt(2);
        assertEquals("PROCNAME Process_Name STRING 64 0", column.getID() + " " + column.getName() + " "
            + column.getColumnType() + " " + column.getLength() + " " + column.getPrimaryKeyIndex());

        // Length is editable for a STRING column; setting the type to NUMBER makes it read-only.
        // Row 0's name is not editable, and once a locked base table is selected the ID cell is
        // not editable either.
        assertTrue(grid.isCellEditable(2, TableContentAdapter.ATTR_LENGTH_INDEX));
        assertFalse(grid.isCellEditable(0, TableContentAdapter.ATTR_NAME_INDEX));
        grid.setValueAt(ColumnType.NUMBER, 2, TableContentAdapter.ATTR_TYPE_INDEX);
        assertFalse(grid.isCellEditable(2, TableContentAdapter.ATTR_LENGTH_INDEX));
        _main.getTableListAdapter().setSelectedTable(_app.getTables()[0]);
        assertFalse(grid.isCellEditable(2, TableContentAdapter.ATTR_ID_INDEX));
    }

    @Test
    public void unlockingABaseTableMakesItEditableAndShowsItSo() throws Exception {
        // The list's renderer draws a locked table as disabled and shows its name, Table_One,
        // rather than its ID.
        JList list = find(_main.getComponent(), JList.class, new ArrayList<JList>()).get(0);
        Table table = _app.getTables()[0];
        TableListCellRenderer renderer = (TableListCellRenderer) list.getCellRenderer();
        Component cell = renderer.getListCellRendererComponent(list, table, 0, false, false);
        assertFalse(cell.isEnabled());
        assertEquals("Table_One", renderer.getText());

        // Unlocking a base table makes its cell render enabled, writes T1.tbl to the work area and
        // removes the T1 entry from kpa.odi.
        OutputStorage.removeTableFromBase(_app, table);
        assertTrue(renderer.getListCellRendererComponent(list, table, 0, false, false).isEnabled());
        assertTrue(new File(_workDir, "T1.tbl").isFile());
        assertFalse(read(new File(_workDir, "kpa.odi")).contains("*TABLE: T1"));
    }

    @Test
    public void idAndNameFieldsTakeLettersDigitsAndUnderscoreUpToTheirLength() throws Exception {
        // With the second argument true, letters are upper-cased; with false, case is kept. Space
        // and % are dropped and underscore is kept.
        JTextField id = new JTextField();
        ((AbstractDocument) id.getDocument()).setDocumentFilter(new AttrIDNameDocFilter(16, true));
        id.replaceSelection("cpu load%");
        assertEquals("CPULOAD", id.getText());

        JTextField name = new JTextField();
        ((AbstractDocument) name.getDocument()).setDocumentFilter(new AttrIDNameDocFilter(32, false));
        name.setText("cpu load%_1");
        assertEquals("cpuload_1", name.getText());

        JTextField ident = new JTextField();
        ((AbstractDocument) ident.getDocument()).setDocumentFilter(new AttrIDNameDocFilter(10, true));
        // The 16-letter text is cut to the filter's limit of 10.
        ident.setText("abcdefghijklmn");
        assertEquals("ABCDEFGHIJ", ident.getText());
        ident.select(0, 3);
        // Replacing 3 selected characters with 4 would give 11, over the limit of 10. Only "XY_"
        // is inserted and Z is dropped, giving XY_DEFGHIJ.
        ident.replaceSelection("xy_z");
        assertEquals("XY_DEFGHIJ", ident.getText());
    }
}
