/*
 * Renders the cells of a JTable for a TableContentAdapter: the column at
 * TableContentAdapter.ATTR_PK_INDEX shows a centered check box, and every other column shows the
 * value's text in a label. Each kind of cell is one prebuilt panel that is restyled and returned
 * on every call. A cell is greyed when the adapter's table is read-only or the JTable reports it
 * not editable; otherwise it is white, with a black line border when selected.
 */
package com.ibm.itpa.domsupp.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.table.DefaultTableCellRenderer;

public class TableContentRenderer extends DefaultTableCellRenderer
{
    /**
     * The same instance is returned for every text cell, so each call must reset text, background,
     * foreground and border.
     */
    private JPanel _renderingCell = new JPanel(new BorderLayout());
    private JLabel _label;
    private Color _inactiveColor;
    private Color _normalTextColor;
    private TableContentAdapter _tableContentAdapter;
    private JCheckBox _isPrimaryKey;
    
    /**
     * The 2 and 3 pixel inner padding matches _selectedBorder, so the text does not shift when
     * selection changes.
     */
    private Border _normalBorder = BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(),
    	BorderFactory.createEmptyBorder(2,3,2,3));
    private Border _selectedBorder = BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.BLACK),
    	BorderFactory.createEmptyBorder(2,3,2,3));
    
    private JPanel _pkRenderingCell;
    private Border _pkNormalBorder;
    private Border _pkSelectedBorder;
    
    
    public TableContentRenderer(TableContentAdapter tableContentAdapter)
    {
    		_renderingCell.setBorder(_normalBorder);
    		_label = new JLabel(" ");
    		_label.setHorizontalAlignment(JLabel.LEADING);
    		_renderingCell.add("Center",_label);
    		
    		// Read before any setBackground call, so it holds the panel's default colour, which is
    		// used for greyed cells.
    		_inactiveColor = _renderingCell.getBackground();
    		_tableContentAdapter = tableContentAdapter;
    		
    		_normalTextColor = _label.getForeground();
    		
    		// Starts checked with no text; each render overwrites the checked state.
    		_isPrimaryKey = new JCheckBox((String)null,true);
    		_isPrimaryKey.setHorizontalAlignment(SwingConstants.CENTER);
    		_pkRenderingCell = new JPanel(new BorderLayout());
    		_pkNormalBorder = BorderFactory.createEtchedBorder();
    		_pkSelectedBorder = BorderFactory.createLineBorder(Color.BLACK);
    		_pkRenderingCell.setBorder(_pkNormalBorder);
    		_pkRenderingCell.add(_isPrimaryKey);
    }
    
    public Component getTableCellRendererComponent(JTable table,Object value,boolean isSelected,boolean hasFocus,int row,int column)
    {
    		if(column == TableContentAdapter.ATTR_PK_INDEX)
    		{
    			// An Integer of zero or more checks the box (0 checks, -1 unchecks); null or any
    			// other type clears it.
    			if((value != null)&&(value instanceof Integer))
    			{
    				Integer intValue = (Integer)value;
    				_isPrimaryKey.setSelected(intValue.intValue() >= 0);
    			}
    			else
    			{
    				_isPrimaryKey.setSelected(false);
    			}
    			
    			// If getTable() is null, only the JTable's cell editability decides.
    			if(((_tableContentAdapter.getTable() != null)&&(_tableContentAdapter.getTable().isReadOnly()))||
    				(!table.isCellEditable(row,column)))
    			{
    				_pkRenderingCell.setBackground(_inactiveColor);
    				_isPrimaryKey.setBackground(_inactiveColor);
    				_pkRenderingCell.setBorder(_pkNormalBorder);
    			}
    			else
    			{
    				_pkRenderingCell.setBackground(Color.WHITE);
    				_isPrimaryKey.setBackground(Color.WHITE);
    	    		_pkRenderingCell.setBorder((isSelected)?_pkSelectedBorder:_pkNormalBorder);
    			}
    			
    			return(_pkRenderingCell);
    		}
    	
    		if(value == null)
    		{
    			_label.setText("");
    		}
    		else
    		{
    			_label.setText(value.toString());
    		}
    		
    		_label.updateUI();
    		
    		// Same greyed-or-white rule as the check box column.
    		if(((_tableContentAdapter.getTable() != null)&&(_tableContentAdapter.getTable().isReadOnly()))||
    				(!table.isCellEditable(row,column)))
    		{
    			_renderingCell.setBackground(_inactiveColor);
    			_label.setForeground(_normalTextColor);
    			_renderingCell.setBorder(_normalBorder);
    		}
    		else
    		{
	    		_renderingCell.setBackground(Color.WHITE);
	    		_label.setForeground(_normalTextColor);
	    		_renderingCell.setBorder((isSelected)?_selectedBorder:_normalBorder);
    		}
    		
    		return(_renderingCell);
    }
}
