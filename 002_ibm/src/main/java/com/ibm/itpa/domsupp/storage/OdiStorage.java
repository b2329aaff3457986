package com.ibm.itpa.domsupp.storage;

import com.ibm.itpa.domsupp.data.Application;
import com.ibm.itpa.domsupp.data.Column;
import com.ibm.itpa.domsupp.data.ColumnBehav;
import com.ibm.itpa.domsupp.data.ColumnType;
import com.ibm.itpa.domsupp.data.Table;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class contains methods for saving and loading the contents of the ODI
 * work base to the application structure.
 */
public class OdiStorage {
    // Constants
    final private static Logger LOGGER = Logger.getLogger(OdiStorage.class.getName());
    /**
     * ODI remark definition.
     */
    final private static String ODI_REM = "*REM:";
    final private static String ODI_APPL = "*APPL:";
    final private static String ODI_AFF = "*AFFIN:";
    final private static String ODI_TABLE = "*TABLE:";
    final private static String ODI_OBJ = "*OBJECT:";
    final private static String ODI_INDEX = "*INDEX:";
    final private static String ODI_IRAKEY = "IRAKEY";
    final private static String ODI_ATTR = "*ATTR:";
    final private static String ODI_COLUMN = "*COLUMN:";
    final private static String ODI_TYPE = "*TYPE:";
    final private static String ODI_BEHAV = "*BEHAV:";
    final private static String ODI_OPTION = "*OPTION:";
    final private static String ODI_PK = "PRIMARYKEY=";
    final private static String ODI_ORIGIN = "ORIGINNODE";
    final private static String ODI_TYPE_SEPARATOR = ",";
    final private static String ODI_INT = "I";
    final private static String ODI_STR = "S";
    final private static String ODI_TS = "T";
    final private static String ODI_OBJ_DESC = "*OPTION: OBJECT_DESCRIPTION=";
    final private static String ODI_ATOMIZE = "*ATOMIZE:";
    final private static String SPACE = " ";
    final private static String NEW_REM = "*REM: ----------------------------------------------\n";
    final private static String VISIBLE = "VISIBLE=";

    /**
     * List of ignored table IDs.
     */
    private static Vector IGNORE_LIST = new Vector();

    /**
     * Adds a table ID to the ignore list.
     * 
     * @param tableID ID to add.
     */
    public static void add2IgnoreList(String tableID) {
        // Removing first keeps at most one copy of each ID, and adding an existing ID moves it to
        // the end. The list is static, so all callers share it.
        IGNORE_LIST.removeElement(tableID);
        IGNORE_LIST.addElement(tableID);
    }

    /**
     * Returns true if a given table ID is on the ignore list.
     * 
     * @param tableID Table ID to check against the ignore list.
     */
    public static boolean isIgnored(String tableID) {
        // The match is exact and case-sensitive, unlike the table ID match in removeTableFromBase.
        return IGNORE_LIST.contains(tableID);
    }

