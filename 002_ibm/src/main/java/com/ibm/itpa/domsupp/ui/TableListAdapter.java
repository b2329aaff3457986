/*
 * Shows an application's tables as a single-selection list inside one "Attribute Groups" tab,
 * which getComponent exposes. loadNewApp refills the list from an Application and shows its first
 * table. Selecting an entry, whether by the user or through setSelectedTable, makes the shared
 * TableContentAdapter load that table and tells the active FrameAdapter, if one exists.
 */
package com.ibm.itpa.domsupp.ui;

import com.ibm.itpa.domsupp.data.Application;
import com.ibm.itpa.domsupp.data.Table;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class TableListAdapter
{
	private JPanel _component = new JPanel(new BorderLayout());
	private JList _tableList;
	
	private TableContentAdapter _tableContentAdapter;

	public TableListAdapter(TableContentAdapter tableContentAdapter)
	{
		_tableContentAdapter = tableContentAdapter;
		
		JTabbedPane tabbedPane = new JTabbedPane(JTabbedPane.TOP);
	
		_tableList = new JList(new DefaultListModel());
		_tableList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		_tableList.addListSelectionListener(new ListSelectionListener()
		{
			public void valueChanged(ListSelectionEvent e)
			{
				// Clearing the model in loadNewApp also fires this listener with nothing selected,
				// so a null value is skipped here.
				if(_tableList.getSelectedValue() != null)
				{
					_tableContentAdapter.loadTable((Table)_tableList.getSelectedValue());
					
					if(FrameAdapter.getActiveAdapter() != null)
					{
						FrameAdapter.getActiveAdapter().tableSelected((Table)_tableList.getSelectedValue());
					}
				}
			}
		});
		_tableList.setCellRenderer(new TableListCellRenderer());
		JScrollPane scroller = new JScrollPane(_tableList);
		scroller.setPreferredSize(new Dimension(200,300));
		tabbedPane.addTab("Attribute Groups",scroller);
		
		_component.add("Center",tabbedPane);
	}

	public JPanel getComponent()
	{
		return(_component);
	}
	
	public void loadNewApp(Application app)
	{
		DefaultListModel listModel = (DefaultListModel)_tableList.getModel();
		listModel.clear();
		
		Table existingTables[] = app.getTables();
		for(int i = 0;i < existingTables.length;++i)
		{
			listModel.addElement(existingTables[i]);
		}
		
		// An application with no tables leaves the list empty and the content adapter showing
		// whatever it last loaded.
		if(existingTables.length > 0)
		{
			// Selecting index 0 also fires the listener, which notifies the active frame adapter.
			_tableList.setSelectedIndex(0);
			_tableContentAdapter.loadTable(existingTables[0]);
		}
	}
	
	public void setSelectedTable(Table table)
	{
		// Passing true scrolls the list so the chosen table is visible; a changed selection runs
		// the listener above.
		_tableList.setSelectedValue(table,true);
	}
}
