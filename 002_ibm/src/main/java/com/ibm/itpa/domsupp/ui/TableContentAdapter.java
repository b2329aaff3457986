/*
 * Shows the attributes of one Table as an editable Swing grid, with fields for the table's name
 * and ident, a visibility checkbox, and buttons to add or remove attributes or unlock a read-only
 * table. loadTable copies each Column into a DefaultTableModel row. A model listener writes every
 * later cell edit back into the matching Column, so row i of the grid and column i of
 * _currentTable must stay aligned. Every control reads the shared _currentTable field, and editing
 * is disabled whenever that table is read-only. The constructor must build every widget before the
 * first loadTable call.
 */
package com.ibm.itpa.domsupp.ui;

import com.ibm.itpa.domsupp.data.Application;
import com.ibm.itpa.domsupp.data.Column;
import com.ibm.itpa.domsupp.data.ColumnBehav;
import com.ibm.itpa.domsupp.data.ColumnType;
import com.ibm.itpa.domsupp.data.Table;
import com.ibm.itpa.domsupp.storage.OutputStorage;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;
import javax.swing.text.AbstractDocument;

/**
 * Builds the attribute editor panel, keeps it in step with the currently loaded Table, and exposes
 * the panel through getComponent.
 */
public class TableContentAdapter
{
	/**
	 * Positions of the grid columns. They match the order of the headers set in createContentPane
	 * and the order of values in each added row.
	 */
	final static int		ATTR_ID_INDEX = 0;
	final static int		ATTR_NAME_INDEX = 1;
	final static int		ATTR_TYPE_INDEX = 2;
	final static int		ATTR_LENGTH_INDEX = 3;
	final static int		ATTR_PK_INDEX = 4;
	final static int		ATTR_BEHAV_INDEX = 5;

	/**
	 * Points to the most recently constructed adapter, because the constructor overwrites it each
	 * time.
	 */
	public static TableContentAdapter	INSTANCE = null;

	private JPanel		_component;
	private Table		_currentTable;
	private JTable		_table;
	private JTextField	_tableNameField;
	private JTextField	_tableIdentField;
	private JButton		_addAttrButton;
	private JButton		_rmAttrButton;
	private JButton		_unlockTableButton;
	private MainContentAdapter	_mainContentAdapter;
	private JCheckBox	_isVisible;
	/**
	 * Kept in a field so the same primary key editor instance stays registered on the primary key
	 * column.
	 */
	private PrimaryKeyCellEditor	_pkCellEditor;

	public TableContentAdapter(MainContentAdapter mainContentAdapter)
	{
		INSTANCE = this;

		_component = new JPanel(new BorderLayout());
		_currentTable = null;
		_mainContentAdapter = mainContentAdapter;

		JTabbedPane	tabbedPane = new JTabbedPane(JTabbedPane.TOP, JTabbedPane.SCROLL_TAB_LAYOUT);
		_component.add("Center", tabbedPane);

		tabbedPane.addTab("Attribute Group Details", createContentPane());

		_component.setPreferredSize(new Dimension(650, 500));

		// Runs after createContentPane, because loadTable(null) uses _table and the fields and
		// buttons that method creates. It starts the panel with an empty, disabled grid.
		loadTable(null);
	}

	public JPanel getComponent()
	{
		return _component;
	}

	public Table getCurrentTable()
	{
		return _currentTable;
	}

	/**
	 * A table must be loaded before calling this, because the read-only flag is read from
	 * _currentTable with no null check. Unlike loadTable, it leaves the grid's enabled state
	 * unchanged.
	 */
	public void repaint()
	{
		_table.repaint();

		_unlockTableButton.setEnabled(_currentTable.isReadOnly());
		_addAttrButton.setEnabled(!_currentTable.isReadOnly());
		_tableIdentField.setEditable(!_currentTable.isReadOnly());
		_tableNameField.setEditable(!_currentTable.isReadOnly());
		_isVisible.setEnabled(!_currentTable.isReadOnly());

		_mainContentAdapter.getTableListAdapter().getComponent().repaint();
	}