    /**
     * Saves the contents of a table and columns to the specified file. First
     * checks that the table and all columns have an ID and a name.
     * 
     * @param tableFile File to save contents to.
     * @param table
     *            Table object to save.
     */
    public static void saveTable(File tableFile, Table table) {
        LOGGER.log(Level.FINE, "Saving table " + table.getName() + " to " + tableFile.getAbsolutePath());
        // Nothing is written, and an existing file is left as is, unless the table and every
        // column have a non-empty ID and name. The first incomplete column stops the save.
        if ((table.getID() != null) && (table.getName() != null) && (table.getName().length() >= 1)
            && (table.getID().length() >= 1)) {
            // Check all column definitions.
            for (int i = 0; i < table.getColumnCount(); i++) {
                Column col = table.getColumnAt(i);
                if ((col.getID() == null) || (col.getID().length() < 1) || (col.getName() == null)
                        || (col.getName().length() < 1)) {
                    LOGGER.log(Level.WARNING, "Incomplete column definition. ID: '" + col.getID() + "' Name: '"
                        + col.getName() + "'. Complete it first before saving.");
                    return;
                }
            }

            // Save a table entry.
            try (FileWriter writer = new FileWriter(tableFile)) {
                writer.write("\n");
                writer.write(NEW_REM);
                writer.write(ODI_TABLE + SPACE + table.getID() + "\n");
                writer.write(ODI_OBJ + SPACE + table.getName() + "\n");
                // Visibility
                writer.write(ODI_OBJ_DESC + VISIBLE + table.isVisible() + "\n");

                // Table occurs
                writer.write("*OCCURS: Multiple\n");

                // Default operation group.
                writer.write("*OPGRP: User-defined\n");

                // Write index rows.
                String[] indexRows = getIndexRows(table);
                // Each index row already ends with a newline.
                for (int i = 0; i < indexRows.length; i++) {
                    writer.write(indexRows[i]);
                }
                writer.write("\n");

                // Save column entries.
                int primaryKeyCount = 0;
                for (int i = 0; i < table.getColumnCount(); i++) {
                    Column column = table.getColumnAt(i);
                    writer.write(ODI_ATTR + SPACE + column.getName() + "\n");
                    writer.write(ODI_COLUMN + SPACE + column.getID() + "\n");
                    if (column.getBehaviour() != ColumnBehav.NOT_SET)
                        writer.write(ODI_BEHAV + SPACE + column.getBehaviour() + "\n");
                    // A string column of length 32 is written as "*TYPE: S,32", the form parseType
                    // reads back.
                    writer.write(ODI_TYPE + SPACE + getTypeLetter(column) + ODI_TYPE_SEPARATOR + column.getLength() + "\n");

                    // Primary key definitions
                    if (column.getColumnType() == ColumnType.ORIGINNODE) {
                        writer.write("*USAGE: INFORMATIONAL\n");
                    } else {
                        // The column ID TIMESTAMP never gets a PRIMARYKEY option. getIndexRows
                        // still lists it in the index rows when its key index is zero or more, so
                        // on load parseColumn gives it a key index from its position in those
                        // rows.
                        if (!(column.getID().equals("TIMESTAMP")) && column.getPrimaryKeyIndex() >= 0) {
                            // Keys are numbered 0, 1, 2 in the order the columns are written, not
                            // taken from each column's own key index. On load, this value replaces
                            // the position-based one that parseColumn set first. With the row
                            // "IRAKEY A B" and options 0 and 1, A goes from 1 to 0 and B from 2 to
                            // 1.
                            writer.write(ODI_OPTION + SPACE + ODI_PK + primaryKeyCount + "\n");
                            // loadApp does not read back the *ATOMIZE line or the name line after
                            // it.
                            writer.write(ODI_ATOMIZE + "\n");
                            writer.write(column.getName() + ".\n");
                            primaryKeyCount++;
                        }
                    }

                    writer.write("\n");
                }

                writer.write("\n");
                writer.close();
            } catch (IOException ex) {
                LOGGER.log(Level.WARNING, ex.toString());
            }
        } else
            LOGGER.log(Level.WARNING, "Table ID: '" + table.getID() + "' Name: '" + table.getName() + "' disallowed.");
    }

