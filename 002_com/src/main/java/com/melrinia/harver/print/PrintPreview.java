/*
 * Shows a dialog that previews the pages produced by a Lisp print function and lets the user step
 * through them, zoom and send them to a printer. preview() runs printFunc once through a
 * PreviewGraphicsEngine, which records each page as a StringBuffer script in scriptPages.
 * printPreview then evaluates one such script with the standard GraphicsEngine bound to the shared
 * PrintPanel image. print() runs the function again against the printer's graphics and replays
 * only the chosen pages into the print job. Before evaluating, each rendering path switches
 * PrintUtil to the engine class it needs, and WindowController closes a previous preview when a
 * new one is built.
 */
package com.melrinia.harver.print;

import com.melrinia.awtx.MessageDialog;
import com.melrinia.harver.core.DocumentBrowser;
import com.melrinia.lisp.GraphicsEngine;
import com.melrinia.lisp.Interpreter;
import com.melrinia.lisp.RunTimeException;
import com.melrinia.swing.FormatFilter;
import com.melrinia.swing.GuiHelper;
import com.melrinia.text.FormaterFactory;
import com.melrinia.util.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.JobAttributes;
import java.awt.PageAttributes;
import java.awt.Panel;
import java.awt.PrintJob;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.ParseException;
import java.util.Properties;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.text.AbstractDocument;

/**
 * Предварительный просмотр утилита печати Harver
 **/
public class PrintPreview extends JDialog {

    /**
     * Static singleton shared by every PrintPreview, so all previews draw into the same panel;
     * WindowController.dispose removes it from the closing dialog before disposal.
     */
    private static PrintPanel panel = PrintPanel.getInstance();
    /**
     * Zero-based position in scriptPages of the page on screen; it drives button enabling and the
     * SELECTION branch of print().
     */
    private int index = 0;
    private String printFunc;
    private String errFunc;
    private Object data;
    /**
     * Only the "awt.print.orientation" key is read, and only the value "landscape" changes
     * behaviour, both here and in print().
     */
    private Properties printProperties;
    private JButton forwardButton;
    private JButton lastPageButton;
    private JButton backButton;
    private JButton firstPageButton;
    private JButton printButton;
    private JLabel allPageCountLabel;
    private JTextField currentPageField;
    private JRadioButton allBox;
    private JRadioButton numberBox;
    private JTextField numberField;

    /**
     * Each element is a StringBuffer holding one page's Lisp drawing script; it stays empty until
     * preview() replaces it with the pages collected by the preview engine.
     */
    private Vector scriptPages = new Vector();
    private JPanel statusPanel;
    private JProgressBar progressBar;
    private static ResourceManager rm;

    static {

        rm = ResourceManager.getManager();
    }

