/*
 * Provides a modal search window for a RecordTable with one formatted input per titled column, a
 * case-sensitivity check box and Find/Close buttons. The constructor loads the localized messages,
 * creates a RowSearcher and builds the content. createContentPanel calls createFieldPanel, which
 * fills fieldComponents, and search relies on it being filled. search turns each non-empty input
 * into a typed value, passes the criteria to RowSearcher.find, and either selects the found row or
 * shows a not-found warning. Enter in a field or the Find button runs search; Close or the
 * window's close box hides and disposes the dialog.
 */
package com.melrinia.grid;

import com.melrinia.awtx.MessageDialog;
import com.melrinia.harver.core.DocumentBrowser;
import com.melrinia.codec.Messages;
import com.melrinia.ui.ComponentUtils;
import com.melrinia.ui.FormattedField;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.Format;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class SearchDialog extends JDialog
{

	private RecordTable parent;
	/**
	 * Maps each field name to its FormattedField input; it is rebuilt each time createFieldPanel
	 * runs.
	 */
	private Hashtable fieldComponents;
	private JCheckBox caseSensitiveBox;
	private Messages bundle = Messages.getInstance();
	private RowSearcher finder;
	/**
	 * When true, columns of zero width get inputs too.
	 */
	private boolean showAllColumns;

	public SearchDialog(Frame frame, RecordTable table, boolean allColumns)
	{
		// This fixed title is replaced by the localized one once the bundle is loaded.
		super(frame, "Поиск", true);
		
		String locale = DocumentBrowser.getInstance().getCurrentLocale();
		
		// The message file is chosen by locale code, e.g. a locale of ru_RU names
		// rc/SearchDialog_ru_RU.properties.
		bundle.loadBundle(RecordTable.class, "sd",
				"rc/SearchDialog_" + locale+ ".properties");
		
		setTitle(bundle.getMessage("search"));
		parent = table;
		finder = new RowSearcher(parent);
		this.showAllColumns = allColumns;

		addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{
				close();
			}
		});

		JPanel panel = createContentPanel();
		Container container = getContentPane();
		container.add(panel, BorderLayout.CENTER);

		// pack sizes the dialog to the content added above, so it must come after the add.
		pack();
	}

	public void search()
	{
		Hashtable hashtable = new Hashtable();
		Enumeration enumeration = fieldComponents.keys();
		do
		{
			if (!enumeration.hasMoreElements())
				break;
			String fieldName = (String) enumeration.nextElement();
			String text = (String) ComponentUtils
					.getValue((JComponent) fieldComponents.get(fieldName),false);
			// The value is parsed according to the field's column title, not its field name.
			int fieldIndex = parent.getRecordModel().indexOfField(fieldName);
			String fieldTitle = parent.getRecordModel().getTitle(fieldIndex);
		
			// Empty inputs are left out, so they do not restrict the search.
			if (text.length() != 0)
				hashtable.put(fieldName, ValueFormats.parseValue(text, fieldTitle));
		} while (true);
		
		String title = bundle.getMessage("search_complete");
		String message = bundle.getMessage("records_not_found");
		
		//locale
		String locale = DocumentBrowser.getInstance().getCurrentLocale();
		// The locale code is split into a two-letter language, a separator and a country: "ru_RU"
		// gives language ru and country RU.
		Locale displayLocale = new Locale(locale.substring(0, 2), locale.substring(3));

		// With no criteria the not-found warning is shown and no search is run.
		if (hashtable.size() == 0)
		{
			MessageDialog.showMessageDialog(this, title, message,
					JOptionPane.WARNING_MESSAGE, displayLocale);
			return;
		}
		// The check box states case sensitivity, so leaving it unchecked passes ignoreCase as
		// true.
		int row = finder.find(hashtable, !caseSensitiveBox.isSelected());
		if (row == -1)
		{
			MessageDialog.showMessageDialog(this, title, message,
					JOptionPane.WARNING_MESSAGE, displayLocale);
			return;
		} else
		{
			// The dialog stays open after a hit, so the user can search again.
			parent.selectRow(row);
			return;
		}
	}

	public void close()
	{
		setVisible(false);
		dispose();
	}

	public JPanel createFieldPanel()
	{
		JPanel panel = new JPanel();
		GridBagLayout gridbaglayout = new GridBagLayout();
		GridBagConstraints gridbagconstraints = new GridBagConstraints();
		panel.setLayout(gridbaglayout);
		fieldComponents = new Hashtable();
		for (int i = 0; i < parent.getColumnCount(); i++)
		{
			String fieldName = parent.getRecordModel().getFieldName(i);
			String columnName = parent.getRecordModel().getColumnName(i);
			// Columns with no name get no input; named columns of zero width are skipped unless
			// showAllColumns is set.
			if (columnName != null && !columnName.equals(""))
			{
				if (parent.getColumn(fieldName).getWidth() == 0 && !showAllColumns)
					continue;
			}
			else
				continue;
			JLabel label = new JLabel(columnName);
			label.setFont(label.getFont().deriveFont(Font.PLAIN));
			// Each label ends up on the left with its field stretched to the end of the row.
			gridbagconstraints.anchor = GridBagConstraints.WEST;
			gridbagconstraints.gridwidth = 1;
			gridbagconstraints.insets = new Insets(2, 4, 2, 0);
			gridbaglayout.setConstraints(label, gridbagconstraints);
			panel.add(label);
			// These settings place the input across the rest of the row, stretched horizontally;
			// the constraints object is reused, so the next label inherits the horizontal fill.
			gridbagconstraints.anchor = GridBagConstraints.EAST;
			gridbagconstraints.gridwidth = GridBagConstraints.REMAINDER;
			gridbagconstraints.fill = GridBagConstraints.HORIZONTAL;
			gridbagconstraints.insets = new Insets(2, 0, 2, 4);
			FormattedField fm = new FormattedField();
			fm.setColumns(25);
			fm.setName(fieldName);
			String titleForField = parent.getRecordModel().getTitleForField(fieldName);
			
			// The table's Format for this column title, when there is one, is applied to the
			// input.
			Format format = parent.getFormat(titleForField);
			if (format != null)
				fm.setFormat(format);
			// Pressing Enter in any input runs the search.
			fm.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent actionevent)
				{
					search();
				}
			});
			// A duplicate field name would replace the earlier entry here, though both inputs stay
			// on the panel.
			fieldComponents.put(fieldName, fm);
			gridbaglayout.setConstraints(fm, gridbagconstraints);
			panel.add(fm);
		}

		return panel;
	}

	public JPanel createContentPanel()
	{
		DocumentBrowser.getInstance().getCurrentLocale();
		JPanel panel = new JPanel();
		GridBagLayout gridbaglayout = new GridBagLayout();
		GridBagConstraints gridbagconstraints = new GridBagConstraints();
		panel.setLayout(gridbaglayout);
		// Building the field panel here also creates fieldComponents, which search depends on.
		JPanel fieldPanel = createFieldPanel();
		gridbagconstraints.fill = GridBagConstraints.HORIZONTAL;
		gridbagconstraints.anchor = GridBagConstraints.WEST;
		gridbagconstraints.gridwidth = GridBagConstraints.REMAINDER;
		gridbaglayout.setConstraints(fieldPanel, gridbagconstraints);
		panel.add(fieldPanel);
		GridBagConstraints checkBoxConstraints = new GridBagConstraints();
		caseSensitiveBox = new JCheckBox(bundle
				.getMessage("case_sensitive"));
		caseSensitiveBox.setFont(caseSensitiveBox.getFont().deriveFont(
				Font.PLAIN));
		caseSensitiveBox.setName("case_sensitive");
		// weighty gives the check box row the spare vertical space.
		checkBoxConstraints.weighty = 1.0D;
		checkBoxConstraints.gridwidth = GridBagConstraints.REMAINDER;
		checkBoxConstraints.anchor = GridBagConstraints.WEST;
		checkBoxConstraints.insets = new Insets(0, 4, 0, 0);
		gridbaglayout.setConstraints(caseSensitiveBox, checkBoxConstraints);
		panel.add(caseSensitiveBox);
		JPanel buttonPanel = new JPanel(new FlowLayout());
		JButton button = new JButton();
		button.setFont(button.getFont().deriveFont(Font.PLAIN));
		button.setText(bundle.getMessage("find"));
		button.setName("find");
		button.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent actionevent)
			{
				search();
			}
		});
		buttonPanel.add(button);
		JButton closeButton = new JButton();
		closeButton.setFont(closeButton.getFont().deriveFont(Font.PLAIN));
		closeButton.setText(bundle.getMessage("close"));
		closeButton.setName("close");
		closeButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent actionevent)
			{
				close();
			}
		});
		buttonPanel.add(closeButton);
		GridBagConstraints buttonConstraints = new GridBagConstraints();
		// The button row takes the spare width and sits at the right.
		buttonConstraints.weightx = 1.0D;
		buttonConstraints.anchor = GridBagConstraints.EAST;
		buttonConstraints.gridwidth = GridBagConstraints.REMAINDER;
		gridbaglayout.setConstraints(buttonPanel, buttonConstraints);
		panel.add(buttonPanel);
		return panel;
	}

}
