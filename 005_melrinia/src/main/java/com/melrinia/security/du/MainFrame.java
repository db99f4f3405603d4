/*
 * Builds the program's single main window, created eagerly as a static instance. The constructor
 * loads UTF-8 localized strings into the shared static properties, initializes the token registry
 * and the file storage registry, and then lays out a toolbar above a fixed-width tree panel and a
 * scrollable detail panel. Other classes reach the window through getInstance and read their
 * labels from properties. Closing the window is handed to a listener instead of the frame's
 * default behavior.
 */
package com.melrinia.security.du;

import com.melrinia.security.du.details.TreeDetailPanel;
import com.melrinia.security.du.model.TokenRegistry;
import com.melrinia.security.du.toolbar.ActionToolBar;
import com.melrinia.security.du.tree.TokenTreePanel;
import com.melrinia.security.file.FileStorageRegistry;

import java.awt.Dimension;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

final public class MainFrame extends JFrame {
    // ============= Variables & Fields =============

    final public static Properties properties = new Properties();
    private final Dimension size;

    /**
     * Built when the class is first initialized. Static fields initialize in textual order, so
     * properties already exists when this constructor loads strings into it.
     */
    private static MainFrame instance = new MainFrame();

    // ================= Constructors ===============

    private MainFrame() {
        super();
        // An 870 by 600 pixel size, used below as the minimum size of a frame that cannot be
        // resized.
        size = new Dimension(870, 600);

        // загружаем локализованные строки программы c поддержкой UTF-8
        try {
            // Strings are loaded before any component is built because the action classes read
            // their names from properties in their constructors.
            final InputStream stream = getClass().getResourceAsStream("/props/Locale.properties");
            // Reading through a UTF-8 reader lets the file hold non-Latin text directly, where
            // Properties.load with an InputStream would use ISO-8859-1. A missing resource gives a
            // null stream and the reader constructor throws. The catch only prints it, so
            // properties stays empty and lookups return null.
            final InputStreamReader bReader = new InputStreamReader(stream, "UTF-8");
            properties.load(bReader);
            stream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        setTitle("Device Utils");
        setMinimumSize(size);
        setResizable(false);

        // макет для панели содержимого
        final GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);

        // инициализируем реестр токенов
        TokenRegistry.getInstance().load();
        // инициализируем реестр файловых хранилищ
        FileStorageRegistry.scanClassPath();

        // применяем иконку программы
        setIconImage(new ImageIcon(getClass().getResource("/icons/DU_24.png")).getImage());
        // закрытие окна обрабатывает слушатель
        setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowCloseListener(this));

        // три главных компонента нашей программы
        final ActionToolBar toolBar = new ActionToolBar();
        final TreeDetailPanel treeDetailPanel = new TreeDetailPanel();
        // In the layout below this panel is fixed at 250 pixels wide (minimum, preferred and
        // maximum), so the scroll pane takes the rest of the 870-pixel frame width.
        final TokenTreePanel deviceTreePanel = new TokenTreePanel();

        // компонент справа должен иметь возможность скроллинга
        final JScrollPane scrollPane = new JScrollPane(treeDetailPanel);
        // Scrolls 16 pixels per scroll unit.
        scrollPane.getVerticalScrollBar().setUnitIncrement(16);
        // Horizontal scrolling is turned off, so the detail panel must fit the width left beside
        // the tree.
        scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);

        // размещаем компоненты
        layout.setHorizontalGroup(
            layout.createParallelGroup()
                .addComponent(toolBar)
                .addGroup(
                    layout.createSequentialGroup()
                    .addComponent(deviceTreePanel, 250, 250, 250)
                    .addComponent(scrollPane)
                )
        );
        // Vertically the toolbar sits on top, and the tree and detail areas share the space below
        // side by side.
        layout.setVerticalGroup(
            layout.createSequentialGroup()
                .addComponent(toolBar)
                .addGroup(
                    layout.createParallelGroup()
                    .addComponent(deviceTreePanel)
                    .addComponent(scrollPane)
                )
        );

        // центрируем окно
        setLocationRelativeTo(null);
    }

    // =============== Access Methods ===============

    public static JFrame getInstance() { return instance; }

}
