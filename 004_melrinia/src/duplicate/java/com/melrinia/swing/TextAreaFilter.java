package com.melrinia.swing;

import java.text.ParsePosition;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.DocumentFilter;

/**
 *  The filter for the document behind the form component that contains multiply lines instead of single one
 */
public final class TextAreaFilter extends DocumentFilter
{
	/**
	 * Insert a string into the document
	 * @param fb The filter bypass of the document
	 * @param offset  The position
	 * @param text The inserted string
	 * @param attr  The attribute set for the inserted string
	 */
    @Override
    public final void insertString(DocumentFilter.FilterBypass   fb,
                                    int                           offset,
                                    String                        text,
                                    AttributeSet                  attr)
            throws BadLocationException
    {
        Document aD = fb.getDocument();

        // Reading the whole text throws BadLocationException only for a bad range. The offset
        // passed in is not checked here.
        StringBuffer aContent = new StringBuffer( aD.getText( 0, aD.getLength() ) );

        // StringBuffer.insert throws StringIndexOutOfBoundsException if the offset is past the
        // end.
        aContent.insert(offset, text);

        ParsePosition aParsePos = new ParsePosition(0);

        // Text and attributes reach the document unchanged, so line breaks are accepted.
        fb.insertString(offset, text, attr);
    }

	/**
	 * Replace the string in the document
	 * @param fb The filter bypass of the document
	 * @param offset The position
	 * @param length lenght od the replaced string
	 * @param text The Replace string
	 * @param attr The attribute set for the replaced string
	 */
    @Override
    public final void replace(DocumentFilter.FilterBypass    fb,
                               int                            offset,
                               int                            length,
                               String                         text,
                               AttributeSet                   attr)
            throws BadLocationException
    {
        Document aD = fb.getDocument();

        StringBuffer aContent = new StringBuffer( aD.getText( 0, aD.getLength() ) );

        // An end past the content is clamped to its length, but a start past it throws.
        aContent.replace( offset, offset+length, text == null ? "" : text );

        ParsePosition aParsePos = new ParsePosition(0);

        // A length of 0 makes this a plain insertion. Empty or null text makes it a removal only.
        fb.replace(offset, length, text, attr);
    }
}
