/*
 * Represents one file or directory on the card, addressed by a textual path and by internalPath, a
 * concatenation of two-byte file identifiers. Card operations are delegated to IntegraFileSystem,
 * while the file caches its FCP and, for directories, a list of complex rules read from the file
 * system's data. Access checks read the rule attributes from the cached FCP. Simple rules are
 * resolved against the card's verified secrets and complex rules against the owning directory's
 * rule list, so the FCP must be loaded before any type, name or rule query.
 */
package com.melrinia.security.scmodel.integra;

import com.melrinia.security.scmodel.SmartCard;
import com.melrinia.security.scmodel.SmartCardException;
import com.melrinia.security.scmodel.SmartCardFile;
import com.melrinia.security.scmodel.utils.TLVCodec;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class IntegraFile extends SmartCardFile {

	private byte[] internalPath;
	private IntegraFCP fcp;
	/**
	 * Filled only for directories by updateComplexRules. It stays null for other files, whose
	 * complex rules are looked up on the parent instead.
	 */
	private List complexRules;

	public IntegraFile(SmartCard scope, String path) {

		super((Integra) scope, path);

		// Drops the first path character and splits the rest on the separator. Each element must
		// be hex for exactly two bytes; for example, elements "0102" and "0A0B" give the four
		// bytes 01 02 0A 0B.
		if (!this.isRoot()) {
			
			String[] elements = path.substring(1).split(Character.toString(this.getSeparator()));
			this.internalPath = new byte[elements.length << 1];
			for (int i = 0; i < elements.length; i++) {
				byte[] tmp;
				try {
					tmp = TLVCodec.fromHex(elements[i]);
				}
				catch (Exception ex) {
					throw new IllegalArgumentException("Incorrect pathname: " + path);
				}
				if (tmp.length != 2) {
					throw new IllegalArgumentException("Incorrect pathname: " + path);
				}
				System.arraycopy(tmp, 0, this.internalPath, i << 1, 2);
			}
		}
		else {
			// The root is represented by two zero bytes.
			this.internalPath = new byte[2];
		}
	}
	public IntegraFile(IntegraFile parent, String child) {

		super(parent, child);

		// Children of the root do not keep the root's zero bytes; their internal path is just
		// their own two-byte identifier.
		if (parent.isRoot()) {
			this.internalPath = new byte[2];
		}
		else {
			this.internalPath = new byte[parent.getInternalPath().length + 2];
			System.arraycopy(parent.getInternalPath(), 0, this.internalPath, 0, parent.getInternalPath().length);
		}

		byte[] tmp;
		try {
			tmp = TLVCodec.fromHex(child);
		}
		catch (Exception ex) {
			throw new IllegalArgumentException("Incorrect child name: " + child);
		}
		if (tmp.length == 2) {
			System.arraycopy(tmp, 0, this.internalPath, this.internalPath.length - 2, 2);
		}
		else {
			throw new IllegalArgumentException("Incorrect child name: " + child);
		}
	}

	/**
	 * The child name is the hex form of the FCP's identifier, and the supplied FCP is cached
	 * without reading it from the card.
	 */
	public IntegraFile(IntegraFile file, IntegraFCP fcp) {
		this(file, TLVCodec.toHex(fcp.getFIDBytes()));
		this.fcp = fcp;
	}

	@Override
	public boolean isDirectory() {
		if (this.getType() == IntegraDescriptor.FileType.DF)
			return true;
		return false;
	}

	@Override
	public boolean hasChild() {

		if (!this.isDirectory()) {
			return false;
		}
		int osSize = 0;
		try {
			osSize = this.getOSSize();
		}
		catch (IllegalAccessException ex) {
			/*
			 * a silent fail: 
			 * the FCP holds no OS size, so it is treated as zero
			 */
		}
		// Only an OS size above 0xFE counts as having children. A missing size is taken as zero,
		// so such a directory reports none.
		if (osSize > 0xFE) {
			return true;
		}
		return false;
	}

	@Override
	public String getName() {
		return TLVCodec.toHex(this.fcp.getFIDBytes());
	}

	public byte[] getInternalPath() {
		return this.internalPath;
	}

	public byte[] getParentInternalPath() {
		if (!this.isRoot()) {
			// A top-level file's parent is the root, so this returns the root's two zero bytes;
			// the root itself has no parent and gets null.
			if (this.internalPath.length == 2) {
				return new byte[2];
			}
			return Arrays.copyOfRange(this.internalPath, 0, this.internalPath.length - 2);
		}
		return null;
	}

	/**
	 * Gets cached-in FCP of the current file. <br>
	 * To update FCP, {@link #updateFCP() updateFCP} has to be called.
	 * @return {@link IntegraFCP FCP} as it is in the moment
	 * of the last call of {@link #updateFCP() updateFCP} method
	 */
	public IntegraFCP getFCP() {
		return this.fcp;
	}

	/**
	 * Updates FCP.
	 */
	public void updateFCP() {
		this.fcp = ((IntegraFileSystem) this.fileSystem).getFCP(this);
	}

	/**
	 * Lists the content of a directory.
	 * @return array of {@link IntegraFile IntegraFiles}
	 * which are direct children of this one
	 * @throws SmartCardException 
	 */
	@Override
	public IntegraFile[] listFiles() throws SmartCardException {

		String[] childNames;
		if ((childNames = this.list()) == null) {
			return null;
		}
		IntegraFile[] children = new IntegraFile[childNames.length];
		// The FCP must be loaded before updateComplexRules, because that method checks
		// isDirectory, which reads the file type from the FCP.
		for (int i = 0; i < childNames.length; i++) {
			children[i] = new IntegraFile(this, childNames[i]);
			children[i].updateFCP();
			children[i].updateComplexRules();
		}
		return children;
	}

	public void updateComplexRules() {
		if (this.isDirectory()) {
			// Rebuilds the list on each call. Every TLV in the file system's data becomes a rule,
			// with its tag as the rule id and its value as the rule body.
			this.complexRules = new ArrayList();
			byte[] data;
			if ((data = ((IntegraFileSystem) this.fileSystem).getData()) != null) {
				TLVCodec[] data_array = TLVCodec.getTLVs(data);
				for (int i = 0; i < data_array.length; i++) {
					this.addComplexRule(new IntegraComplexRule(data_array[i].getTag(), data_array[i].getValue(), ((IntegraFileSystem) this.fileSystem).getCard()));
				}
			}
		}
	}
	
	public void appendComplexRule(byte ruleId, byte[] body) {
		if (this.isDirectory()) {
			((IntegraFileSystem) this.fileSystem).putData(ruleId, body);
		}
	}

	public IntegraDescriptor.FileType getType() {
		return this.fcp.getDescriptor().getFileType();
	}
	
	public int getUserSize() throws IllegalAccessException {
		return this.fcp.getUserSize();
	}
	
	public int getOSSize() throws IllegalAccessException {
		return this.fcp.getOSSize();
	}
	
	public IntegraFCP.LCB getLCB() {
		return this.fcp.getLCB();
	}
	
	public boolean activate() {
		boolean result;
		// The FCP is re-read only when the state change succeeds, so getLCB reflects the new
		// life-cycle state; on failure the cached FCP is left as it was.
		if (result = ((IntegraFileSystem) this.fileSystem).activate(this)) {
			this.updateFCP();
		}
		return result;
	}
	
	public boolean deactivate() {
		boolean result;
		if (result = ((IntegraFileSystem) this.fileSystem).deactivate(this)) {
			this.updateFCP();
		}
		return result;
	}
	
	public boolean terminate() {
		boolean result;
		if (result = ((IntegraFileSystem) this.fileSystem).terminate(this)) {
			this.updateFCP();
		}
		return result;
	}

	public void create() throws SmartCardException {
		((IntegraFileSystem) this.fileSystem).create(this);
		// Runs only if create did not throw, so the cached FCP is refreshed only after a
		// successful creation.
		this.updateFCP();
	}

	public byte[] readBinary(int offset, int length) {
		return ((IntegraFileSystem) this.fileSystem).readBinaryFile(this, offset, length);
	}

	public void updateBinary(int offset, byte[] body) throws SmartCardException {
		((IntegraFileSystem) this.fileSystem).updateBinaryFile(this, offset, body);
	}

	public void appendBinary(byte[] body) throws SmartCardException {
		((IntegraFileSystem) this.fileSystem).appendBinaryFile(this, body);
	}

	public void eraseBinary(int offset, int length) throws SmartCardException {
		((IntegraFileSystem) this.fileSystem).eraseBinaryFile(this, offset, length);
	}

	public byte[] readRecord(int recordNo) throws SmartCardException {
		return ((IntegraFileSystem) this.fileSystem).readRecord(this, recordNo);
	}

	public void updateRecord(int recordNo, byte[] body) throws SmartCardException {
		((IntegraFileSystem) this.fileSystem).updateRecord(this, recordNo, body);
	}

	public void appendRecord(byte[] body) throws SmartCardException {
		((IntegraFileSystem) this.fileSystem).appendRecord(this, body);
	}

	public void eraseRecord(int recordNo) throws SmartCardException {
		((IntegraFileSystem) this.fileSystem).eraseRecord(this, recordNo);
	}

	public IntegraFileAttributes getAttributes() {
		return this.fcp.getFileAttributes();
	}

	/**
	 * Checks whether the corresponding rule of the current file is correct
	 * @param ruleByte index of the access rule attribute
	 * @return {@code true} if the rule of the current file allows to
	 * perform the corresponding action and {@code false} otherwise
	 */
	public boolean isRuleAllowed(int ruleByte) {
		// Any failure while reading the attribute or evaluating the rule prints the stack trace
		// and yields false.
		try {
			IntegraFileAttribute attr = this.fcp.getFileAttributes().getAttribute(ruleByte);
			if (attr.getRuleType() == IntegraFileAttribute.RuleType.ALLOW) {
				return true;
			}
			if (attr.getRuleType() == IntegraFileAttribute.RuleType.SIMPLE_RULE) {
				// For a simple rule, the attribute value is passed to the card's isSecretVerified.
				return ((IntegraFileSystem) this.fileSystem).getCard().isSecretVerified(attr.getValue());
			}
			if (attr.getRuleType() == IntegraFileAttribute.RuleType.COMPLEX_RULE) {
				if (isDirectory()) {
					return this.getComplexRuleVerified(attr.getValue());
				}
				else {
					// Complex rules are loaded only on directories, so for a non-directory the
					// parent is built from the parent path, its FCP and rules are loaded, and the
					// rule id is checked there.
					IntegraFile parent = new IntegraFile(((IntegraFileSystem) this.fileSystem).getCard(), this.getParent());
					parent.updateFCP();
					parent.updateComplexRules();
					return parent.getComplexRuleVerified(attr.getValue());
				}
			}
			return false;
		}
		catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
	}

	public void clearComplexRules() {
		this.complexRules.clear();
	}

	public void addComplexRule(IntegraComplexRule rule) {
		this.complexRules.add(rule);
	}

	public IntegraComplexRule getComplexRule(int index) {
		return (IntegraComplexRule) this.complexRules.get(index);
	}

	public IntegraComplexRule getComplexRule(byte ruleId) {
		for (int i = 0; i < this.complexRules.size(); i++) {
			if ((((IntegraComplexRule) this.complexRules.get(i)).getID() == ruleId)) {
				return (IntegraComplexRule) this.complexRules.get(i);
			}
		}
		return null;
	}

	public boolean getComplexRuleVerified(byte ruleId) {
		IntegraComplexRule rule;
		if ((rule = this.getComplexRule(ruleId)) != null) {
			// The rule's validity is refreshed right before each evaluation here.
			rule.refreshValidity();
			return rule.isTrue();
		}
		return false;
	}

	public List getComplexRules() {
		return this.complexRules;
	}

	public boolean isUpdateAllowed() {
		// Access rules are enforced only in the ACTIVE state. In any other LCB, including null,
		// the update, append and read checks return true.
		if ((this.getLCB() == IntegraFCP.LCB.ACTIVE) && (!this.isRuleAllowed(0x05))) {
			return false;
		}
		return true;
	}

	public boolean isAppendAllowed() {
		if ((this.getLCB() == IntegraFCP.LCB.ACTIVE) && (!this.isRuleAllowed(0x04))) {
			return false;
		}
		return true;
	}

	public boolean isReadAllowed() {
		if ((this.getLCB() == IntegraFCP.LCB.ACTIVE) && (!this.isRuleAllowed(0x06))) {
			return false;
		}
		return true;
	}
}
