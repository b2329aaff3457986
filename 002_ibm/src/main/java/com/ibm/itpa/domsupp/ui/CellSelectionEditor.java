/*
 * A combo-box cell editor for a JTable of column definitions that offers either column types or
 * column behaviours. The constructor fills the combo box according to the column class it is
 * given. It adds the type listener only when that class is ColumnType. Every editor request
 * rebuilds the choices for the cell being edited and records its row in _currentRow. The type
 * listener later reads _currentRow to update the behaviour and length cells of that same row.
 */
package com.ibm.itpa.domsupp.ui;

import com.ibm.itpa.domsupp.data.ColumnBehav;
import com.ibm.itpa.domsupp.data.ColumnType;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JTable;

public class CellSelectionEditor extends DefaultCellEditor
{
    private JComboBox _columnTypeSelector;
    private JTable _parentTable;
    /**
     * Set on each editor request and read by the type listener, so the listener always acts on the
     * row most recently opened for editing.
     */
    private int _currentRow;

    public CellSelectionEditor (Class columnClass, JTable table)
    {
        super (new JComboBox (new DefaultComboBoxModel ()));
        _currentRow = 0;
        _parentTable = table;
        // The combo box handed to the superclass is the editor component, recovered here to fill
        // and listen to it.
        _columnTypeSelector = (JComboBox)super.getComponent ();
        DefaultComboBoxModel model = (DefaultComboBoxModel)_columnTypeSelector.getModel ();
        model.removeAllElements ();
        // Only type editors get the listener, so choosing a behaviour never changes other cells.
        if (columnClass.equals (ColumnType.class))
        {
            model.addElement (ColumnType.NUMBER);
            model.addElement (ColumnType.ORIGINNODE);
            model.addElement (ColumnType.STRING);
            model.addElement (ColumnType.TIMESTAMP);
            setupColumnTypeHandler ();
        }
        else if (columnClass.equals (ColumnBehav.class))
        {
            model.addElement (ColumnBehav.NOT_SET);
            model.addElement (ColumnBehav.GAUGE);
            model.addElement (ColumnBehav.PROPERTY);
            model.addElement (ColumnBehav.COUNT);
        }
    }

    public Component getTableCellEditorComponent (JTable table, Object value, boolean isSelected, int row, int column)
    {
        _currentRow = row;

        // Listeners are detached while the list is rebuilt, because clearing and refilling the
        // model can change the selection and fire action events. Without this, the type handler
        // would rewrite behaviour and length as if the user had chosen a value. This also detaches
        // the listener DefaultCellEditor registered on the combo box.
        ActionListener[] listeners = _columnTypeSelector.getActionListeners ();
        for (int i=0; i<listeners.length; i++)
        {
            _columnTypeSelector.removeActionListener (listeners[i]);
        }

        DefaultComboBoxModel model = (DefaultComboBoxModel)_columnTypeSelector.getModel ();
        model.removeAllElements ();
        // Any column other than behaviour is treated as a type column, and its values are cast to
        // ColumnType.
        if (column != TableContentAdapter.ATTR_BEHAV_INDEX)
        {
            boolean originNodeFound = false;
            // ORIGINNODE is offered only when no other row holds it. For example, if row 2 holds
            // it, editing row 0 offers only NUMBER, TIMESTAMP and STRING, while editing row 2
            // still offers ORIGINNODE because its own row is skipped.
            for (int i=0; i<table.getRowCount(); i++)
            {
                if (i != row)
                {
                    ColumnType selectedValue = (ColumnType)table.getValueAt (i, column);
                    if (selectedValue == ColumnType.ORIGINNODE)
                    {
                        originNodeFound = true;
                        break;
                    }
                }
            }
            if (!originNodeFound)
            {
                model.addElement (ColumnType.ORIGINNODE);
            }
            model.addElement (ColumnType.NUMBER);
            model.addElement (ColumnType.TIMESTAMP);
            model.addElement (ColumnType.STRING);
        }
        else
        {
            // Selecting the value of the Behavior column.
            model.addElement (ColumnBehav.NOT_SET);
            // Behaviour choices follow the row's type: STRING or TIMESTAMP gives NOT_SET and
            // PROPERTY, NUMBER gives all four, and ORIGINNODE gives only NOT_SET.
            ColumnType type = (ColumnType)_parentTable.getValueAt (row, TableContentAdapter.ATTR_TYPE_INDEX);
            if ((type == ColumnType.STRING) || (type == ColumnType.TIMESTAMP))
            {
                model.addElement (ColumnBehav.PROPERTY);
            }
            else if (type == ColumnType.NUMBER)
            {
                model.addElement (ColumnBehav.GAUGE);
                model.addElement (ColumnBehav.PROPERTY);
                model.addElement (ColumnBehav.COUNT);
            }
        }

        for (int i=0; i<listeners.length; i++)
        {
            _columnTypeSelector.addActionListener (listeners[i]);
        }

        return super.getTableCellEditorComponent (table, value, isSelected, row, column);
    }

