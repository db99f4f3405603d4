/*
 * Implements the card file system on top of the APDU provider by pairing a select with a command.
 * Each file operation first selects its target by absolute path, or its parent for create, so that
 * the following APDU acts on the card's current file. That current selection is shared card state,
 * so the public operations are synchronized to keep a select and its command from interleaving
 * with another call on this object. getData and putData issue no select and act on whatever was
 * selected last. Several methods report card errors by returning false or null, while list, create
 * and the update, append, erase and record methods pass SmartCardException on.
 */
package com.melrinia.security.scmodel.integra;

import com.melrinia.security.scmodel.SmartCardException;
import com.melrinia.security.scmodel.SmartCardFile;
import com.melrinia.security.scmodel.SmartCardFileSystem;
import com.melrinia.security.scmodel.utils.TLVCodec;

import java.util.Vector;

public class IntegraFileSystem implements SmartCardFileSystem {
	/**
	 * Built lazily by getRoot, which reads the root's FCP and complex rules once and then returns
	 * the same object.
	 */
	private IntegraFile root = null;
	private final Integra card;
	private final IntegraAPDUProvider apduProvider;
	
	public IntegraFileSystem( Integra card ) {
		this.card = card;
		this.apduProvider = card.getAPDUProvider();
	}
	
	@Override
	public SmartCardFile getRoot() {
		if (root == null) {
			root = new IntegraFile(card, "/");
			root.updateFCP();
			root.updateComplexRules();
		}
		return root;
	}

	@Override
	public synchronized void check(String path) throws IllegalArgumentException {
	}

	@Override
	public synchronized String[] list(SmartCardFile dir) throws SmartCardException {
		// Lists a directory by selecting it, taking the first entry's FCP, then asking for the
		// next entry until the card returns one whose FID matches the first. For example, children
		// A, B, C come back as A, then B, C, then A again, which stops the loop with A, B, C. Each
		// FID is returned as a hex string.
		Vector<IntegraFCP> vector = new Vector<IntegraFCP>();
		
		selectByPath(((IntegraFile)dir).getInternalPath(),false);
		
		vector.add(selectFirst(true));
		
		// Iterate until the card wraps around to the first entry
		while (true) {
			IntegraFCP nextFCP = apduProvider.select( IntegraAPDUProvider.SelectMode.NEXT_IN_DF, null, null, null, null, true );
			if (vector.firstElement().getFID() == nextFCP.getFID()) {
				break;
			} else {
				vector.add(nextFCP);
			}
		}
		
		String[] result = new String[vector.size()];
		for(int i=0; i<result.length; i++) {
			result[i] = TLVCodec.toHex(vector.get(i).getFIDBytes());
		}
		
		return result;
	}

	@Override
	public synchronized boolean isDirectory( SmartCardFile df ) {
		// A failed select is swallowed and counts as not a directory; on success the directory
		// stays selected, which hasChild relies on.
		IntegraFCP fcp = null;
		try {
			fcp = selectByPath(((IntegraFile)df).getInternalPath(),true);
		} catch (SmartCardException e) {
			// Does nothing.
		}

		if (fcp != null && fcp.getDescriptor().getFileType() == IntegraDescriptor.FileType.DF) {
			return true;
		} else {
			return false;
		}			
	}

	@Override
	public synchronized boolean hasChild( SmartCardFile df ) {
		// Returns true only if the card can select a first entry inside the directory isDirectory
		// just selected, and that first child becomes the current file.
		if (isDirectory(df)) {
			try {
				selectFirst(false);
				return true;
			} catch (SmartCardException sce) {
				sce.printStackTrace();
			}
		}
		return false;
	}

	@Override
	public synchronized boolean delete( SmartCardFile smartcardfile) {
		try {
			selectByPath(((IntegraFile)smartcardfile).getInternalPath(),false);
			apduProvider.deleteFile();
			return true;
		} catch (SmartCardException sce) {
			// Failures on EPF files still return false but are not printed.
			if (((IntegraFile)smartcardfile).getType() != IntegraDescriptor.FileType.EPF) {
				sce.printStackTrace();
			}
			return false;
		}
	}

	/**
	 * Returns the FCP obtained while selecting the file, or null when the select fails.
	 */
	public synchronized IntegraFCP getFCP( IntegraFile file) {
		IntegraFCP fcp;
		try {
			fcp = selectByPath(file.getInternalPath(),true);
		} catch (SmartCardException e) {
			fcp = null;
		}
		return fcp;
	}

