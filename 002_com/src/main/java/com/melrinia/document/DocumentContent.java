package com.melrinia.document;

import com.melrinia.text.FormaterFactory;
import com.melrinia.util.xml.XMLElement;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.text.DateFormat;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class DocumentContent extends Content implements Serializable {
    XMLElement desc = null;

    private String description;
    private String keys[];
    private String ids[];
    private Object values[];
    private String descs[];
    private int[] excludedKeys;
    private int[] optionalKeys;
    private byte[] signature;
    protected Vector fields = new Vector();


    public DocumentContent(XMLElement xmlDesc, String encoding) {
        super();
        initialize(xmlDesc, encoding);
    }

    public DocumentContent(DocumentContent dc) {
        super(dc);
        desc = dc.desc;
        description = dc.description;
        keys = dc.keys != null ? dc.keys.clone() : null;
        ids = dc.ids != null ? dc.ids.clone() : null;
        if (dc.values != null){
            values = new Object[dc.values.length];
            for (int i = 0; i < dc.values.length; i++) {
                Object value = dc.values[i];
                if (value instanceof DocumentContentTable)
                    values[i] = ((DocumentContentTable)value).copy();
                else
                    values[i] = value;
            }
        }
        descs = dc.descs != null ? dc.descs.clone() : null;
        excludedKeys = dc.excludedKeys != null ? dc.excludedKeys.clone() : null;
        optionalKeys = dc.optionalKeys != null ? dc.optionalKeys.clone() : null;
        signature = dc.signature != null ? dc.signature.clone() : null;
        fields = dc.fields;
    }

    protected void initialize(XMLElement xmlDesc, String encoding) {
        if (xmlDesc == null)
            throw new IllegalArgumentException("Document description can't be null");
        if (encoding == null)
            throw new IllegalArgumentException("Document encoding can't be null");

        desc = xmlDesc;
        if (!desc.getTagName().equals("document"))
            throw new IllegalArgumentException("XML description doesn't contains root tag <document>");
        String typexml = desc.getProperty("type");
        if (typexml == null)
            throw new IllegalArgumentException("XML description doesn't containts doc's type");
        type = typexml;
        
        String descxml = desc.getProperty("desc","");
        if (descxml == null)
            throw new IllegalArgumentException("XML description doesn't containts doc's description");
        description = descxml;
        
        this.encoding = encoding;

        int count = 0;
        int excludedCount = 0;
        int optionalCount = 0;
        Vector v = desc.getChildren();
        int size = v.size();
        String ids_[] = new String[size];
        String ids[] = new String[size];
        Object values[] = new Object[size];
        String descs[] = new String[size];
        int excluded[] = new int[size];
        int optional[] = new int[size];
        XMLElement element;


        for (int i = 0; i < size; i++) {
            element = (XMLElement) v.elementAt(i);
            if (!element.getTagName().equals("field"))
                continue;

            if (element.getProperty("name") == null)
                continue;

            ids_[count] = element.getProperty("name");
            ids[count] = element.getProperty("id",ids_[count]);
            descs[count] = element.getProperty("desc",ids_[count]);
            values[count] = null;

            if (element.getProperty("exclude", "0").equals("1")) {
                excluded[excludedCount] = count;
                excludedCount++;
            }

            if (element.getProperty("required", "1").equals("0")) {
                optional[optionalCount] = count;
                optionalCount++;
            }

            if ("list".equals(element.getAttribute("formater")))
                values[count] = new DocumentContentTable(ids_[count], desc, this.encoding);

            count++;
        }

        keys = new String[count];
        this.ids = new String[count];
        this.values = new Object[count];
        this.descs = new String[count];
        excludedKeys = new int[excludedCount];
        optionalKeys = new int[optionalCount];

        System.arraycopy(ids_, 0, keys, 0, count);

        System.arraycopy(ids, 0, this.ids, 0, count);

        System.arraycopy(descs, 0, this.descs, 0, count);

        System.arraycopy(values, 0, this.values, 0, count);

        if (excludedCount != 0)
            System.arraycopy(excluded, 0, excludedKeys, 0, excludedCount);

        if (optionalCount != 0)
            System.arraycopy(optional, 0, optionalKeys, 0, optionalCount);

        loadFields(xmlDesc);
    }

    private void loadFields(XMLElement docDesc){
        XMLElement o;
        Enumeration children = docDesc.enumerateChildren();
        while(children.hasMoreElements()){
            o = (XMLElement)(children.nextElement());
            if (o.getTagName().equals("field"))
                fields.addElement(new FieldInfo(o));
        }
    }


    public void setValueByName(String key, String value) {
        if (key == null) {
            throw new IllegalArgumentException("Name can't be null!");
        }

        for (int i = 0; i < keys.length; i++) {
            if (keys[i].equals(key)) {
                values[i] = value;
                return;
            }
        }

        throw new IllegalArgumentException("Field " + key + " not found!");
    }
    
    public void setValueByIdx(String key, String value) {
        if (key == null) {
            throw new IllegalArgumentException("Identifier can't be null!");
        }

        for (int i = 0; i < ids.length; i++) {
            if (ids[i].equals(key)) {
                values[i] = value;
                return;
            }
        }
    }


    public String getDescription(){
    	return description;
    }
    
    public String getValueByName(String key) {
        if (key == null) {
            throw new IllegalArgumentException("Name cann't be null!");
        }

        for (int i = 0; i < keys.length; i++) {
            if (keys[i].equals(key)) {
                Object result = values[i];
                if (!((result instanceof String) || (result == null)))
                    throw new IllegalArgumentException("Type of field " + key + " is not \"String\"!");
                else
                    return (String) result;
            }
        }

        throw new IllegalArgumentException("Field " + key + " not found!");
    }
    
    public String getValueByIdx(String id){
        if (ids == null)
            throw new IllegalArgumentException("Identifier can't be null!");

        for (int i = 0; i < ids.length; i++) {
            if (ids[i].equals(id)){
                Object result = values[i];
                if (!((result instanceof String) || (result == null)))
                    throw new IllegalArgumentException("Type of field with ID " + id + " is not \"String\"!");
                else
                    return (String) result;
            }
        }
        throw new IllegalArgumentException("Identifier " + id + " not found!");
    }


    private Object getFieldByIdx(String id){
    if (ids == null)
        throw new IllegalArgumentException("Identifier can't be null!");

    for (int i = 0; i < ids.length; i++) {
        if (ids[i].equals(id)){
            return values[i];
        }
    }
    throw new IllegalArgumentException("Identifier "+id+" not found!");
}



    public String getFieldDescByIdx(String id){
        if (ids == null)
            throw new IllegalArgumentException("Identifier can't be null!");

        for (int i = 0; i < ids.length; i++) {
            if (ids[i].equals(id)){
                return descs[i];
            }
        }
        throw new IllegalArgumentException("Identifier "+id+" not found!");
    }


    public String getFieldNameByIdx(String id){
        if (ids == null || keys == null)
            throw new IllegalArgumentException("Identifier can't be null!");

        for (int i = 0; i < ids.length; i++) {
            if (ids[i].equals(id)){
                return keys[i];
            }
        }
        throw new IllegalArgumentException("Identifier "+id+" not found!");
    }


    public String getIdxByFieldName(String name){
        if (ids == null || keys == null)
            return "";

        for (int i = 0; i < keys.length; i++) {
            if (keys[i].equals(name)){
                return ids[i];
            }
        }

        return "";
    }



    public String[] getIDS(){
        return ids;
    }

    public String checkRequiredFields() {
        String result = null;
        
        for (int i = 0, size = ids.length; i < size; i++) {
            Object value = values[i];
            if (value instanceof DocumentContentTable) {
                DocumentContentTable table = (DocumentContentTable)value;
                if ((table == null || table.size() == 0) && !contains(optionalKeys, i)) {
                    return ids[i];
                    
                } else {
                    int[] keys = table.keys();
                    for (int j = 0; j < keys.length; j++) {
                        DocumentContent rec = table.get(keys[j]);
                        if ((result = rec.checkRequiredFields()) != null)
                            return ids[i] + "." + keys[j] + "." + result;
                    }
                }
            }
                
            else if ((values[i] == null || "".equals(values[i])) && !contains(optionalKeys, i))
                return ids[i];
        }
        
        return result;
    }

    public XMLElement getContentDefinition() {
        return desc;
    }

    public void setSignature(byte[] signature) {
        this.signature = signature;
    }

    public byte[] getSignature() {
        return signature;
    }


    public final byte[] getEncoded(String enc) {
        if (enc == null)
            return getEncoded();

        try {
            return toString().getBytes(enc);
        }
        catch (UnsupportedEncodingException er) {
            throw new RuntimeException(er.getMessage());
        }
    }

    public final byte[] getEncoded() {
        return chars2Bytes(toString().toCharArray());
    }

    public final byte[] getEncodedWithExcludedFields() {
        return chars2Bytes(toString(true).toCharArray());
    }

    // Two bytes per char, high byte first
    protected byte[] chars2Bytes(char[] val) {
        byte[] result = new byte[val.length << 1];
        for (int i = 0; i < val.length; i++) {
            result[i << 1] = (byte) ((val[i] & 0xFF00) >>> 8);
            result[(i << 1) + 1] = (byte) (val[i] & 0x00FF);
        }
        return result;
    }

    public boolean isExcludedIdx (String id){
        if (ids == null || keys == null)
            throw new IllegalArgumentException("Identifier can't be null!");

        for (int i = 0; i < ids.length; i++) {
            if (ids[i].equals(id))
                return contains(excludedKeys, i);
        }
        throw new IllegalArgumentException("Identifier "+id+" not found!");
    }

    public final String toString() {
        return toString(false);
    }

     private String toString(boolean excludedfields) {
        StringBuffer buffer = new StringBuffer(256);

        for (int i = 0, size = keys.length; i < size; i++)
            if (excludedfields || !contains(excludedKeys, i)) {
                if (values[i] instanceof DocumentContentTable) {
                    buffer.append(((DocumentContentTable)values[i]).toString(excludedfields));
                } else
                    buffer.append(keys[i]).append('=').append(values[i] == null ? "" : values[i].toString()).append('\n');
            }

        return buffer.toString();
    }

     private String toString(String prefix, boolean excludedfields) {
        StringBuffer buffer = new StringBuffer(256);

        for (int i = 0, size = keys.length; i < size; i++)
            if (excludedfields || !contains(excludedKeys, i)) {
                if (values[i] instanceof DocumentContentTable) {
                    buffer.append(((DocumentContentTable)values[i]).toString(excludedfields));
                } else
                    buffer.append(prefix).append(keys[i]).append('=').append(values[i] == null ? "" : values[i].toString()).append('\n');
            }

        return buffer.toString();
    }

    boolean contains(int[] array, int idx) {
        for (int j = 0; j < array.length; j++)
            if (idx == array[j])
                return true;

        return false;
    }


    public DefaultContent toDefaultContent() {
        DefaultContent contents = new DefaultContent(getType());
        for (int i = 0; i < keys.length; i++) {
            if (keys[i] == null) continue;
            Object value = values[i];
            if (value instanceof DocumentContentTable) {
                DocumentContentTable table = (DocumentContentTable)value;
                int[] uids = table.keys();
                for (int j = 0; j < uids.length; j++) {
                    int uid = uids[j];
                    DocumentContent record = table.get(uid);
                    String[] rkeys = record.ids;
                    for (int k = 0; k < rkeys.length; k++) {
                        String rkey = rkeys[k];
                        contents.set(ids[i] + "." + uid + "." + rkey, record.getValueByIdx(rkey));
                    }
                }
            } else
                contents.set(ids[i], (String)values[i]);
        }
        return contents;
    }

    public DefaultContent toDefaultContentWithNames() {
        DefaultContent contents = new DefaultContent(getType());
        for (int i = 0; i < keys.length; i++) {
            String key = keys[i];
            if (keys[i] == null) continue;
            Object value = values[i];
            if (value instanceof DocumentContentTable) {
                DocumentContentTable table = (DocumentContentTable)value;
                int[] uids = table.keys();
                for (int j = 0; j < uids.length; j++) {
                    int uid = uids[j];
                    DocumentContent record = table.get(uid);
                    String[] rkeys = record.keys;
                    for (int k = 0; k < rkeys.length; k++) {
                        String rkey = rkeys[k];
                        contents.set(key + "." + uid + "." + rkey, record.getValueByName(rkey));
                    }
                }
            } else
                contents.set(key, (String)values[i]);
        }
        return contents;
    }

    public void fromDefaultContent(DefaultContent c) {
        String[] keys = c.keys;
        for (int i = 0; i < keys.length; i++) {
            String key = keys[i];
            if (key == null) continue;
            Object value = c.getFieldValue(key);
            if (!(value instanceof String))
                continue;
            String str = (String)value;
            int point1 = key.indexOf('.');
            if (point1 == -1) {
                setValueByIdx(key, str);
                continue;
            }
            String tkey = key.substring(0, point1);
            String s = key.substring(point1 + 1);
            int point2 = s.indexOf('.');
            String uid = s.substring(0, point2);
            String ikey = s.substring(point2 + 1);
            setFieldValueByIdx(tkey, Integer.parseInt(uid), ikey, str);
        }
    }

    public void writeTo(OutputStream out) throws IOException {
        writeTo(out, encoding);
    }

    public void writeTo(OutputStream out, String enc) throws IOException {
        writeTo(out, enc, "");
        out.write('\n');
        out.flush();
        if (signature != null) {
            out.write(signature);
            out.flush();
        }
    }

    private void writeTo(OutputStream out, String enc, String prefix) throws IOException {
        if (enc == null)
            throw new IllegalArgumentException("Document encoding can't be null");

        for (int i = 0; i < keys.length; i++) {
            if (keys[i] == null) continue;
            Object value = values[i];
            if (value instanceof DocumentContentTable) {
                DocumentContentTable table = (DocumentContentTable)value;
                int[] uids = table.keys();
                for (int j = 0; j < uids.length; j++) {
                    int uid = uids[j];
                    DocumentContent record = table.get(uid);
                    record.writeTo(out, enc, ids[i] + "." + uid + ".");

                }
            } else {
                byte[] bytes = (prefix + ids[i] + "=" + (value == null ? "" : value)).getBytes(enc);
                for (int j = 0; j < bytes.length; j++) {
                    switch (bytes[j]) {
                        case (byte)'\n':
                            out.write('\\');
                            out.write('n');
                            break;
                        case (byte)'\\':
                            out.write('\\');
                            out.write('\\');
                            break;
                        default:
                            out.write(bytes[j]);
                    }
                }
                out.write('\n');
            }
        }
    }


    public void writeTo(Writer out, boolean excludedFields) throws IOException {
        writeTo(out,"",excludedFields);
    }

    private void writeTo(Writer out, String prefix, boolean excludedFields) throws IOException {
        for (int i = 0; i < keys.length; i++) {
            if (keys[i] == null) continue;
            Object value = values[i];
            if (value instanceof DocumentContentTable) {
                DocumentContentTable table = (DocumentContentTable)value;
                int[] uids = table.keys();
                for (int j = 0; j < uids.length; j++) {
                    int uid = uids[j];
                    DocumentContent record = table.get(uid);
                    record.writeTo(out, getFieldNameByIdx (ids[i]) + "." + uid + ".", excludedFields);
                }
            } else {
                if (excludedFields && isExcludedIdx(ids[i]))
                    continue;
                String s = prefix + getFieldNameByIdx(ids[i]) + "="  + (value == null ? "" : value);
                for (int z =0; z < s.length(); z++){
                    switch (s.charAt(z)) {
                        case '\n':
                            out.write('\\');
                            out.write('n');
                            break;
                        case '\\':
                            out.write('\\');
                            out.write('\\');
                            break;
                        default:
                            out.write(s.charAt(z));
                    }
                }
                out.write('\n');
            }
        }
    }

    // Escaped key=value lines up to an empty line; the remaining bytes are the signature
    public void parseFrom(InputStream in) throws IOException {
        byte[] bytes = new byte[80];
        int b = in.read();
        while (b != '\n' && b >= 0) {
            int index2 = 0;
            int b2;
            while (b != '\n' && b >= 0) {
                if (b == '\\') {
                    b2 = in.read();
                    switch (b2) {
                        case '\\': {
                            b = '\\';
                            b2 = in.read();
                            break;
                        }
                        case 'n' : {
                            b = '\n';
                            b2 = in.read();
                            break;
                        }
                        default: b = '\\';
                    }
                } else
                    b2 = in.read();

                if (index2 >= bytes.length) {
                    byte[] bytes2 = new byte[bytes.length * 2];
                    System.arraycopy(bytes, 0, bytes2, 0, index2);
                    bytes = bytes2;
                }

                bytes[index2++] = (byte)b;
                b = b2;
            }
            b = in.read();
            String string = encoding == null ? new String(bytes, 0, index2) : new String(bytes, 0, index2, encoding);
            int index = string.indexOf('=');
            if (index == -1) continue;
            String name = string.substring(0, index);
            int p = name.indexOf('.');

            if (p == -1) {

                setValueByIdx(name,string.substring(index + 1));
            } else {
                String tid = name.substring(0,p);
                String s = name.substring(p+1);
                p = s.indexOf('.');
                String ts = s.substring(0,p);
                String idf = s.substring(p+1);
                s = string.substring(index + 1);
                setFieldValueByIdx(tid,Integer.parseInt(ts),idf,s);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[32];
        int count;
        while ((count = in.read(buf)) >= 0)
            out.write(buf, 0, count);
        signature = out.toByteArray();
    }


    public String checkSyntax() {
        return checkSyntax(true);
    }

    public String checkSyntax(boolean checkEmpty) {
        DateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
        Format fmt;
        FieldInfo fi;
        String value;
        for (Enumeration e = fields.elements(); e.hasMoreElements();) {
            fi = (FieldInfo)e.nextElement();
            
            Object fieldObj = getFieldByIdx(fi.id);
            if (fieldObj instanceof DocumentContentTable) {
                DocumentContentTable table = (DocumentContentTable)fieldObj;
                int[] keys = table.keys();
                for (int i = 0; i < keys.length; i++) {
                    DocumentContent rec = table.get(keys[i]);
                    String result = rec.checkSyntax(checkEmpty);
                    if (result != null)
                        return fi.id + "." + keys[i] + "." + result;
                }
            } else {
                value = (String)fieldObj;

                if (value == null || value.length() == 0) {
                    if (checkEmpty) {
                        if (fi.isRequired)
                            return fi.id;
                    }
                    continue;
                }

            	try {
                    switch (fi.formater.toLowerCase()) {
                        case "date":
                            Date date;
                            date = sdf.parse(value);
                            if (date.getYear() <= 0)
                                return fi.id;

                            if (!sdf.format(date).equals(value))
                                return fi.id;
                            break;
                        default:
                            fmt = FormaterFactory.getFormater(fi.formater.toLowerCase(), fi.formater_rule);
                            if (!fmt.format(value).equals(value))
                                return fi.id;
                            if (!fmt.parseObject(value).equals(value))
                                return fi.id;
                            break;
                    }
                } catch (Exception ee) {
                    return fi.id;
                }
            }
        }
        return null;
    }

    public int getFieldRecordCount(String name){
        if (name == null)
            throw new IllegalArgumentException("Name can't be null!");
        DocumentContentTable dct = getDocumentContentTable(name);
        return  dct.size();
    }

    public String getFieldValue(String name, int cntID, String ifIDX){
        DocumentContentTable tc = getDocumentContentTable(name);
        DocumentContent cnt = tc.get(cntID);
        if (cnt == null){
            cnt = tc.createRecord();
            tc.set(cntID,cnt);
        }
        return cnt.getValueByName(ifIDX);
    }

    public DocumentContent getFieldRecord(String name, int cntID){
        DocumentContentTable tc = getDocumentContentTable(name);
        return new DocumentContent(tc.get(cntID));
    }


    public void setFieldValue(String name, int cntID, String ifIDX, String value){
        DocumentContentTable ds = getDocumentContentTable(name);
        DocumentContent dc = ds.get(cntID);
        if (dc == null){
            dc = ds.createRecord();
            ds.set(cntID,dc);
        }
        dc.setValueByName(ifIDX,value);
    }

    public void setFieldValueByIdx(String name, int cntID, String ifIDX, String value){
        DocumentContentTable ds = getDocumentContentTableByIdx(name);
        DocumentContent dc = ds.get(cntID);
        if (dc == null){
            dc = ds.createRecord();
            ds.set(cntID,dc);
        }
        dc.setValueByIdx(ifIDX,value);
    }

    public void clearTable(String name){
        DocumentContentTable ds = getDocumentContentTable(name);
        ds.clear();
    }

    public void clear() {
        for (int i = 0; i < values.length; i++) {
            Object value = values[i];
            if (value instanceof DocumentContentTable){
                ((DocumentContentTable)values[i]).clear();
            } else if (value instanceof String) {
                values[i] = null;
            }
        }
    }

    

    private DocumentContentTable getDocumentContentTable(String name){
        Object resultObj;
        for (int i = 0; i < keys.length; i++) {
            if (name.equals(keys[i])){
                resultObj = values[i];
                if (resultObj instanceof DocumentContentTable){
                    if (resultObj == null)
                        throw new IllegalArgumentException("Value of field "+name+" is null!");
                    return (DocumentContentTable) resultObj;
                }
                throw new IllegalArgumentException("Type of field "+name+" is not \" list\"!");
            }
        }
        throw new IllegalArgumentException("Field with name "+name+" not found!");
    }

    private DocumentContentTable getDocumentContentTableByIdx(String idx){
        Object resultObj;
        for (int i = 0; i < keys.length; i++) {
            if (idx.equals(ids[i])){
                resultObj = values[i];
                if (resultObj instanceof DocumentContentTable){
                    if (resultObj == null)
                        throw new IllegalArgumentException("Value of field "+idx+" is null!");
                    return (DocumentContentTable) resultObj;
                }
                throw new IllegalArgumentException("Type of field "+idx+" is not \" list\"!");
            }
        }
        throw new IllegalArgumentException("Field with name "+idx+" not found!");
    }


    private static class DocumentContentTable implements Serializable {

        private Hashtable ht = new Hashtable();
        private XMLElement desc = null;
        private String encoding = null;
        private String fieldName = null;

        public DocumentContentTable(String elementName, XMLElement docDesc, String encoding) {
            XMLElement desc_ = createXMLDescription(elementName, docDesc, encoding);
            if (desc_ == null)
                throw new IllegalArgumentException("Incorrect field :" + elementName);

            desc = desc_;
            this.encoding = encoding;
            fieldName = elementName;
        }

        private DocumentContentTable(){

        }

        private XMLElement createXMLDescription(String elementName, XMLElement xmlDesc, String encoding) {
            Enumeration e = xmlDesc.enumerateChildren();
            XMLElement child;
            XMLElement result;

            for (; ;) {
                if (!e.hasMoreElements())
                    return null;

                child = (XMLElement)e.nextElement();
                if (elementName.equals(child.getAttribute("name")))
                    break;
            }
            result = new XMLElement();
            result.setName("document");
            result.setAttribute("type", "list");
            result.setAttribute("desc", "list");


            Enumeration fields = child.enumerateChildren();
            XMLElement field = null;
            XMLElement field_;
            String id;


            while (fields.hasMoreElements()) {
                field_ = (XMLElement)fields.nextElement();

                Enumeration attr = field_.enumerateAttributeNames();
                field = new XMLElement("field", true);
                while (attr.hasMoreElements()) {
                    id = (String)attr.nextElement();
                    field.setAttribute(id, field_.getStringAttribute(id));
                }

                result.addChild(field);
            }

            return result;
        }

        public DocumentContent get(int id) {
            Integer i = new Integer(id);
            return (DocumentContent)ht.get(i);
        }

        public void set(int id, DocumentContent r) {
            Integer i = new Integer(id);
            ht.put(i, r);
        }

        public int[] keys() {
            int[] result = new int[ht.size()];
            int i;

            if (result.length == 0)
                return result;

            Enumeration e = ht.keys();
            for (i = 0; i < result.length; i++) {
                Integer o = (Integer)e.nextElement();
                result[i] = o.intValue();
            }

            sort(result, 0, result.length - 1);

            return result;
        }

        private void sort(int a[], int l, int r) {
            int i = l, j = r, z = a[(l + r) / 2];
            do {
                while ((a[i] < z) && (i < r))
                    i++;
                while ((a[j] > z) && (j > l))
                    j--;
                if (!(i > j)) {
                    int b = a[i];
                    a[i] = a[j];
                    a[j] = b;
                    i++;
                    j--;
                }
            } while (!(i > j));
            if (l < j)
                sort(a, l, j);
            if (i < r)
                sort(a, i, r);
        }

        public int size() {
            return ht.size();
        }

        public DocumentContent createRecord() {
            return new DocumentContent(desc, encoding);
        }

        public String toString(boolean excludedfields) {
            int[] uids = keys();
            String prfx;
            StringBuffer buff = new StringBuffer();
            for (int i = 0; i < uids.length; i++) {
                int uid = uids[i];
                StringBuffer  sb = new StringBuffer();
                sb.append(fieldName);
                sb.append('.');
                sb.append(uid);
                sb.append('.');
                prfx = sb.toString();
                buff.append(get(uid).toString(prfx,excludedfields));
            }
            return buff.toString();
        }

        public DocumentContentTable copy() {
            DocumentContentTable table = new DocumentContentTable();
            table.fieldName = fieldName;
            table.desc = desc;
            table.encoding = encoding;
            Hashtable ht = new Hashtable();
            Enumeration e = this.ht.keys();
            while (e.hasMoreElements()) {
                Object key = e.nextElement();
                DocumentContent rec = (DocumentContent)this.ht.get(key);
                ht.put(key, new DocumentContent(rec));
            }
            table.ht = ht;
            return table;
        }

        public void clear() {
            ht.clear();
        }

    }

    public class FieldInfo implements Serializable {

        public String name;
        public String comments;
        public String desc;
        public String id;
        public boolean isRequired;
        public String formater;
        public String formater_rule;

        public FieldInfo(XMLElement elem) {
            name = elem.getProperty("name");
            comments = elem.getProperty("comments");
            id = elem.getProperty("id");
            desc =  elem.getProperty("desc");
            formater = elem.getProperty("formater");
            formater_rule = elem.getProperty("formater-rule");
            isRequired = !elem.getProperty("REQUIRED", "1").equals("0");
        }

    }

}