	/**
	 * Rebuilds the grid from the given table and sets each control's editable or enabled state
	 * from the table's read-only flag.
	 */
	public void loadTable(Table table)
	{
		// Skips the rebuild when the same table is loaded again, so current rows and selection
		// stay as they are.
		if (_currentTable != null && _currentTable.equals(table))
			return;
		// With no table, the rows are cleared and the controls disabled. The name and ident fields
		// keep their old text.
		if (table == null)
		{
			_currentTable = null;
			((DefaultTableModel) _table.getModel()).setRowCount(0);
			_table.setEnabled(false);
			_tableNameField.setEditable(false);
			_tableIdentField.setEditable(false);
			_isVisible.setEnabled(false);
			_addAttrButton.setEnabled(false);
			_unlockTableButton.setEnabled(false);
			return;
		}

		_currentTable = table;

		_tableNameField.setText(table.getName());
		_tableIdentField.setText(table.getID());
		_isVisible.setSelected(table.isVisible());

		// Add table columns
		DefaultTableModel	tableModel = (DefaultTableModel) _table.getModel();
		// The count is read before the loop because each removeRow(0) shrinks the model. Row
		// removals fire events with no single column, so the model listener ignores them.
		int	rowCount = tableModel.getRowCount();
		for (int i = 0; i < rowCount; i++)
			tableModel.removeRow(0);
		for (int i = 0; i < table.getColumnCount(); i++)
		{
			Column col = table.getColumnAt(i);

			// Row values must follow the ATTR_*_INDEX order. The model listener and the cell
			// editors cast each cell to the type placed here, such as Integer for length and
			// primary key.
			tableModel.addRow(new Object[] { col.getID(), col.getName(), col.getColumnType(), new Integer(col.getLength()), new Integer(col.getPrimaryKeyIndex()), col.getBehaviour() });
		}

		// Runs after the rows are filled, because the widths are measured from the cell contents.
		adjustColumnWidth(_table);

		_table.setEnabled(!table.isReadOnly());
		_tableNameField.setEditable(!table.isReadOnly());
		_tableIdentField.setEditable(!table.isReadOnly());
		_isVisible.setEnabled(!table.isReadOnly());
		_addAttrButton.setEnabled(!table.isReadOnly());
		_unlockTableButton.setEnabled(table.isReadOnly());
	}

	public Table getTable()
	{
		return _currentTable;
	}