	public synchronized boolean activate( IntegraFile file) {
		try {
			selectByPath(file.getInternalPath(),false);
			apduProvider.activateFile();
			return true;
		} catch (SmartCardException sce) {
			return false;
		}
	}

	public synchronized boolean deactivate( IntegraFile file) {
		try {
			selectByPath(file.getInternalPath(),false);
			apduProvider.deactivateFile();
			return true;
		} catch (SmartCardException sce) {
			return false;
		}
	}
	
	/**
	 * Relies on getFCP having just selected the file, so terminate acts on it; a failed select
	 * leaves a null FCP and returns false.
	 */
	public synchronized boolean terminate( IntegraFile file) {
		try {
			IntegraFCP fcp = getFCP(file);
			if (fcp == null) {
				return false;
			}
			IntegraDescriptor.FileType fileType = fcp.getDescriptor().getFileType();
			if (fileType == IntegraDescriptor.FileType.DF) {
				apduProvider.terminateDF();
			} else {
				apduProvider.terminateEF();
			}
			
			return true;
		} catch (SmartCardException sce) {
			return false;
		}
	}
	
	/**
	 * Selects the parent directory, then sends the new file's FCP in the create command; errors
	 * from either step reach the caller.
	 */
	public synchronized void create( IntegraFile file) throws SmartCardException {
		selectByPath(file.getParentInternalPath(),false);
		apduProvider.createFile(file.getFCP());
	}

	public synchronized byte[] readBinaryFile( IntegraFile binfile, int offs, int len ) {
		try {
			int procRd = 0;
			byte[] binData = new byte[0];
			
			selectByPath(binfile.getInternalPath(),false);
			
			
			// Reads in chunks of at most 245 bytes, so len 600 gives reads of 245, 245 and 110 at
			// offs, offs+245 and offs+490, each appended to binData. procRd advances by the
			// requested count rather than by bytesRd.length. A len of 0 or less returns an empty
			// array, and any card error returns null.
			while ( procRd < len ) {
				int bytesToRead = len - procRd;
				
				if (bytesToRead > 245) {
					bytesToRead = 245;		// Maximum chunk size
				}
				
				byte[] bytesRd = apduProvider.readBinary(offs + procRd, (byte)bytesToRead);
				
				binData = TLVCodec.concatenate(new byte[][]{binData,bytesRd});
				procRd += bytesToRead;
			}
			
			return binData;
		} catch (NumberFormatException nfe) {
			nfe.printStackTrace();
		} catch (SmartCardException sce) {
			sce.printStackTrace();
		}
		return null;
	}

	public synchronized void updateBinaryFile( IntegraFile binfile, int offs, byte[] buffer ) throws SmartCardException {
		try {
			int procWr = 0;
			
			selectByPath(binfile.getInternalPath(),false);
			
			// Writes in chunks of at most 245 bytes starting at offs; an empty buffer sends
			// nothing, and an error stops midway with earlier chunks already written and is
			// passed on to the caller.
			while ( procWr < buffer.length ) {
				int bytesToWrite = buffer.length - procWr;
				
				if (bytesToWrite > 245) {
					bytesToWrite = 245;  // Maximum chunk size
				}
				
				byte[] bytesWr = new byte[bytesToWrite];
				System.arraycopy(buffer, procWr, bytesWr, 0, bytesToWrite);
				apduProvider.updateBinary(offs + procWr, bytesWr);
				procWr += bytesToWrite;
			}

		} catch (NumberFormatException nfe) {
			nfe.printStackTrace();
		} catch (SmartCardException sce) {
			throw sce;
		}		
	}
	
	public synchronized void eraseBinaryFile(IntegraFile binfile, int offset, int length) throws SmartCardException {
		try {
			
			selectByPath(binfile.getInternalPath(),false);
			
			// Erases the given range with a single command, without chunking.
			apduProvider.eraseBinary(offset, length);

		} catch (NumberFormatException nfe) {
			nfe.printStackTrace();
		} catch (SmartCardException sce) {
			throw sce;
		}				
	}

	public synchronized void appendBinaryFile( IntegraFile binfile, byte[] buffer ) throws SmartCardException {
		try {
			int procWr = 0;
			
			selectByPath(binfile.getInternalPath(),false);
			
			// Chunks are appended in order without an offset, so the pieces land one after
			// another; a failure partway leaves the earlier chunks appended and is passed on.
			while ( procWr < buffer.length ) {
				int bytesToWrite = buffer.length - procWr;
				
				if (bytesToWrite > 245) {
					bytesToWrite = 245;  // Maximum chunk size
				}
				
				byte[] bytesWr = new byte[bytesToWrite];
				System.arraycopy(buffer, procWr, bytesWr, 0, bytesToWrite);
				
				apduProvider.appendBinary(bytesWr);
				procWr += bytesToWrite;
			}

		} catch (NumberFormatException nfe) {
			nfe.printStackTrace();
		} catch (SmartCardException sce) {
			throw sce;
		}				
	}

