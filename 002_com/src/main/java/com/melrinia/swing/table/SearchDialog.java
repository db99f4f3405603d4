/*
 * Modal dialog where the user types a value for each titled column and the table jumps to the
 * first matching row. The constructor loads a locale-specific resource bundle and then builds the
 * form through createPane, which calls createFindPanel to fill the fields map from column id to
 * text field; find reads that map, so it only works once the pane is built. find parses each
 * non-empty field into its column's type, hands the criteria to an XItemFinder, and either moves
 * the table's current row or shows a not-found message. Enter in any field and the find button
 * both run find.
 */
package com.melrinia.swing.table;

import com.melrinia.awtx.MessageDialog;
import com.melrinia.harver.core.DocumentBrowser;
import com.melrinia.swing.MelriniaTextField;
import com.melrinia.swing.GuiHelper;
import com.melrinia.util.ResourceManager;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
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
import javax.swing.JPanel;

class SearchDialog extends JDialog {
    private Table parent;
    /**
     * Column id to MelriniaTextField; null until createFindPanel runs, and rebuilt from scratch
     * each time it does.
     */
    private Hashtable fields;
    private JCheckBox cbIgnoreCase;
    private ResourceManager rm = ResourceManager.getManager();
    /**
     * Bound to the same table as parent, so search results are row indexes of that table.
     */
    private XItemFinder finder;

