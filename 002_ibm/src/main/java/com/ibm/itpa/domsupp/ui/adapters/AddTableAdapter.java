/*
 * Adds tables to an Application in one of two ways. It can build a fresh table with two preset
 * columns, or copy an existing table under a free ID and name. Both paths add the table to the
 * app, reload the main content view and the table list, and then select the new table. The reload
 * must come before selection so that the list already holds the table.
 */
package com.ibm.itpa.domsupp.ui.adapters;

import com.ibm.itpa.domsupp.data.Application;
import com.ibm.itpa.domsupp.data.Column;
import com.ibm.itpa.domsupp.data.ColumnType;
import com.ibm.itpa.domsupp.data.Table;
import com.ibm.itpa.domsupp.ui.MainContentAdapter;

import java.util.logging.Level;
import java.util.logging.Logger;

public class AddTableAdapter {
    private static final Logger LOGGER = Logger.getLogger(AddTableAdapter.class.getName());

    /**
     * The next free index is appended to each default, giving for example NEWTABL1 and
     * New_Table_1.
     */
    private static final String DEFAULT_ID = "NEWTABL";
    private static final String DEFAULT_NAME = "New_Table_";

    private MainContentAdapter _mainContentAdapter;

    public AddTableAdapter(MainContentAdapter mainContentAdapter) {
        _mainContentAdapter = mainContentAdapter;
    }

    public void copyTable(Application app, Table originTable) {
        // clones the table
        Table newTable = originTable.cloneTable();
        // IDs of up to 8 characters are kept whole and longer ones are cut to 8 before a suffix is
        // added, so "ABCDEFGHIJ" becomes the base "ABCDEFGH" and then "ABCDEFGH_2".
        if (originTable.getID().length() < 9) {
            newTable.setID(getUnusedID(app, originTable.getID()));
        } else {
            newTable.setID(getUnusedID(app, originTable.getID().substring(0, 8)));
        }
        // Names work the same way with a 30-character limit.
        if (originTable.getName().length() < 31) {
            newTable.setName(getUnusedName(app, originTable.getName()));
        } else {
            newTable.setName(getUnusedName(app, originTable.getName().substring(0, 30)));
        }
        // The clone is made editable; SaveAppAdapter writes only tables that are not read-only.
        newTable.setReadOnly(false);
        app.addTable(newTable);
        _mainContentAdapter.loadApp(app);
        _mainContentAdapter.getTableListAdapter().loadNewApp(app);
        _mainContentAdapter.getTableListAdapter().setSelectedTable(newTable);
    }

    public void addNewTable(Application app) {
        LOGGER.log(Level.FINER, "Adding new table to application: " + app.getProductCode());
        // The same index is used for both the ID and the name, so a clash on either one moves both
        // on.
        int index = getFirstUnusedIndex(app);
        Table newTable = new Table(DEFAULT_ID + index, DEFAULT_NAME + index);
        Column newColumn = new Column("ORIGINNODE", "Node", ColumnType.ORIGINNODE);
        newColumn.setPrimaryKeyIndex(0);
        newTable.addColumn(newColumn);
        newColumn = new Column("TIMESTAMP", "Timestamp", ColumnType.TIMESTAMP);
        newColumn.setPrimaryKeyIndex(0);
        newTable.addColumn(newColumn);
        app.addTable(newTable);
        _mainContentAdapter.loadApp(app);
        _mainContentAdapter.getTableListAdapter().loadNewApp(app);
        _mainContentAdapter.getTableListAdapter().setSelectedTable(newTable);
    }

    /**
     * Starts at 1 and stops at the first index whose ID and name are both unused; if only NEWTABL1
     * exists, this returns 2.
     */
    private static int getFirstUnusedIndex(Application app) {
        int index = 1;
        while (isIdNameExists(app, DEFAULT_ID + index, DEFAULT_NAME + index)) {
            index++;
        }
        return index;
    }

    /**
     * Tries name_2, name_3 and so on, comparing against every table name without regard to case.
     * At ident 10, 20 and so on, the last character of the base is dropped, so for "Orders" with
     * _2 to _9 taken, the next try is "Order_10". The table array is read once, before the loop.
     */
    private String getUnusedName(Application app, String name) {
        String unusedName = name + "_2";
        boolean exist = false;
        int index, ident;
        ident = 2;
        Table tabs[] = app.getTables();
        do {
            exist = false;
            for (index = 0; index < tabs.length; index++) {
                if (tabs[index].getName().equalsIgnoreCase(unusedName)) {
                    exist = true;
                    break;
                }
            }
            if (exist) {
                ident++;
                if (ident % 10 == 0) {
                    name = name.substring(0, name.length() - 1); // trim the base every tenth attempt to limit the length
                }
                unusedName = name + "_" + ident;
            }
        } while (exist);
        return unusedName;
    }

    /**
     * Same search as getUnusedName, but against table IDs.
     */
    private String getUnusedID(Application app, String id) {
        String unusedId = id + "_2";
        boolean exist = false;
        int index, ident;
        ident = 2;
        Table tabs[] = app.getTables();
        do {
            exist = false;
            for (index = 0; index < tabs.length; index++) {
                if (tabs[index].getID().equalsIgnoreCase(unusedId)) {
                    exist = true;
                    break;
                }
            }
            if (exist) {
                ident++;
                if (ident % 10 == 0) {
                    id = id.substring(0, id.length() - 1); // trim the base every tenth attempt to limit the length
                }
                unusedId = id + "_" + ident;
            }
        } while (exist);
        return unusedId;
    }

    /**
     * Returns true if any table matches the ID or the name, ignoring case; an app with no tables
     * gives false.
     */
    private static boolean isIdNameExists(Application app, String id, String name) {
        boolean exists = false;
        Table[] tables = app.getTables();
        for (int i = 0; i < tables.length; i++) {
            if (tables[i].getID().equalsIgnoreCase(id)
                || tables[i].getName().equalsIgnoreCase(name)) {
                exists = true;
                break;
            }
        }
        return exists;
    }
}