	public synchronized byte[] readRecord( IntegraFile recordfile, int recno ) throws SmartCardException {
		try {
			selectByPath(recordfile.getInternalPath(),false);
	
			// Record numbers are cast to byte, so only the low 8 bits are sent and 257 goes out as
			// 1; the same holds for updateRecord and eraseRecord.
			byte[] resp = apduProvider.readRecord( IntegraAPDUProvider.SelectRecordMode.BY_NUM, (byte)recno );
	
			return resp;

		} catch (NumberFormatException nfe) {
			nfe.printStackTrace();
		} catch (SmartCardException sce) {
			// As in the other record operations, card errors are passed on to the caller.
			throw sce;
		}				
		// Reached only after a NumberFormatException, which is printed.
		return null;
	}

	public synchronized void updateRecord( IntegraFile recordfile, int recno, byte[] buffer ) throws SmartCardException {
		try {
			selectByPath(recordfile.getInternalPath(),false);
			apduProvider.updateRecord( IntegraAPDUProvider.SelectRecordMode.BY_NUM, (byte)recno, buffer );

		} catch (NumberFormatException nfe) {
			nfe.printStackTrace();
		} catch (SmartCardException sce) {
			throw sce;
		}		
	}

	public synchronized void appendRecord( IntegraFile recordfile, byte[] buffer ) throws SmartCardException {
		try {
			selectByPath(recordfile.getInternalPath(),false);
			apduProvider.appendRecord(buffer);

		} catch (NumberFormatException nfe) {
			nfe.printStackTrace();
		} catch (SmartCardException sce) {
			throw sce;
		}				
	}
	
	public synchronized void eraseRecord( IntegraFile recordfile, int recno ) throws SmartCardException {
		try {
			selectByPath(recordfile.getInternalPath(),false);
			apduProvider.eraseRecord( IntegraAPDUProvider.SelectRecordMode.BY_NUM, (byte)recno );
			
		} catch (NumberFormatException nfe) {
			nfe.printStackTrace();
		} catch (SmartCardException sce) {
			throw sce;
		}		
	}

	public synchronized byte[] getData() {
		try {
			// Queries the currently selected DF without selecting anything, so the intended
			// directory must have been selected beforehand. Errors give null, and RECORD_NOT_FOUND
			// is the one code not printed.
			return apduProvider.getData( IntegraAPDUProvider.GetDataMode.ACTING_SIDS_IN_CURRENT_DF, null );
		} catch( SmartCardException sce ) {
			if (sce.getCode() != SmartCardException.RECORD_NOT_FOUND) {
				sce.printStackTrace();
			}
		}
		return null;
	}

	public synchronized byte[] getData( byte sid ) {
		try {
			// Reads the complex rule stored under sid; as above, errors give null and
			// RECORD_NOT_FOUND is not printed.
			return apduProvider.getData( IntegraAPDUProvider.GetDataMode.COMPLEX_RULE_BY_SID, sid );
		} catch( SmartCardException sce ) {
			if (sce.getCode() != SmartCardException.RECORD_NOT_FOUND) {
				sce.printStackTrace();
			}
		}
		return null;
	}
	
	public synchronized void putData(byte sid, byte[] complexrule) {
		try {
			// Errors are not passed on, so callers cannot tell whether the rule was written.
			apduProvider.putData(sid, complexrule);
		} catch (SmartCardException sce) {
			if (sce.getCode() != SmartCardException.RECORD_NOT_FOUND) {
				sce.printStackTrace();
			}
		}
	}

	public synchronized Integra getCard() {
		return card;
	}

	// ----------------------------------------------------------------------

	private IntegraFCP selectByPath( byte[] path, boolean returnFCP ) throws SmartCardException {
		// Callers that pass returnFCP false ignore the returned value and only need the selection.
		return apduProvider.select( IntegraAPDUProvider.SelectMode.BY_ABSOLUTE_PATH, null, null, path, null, returnFCP );
	}

	private IntegraFCP selectFirst( boolean returnFCP ) throws SmartCardException {
		// Selects the first entry of the currently selected DF, so a directory must have been
		// selected just before.
		return apduProvider.select( IntegraAPDUProvider.SelectMode.FIRST_IN_DF, null, null, null, null, returnFCP );
	}
}
