package com.melrinia.jdbf;

import com.svcon.jdbf.DBFWriter;
import com.svcon.jdbf.JDBFException;
import com.svcon.jdbf.JDBField;

import java.util.Vector;

/**
 * Collects field definitions, then writes a .dbf file through one DBFWriter; fields must all be
 * added before createDBFWriter is called.
 */
public class JDBFWrapper {
	
    private String fileName;
    private DBFWriter dbfWriter = null;
	private JDBField[] fields;
	private Vector tmpFields = new Vector();

	public JDBFWrapper(String fileName) {
		super();
		this.fileName = fileName;
	}
	
	/**
	 * Add JDBField according to parameters
	 * @param name name of field
	 * @param jdbfType DBF field type
	 * @param length
	 * @param decimalCount
	 * @throws JDBFException
	 */
	public void addJDBField(String name,String jdbfType,String length,String decimalCount) throws JDBFException {
		// Only the first character of jdbfType is used; length and decimalCount must parse as
		// integers or NumberFormatException is thrown.
		tmpFields.addElement(new JDBField(name,jdbfType.charAt(0),Integer.parseInt(length),Integer.parseInt(decimalCount)));
	}
	
	/**
	 * Creates DBFWriter instance and specify new .dbf file
	 * @param charSet encoding to be used
	 * @throws JDBFException
	 */
	public void createDBFWriter(String charSet) throws JDBFException {
		// A second call is ignored, so fields added after the writer exists never reach the file.
		if(dbfWriter != null)
			return;
		
		int fieldsCount = tmpFields.size();
		
		fields = new JDBField[fieldsCount];
		for(int i=0;i<fieldsCount;i++)
			fields[i] = (JDBField)tmpFields.elementAt(i);
		
		// A null charSet falls back to the writer's default encoding.
		if(charSet != null)
			dbfWriter = new DBFWriter(fileName,fields,charSet);
		else
			dbfWriter = new DBFWriter(fileName,fields);
	}

	/**
	 * Add one record to DBF
	 * @param vector record
	 * @throws JDBFException
	 */
	public void addRecordFromVector(Vector vector) throws JDBFException {
		Object[] record = new Object[vector.size()];
		
		for(int i=0;i<record.length;i++)
			record[i] = vector.elementAt(i);
		
		// Throws NullPointerException if createDBFWriter has not been called first.
		dbfWriter.addRecord(record);
	}

	public void closeDBF() throws JDBFException {
		// Safe to call before the writer exists; it then does nothing.
		if(dbfWriter != null)
			dbfWriter.close();
	}
}