    /**
     * This method removes a given table from the application ODI work base file.
     * 
     * @param odiFile Work base file to remove table contents from.
     * @param tableID Table ID to remove from file.
     */
    public static void removeTableFromBase(File odiFile, String tableID) {
        // A null or missing work base is only logged, and nothing is written.
        if (!(odiFile == null) && odiFile.exists()) {
            // Create and initialize temporary file.
            String tmpFileName = odiFile.getAbsolutePath() + ".tmp";
            File tmpFile = new File(tmpFileName);
            if (tmpFile.exists())
                tmpFile.delete();

            try (BufferedReader reader = new BufferedReader(new FileReader(odiFile));
                    FileWriter writer = new FileWriter(tmpFile.getAbsoluteFile())) {
                String line;
                line = reader.readLine();
                ArrayList buffer = new ArrayList();
                while (!(line == null)) {
                    // A *TABLE or *OBJECT line begins a new block when the buffer has neither yet,
                    // or already holds the same kind of line. A *TABLE line followed by an *OBJECT
                    // line therefore stays in one block, in either order.
                    if (isStartOfTable(line, buffer)) {
                        // Keep the buffered table unless it is the one to remove.
                        boolean shouldAdd = false;
                        // Blocks lacking an ID or a name, such as the lines before the first
                        // table, are always kept. The ID comparison ignores case.
                        if (!hasTableIDInBuffer(buffer) || !hasTableNameInBuffer(buffer))
                            shouldAdd = true;
                        else {
                            String bufferedTableID = getTableIDFromBuffer(buffer);
                            if (!bufferedTableID.equalsIgnoreCase(tableID))
                                shouldAdd = true;
                        }

                        if (shouldAdd) {
                            // Write the buffer.
                            for (int i = 0; i < buffer.size(); i++) {
                                String bufferLine = (String) buffer.get(i);
                                writer.write(bufferLine + "\n");
                            }
                        }

                        // Reset the buffer.
                        buffer.clear();
                    }
                    // The line that started the new block goes into the emptied buffer. Each block
                    // therefore runs from one *TABLE or *OBJECT line up to the next block start.
                    // Lines just above a table's header, such as its "*REM:" separator, stay with
                    // the previous block and are kept when that table is removed.
                    buffer.add(line);
                    line = reader.readLine();
                }

                // Handle the last table's contents left in the buffer.
                if (buffer.size() > 0) {
                    boolean shouldAdd = true;
                    if (hasTableIDInBuffer(buffer) && hasTableNameInBuffer(buffer)) {
                        String bufferedTableID = getTableIDFromBuffer(buffer);
                        if (bufferedTableID.equalsIgnoreCase(tableID))
                            shouldAdd = false;
                    }

                    // Write the buffered lines to the file.
                    if (shouldAdd)
                        for (int i = 0; i < buffer.size(); i++) {
                            String bufferLine = (String) buffer.get(i);
                            writer.write(bufferLine + "\n");
                        }
                }

                // Close the files.
                writer.close();
                reader.close();

                // Delete target file and rename the temporary file to replace it.
                odiFile.delete();
                tmpFile.renameTo(odiFile);
            } catch (IOException ex) {
                LOGGER.log(Level.WARNING, ex.toString());
            }
        } else {
            LOGGER.log(Level.WARNING,
                    "Work odi file not exists: " + (odiFile == null ? null : odiFile.getAbsolutePath()));
        }
    }