	/**
	 * Creates the grid, its editors and listeners, then stacks the info pane, the scrolling grid
	 * and the button pane. The listeners reference _rmAttrButton, which createButtonPane creates
	 * later in this method, before any event can fire.
	 */
	private JPanel createContentPane()
	{
		JPanel	pane = new JPanel(new BorderLayout());
		pane.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

		// Create table model
		DefaultTableModel	tableModel = new DefaultTableModel();
		tableModel.setColumnIdentifiers(new String[] {
				"Attribute ID", "Attribute Name", "Type", "Length", "Primary Key", "Behaviour"
		});

		_table = new JTable(tableModel)
		{
			// A cell is editable only when a non-read-only table is loaded and the row's ID is not
			// ORIGINNODE or TIMESTAMP, compared without case. Length is editable only for STRING
			// rows, so a NUMBER row keeps its length of 4.
			public boolean isCellEditable(int row, int column)
			{
				// There are a couple of things to check on here
				//   - The table is not read only
				//   - The attribute is not ORIGINNODE or TIMESTAMP

				boolean result = false ;

				// Check if table is read only
				if (_currentTable != null && !_currentTable.isReadOnly())
					result = true;

				// Check if attribute is ORIGINNODE or TIMESTAMP
				if (result)
				{
					// Reads the ID from the grid, not from the Column, so an ID edited in the grid
					// takes effect at once.
					String	rowID = (String) _table.getValueAt(row, ATTR_ID_INDEX);
					if (rowID != null && (rowID.equalsIgnoreCase("ORIGINNODE") || rowID.equalsIgnoreCase("TIMESTAMP")))
						result = false;
				}
				// Check if column is column length and
				//   - Column length only editable for columns of
				//     type string
				if (result && column == ATTR_LENGTH_INDEX)
				{
					ColumnType	columnType = (ColumnType) _table.getValueAt(row, ATTR_TYPE_INDEX);

					if (columnType != ColumnType.STRING)
						result = false;
				}
				return result;
			}

			// Cells that cannot be edited never show as selected. A locked row therefore shows no
			// highlight, even when the selection model holds it.
			public boolean isCellSelected(int row, int column)
			{
				if (isCellEditable(row, column))
					return super.isCellSelected(row, column);
				else
					return false;
			}

			// Reports a selected row only if its ID cell is editable. Rows for ORIGINNODE or
			// TIMESTAMP, and every row of a read-only table, count as no selection. This keeps the
			// remove button disabled for them.
			public int getSelectedRow()
			{
				// Make sure row selected has a valid cell in the selected column
				int	selectedRow = super.getSelectedRow();

				if (selectedRow >= 0)
				{
					if (!isCellSelected(selectedRow, 0))
						selectedRow = -1;
				}
				return selectedRow;
			}
		};

		_table.setShowGrid(false);
		_table.setRowHeight(24);
		_table.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		_table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		_table.setColumnSelectionAllowed(false);
		_table.setRowSelectionAllowed(true);
		_table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		// Set default renderer
		_table.setDefaultRenderer(Object.class, new TableContentRenderer(this));

		// Set default editors
		_table.getColumnModel().getColumn(ATTR_TYPE_INDEX).setCellEditor(new CellSelectionEditor(ColumnType.class, _table));
		_table.getColumnModel().getColumn(ATTR_BEHAV_INDEX).setCellEditor(new CellSelectionEditor(ColumnBehav.class, _table));
		// Length values are edited with a spinner limited to 0 through 10000, with 4 as its first
		// argument.
		_table.getColumnModel().getColumn(ATTR_LENGTH_INDEX).setCellEditor(new CellSpinnerEditor(4, 0, 10000));
		
		_pkCellEditor = new PrimaryKeyCellEditor(_table);
		_table.getColumnModel().getColumn(ATTR_PK_INDEX).setCellEditor(_pkCellEditor);

		JTextField	idTextField = new JTextField();
		AbstractDocument	idDoc = (AbstractDocument) idTextField.getDocument();
		// The ID editor and the name editor use different filter settings: 16 and true for ID, 32
		// and false for name.
		idDoc.setDocumentFilter(new AttrIDNameDocFilter(16, true));
		_table.getColumnModel().getColumn(ATTR_ID_INDEX).setCellEditor(new DefaultCellEditor(idTextField));

		JTextField	nameTextField = new JTextField();
		AbstractDocument	nameDoc = (AbstractDocument) nameTextField.getDocument();
		nameDoc.setDocumentFilter(new AttrIDNameDocFilter(32, false));
		_table.getColumnModel().getColumn(ATTR_NAME_INDEX).setCellEditor(new DefaultCellEditor(nameTextField));

		// Add listener for cell selection
		_table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			// Runs on every selection change and uses the overridden getSelectedRow.
			public void valueChanged(ListSelectionEvent e)
			{
				_rmAttrButton.setEnabled(_table.getSelectedRow() >= 0);
				// When the selection moves to a locked row or is cleared, any open cell editor is
				// cancelled, so its pending value is thrown away.
				if (_table.getSelectedRow() < 0 && _table.getEditingRow() >= 0 && _table.getEditingColumn() >= 0)
				{
					TableCellEditor cellEditor = _table.getCellEditor(_table.getEditingRow(), _table.getEditingColumn());
					cellEditor.cancelCellEditing();
				}
			}
		});

		// Add listener for table model changes
		_table.getModel().addTableModelListener(new TableModelListener() {
			// Copies one edited cell into the matching Column of _currentTable.
			public void tableChanged(TableModelEvent e)
			{
				// Row insert and delete events carry no single column, so they return at the next
				// check. Only single-cell updates, such as a finished cell edit, reach the switch.
				int	rowIndex = e.getFirstRow();
				int	columnIndex = e.getColumn();
				
				// Ensure table context
				if (_currentTable == null || columnIndex < 0 || rowIndex < 0)
					return;

				// Get column object
				Column	column;
				// Grid rows line up with table columns by index. If the row is beyond the table's
				// column count, a new Column is added to the table before the value is stored.
				if (rowIndex < _currentTable.getColumnCount())
					column = _currentTable.getColumnAt(rowIndex);
				else
				{
					column = new Column(null, null, ColumnType.NULL);
					_currentTable.addColumn(column);
				}
				// Get value from table
				DefaultTableModel	tableModel = (DefaultTableModel) _table.getModel();
				Object	newValue = tableModel.getValueAt(rowIndex, columnIndex);

				// Set value into column object
				switch (columnIndex)
				{
					case ATTR_ID_INDEX:
					{
						column.setID((String) newValue);
						break;
					}
					case ATTR_NAME_INDEX:
					{
						column.setName((String) newValue);
						break;
					}
					case ATTR_TYPE_INDEX:
					{
						column.setColumnType((ColumnType) newValue);
						break;
					}
					case ATTR_LENGTH_INDEX:
					{
						column.setLength(((Integer) newValue).intValue());
						break;
					}
					case ATTR_PK_INDEX:
					{
						// Stores the new value, then renumbers the primary keys of every column.
						// ORIGINNODE-typed columns and TIMESTAMP-ID columns get 0. Others with an
						// index of 0 or more are renumbered in column order. Example: indices -1,
						// 5, 2 become -1, 0, 1. Only the Column objects change here, not the grid
						// cells.
						column.setPrimaryKeyIndex(((Integer) newValue).intValue());
						
						// Recalculate the primary key index
						int	indexCount = 0;
						for (int i = 0; i < _currentTable.getColumnCount(); i++)
						{
							Column	currentCol = _currentTable.getColumnAt(i);

							if (currentCol.getColumnType() == ColumnType.ORIGINNODE)
								currentCol.setPrimaryKeyIndex(0);
							else if (currentCol.getID().equalsIgnoreCase("TIMESTAMP"))
								currentCol.setPrimaryKeyIndex(0);
							else if (currentCol.getPrimaryKeyIndex() >= 0)
								currentCol.setPrimaryKeyIndex(indexCount++);
						}
						break;
					}
					case ATTR_BEHAV_INDEX:
					{
						column.setBehaviour((ColumnBehav) newValue);
						break;
					}
				}
			}
		});

		// Decorate table header
		decorateTableHeader(_table);

		// Set table column widths
		setTableColumnWidths(_table);
				
		// Add table into scrollpane
		JScrollPane	tableScroller = new JScrollPane(_table);

		// Layout buttons and labels
		pane.add("North", createTableInfoPane());
		pane.add("Center", tableScroller);
		pane.add("South", createButtonPane());

		return pane;
	}

	/**
	 * Sets the starting width of each column from its header text plus 20 pixels, with a minimum
	 * of 50. A 60-pixel header gets 80, and a 25-pixel header gets 50.
	 */
	private void setTableColumnWidths(JTable table)
	{
		int	overhead = 20;

		TableColumnModel	columnModel = table.getColumnModel();
		for (int i = 0; i < columnModel.getColumnCount(); i++)
		{
			TableColumn	column = columnModel.getColumn(i);

			String	columnHeader = (String) column.getHeaderValue();

			if (Helper.getTextWidth(columnHeader) + overhead > 50)
				column.setPreferredWidth(Helper.getTextWidth(columnHeader) + overhead);
			else
				column.setPreferredWidth(50);
		}
	}

	/**
	 * Only ever widens a column to fit its longest cell, so widths never shrink when a narrower
	 * table is loaded later.
	 */
	private void adjustColumnWidth(JTable table)
	{
		TableColumnModel	columnModel = table.getColumnModel();
		TableModel			tableModel = table.getModel();

		for (int i = 0; i < columnModel.getColumnCount(); i++)
		{
			TableColumn	column = columnModel.getColumn(i);

			int	maxColumnWidth = getMaxColumnWidth(tableModel, i);
			if (maxColumnWidth > column.getPreferredWidth())
				column.setPreferredWidth(maxColumnWidth);
		}
	}

	/**
	 * Returns the widest text among the column's non-null cells plus 30 pixels, with a floor of
	 * 50. An empty model gives 50.
	 */
	private int getMaxColumnWidth(TableModel tableModel, int columnIndex)
	{
		int	overhead = 30;
		int result = 50;

		for (int i = 0; i < tableModel.getRowCount(); i++)
		{
			Object	contentObj = tableModel.getValueAt(i, columnIndex);
			if (contentObj != null)
			{
				String	content = contentObj.toString();
				int	textWidth = Helper.getTextWidth(content) + overhead;
				if (textWidth > result)
					result = textWidth;
			}
		}
		return result;
	}

	private void decorateTableHeader(JTable table)
	{
		JTableHeader	tableHeader = table.getTableHeader();

		// Disable reordering
		tableHeader.setReorderingAllowed(false);

		// Set border etc
		tableHeader.setBorder(BorderFactory.createEtchedBorder());

		// Relies on the header's default renderer being a JLabel, which holds for the standard
		// Swing header renderer.
		JLabel		headerRenderer = (JLabel) tableHeader.getDefaultRenderer();
		headerRenderer.setPreferredSize(new Dimension(0, 26));
		headerRenderer.setHorizontalAlignment(SwingConstants.LEADING);
	}

	private JPanel createTableInfoPane()
	{
		JPanel	pane = new JPanel();

		pane.setLayout(new BoxLayout(pane, BoxLayout.X_AXIS));
		pane.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(5, 0, 5, 0),
				BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(),
				BorderFactory.createEmptyBorder(5, 5, 5, 5))));

		// Table Name panel
		int	leftWidth = Helper.getMaxTextWidth(new String[] { "Name", "Ident" });

		_tableNameField = new JTextField(10);
		// Commits the typed name on each key release, but only if it is non-empty and no other
		// table already has it. Rejected text stays in the field until focus is lost.
		_tableNameField.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e)
			{
				if (_currentTable == null || _tableNameField.getText().length() < 1 || nameInUsed(_tableNameField.getText()))
					return;
				else
					_currentTable.setName(_tableNameField.getText());
			}
		});
		_tableNameField.addFocusListener(new FocusAdapter() {
			// Puts back the table's stored name, which drops any rejected or empty input, and
			// repaints the table list to show an accepted name.
			public void focusLost(FocusEvent e)
			{
				if (_currentTable != null)
				{
					_tableNameField.setText(_currentTable.getName());
					_mainContentAdapter.getTableListAdapter().getComponent().repaint();
				}
			}
		});
		
		AbstractDocument	doc = (AbstractDocument) _tableNameField.getDocument();
		doc.setDocumentFilter(new AttrIDNameDocFilter(32, false));
		pane.add(Helper.createCompPair(new JLabel("Name"), _tableNameField, leftWidth, 50));
		pane.add(Box.createRigidArea(new Dimension(20, 1)));

		// Table ID panel
		_tableIdentField = new JTextField(10);
		// Works like the name field: non-empty and unique idents are committed as typed, and
		// focusLost restores the stored ident.
		_tableIdentField.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e)
			{
				if (_currentTable == null || _tableIdentField.getText().length() < 1 || idInUsed(_tableIdentField.getText()))
					return;
				else
					_currentTable.setID(_tableIdentField.getText());
			}
		});
		_tableIdentField.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e)
			{
				if (_currentTable != null)
					_tableIdentField.setText(_currentTable.getID());
			}
		});
		doc = (AbstractDocument) _tableIdentField.getDocument();
		// The ident filter uses 10 and true, unlike the 32 and false used for the name.
		doc.setDocumentFilter(new AttrIDNameDocFilter(10, true));
		pane.add(Helper.createCompPair(new JLabel("Ident"), _tableIdentField, leftWidth, 50));
		pane.add(Box.createRigidArea(new Dimension(20, 1)));

		// Table isvisible
		_isVisible = new JCheckBox("Visible", false);
		_isVisible.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				// The checkbox acts only while a table is loaded.
				if (_currentTable != null)
					_currentTable.setVisible(_isVisible.isSelected());
			}
		});
		pane.add(_isVisible);

		return pane;
	}

	/**
	 * Checks every other table by reference, skipping tables with a null name. The match is exact
	 * and case-sensitive, so "Sales" and "sales" can both exist. Returns false when the
	 * application has no other tables.
	 */
	private boolean nameInUsed(String name)
	{
		boolean result = false;

		Table[] tables = Application.getInstance().getTables();
		for (int i = 0; i < tables.length; i++)
		{
			if (tables[i] != _currentTable)
			{
				if (tables[i].getName() != null)
				{
					if (tables[i].getName().equals(name))
					{
						result = true;
						break;
					}
				}
			}
		}
		return result;
	}

	/**
	 * Works the same way as nameInUsed, but compares table IDs.
	 */
	private boolean idInUsed(String id)
	{
		boolean result = false;

		Table[] tables = Application.getInstance().getTables();
		for (int i = 0; i < tables.length; i++)
		{
			if (tables[i] != _currentTable)
			{
				if (tables[i].getID() != null)
				{
					if (tables[i].getID().equals(id))
					{
						result = true;
						break;
					}
				}
			}
		}
		return result;
	}

	private JPanel createButtonPane()
	{
		// Holds the add and remove buttons, aligned right. The unlock button sits alone at the
		// left of the south pane.
		JPanel	pane = new JPanel(new FlowLayout(FlowLayout.RIGHT));

		_unlockTableButton = new JButton("Unlock Table");
		_unlockTableButton.setMnemonic('u');
		_unlockTableButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				// Display warning message
				int	result = JOptionPane.showConfirmDialog(SwingUtilities.getRoot(_component), 
						"This may potentially cause conflicts if there are more than\n" + 
						"one developers working on the same application.\n" +
						"This may also BREAK warehouse agents!\n\n" +
						"Are you sure you want to unlock the base table?",
						"Unlocking Base Table", JOptionPane.YES_NO_OPTION);
				// Only an explicit Yes unlocks. No or closing the dialog leaves the table
				// unchanged.
				if (result == JOptionPane.YES_OPTION)
				{
					if (_currentTable != null)
					{
						// Removes the table from the base through OutputStorage, then enables the
						// controls by hand instead of reloading, because loadTable would return
						// early for the same table.
						OutputStorage.removeTableFromBase(Application.getInstance(), _currentTable);
						_table.setEnabled(true);
						_table.repaint();
						_unlockTableButton.setEnabled(false);
						_addAttrButton.setEnabled(true);
						_tableIdentField.setEditable(true);
						_tableNameField.setEditable(true);
						_isVisible.setEnabled(true);
						_mainContentAdapter.getTableListAdapter().getComponent().repaint();

						// Tells the active frame adapter that this table is selected again, so
						// other views can refresh after the unlock.
						FrameAdapter.getActiveAdapter().tableSelected(_currentTable);
					}
				}
			}
		});

		_addAttrButton = new JButton("Add Attribute");
		_addAttrButton.setMnemonic('d');
		_addAttrButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				// Add table column
				if (_currentTable == null)
					return;

				DefaultTableModel	tableModel = (DefaultTableModel) _table.getModel();
				// The grid row is added before the Column. Its insert event has no single column,
				// so the model listener ignores it, and the Column added below keeps the row and
				// column counts equal.
				tableModel.addRow(new Object[] { "", "", ColumnType.NUMBER, new Integer(4), new Integer(-1), ColumnBehav.GAUGE} );
				// Selects the new row. Its ID is empty rather than ORIGINNODE or TIMESTAMP, so it
				// counts as selected and the remove button becomes enabled.
				_table.setRowSelectionInterval(tableModel.getRowCount() - 1, tableModel.getRowCount() - 1);

				// Add column object
				Column	newColumn = new Column("", "", ColumnType.NUMBER);
				_currentTable.addColumn(newColumn);
			}
		});

		_rmAttrButton = new JButton("Remove Attribute");
		_rmAttrButton.setMnemonic('m');
		_rmAttrButton.setEnabled(false);
		_rmAttrButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				// Ensure table context
				if (_currentTable == null)
					return;

				// This is the overridden getSelectedRow, so locked rows cannot be removed.
				int	selectedRow = _table.getSelectedRow();
				// The Column is removed before the row, so indices stay aligned. The row removal
				// event is ignored by the model listener.
				if (selectedRow >= 0)
				{
					// Remove the table column object
					_currentTable.removeColumnAt(selectedRow);

					// Remove the row
					DefaultTableModel	tableModel = (DefaultTableModel) _table.getModel();
					tableModel.removeRow(selectedRow);
					// After removing row 3, row 2 is selected. Removing row 0 leaves nothing
					// selected, which disables the remove button.
					if (selectedRow > 0)
						_table.setRowSelectionInterval(selectedRow - 1, selectedRow - 1);
				}
			}
		});

		pane.add(_addAttrButton);
		pane.add(_rmAttrButton);

		JPanel	unlockPane = new JPanel(new FlowLayout(FlowLayout.LEFT));
		unlockPane.add(_unlockTableButton);

		JPanel	southPane = new JPanel(new BorderLayout());
		southPane.add("West", unlockPane);
		southPane.add("Center", pane);

		return southPane;
	}
}
