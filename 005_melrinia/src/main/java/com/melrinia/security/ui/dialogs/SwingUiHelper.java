/*
 * Swing helpers for GridBagLayout grids, titled borders and one shared file chooser that starts in
 * the working directory. Both prepare methods reconfigure the same static JFileChooser, so a
 * chooser obtained earlier changes its filter when the other method is called.
 */
package com.melrinia.security.ui.dialogs;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JFileChooser;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

public final class SwingUiHelper {
	private static JFileChooser fileChooser = new JFileChooser();
	static {
	    fileChooser.setCurrentDirectory(new File(
	      System.getProperty("user.dir")));
	}
	
	/**
	 * Allocates one extra column and row beyond the requested counts and gives that trailing slot
	 * a weight of Double.MIN_VALUE; for columns=3 the weight array has four entries and index 3 is
	 * the extra one.
	 */
	public static GridBagLayout createGridLayout(int columns, int rows) {
		GridBagLayout layout = new GridBagLayout();
		layout.columnWidths = new int[columns + 1];
		layout.rowHeights = new int[rows + 1];
		layout.columnWeights = new double[columns + 1];
		layout.rowWeights = new double[rows + 1];	
		layout.columnWeights[columns] = Double.MIN_VALUE;
		layout.rowWeights[rows] = Double.MIN_VALUE;
		return layout;
	}
	
	/**
	 * The guard rejects the trailing extra column, so with four weight entries only columns 0 to 2
	 * can be set.
	 */
	public static void setColumnStretch(GridBagLayout layout, int col, double weight) {	
		if(layout == null || layout.columnWeights == null || col > layout.columnWeights.length - 2)
			return;
		layout.columnWeights[col] = 1.0;
	}
	
	public static GridBagConstraints createConstraints(int col, int row, int colSpan, int rowSpan, double widthWeight, double heightWeight, int anchor, int fill, Insets insets) {
		return new GridBagConstraints(col, row, 
				colSpan, 
				rowSpan, widthWeight, heightWeight, anchor,
				fill, insets, 0, 0);
	}

	public static GridBagConstraints createConstraints(int col, int row, int anchor, int spans, Insets insets) {
		return new GridBagConstraints(col, row, 
				1, 
				1, 0, 0, anchor,
				GridBagConstraints.HORIZONTAL, insets, 0, 0);
	}
	
	/**
	 * Single-cell constraint centred in its cell, filling horizontally, with zero weights and no
	 * internal padding.
	 */
	public static GridBagConstraints createConstraints(int col, int row, Insets insets) {
		return new GridBagConstraints(col, row, 
				1, 
				1, 0, 0, GridBagConstraints.CENTER,
				GridBagConstraints.HORIZONTAL, insets, 0, 0);	
	}
	
	public static Border createTitledBorder(String caption) {
		TitledBorder res = BorderFactory.createTitledBorder(caption);
		res.setTitleJustification(TitledBorder.LEFT); 
		res.setTitlePosition(TitledBorder.TOP);

		return res;
	}
	
	public static JFileChooser prepareStorageChooser() {
	    // Only extension filters are removed, so filters of other kinds, such as the accept-all
	    // filter, stay in the list.
	    for (FileFilter filter : fileChooser.getChoosableFileFilters()) {
	        if (filter instanceof FileNameExtensionFilter) {
	        	fileChooser.removeChoosableFileFilter(filter);
	        }
	    }
	    FileNameExtensionFilter storageFilter = new FileNameExtensionFilter("Storages filter", "dat", "jks");
	    fileChooser.setFileFilter(storageFilter);
	    // Replaces any file picked in an earlier dialog.
	    fileChooser.setSelectedFile(new File(""));
	    return fileChooser;
	}
	
	public static JFileChooser prepareCertificateChooser() {
	    for (FileFilter filter : fileChooser.getChoosableFileFilters()) {
	        if (filter instanceof FileNameExtensionFilter) {
	        	fileChooser.removeChoosableFileFilter(filter);
	        }
	    }
	    // Same reset as the storage chooser, but the only extension filter added is the one for
	    // .cer files.
	    FileNameExtensionFilter storageFilter = new FileNameExtensionFilter("Certificate files", "cer");
	    fileChooser.setFileFilter(storageFilter);
	    fileChooser.setSelectedFile(new File(""));
	    return fileChooser;
	}	
	
}