    public PrintPreview(
        Frame frame,
        String printFunc,
        Object data,
        String errFunc,
        java.util.Properties p) {

        // Registering the window listener here lets WindowController dispose any earlier preview
        // before this one is shown.
        super(frame);
        addWindowListener(new WindowController(this));

        String locale = DocumentBrowser.getInstance().getCurrentLocale();
        // The "pp" bundle is loaded relative to the PreviewGraphicsEngine class's package for the
        // browser's current locale, and it must be added before the rm.getString calls below
        // because every label text comes from it.
        ResourceManager.getManager().addBundle(
            "pp",
            (previewGraphicsEngineClass != null
                ? previewGraphicsEngineClass
                : (previewGraphicsEngineClass =
                    loadClass("com.melrinia.harver.print.PreviewGraphicsEngine")))
            .getResourceAsStream(
                "rc/PrintPreview_" + locale + ".properties"));

        String title = rm.getString("preview");
        if (title != null) {

            setTitle(title);
        }

        this.printFunc = printFunc;
        this.data = data;
        this.errFunc = errFunc;
        printProperties = p;

        // The panel's page shape is set from the same orientation property that print() uses to
        // request landscape paper.
        PrintPanel.init(
            p != null && "landscape".equals(p.getProperty("awt.print.orientation")));

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(panel, BorderLayout.CENTER);
        panel.addMouseListener(new MouseZoomListener());

        JPanel readButtonPanel = new JPanel();
        getContentPane().add(readButtonPanel, BorderLayout.NORTH);
        printButton = new JButton(rm.getString("print"));
        forwardButton = new JButton(" > ");
        backButton = new JButton(" < ");

        FlowLayout layout = new FlowLayout(FlowLayout.LEFT);
        readButtonPanel.setLayout(layout);
        readButtonPanel.add(new JLabel(rm.getString("page")));

        currentPageField = new JFormattedTextField();
        try {

            AbstractDocument adoc =
                ((AbstractDocument)currentPageField.getDocument());
            // Restricts what can be typed into the page field; if building the formatter throws
            // ParseException, the trace is printed and the field is left without a filter.
            adoc.setDocumentFilter(new FormatFilter(
                FormaterFactory.getFormater("number", "%1i;4")));

        } catch (ParseException e) {

            e.printStackTrace();
        }

        currentPageField.setColumns(2);
        firstPageButton = new JButton(" |< ");
        readButtonPanel.add(firstPageButton);
        readButtonPanel.add(backButton);
        readButtonPanel.add(currentPageField);
        readButtonPanel.add(new JLabel(rm.getString("of")));

        // scriptPages is still empty at this point, so the label starts at 0 and preview() later
        // sets the real count.
        int cnt = scriptPages.size();
        allPageCountLabel = new JLabel(String.valueOf(cnt));
        readButtonPanel.add(allPageCountLabel);
        readButtonPanel.add(forwardButton);

        lastPageButton = new JButton(" >| ");
        readButtonPanel.add(lastPageButton);
        Panel p1 = new Panel();
        p1.setLayout(new GridBagLayout());
        p1.add(new JLabel(rm.getString("range")));

        ButtonGroup radioButton = new ButtonGroup();
        allBox = new JRadioButton(rm.getString("all"));
        allBox.setSelected(true);
        GridBagConstraints c = new GridBagConstraints();
        p1.add(allBox, c);
        numberBox = new JRadioButton(rm.getString("numbers"));
        p1.add(numberBox, c);
        radioButton.add(allBox);
        radioButton.add(numberBox);
        numberField = new JTextField();
        // Stays read-only until the "numbers" radio button is chosen; ButtonController toggles
        // this.
        numberField.setEditable(false);
        numberField.setColumns(10);

        try {

            AbstractDocument adoc =
                ((AbstractDocument)numberField.getDocument());
            // Only the characters accepted by this formatter can be entered as a page range, and
            // range parsing itself happens in PrintUtil.getPrintPages during print().
            adoc.setDocumentFilter(new FormatFilter(
                FormaterFactory.getFormater("text", "20;!0123456789-,")));

        } catch (ParseException e) {

            e.printStackTrace();
        }

        p1.add(numberField, c);
        readButtonPanel.add(p1);
        readButtonPanel.add(printButton);

        // One listener serves all controls and tells them apart by event source.
        ButtonController btc = new ButtonController();
        firstPageButton.addActionListener(btc);
        backButton.addActionListener(btc);
        currentPageField.addActionListener(btc);
        lastPageButton.addActionListener(btc);
        forwardButton.addActionListener(btc);
        printButton.addActionListener(btc);
        numberBox.addActionListener(btc);
        allBox.addActionListener(btc);

        // Holds the progress bar shown while preview() prepares pages; preview() hides it when it
        // finishes.
        statusPanel = new JPanel();
        statusPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 4, 2));
        getContentPane().add(statusPanel, BorderLayout.SOUTH);
        progressBar = new JProgressBar();
        progressBar.setPreferredSize(new Dimension(130, 16));
        JLabel l = new JLabel(rm.getString("prepare"));
        Font f = l.getFont();
        l.setFont(new Font(f.getFontName(), Font.BOLD, f.getSize()));
        statusPanel.add(l);
        statusPanel.add(progressBar);
    }

    /**
     * Prints either all preview pages or the typed range: it opens the native print dialog,
     * regenerates page scripts for the printer's graphics, then replays the pages the user chose.
     */
    private void print() {

        PrintJob pj = null;
        Vector v;

        try {

            // v holds elements taken from scriptPages; the loop below finds each one's position
            // with indexOf, and a RuntimeException from range parsing only shows a message and
            // ends printing.
            v =
                numberBox.isSelected()
                    ? PrintUtil.getPrintPages(numberField.getText(), scriptPages)
                    : scriptPages;

        } catch (RuntimeException e) {

            MessageDialog.showMessageDialog(this, rm.getString("error"),
                rm.getString("incorrect_range"), 0);
            return;
        }

        try {

            JobAttributes attr = new JobAttributes();
            DocumentBrowser browser = DocumentBrowser.getInstance();
            // Left null for portrait, so the toolkit's default page attributes apply.
            PageAttributes page = null;

            if (printProperties != null && "landscape".equals(
                printProperties.getProperty("awt.print.orientation"))) {

                page = new PageAttributes();
                page.setOrientationRequested(
                    PageAttributes.OrientationRequestedType.LANDSCAPE);

            }

            if (v != null) {

                // The print dialog is limited to v's pages, offered as the single range
                // 1..v.size().
                attr.setMaxPage(v.size());
                attr.setPageRanges(new int[ ][ ] {
                    {1, v.size()},
                });
            }

            // Shows the native print dialog; a null result (the user cancelled) skips printing,
            // and the finally block then has no job to end.
            pj =
                Toolkit
                    .getDefaultToolkit()
                    .getPrintJob(
                        browser.getMainFrame(), "", attr, page);

            if (pj != null && v != null) {

                GraphicsEngine ge = GraphicsEngine.getInstance(pj);
                Interpreter lisp = Interpreter.getInstance();

                // The preview engine wraps the printer's Graphics, so the recorded page scripts
                // match the printer's page geometry rather than the on-screen panel.
                PreviewGraphicsEngine pge =
                    PreviewGraphicsEngine.getPreviewInstance(
                        "preview-print-module", ge.getGraphics());

                PrintUtil
                    .useGraphicsEngine(
                        previewGraphicsEngineClass != null
                            ? previewGraphicsEngineClass
                            : (previewGraphicsEngineClass =
                                loadClass("com.melrinia.harver.print.PreviewGraphicsEngine")));

                // The same data was already passed through printFunc by preview(), and it is reset
                // here before the second run.
                PrintUtil.restartPrintData(data);
                PrintUtil.execLispFunction(pge, data, printFunc, errFunc);

                Vector scr = pge.getPages();
                // Switching back to GraphicsEngine before lisp.eval makes the replayed scripts
                // draw to the print job instead of being recorded again.
                PrintUtil
                    .useGraphicsEngine(
                        graphicsEngineClass != null
                            ? graphicsEngineClass
                            : (graphicsEngineClass =
                                loadClass("com.melrinia.lisp.GraphicsEngine")));

                // RANGE uses only the first range from the dialog; SELECTION prints just the page
                // on screen, taken from scriptPages; any other choice keeps 1..v.size(). For
                // example, if v holds the scriptPages items at positions 2 and 4 and the user
                // picks 2..2, ii=2 takes v[1], whose position is 4, so scr[4] is printed.
                JobAttributes.DefaultSelectionType defPrint =
                    attr.getDefaultSelection();
                int from = 1, to = v.size();

                if (defPrint == JobAttributes.DefaultSelectionType.RANGE) {

                    int[ ][ ] pi = attr.getPageRanges();
                    from = pi[0][0];
                    to = pi[0][1];

                } else if (defPrint == JobAttributes
                    .DefaultSelectionType
                    .SELECTION) {

                    v = scriptPages;
                    from = index + 1;
                    to = from;
                }

                // Page numbers in from..to are 1-based while v is 0-based, hence ii - 1; each chosen
                // page is taken from scr at its position in scriptPages. newPage
                // is called between pages only, so no blank sheet follows the last one.
                for (int ii = from; ii <= to; ii++) {

                    java.lang.StringBuffer s =
                        ((java.lang.StringBuffer)scr.elementAt(
                            scriptPages.indexOf(v.elementAt(ii - 1))));
                    lisp.eval(s.toString(), null);
                    if (ii < to) {

                        ge.newPage();
                    }
                }

                scr = null;
            }

        } catch (Exception ex) {

            // Any failure becomes an unchecked exception; the finally block still ends the job so
            // the pages already drawn are sent to the printer.
            throw new RuntimeException(ex.getMessage());

        } finally {

            if (pj != null) {

                pj.end();
            }
        }
    }

    private void forward() {

        // With a three-page document, index 2 is the last page; setButtonsState disables forward
        // there, and printPreview rejects any index it is given that lies past the end.
        int pageCount = scriptPages.size();
        if (index > pageCount - 1) {

            return;
        }

        index++;
        printPreview(index);
        setButtonsState();
    }

    private void back() {

        // printPreview throws for -1, so the lower bound is kept by setButtonsState disabling the
        // back button at index 0.
        if (index < 0) {

            return;
        }

        index--;
        printPreview(index);
        setButtonsState();
    }

    private void previewCurrentPage() {

        String s = currentPageField.getText();
        try {

            // The field is one-based: typing "3" shows scriptPages[2]. Numbers outside 1..size are
            // ignored, and non-numeric text only prints a trace.
            int i = Integer.parseInt(s) - 1;
            if (i >= 0 && i < scriptPages.size()) {

                index = i;
                printPreview(index);
                setButtonsState();
            }

        } catch (NumberFormatException e) {

            e.printStackTrace();
            return;
        }
    }

    /**
     * Shows the dialog, then, if there is a function and data, runs the print function once
     * through the preview engine to collect page scripts, shows the first page and hides the
     * status panel.
     */
    public void preview() throws RunTimeException {

        pack();

        GuiHelper.centerWindow(this);
        // Calls super.setVisible because this class's setVisible(true) calls preview(), which
        // would recurse.
        super.setVisible(true);

        if (printFunc != null && data != null) {

            // The bar animates on its own thread while execLispFunction runs on this one, stepping
            // every 10 ms.
            PreviewIndicator ind = new PreviewIndicator(progressBar, 10);
            ind.start();

            PreviewGraphicsEngine pge =
                PreviewGraphicsEngine
                    .getPreviewInstance("preview-print-module");

            PrintUtil
                .useGraphicsEngine(
                    previewGraphicsEngineClass != null
                        ? previewGraphicsEngineClass
                        : (previewGraphicsEngineClass =
                            loadClass("com.melrinia.harver.print.PreviewGraphicsEngine")));

            PrintUtil.execLispFunction(pge, data, printFunc, errFunc);
            // Replaces the list built in the constructor; pages are reached only through this
            // vector afterwards.
            scriptPages = pge.getPages();
            int cnt = scriptPages.size();
            allPageCountLabel.setText(Integer.toString(cnt));
            printPreview(0);

            ind.shutdown();
        }

        setButtonsState();
        statusPanel.setVisible(false);
        repaint();
    }

    /**
     * Showing the dialog always goes through preview(), so each call to setVisible(true) runs the
     * print function again; hiding only delegates.
     */
    public void setVisible(boolean b) {

        if (b == false) {

            super.setVisible(b);
            return;
        }

        try {

            preview();

        } catch (RunTimeException e) {

            throw new RuntimeException(e.getMessage());
        }
    }

    /**
     * Renders one page: the engine class is switched to GraphicsEngine, bound to the panel's
     * off-screen image, and the page's script is evaluated into it between lockImage and
     * unLockImage.
     */
    private void printPreview(int pageNumber) {

        if (pageNumber < 0 || pageNumber >= scriptPages.size()) {

            throw new RuntimeException(
                "incorrect page index:" + pageNumber);
        }

        try {

            java.lang.StringBuffer s =
                ((java.lang.StringBuffer)scriptPages.elementAt(pageNumber));

            PrintUtil
                .useGraphicsEngine(
                    graphicsEngineClass != null
                        ? graphicsEngineClass
                        : (graphicsEngineClass =
                            loadClass("com.melrinia.lisp.GraphicsEngine")));

            panel.lockImage();
            // The result is unused, so the call matters only for what it sets up inside
            // GraphicsEngine before the interpreter draws.
            GraphicsEngine.getInstance(panel.getImageGraphics());
            Interpreter lisp = Interpreter.getInstance();
            lisp.eval(s.toString(), null);
            currentPageField.setText(String.valueOf(pageNumber + 1));
            panel.unLockImage();

            setButtonsState();

        } catch (Exception e) {

            e.printStackTrace();
            throw new RuntimeException(e.getMessage());
        }
    }

    /**
     * For three pages: index 0 disables back and first; index 2 gives 3 - 2 = 1, which is not
     * greater than 1, so forward and last are disabled.
     */
    private void setButtonsState() {

        boolean back, forward;
        back = index > 0;
        forward = scriptPages.size() - index > 1;

        backButton.setEnabled(back);
        firstPageButton.setEnabled(back);
        forwardButton.setEnabled(forward);
        lastPageButton.setEnabled(forward);
    }

    private static class WindowController extends WindowAdapter {

        /**
         * Static, so it tracks only the most recently built preview across all instances.
         */
        private static PrintPreview owner = null;

        public WindowController(PrintPreview p) {

            // close the previously opened preview, if any
            if (null != owner) {

                // Runs before owner is replaced, so it closes the previous preview, not the new
                // one.
                dispose();
            }

            owner = p;
        }

        public void windowClosing(WindowEvent e) {

            // Events from an older dialog whose controller was replaced are ignored.
            if (e.getSource() == owner) {

                dispose();
            }
        }

        public synchronized void dispose() {

            // The shared panel is removed first so the next preview can add it to its own content
            // pane.
            owner.remove(panel);
            owner.setVisible(false);
            owner.dispose();
        }
    }

    private class ButtonController implements ActionListener {

        public void actionPerformed(ActionEvent e) {

            Object o = e.getSource();

            if (o == firstPageButton) {

                // Assigning index inside the call keeps it in step with the page shown.
                printPreview(index = 0);

            } else if (o == backButton) {

                back();

            } else if (o == currentPageField) {

                previewCurrentPage();

            } else if (o == PrintPreview.this.forwardButton) {

                forward();

            } else if (o == PrintPreview.this.lastPageButton) {

                // Jumps to the last page, size - 1.
                printPreview(index = scriptPages.size() - 1);

            } else if (o == PrintPreview.this.printButton) {

                print();

            } else if (o == numberBox || o == allBox) {

                // Either radio button re-evaluates editability, so the range field is writable
                // only while "numbers" is selected.
                numberField.setEditable(numberBox.isSelected());
            }
        }
    }

    /**
     * Each click toggles between scale 1 and 2 and then redraws the current page, since the
     * panel's image changes with the scale.
     */
    private class MouseZoomListener extends MouseAdapter {

        private boolean zoom = false;
        public void mouseClicked(MouseEvent e) {

            zoom = !zoom;
            panel.setScale(zoom ? 2 : 1);
            printPreview(index);
            panel.doLayout();
        }
    }

    static Class previewGraphicsEngineClass;
    /**
     * Resolves a class by name; the two static Class fields cache the results lazily, and a
     * missing class becomes a NoClassDefFoundError with the original exception as cause.
     */
    static Class loadClass(String className) {

        try {

            return
                Class.forName(className);

        } catch (ClassNotFoundException e) {

            throw (NoClassDefFoundError)
                new NoClassDefFoundError().initCause(e);
        }
    }

    static Class graphicsEngineClass;
    /**
     * Moves the progress bar back and forth until shutdown() is called or the bar becomes
     * invisible, then leaves it at the maximum.
     */
    public class PreviewIndicator extends Thread {

        protected long sleepTime;

        protected JProgressBar progress;

        protected boolean shutdown = false;

        public PreviewIndicator(JProgressBar progress, int sleepTime) {

            this.progress = progress;
            this.sleepTime = sleepTime;
        }

        public void run() {

            int value = 0;
            boolean inc = true;
            try {

                while (true) {

                    if (shutdown == true) {

                        break;
                    }

                    // With the default 0..100 range, value climbs 1..100, flips at 100, falls back
                    // to 0 and flips again, so one sweep takes about 100 steps of sleepTime ms.
                    value += (inc == true) ? 1 : -1;
                    if (progress.getMinimum() == value ||
                        progress.getMaximum() == value) {

                        inc = !inc;
                    }

                    progress.setValue(value);
                    sleep(sleepTime);

                    // Hiding the status panel also stops the loop, even if shutdown() was never
                    // called.
                    if (progress.isVisible() == false) {

                        shutdown();
                    }
                }

                progress.setValue(progress.getMaximum());

            } catch (InterruptedException e) {

                e.printStackTrace();
            }
        }

        public void shutdown() {

            shutdown = true;
        }
    }
}