    private void setupColumnTypeHandler()
    {
        _columnTypeSelector.addActionListener (new ActionListener()
        {
            public void actionPerformed (ActionEvent e)
            {
                JComboBox source = (JComboBox)e.getSource ();
                ColumnType selectedValue = (ColumnType)source.getSelectedItem ();
                if (selectedValue == null)
                {
                    return;
                }
                // Behaviour and length are adjusted so they stay consistent with the newly chosen
                // type.
                ColumnBehav behav = (ColumnBehav)_parentTable.getValueAt (_currentRow, TableContentAdapter.ATTR_BEHAV_INDEX);
                Integer lengthObj = null;
                if (selectedValue == ColumnType.NUMBER)
                {
                    // A NUMBER row with no behaviour defaults to GAUGE. For every other type,
                    // COUNT and GAUGE are cleared, since the behaviour editor offers them only for
                    // NUMBER.
                    if (behav == ColumnBehav.NOT_SET)
                    {
                        _parentTable.setValueAt (ColumnBehav.GAUGE, _currentRow, TableContentAdapter.ATTR_BEHAV_INDEX);
                    }
                    lengthObj = new Integer (4);
                }
                else
                {
                    if ((behav == ColumnBehav.COUNT) || (behav == ColumnBehav.GAUGE))
                    {
                        _parentTable.setValueAt (ColumnBehav.NOT_SET, _currentRow, TableContentAdapter.ATTR_BEHAV_INDEX);
                    }
                    if (selectedValue == ColumnType.ORIGINNODE)
                    {
                        lengthObj = new Integer (32);
                    }
                    else if (selectedValue == ColumnType.TIMESTAMP)
                    {
                        lengthObj = new Integer (16);
                    }
                    else if (selectedValue == ColumnType.STRING)
                    {
                        // The table still holds the old type at this point. Switching from NUMBER
                        // to STRING therefore gives 100, while reselecting STRING keeps the
                        // existing length, for example 40.
                        ColumnType previousValue = (ColumnType)_parentTable.getValueAt (_currentRow, TableContentAdapter.ATTR_TYPE_INDEX);
                        if (selectedValue != previousValue)
                        {
                            lengthObj = new Integer (100);
                        }
                        else
                        {
                            lengthObj = (Integer)_parentTable.getValueAt (_currentRow, TableContentAdapter.ATTR_LENGTH_INDEX);
                        }
                    }
                    else
                    {
                        // Any other type gets length 0.
                        lengthObj = new Integer (0);
                    }
                }
                // The length cell is written on every selection, even when the value is unchanged.
                _parentTable.setValueAt (lengthObj, _currentRow, TableContentAdapter.ATTR_LENGTH_INDEX);
            }
        });
    }
}
