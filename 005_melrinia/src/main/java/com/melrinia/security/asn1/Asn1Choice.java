package com.melrinia.security.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Constructor for ASN.1 choice definitions.
 * <p/>
 * Recall that ASN.1 CHOICE is not a type, but a list of
 * possible types for a particular instance of a data structure.
 * <p/>
 * This class combines any number of inner codecs. The {@link #decode}
 * function tries them in the order in which they are added, and returns
 * upon the first match to input tag.
 * <p/>
 * For example, if TagX and TagY encode into the same tag of the same class,
 * and the codecs are added as <tt> &lt;CodecX&gt; &lt;CodecY&gt; </tt>,
 * then the instance will always decode as X if it is possible to do so.
 *
 * @see ASN1Template
 */
public final class Asn1Choice
        implements ASN1Template {
    /**
     * The list order sets the decoding priority; the first match wins.
     */
    private final List alternatives =
            new ArrayList();

    /**
     * Adds an alternative codec to choice.
     *
     * @param alternative The alternative.
     */
    public final void addAlternative(ASN1Template alternative) {
        alternatives.add(new Asn1ChoiceEntry(alternative));
    }

    /**
     * Adds alternative with explicit implicit tag.
     *
     * @param tag         The tag to accept.
     * @param alternative The alternative.
     */
    public final void addTaggedAlternative(ASN1Tag tag,
                                           ASN1Template alternative) {
        alternatives.add(new Asn1ChoiceEntry(tag, alternative));
    }

    //how many codecs?
    private int count() {
        return alternatives.size();
    }

    //get one of codecs
    private ASN1Template getAlternative(int idx) {
        return ((Asn1ChoiceEntry) alternatives.get(idx)).getCodec();
    }

    //get one of tags (null for untagged alternatives)
    private ASN1Tag getAlternativeTag(int idx) {
        return ((Asn1ChoiceEntry) alternatives.get(idx)).getTag();
    }

    @Override
    final public boolean tagMatch(final ASN1Tag tag) {
        int len = count();
        //try each codec in order
        for (int i = 0; i < len; ++i) {
            ASN1Tag t = getAlternativeTag(i);
            // An untagged alternative is matched by its codec; a tagged one only by equal tags.
            if (t == null) { //tagless alternative
                ASN1Template codec = getAlternative(i);
                if (codec.tagMatch(tag)) return true;
            } else { //tagged alternative: compare against definite tag
                if (t.equals(tag)) return true;
            }

        }
        return false;
    }

    @Override
    final public ASN1Value decode(InputStream in)
            throws IOException, InvalidBERException {
        //what is it?
        ASN1Header header = ASN1Header.readHeader(in);
        ASN1Tag tag = header.getTag();
        //try each codec in order
        int len = count();
        for (int i = 0; i < len; ++i) {
            //without ASN TAG - simple definition without wrap
            if (getAlternativeTag(i) == null) {
                //is it the one?
                if (getAlternative(i).tagMatch(tag)) {
                    // Untagged matches are wrapped under the decoded value's own tag.
                    return new Asn1Tagged(getAlternative(i).decode(in));
                }
            } else { //with ASN TAG - decoded with the alternative's implicit tag
                //is it the one?
                if (getAlternativeTag(i).equals(tag)) {
                    // A tagged alternative decodes its content with the choice tag as the implicit
                    // tag.
                    ASN1Value ret = getAlternative(i)
                            .decode(getAlternativeTag(i), in);
                    return new Asn1Tagged(getAlternativeTag(i), ret);
                }
            }
        }
        // Thrown when no alternative accepts the tag, including when the list is empty.
        throw new InvalidBERException("Decoding error ASN1Choice");
    }

    //the given tag is ignored
    @Override
    public final ASN1Value decode(ASN1Tag aTag,
                                              InputStream in
    ) throws IOException,
            InvalidBERException {
        return decode(in);
    }
}

/*
 * Local Variables:
 * java-integer-literal-suffix-l: nil
 * End:
 */