    public SearchDialog(Frame aParent, Table theTable) {
        super(aParent, "Поиск", true);
        String currentLocale = DocumentBrowser.getInstance().getCurrentLocale();
        // The properties resource sits next to Table and is named after the locale, e.g.
        // rc/SearchDialog_ru_RU.properties for ru_RU. It must be registered before the first
        // rm.getString, which replaces the hard-coded title.
        rm.addBundle("sd", Table.class.getResourceAsStream("rc/SearchDialog_" + currentLocale + ".properties"));
        setTitle(rm.getString("search"));
        parent = theTable;
        finder = new XItemFinder(theTable);

        // Добавляем обработчики событий
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent we) {
                closeDialog();
            }
        });

        // Создаем основное окно вида
        JPanel pane = createPane();
        getContentPane().add(pane, BorderLayout.CENTER);
        // pack runs after the pane is added so the dialog takes the form's preferred size.
        pack();
    }

    /**
     * Builds the criteria map from the form, searches, and either moves the table or reports that
     * nothing was found.
     */
    public void find() {
        Hashtable criteria = new Hashtable();
        Enumeration keyIds = fields.keys();
        //Заполняем хишмап для передачи критерия поиска в XItemFinder
        for (; keyIds.hasMoreElements(); ) {
            String nextKeyId = (String) keyIds.nextElement();
            // Each field is read as text; an empty string means the column adds no criterion.
            String str = (String) GuiHelper.getValue((JComponent) fields.get(nextKeyId), false);
            // The id is turned back into a model index only to fetch the column type used for
            // parsing.
            int num = parent.getItemModel().getColumnById(nextKeyId);
            String type = parent.getItemModel().getColumnType(num);

            //Если значение задано исходя из типа данных значение заносим в критерий поиска
            //в нужном формате
            if (str.length() != 0) {
                // Stored as the parsed, typed object under the column id, so the finder receives
                // values of the column's type rather than raw text.
                criteria.put(nextKeyId, parent.getFormatter().parseObject(str, type));
            }
        }

        String alertTitle = rm.getString("search_complete");
        String alertDescr = rm.getString("records_not_found");
        String currentLocale = DocumentBrowser.getInstance().getCurrentLocale();
        // Splits a locale string such as ru_RU: substring(0, 2) gives ru and substring(3) gives
        // RU.
        Locale loc = new Locale(currentLocale.substring(0, 2), currentLocale.substring(3));

        // With every field empty nothing is searched, and the same not-found message is shown.
        if (criteria.size() == 0) {
            MessageDialog.showMessageDialog(this, alertTitle, alertDescr, 2, loc);
            return;
        }

        //Производим поиск в таблице
        int num = finder.findRow(criteria, !cbIgnoreCase.isSelected());
        if (num == -1) {
            MessageDialog.showMessageDialog(this, alertTitle, alertDescr, 2, loc);
        } else {
            //Если результат найден позиционируем таблицу в эту строку
            parent.setCurrent(num);
        }
    }

    /**
     * Shared by the close button and the window close box; dispose frees the dialog, so it is not
     * meant to be reused afterwards.
     */
    public void closeDialog() {
        setVisible(false);
        dispose();
    }

    /**
     * Метод , формирующий панель для заносения критерия поиска
     * по полям таблицы
     */
    public JPanel createFindPanel() {
        // Lays out one grid row per titled column: a label anchored west, then a text field that
        // takes the rest of the row.
        JPanel depPanel = new JPanel();
        GridBagLayout depLayout = new GridBagLayout();
        GridBagConstraints depCon = new GridBagConstraints();

        // Привязываем слои друг к другу
        depPanel.setLayout(depLayout);

        // Replaced on each call, so find only ever sees the fields of the latest panel.
        fields = new Hashtable();

        for (int iter = 0; iter < parent.getColumnCount(); iter++) {
            //Получаем Id поля
            String columnType, columnName, columnId;
            columnId = parent.getItemModel().getColumnId(iter);

            //Получаем имя кона
            columnName = parent.getItemModel().getColumnName(iter);
            // Columns with no title get neither a label nor a field, so they can never be part of
            // the search criteria.
            if (columnName == null || columnName.equals("")) {
                continue;
            }

            //Создаем надпись на контроле и добавляем на слой
            JLabel label = new JLabel(columnName);
            // One constraints object is reused for labels and fields, so every setting here must
            // be reassigned before each add.
            depCon.anchor = GridBagConstraints.WEST;
            depCon.gridwidth = 1;
            depCon.insets = new Insets(2, 4, 2, 0);
            depLayout.setConstraints(label, depCon);
            depPanel.add(label);

            //Создаем соответствующий контрол и размещаем на слое
            depCon.anchor = GridBagConstraints.EAST;
            // REMAINDER closes the grid row after the field, so the next label starts a new line.
            depCon.gridwidth = GridBagConstraints.REMAINDER;
            depCon.fill = GridBagConstraints.HORIZONTAL;
            depCon.insets = new Insets(2, 0, 2, 4);

            MelriniaTextField bt = new MelriniaTextField();
            bt.setColumns(25);
            columnType = parent.getItemModel().getColumnType(columnId);
            // The formatter is chosen by the column type; when none exists, the field stays plain
            // text.
            Format f = parent.getFormater(columnType);
            if (f != null) {
                bt.setFormat(f);
            }

            // Pressing Enter in any field runs the search directly.
            bt.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    find();
                }
            });
            // Keyed by column id, the same key find later uses to look up the column index and
            // type.
            fields.put(columnId, bt);

            //Размещаем контрол на слое
            depLayout.setConstraints(bt, depCon);
            depPanel.add(bt);
        }

        return depPanel;
    }

    /**
     * Метод формирует основную панель вида
     */
    public JPanel createPane() {
        JPanel findOut;
        JButton loc, close;

        DocumentBrowser.getInstance().getCurrentLocale();
        final JPanel pane = new JPanel();
        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints con = new GridBagConstraints();

        // Привязываем слой к слоям
        pane.setLayout(layout);

        // Создаем и размещаем верхнюю часть диалога - диалог поиска
        findOut = createFindPanel();
        con.fill = GridBagConstraints.HORIZONTAL;
        con.anchor = GridBagConstraints.WEST;
        con.gridwidth = GridBagConstraints.REMAINDER;
        layout.setConstraints(findOut, con);
        pane.add(findOut);

        // Создаем диалог конфигурирования
        GridBagConstraints c1 = new GridBagConstraints();
        cbIgnoreCase = new JCheckBox(rm.getString("case_sensitive"));
        // weighty 1 gives any spare vertical space to the checkbox row.
        c1.weighty = 1;
        c1.gridwidth = GridBagConstraints.REMAINDER;
        c1.anchor = GridBagConstraints.WEST;
        c1.insets = new Insets(0, 4, 0, 0);
        layout.setConstraints(cbIgnoreCase, c1);
        pane.add(cbIgnoreCase);

        // Создаем кнопки и размещаем их на диалоге
        JPanel pnl = new JPanel(new FlowLayout());
        loc = new JButton();
        loc.setText(rm.getString("find"));
        loc.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                find();
            }
        });
        pnl.add(loc);

        close = new JButton();
        close.setText(rm.getString("close"));
        close.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                closeDialog();
            }
        });
        pnl.add(close);

        GridBagConstraints c3 = new GridBagConstraints();
        // weightx 1 with an EAST anchor keeps the button panel at the right edge.
        c3.weightx = 1;
        c3.anchor = GridBagConstraints.EAST;
        c3.gridwidth = GridBagConstraints.REMAINDER;
        layout.setConstraints(pnl, c3);
        pane.add(pnl);

        return pane;
    }
}