    /**
     * Loads contents from the specified ODI work base to the given application
     * source object.
     * 
     * @param odiFile Work base file to load contents from.
     * @param app
     *            Application instance to load contents to.
     */
    public static void loadApp(File odiFile, Application app) {
        // A missing file leaves the application as it was. Contents are cleared only when there is
        // a file to read.
        if ((odiFile == null) || !(odiFile.exists())) {
            return;// In case the file does not exist.
        }
        // Clear old contents from application instance.
        app.clearTables();
        app.setProductCode(null);
        app.setAffinityString("");

        try (BufferedReader reader = new BufferedReader(new FileReader(odiFile))) {
            String line;
            line = reader.readLine();
            // A null ID on these reused objects means no table or column is in progress. Finished
            // ones are added through cloneTable or cloneColumn before the objects are reset and
            // reused.
            Table currentTable = new Table(null, null);
            Column currentColumn = new Column(null, null, ColumnType.NULL);
            // This holds the index column IDs of the current table in file order; position i gives
            // key index i + 1. It is cleared whenever a new table starts.
            Vector indices = new Vector();

            // Read all lines from the file.
            while (!(line == null)) {
                if (line.trim().length() > 0) {
                    // Parse the line.
                    if (!isComment(line)) {
                        if (!parseProductCode(line, app)) {
                            if (!parseAffinityString(line, app)) {
                                if (!parseTableID(line, app, currentTable, currentColumn, indices)) {
                                    if (!parseTableName(line, app, currentTable, currentColumn, indices)) {
                                        if (!(currentTable.getID() == null)) {
                                            // Check if the line refers to table specific details.
                                            if (!parseTableProperties(line, currentTable)) {
                                                if (!parseIndex(line, indices)) {
                                                    // parseAttr runs before parseColumn. In the saved
                                                    // order, *ATTR then *COLUMN, the next *ATTR adds the
                                                    // previous column and clears it, so the following
                                                    // *COLUMN finds no ID in progress.
                                                    if (!parseAttr(line, currentTable, currentColumn)) {
                                                        if (!parseColumn(line, currentTable, currentColumn, indices)) {
                                                            if (!(currentColumn.getID() == null)) {
                                                                if (!parseType(line, currentColumn)) {
                                                                    if (!parseBehaviour(line, currentColumn)) {
                                                                        parsePrimaryKey(line, currentColumn);
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                line = reader.readLine();
            }

            // Add last table and column to the application.
            if (!(currentTable.getID() == null)) {
                if (!(currentColumn.getID() == null))
                    currentTable.addColumn(currentColumn);
                app.addTable(currentTable);
            }

            reader.close();
        } catch (IOException ioEx) {
            LOGGER.log(Level.WARNING, ioEx.toString());
        }
    }

    /**
     * Returns the ODI type letter for the type of the given column: S, I or T.
     * 
     * @param column Column to get ODI type for.
     * @return ODI type letter for the column.
     */
    public static String getTypeLetter(Column column) {
        String result = "";
        // ORIGINNODE is written as S, and so are NULL and any other unlisted type. On load,
        // ORIGINNODE comes back only through the column ID in parseColumn.
        if ((column.getColumnType() == ColumnType.ORIGINNODE) || (column.getColumnType() == ColumnType.STRING))
            result += ODI_STR;
        else if (column.getColumnType() == ColumnType.NUMBER)
            result += ODI_INT;
        else if (column.getColumnType() == ColumnType.TIMESTAMP)
            result += ODI_TS;
        else
            result += ODI_STR;
        return result;
    }

    /**
     * Returns an array of Strings where each String represents an index row of a
     * given table object.
     * 
     * @return Array of Strings where each String represents an index entry in the
     *         ODI work base.
     */
    private static String[] getIndexRows(Table table) {
        // Collect array of index columns for the given table.
        ArrayList indices = new ArrayList();
        for (int i = 0; i < table.getColumnCount(); i++) {
            Column column = table.getColumnAt(i);
            // Columns with a key index below zero are left out unless they are the origin node.
            if ((column.getPrimaryKeyIndex() >= 0) || (column.getColumnType() == ColumnType.ORIGINNODE))
                indices.add(column.getID());
        }

        // At most three column IDs per index row.
        Vector indexRows = new Vector();
        int indexCount = 0;
        String indexRow = ODI_INDEX + SPACE + ODI_IRAKEY;
        for (int i = 0; i < indices.size(); i++) {
            indexRow += SPACE + indices.get(i);
            indexCount++;
            // Each row holds at most three IDs. Five indexed columns A to E give "*INDEX: IRAKEY A
            // B C" and "*INDEX: IRAKEY D E".
            if (indexCount >= 3) {
                indexRows.addElement(indexRow + "\n");
                indexCount = 0;
                indexRow = ODI_INDEX + SPACE + ODI_IRAKEY;
            }
        }

        // A trailing partial row is kept. With no key or origin columns, no index row is written
        // at all.
        if (indexCount > 0)
            indexRows.addElement(indexRow + "\n");

        // Copy the rows into an array.
        String[] result = new String[indexRows.size()];
        indexRows.copyInto(result);
        return result;
    }

    /**
     * Parses table specific properties from the given line, if found, to the given
     * table object.
     * 
     * @return True if a property was found in the line.
     */
    private static boolean parseTableProperties(String line, Table table) {
        boolean result = false;
        if (line.indexOf(ODI_OBJ_DESC) >= 0) {
            result = true;

            // Read properties contents into a string
            String descContents = getValue(line, ODI_OBJ_DESC);

            // Split the string to array of string and parse the contents.
            String[] segments = descContents.split(";");
            // The description may hold several settings separated by ';'. Only VISIBLE is read.
            // Boolean.valueOf makes anything but "true" (in any case) false, so "VISIBLE=true"
            // sets the table visible.
            for (int i = 0; i < segments.length; i++) {
                String segment = segments[i].trim();
                if (segment.length() > 0) {
                    if (segment.indexOf(VISIBLE) >= 0) {
                        String visibleValue = getValue(segment, VISIBLE);
                        table.setVisible(Boolean.valueOf(visibleValue).booleanValue());
                    }
                }
            }
        }

        return result;
    }

    /**
     * Parses primary key index from the given line to the given column as the
     * primary key. Line should be like: *OPTION: PRIMARYKEY=2
     */
    private static boolean parsePrimaryKey(String line, Column currentColumn) {
        boolean result = false;
        if (line.indexOf(ODI_OPTION) >= 0) {
            String optionContent = getValue(line, ODI_OPTION);
            if (optionContent.length() > 0) {
                if (optionContent.indexOf(ODI_PK) >= 0) {
                    // "*OPTION: PRIMARYKEY=2" gives the option content "PRIMARYKEY=2" and key
                    // index 2.
                    String primaryKey = getValue(optionContent, ODI_PK);
                    if (primaryKey.length() > 0) {
                        result = true;
                        int primaryKeyIndex = 0;
                        try {
                            // A value that is not a number is logged, and the key index still
                            // becomes 0. An empty value returns false and leaves the column as is.
                            primaryKeyIndex = Integer.parseInt(primaryKey);
                        } catch (NumberFormatException nanEx) {
                            LOGGER.log(Level.WARNING, "Primary key not a number: " + primaryKey);
                        }

                        currentColumn.setPrimaryKeyIndex(primaryKeyIndex);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Parses the line for the column behaviour attribute. Line contents should be
     * like *BEHAV: INFORMATIONAL.
     * 
     * @param line          Line to parse.
     * @param currentColumn Column object to modify with the parsed data.
     * @return True if the line contained a behaviour entry.
     */
    private static boolean parseBehaviour(String line, Column currentColumn) {
        boolean result = false;
        if (line.indexOf(ODI_BEHAV) >= 0) {
            result = true;

            String behavValue = getValue(line, ODI_BEHAV);
            if (behavValue.length() > 0) {
                currentColumn.setBehaviour(ColumnBehav.parse(behavValue));
                LOGGER.log(Level.FINEST, "Behaviour set to: " + currentColumn.getBehaviour());
            }
        }
        return result;
    }

    /**
     * Parses a type definition from the given line to a Column object.
     * 
     * @param line          Line to get type definition from.
     * @param currentColumn Column object to modify after type parsed.
     * @return True if a type entry was found from the line and parsed to a column.
     */
    private static boolean parseType(String line, Column currentColumn) {
        boolean result = false;
        if (line.indexOf(ODI_TYPE) >= 0) {
            result = true;
            String typeContent = getValue(line, ODI_TYPE);
            String typeString = typeContent;
            String typeLength = "0";

            // Check if line contains type and length separated by a comma.
            String[] tokens = typeContent.split(ODI_TYPE_SEPARATOR);
            // Only exactly one comma splits the type from the length. "S,32" gives S and 32, and
            // "S" gives length 0. "S,32,1" keeps the whole text as the type, which matches no
            // letter. The length is not trimmed, so a space after the comma makes it unparsable.
            if (tokens.length == 2) {
                typeString = tokens[0];
                typeLength = tokens[1];
            }

            // Parse length to an integer.
            int length = 0;
            try {
                // On a bad number the length is still set, to 0.
                length = Integer.parseInt(typeLength);
            } catch (NumberFormatException nanEx) {
                LOGGER.log(Level.WARNING, "Invalid type length: " + typeLength);
            }

            // Modify the current column.
            currentColumn.setLength(length);

            // Set the type to the target column if it hasn't been defined yet.
            if (currentColumn.getColumnType() == ColumnType.NULL) {
                ColumnType destType = ColumnType.NULL;

                // Set the type.
                if (ODI_INT.equals(typeString))
                    destType = ColumnType.NUMBER;
                else if (ODI_STR.equals(typeString))
                    destType = ColumnType.STRING;
                else if (ODI_TS.equals(typeString))
                    destType = ColumnType.TIMESTAMP;

                currentColumn.setColumnType(destType);
            } else {
                LOGGER.log(Level.FINE, "Column type was already set to: " + currentColumn.getColumnType()
                    + ". Second set ignored: " + typeString);
            }
        }

        return result;
    }

    /**
     * Parses a column ID from the given line to the given column.
     * 
     * @param line          Line to parse column ID from.
     * @param currentTable  Current table object.
     * @param currentColumn
     *                      Currently modifiable column object to add to the given
     *                      table.
     * @param indices       Vector instance containing list of index columns.
     * @return True if the line contained a column entry.
     */
    private static boolean parseColumn(String line, Table currentTable, Column currentColumn, Vector indices) {
        boolean result = false;
        if (line.indexOf(ODI_COLUMN) >= 0) {
            result = true;
            String attrID = getValue(line, ODI_COLUMN);
            if (attrID.length() > 0) {
                // Add a copy of the current column if it wasn't empty, then reset it.
                if (!(currentColumn.getID() == null)) {
                    currentTable.addColumn(currentColumn.cloneColumn());
                    currentColumn.setID(null);
                    currentColumn.setName(null);
                    currentColumn.setColumnType(ColumnType.NULL);
                    currentColumn.setLength(0);
                    currentColumn.setPrimaryKeyIndex(-1);
                    currentColumn.setBehaviour(ColumnBehav.NOT_SET);
                }

                LOGGER.log(Level.FINEST, "Column ID detected: " + attrID);

                // Modify the settings for the current column object.
                currentColumn.setID(attrID);

                // Origin node column is set automatically and primary key index as 0.
                if (attrID.equalsIgnoreCase(ODI_ORIGIN)) {
                    currentColumn.setPrimaryKeyIndex(0);
                    currentColumn.setColumnType(ColumnType.ORIGINNODE);
                } else {
                    // Loop through index vector to see if the column is a primary key.
                    for (int i = 0; i < indices.size(); i++) {
                        String indexID = (String) indices.elementAt(i);
                        if (indexID.equalsIgnoreCase(attrID)) {
                            // Positions count from 1, and only the origin node gets 0 above. The
                            // first matching index ID wins.
                            currentColumn.setPrimaryKeyIndex(i + 1);
                            break;
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * Parses an Attribute name from the given line to the given column.
     * 
     * @param line          Line to parse attribute name from.
     * @param currentTable  Current table object.
     * @param currentColumn
     *                      Currently modifiable column object to add to the given
     *                      table.
     * @return True if the line contained an attribute entry.
     */
    private static boolean parseAttr(String line, Table currentTable, Column currentColumn) {
        boolean result = false;
        if (line.indexOf(ODI_ATTR) >= 0) {
            result = true;
            String attrName = getValue(line, ODI_ATTR);
            LOGGER.log(Level.FINEST, "Attr name: " + attrName);

            if (attrName.length() > 0) {
                // Add the previous column to the table if it already has a name.
                if (!(currentColumn.getName() == null)) {
                    currentTable.addColumn(currentColumn.cloneColumn());
                    currentColumn.setID(null);
                    currentColumn.setName(null);
                    currentColumn.setColumnType(ColumnType.NULL);
                    currentColumn.setLength(0);
                    currentColumn.setPrimaryKeyIndex(-1);
                    currentColumn.setBehaviour(ColumnBehav.NOT_SET);
                }

                // Name the column.
                currentColumn.setName(attrName);
            }
        }
        return result;
    }

    /**
     * Parses index column IDs from the given line into the given vector instance.
     * Line should start with *INDEX: IRAKEY. After that, column IDs are separated
     * by a space.
     * 
     * @param line    Line to parse index columns from.
     * @param indices
     *                Vector instance to which column IDs are added. Should not be
     *                null.
     * @return True if the line contained an index entry.
     */
    private static boolean parseIndex(String line, Vector indices) {
        boolean result = false;
        if (line.indexOf(ODI_INDEX) >= 0) {
            // The contents of the *INDEX definition.
            // Should start with IRAKEY and after that is space separated list of column
            // IDs.
            result = true;
            String indexContents = getValue(line, ODI_INDEX);
            LOGGER.log(Level.FINER, "Index contents: " + indexContents);

            // Splitting on single spaces leaves empty tokens where spaces repeat, and these are
            // skipped. IRAKEY is skipped in any case and any position. Several index rows add to
            // the same ordered list.
            String[] tokens = indexContents.split(SPACE);
            for (int i = 0; i < tokens.length; i++) {
                if (tokens[i] != null && tokens[i].length() > 0) {
                    if (!tokens[i].equalsIgnoreCase(ODI_IRAKEY))
                        // if not empty or key label, add to vector
                        indices.addElement(tokens[i]);
                }
            }
        }

        return result;
    }

    /**
     * Parses a table name from the given line into the provided current table.
     * 
     * @param line          Line to parse string from.
     * @param app           Application instance to which the previous table is
     *                      added when a new table starts.
     * @param currentTable  Current table object. Should not be null.
     * @param currentColumn
     *                      Column object to add to the current table in case the
     *                      table already has a name.
     * @param indices       Vector instance containing list of index columns. Should
     *                      not be null.
     * @return True if the line contains a table name entry.
     */
    private static boolean parseTableName(String line, Application app, Table currentTable, Column currentColumn,
            Vector indices) {
        boolean result = false;
        if (line.indexOf(ODI_OBJ) >= 0) {
            result = true;
            String tableName = getValue(line, ODI_OBJ);

            if (tableName.length() > 0) {
                // If the current table already has a name, a new table starts.
                if (!(currentTable.getName() == null)) {
                    // First check if there is a column definition in progress.
                    if (!(currentColumn.getID() == null)) {
                        currentTable.addColumn(currentColumn.cloneColumn());
                        currentColumn.setID(null);
                        currentColumn.setName(null);
                        currentColumn.setColumnType(ColumnType.NULL);
                        currentColumn.setLength(0);
                        currentColumn.setPrimaryKeyIndex(-1);
                        currentColumn.setBehaviour(ColumnBehav.NOT_SET);
                    }

                    // Start new table. Add the current table to the application.
                    app.addTable(currentTable.cloneTable());
                    currentTable.setID(null);
                    currentTable.setName(null);
                    currentTable.setVisible(false);
                    currentTable.clearColumns();
                    indices.clear();
                }

                // Set the table name to the current table.
                currentTable.setName(tableName);
            }
        }

        return result;
    }

    /**
     * Parses a table ID from the given line into the provided current table.
     * 
     * @param line          Line to parse string from.
     * @param app           Application instance to which the previous table is
     *                      added when starting a new table.
     * @param currentTable
     *                      Current table object. Should not be null.
     * @param currentColumn
     *                      Column object to add to the current table in case the
     *                      table already contains a table ID.
     * @param indices
     *                      Vector containing the list of index column IDs.
     * @return True if the line contains a table ID entry.
     */
    private static boolean parseTableID(String line, Application app, Table currentTable, Column currentColumn,
            Vector indices) {
        boolean result = false;
        if (line.indexOf(ODI_TABLE) >= 0) {
            result = true;
            String tableID = getValue(line, ODI_TABLE);

            if (tableID.length() > 0) {
                // If the current table already has an ID, a new table starts.
                if (!(currentTable.getID() == null)) {
                    // First check if there is a column definition in progress.
                    if (!(currentColumn.getID() == null)) {
                        currentTable.addColumn(currentColumn.cloneColumn());
                        currentColumn.setID(null);
                        currentColumn.setName(null);
                        currentColumn.setColumnType(ColumnType.NULL);
                        currentColumn.setLength(0);
                        currentColumn.setPrimaryKeyIndex(-1);
                        currentColumn.setBehaviour(ColumnBehav.NOT_SET);
                    }

                    // Start new table. Add the current table to the application.
                    app.addTable(currentTable.cloneTable());
                    currentTable.setID(null);
                    currentTable.setVisible(false);
                    currentTable.setName(null);
                    currentTable.clearColumns();
                    indices.clear();
                }

                // Set the ID to the table.
                currentTable.setID(tableID);
            }
        }

        return result;
    }

    /**
     * Parses the product code from the given line to the given application.
     * 
     * @param line Line to parse product code from.
     * @param app  Application instance to set product code to.
     * @return True if the line contained product entry.
     */
    private static boolean parseProductCode(String line, Application app) {
        boolean isAppl = false;
        if (line.indexOf(ODI_APPL) >= 0) {
            // The application product code is in the ODI row.
            // So now let's find out what it is.
            isAppl = true;
            String productCode = getValue(line, ODI_APPL);
            if (!(productCode == null)) {
                // Only the text before the first comma is kept: "*APPL: ABC,1" gives "ABC".
                int commaIndex = productCode.indexOf(',');
                if (commaIndex == -1)// No ',' in the *APPL row.
                    commaIndex = productCode.length();
                productCode = productCode.substring(0, commaIndex);
            }
            // Check if the application product code has already been set.
            if ((app.getProductCode() == null) || (app.getProductCode().length() <= 0)) {
                // Set the product code to the application object.
                app.setProductCode(productCode);
                LOGGER.log(Level.FINER, "Product code set to: " + app.getProductCode());
            } else {
                LOGGER.log(Level.WARNING, "Product code has already been set to '" + app.getProductCode()
                    + "'. Second code of '" + productCode + "' ignored.");
            }
        }

        return isAppl;
    }

    /**
     * Reads the affinity string from the given line to the given application
     * object.
     * 
     * @param line Line containing affinity string.
     * @param app  Application instance containing application affinity.
     * @return True if the given line included affinity string.
     */
    private static boolean parseAffinityString(String line, Application app) {
        boolean isAff = false;
        if (line.indexOf(ODI_AFF) >= 0) {
            isAff = true;

            // If the affinity string is still empty, read it from *AFFIN row.
            if ((app.getAffinityString() == null) || (app.getAffinityString().length() < 1)) {
                // Get the affinity contents from the line and split it so that we'll get
                // the affinity string.
                String affinityContents = getValue(line, ODI_AFF);
                String[] splittedStrings = affinityContents.split(" ");
                if (splittedStrings.length > 0) {
                    // Define the affinity string.
                    String affinity = splittedStrings[0];

                    // Only the first word is used. It is prefixed with AFF_ unless it already
                    // starts with that in any case, so "*AFFIN: xy 1" gives "AFF_xy". An empty
                    // value still yields "AFF_", which then blocks later *AFFIN lines.
                    if (!((affinity.toUpperCase()).startsWith("AFF_")))
                        affinity = "AFF_" + affinity;
                    app.setAffinityString(affinity);
                }
            }
        }

        return isAff;
    }

    /**
     * Returns true if the given line in the work odi file is a comment.
     * 
     * @param line Line to check.
     * @return True if the line is a comment.
     */
    private static boolean isComment(String line) {
        // Any line containing "*REM:" anywhere counts as a comment, including a name line that
        // happens to contain it.
        return line.indexOf(ODI_REM) >= 0;
    }

    /**
     * Returns the trimmed text following the given key in the line.
     * 
     * @param line
     *             Line containing the key and value.
     * @param key
     *             Key value to search for.
     * @return Value found in the line after the given key.
     */
    private static String getValue(String line, String key) {
        // This uses the first occurrence of the key, and callers check that the key is present.
        // getValue("*TABLE: T1 ", "*TABLE:") gives "T1".
        String result = line.substring(line.indexOf(key) + key.length());
        return result.trim();
    }

    /**
     * Returns the value of the first *TABLE: definition in the buffer, or an empty
     * string if there is none.
     */
    private static String getTableIDFromBuffer(ArrayList buffer) {
        String result = "";
        for (int i = 0; i < buffer.size(); i++) {
            String line = (String) buffer.get(i);
            if (isTableID(line)) {
                result = getValue(line, ODI_TABLE);
                break;
            }
        }
        return result;
    }

    /**
     * Testing if the line is a start of new table by testing with table ID and
     * table name. If either it is the first entry or similar to one that has been
     * added to the buffer, then the condition returns true.
     */
    private static boolean isStartOfTable(String line, ArrayList buffer) {
        boolean result = false;
        if (isTableID(line) || isTableName(line)) {
            if (!hasTableIDInBuffer(buffer) && !hasTableNameInBuffer(buffer))
                result = true;
            else if (isTableID(line) && hasTableIDInBuffer(buffer))
                result = true;
            else if (isTableName(line) && hasTableNameInBuffer(buffer))
                result = true;
        }
        return result;
    }

    /**
     * Returns true if the buffer already contains a table ID.
     */
    private static boolean hasTableIDInBuffer(ArrayList buffer) {
        boolean result = false;
        for (int i = 0; i < buffer.size(); i++) {
            String line = (String) buffer.get(i);
            if (isTableID(line)) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Returns true if the buffer already contains a table name.
     */
    private static boolean hasTableNameInBuffer(ArrayList buffer) {
        boolean result = false;
        for (int i = 0; i < buffer.size(); i++) {
            String line = (String) buffer.get(i);
            if (isTableName(line)) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Returns true if the line contains a table ID.
     */
    private static boolean isTableID(String line) {
        return line.indexOf(ODI_TABLE) >= 0;
    }

    /**
     * Returns true if the line contains a table name.
     */
    private static boolean isTableName(String line) {
        return line.indexOf(ODI_OBJ) >= 0;
    }
}
