/*
 * Builds a fixed table of ASN.1 object identifiers once, when the class is first initialized, and
 * exposes some of them as public static final constants. Every array written out here spells its
 * arcs in full rather than extending a parent object. The constants form a small tree: OID_1_3_1
 * is the parent of OID_1_3_1_1 and OID_1_3_1_2, and each of those heads numbered leaf groups.
 */
package com.melrinia.security.attributes;


import com.melrinia.security.asn1.ASN1ObjectIdentifier;
/**
 * Идентификаторы объектов. Суффикс имени константы — дуги OID после 1.2.804.2.1.1.1.
 */
public final class AttributeOids {

    /**
     * Naming example: OID_1_2_1 is the base arcs 1.2.804.2.1.1.1 followed by 1.2.1, ten arcs in
     * all, which matches its assignment in the static block.
     */
    public static final ASN1ObjectIdentifier OID_1_2_1;
    public static final ASN1ObjectIdentifier OID_1_3_1;
    public static final ASN1ObjectIdentifier OID_1_3_1_1;
    public static final ASN1ObjectIdentifier OID_1_3_1_1_1_1;
    /**
     * OID_1_3_1_1_2_0 through OID_1_3_1_1_2_9 are ten siblings that extend OID_1_3_1_1 with arc 2
     * and differ only in the final arc, 0 to 9.
     */
    public static final ASN1ObjectIdentifier OID_1_3_1_1_2_0;
    public static final ASN1ObjectIdentifier OID_1_3_1_1_2_1;
    public static final ASN1ObjectIdentifier OID_1_3_1_1_2_2;
    public static final ASN1ObjectIdentifier OID_1_3_1_1_2_3;
    public static final ASN1ObjectIdentifier OID_1_3_1_1_2_4;
    public static final ASN1ObjectIdentifier OID_1_3_1_1_2_5;
    public static final ASN1ObjectIdentifier OID_1_3_1_1_2_6;
    public static final ASN1ObjectIdentifier OID_1_3_1_1_2_7;
    public static final ASN1ObjectIdentifier OID_1_3_1_1_2_8;
    public static final ASN1ObjectIdentifier OID_1_3_1_1_2_9;
    public static final ASN1ObjectIdentifier OID_1_3_1_2;
    public static final ASN1ObjectIdentifier OID_1_3_1_2_1_1;
    /**
     * Five siblings under OID_1_3_1_2 plus arc 2, with final arcs 0 to 4; OID_1_3_1_2_1_1 above
     * uses arc 1 at that position instead.
     */
    public static final ASN1ObjectIdentifier OID_1_3_1_2_2_0;
    public static final ASN1ObjectIdentifier OID_1_3_1_2_2_1;
    public static final ASN1ObjectIdentifier OID_1_3_1_2_2_2;
    public static final ASN1ObjectIdentifier OID_1_3_1_2_2_3;
    public static final ASN1ObjectIdentifier OID_1_3_1_2_2_4;
    /**
     * Sibling of OID_1_3_1 rather than its child: both add 1.3 to the base and differ only in the
     * next arc, 1 versus 2.
     */
    public static final ASN1ObjectIdentifier OID_1_3_2;

    static {
        new ASN1ObjectIdentifier(new long[]{1,2,804,2,1,1,1});
        new ASN1ObjectIdentifier(new long[]{1,2,804,2,1,1,1,1});
        new ASN1ObjectIdentifier(new long[]{1,2,804,2,1,1,1,1,2});
        // Each static final field must be assigned exactly once in this block, so a new constant
        // needs a matching assignment here or the class will not compile; reading any constant
        // runs this block because these fields are not compile-time constants.
        OID_1_2_1       = new ASN1ObjectIdentifier(new long[]{1,2,804,2,1,1,1,1,2,1});
        new ASN1ObjectIdentifier(new long[]{1,2,804,2,1,1,1,1,3});
        OID_1_3_1       = new ASN1ObjectIdentifier(new long[]{1,2,804,2,1,1,1,1,3,1});
        // Child arrays repeat the parent's arcs in full, so a change to a shared prefix must be
        // made in every array below it.
        OID_1_3_1_1     = new ASN1ObjectIdentifier(new long[]{1,2,804,2,1,1,1,1,3,1,1});
        new ASN1ObjectIdentifier(new long[]{1,2,804,2,1,1,1,1,3,1,1,1});
        OID_1_3_1_1_1_1 = new ASN1ObjectIdentifier(new long[]{1,2,804,2,1,1,1,1,3,1,1,1,1});
        new ASN1ObjectIdentifier(new long[]{1,2,804,2,1,1,1,1,3,1,1,2});
        OID_1_3_1_1_2_0 = new ASN1ObjectIdentifier(new long[]{1,2,804,2,1,1,1,1,3,1,1,2,0});
        OID_1_3_1_1_2_1 = new ASN1ObjectIdentifier(new long[]{1,2,804,2,1,1,1,1,3,1,1,2,1});
        OID_1_3_1_1_2_2 = new ASN1ObjectIdentifier(new long[]{1,2,804,2,1,1,1,1,3,1,1,2,2});
        OID_1_3_1_1_2_3 = new ASN1ObjectIdentifier(new long[]{1,2,804,2,1,1,1,1,3,1,1,2,3});
        OID_1_3_1_1_2_4 = new ASN1ObjectIdentifier(new long[]{1,2,804,2,1,1,1,1,3,1,1,2,4});
        OID_1_3_1_1_2_5 = new ASN1ObjectIdentifier(new long[]{1,2,804,2,1,1,1,1,3,1,1,2,5});
        OID_1_3_1_1_2_6 = new ASN1ObjectIdentifier(new long[]{1,2,804,2,1,1,1,1,3,1,1,2,6});
        OID_1_3_1_1_2_7 = new ASN1ObjectIdentifier(new long[]{1,2,804,2,1,1,1,1,3,1,1,2,7});
        OID_1_3_1_1_2_8 = new ASN1ObjectIdentifier(new long[]{1,2,804,2,1,1,1,1,3,1,1,2,8});
        OID_1_3_1_1_2_9 = new ASN1ObjectIdentifier(new long[]{1,2,804,2,1,1,1,1,3,1,1,2,9});
        OID_1_3_1_2     = new ASN1ObjectIdentifier(new long[]{1,2,804,2,1,1,1,1,3,1,2});
        new ASN1ObjectIdentifier(new long[]{1,2,804,2,1,1,1,1,3,1,2,1});
        // Thirteen arcs long: the seven base arcs plus 1.3.1.2.1.1.
        OID_1_3_1_2_1_1 = new ASN1ObjectIdentifier(new long[]{1,2,804,2,1,1,1,1,3,1,2,1,1});
        new ASN1ObjectIdentifier(new long[]{1,2,804,2,1,1,1,1,3,1,2,2});
        OID_1_3_1_2_2_0 = new ASN1ObjectIdentifier(new long[]{1,2,804,2,1,1,1,1,3,1,2,2,0});
        OID_1_3_1_2_2_1 = new ASN1ObjectIdentifier(new long[]{1,2,804,2,1,1,1,1,3,1,2,2,1});
        OID_1_3_1_2_2_2 = new ASN1ObjectIdentifier(new long[]{1,2,804,2,1,1,1,1,3,1,2,2,2});
        OID_1_3_1_2_2_3 = new ASN1ObjectIdentifier(new long[]{1,2,804,2,1,1,1,1,3,1,2,2,3});
        OID_1_3_1_2_2_4 = new ASN1ObjectIdentifier(new long[]{1,2,804,2,1,1,1,1,3,1,2,2,4});
        OID_1_3_2       = new ASN1ObjectIdentifier(new long[]{1,2,804,2,1,1,1,1,3,2});
        new ASN1ObjectIdentifier(new long[]{1,2,804,2,1,1,1,2});
        new ASN1ObjectIdentifier(new long[]{1,2,804,2,1,1,1,2,1});
        new ASN1ObjectIdentifier(new long[]{1,2,804,2,1,1,1,2,3});
        new ASN1ObjectIdentifier(new long[]{1,2,804,2,1,1,1,2,3,1});
        new ASN1ObjectIdentifier(new long[]{1,2,804,2,1,1,1,2,3,2});
        new ASN1ObjectIdentifier(new long[]{1,2,804,2,1,1,1,2,3,3});
        new ASN1ObjectIdentifier(new long[]{1,2,804,2,1,1,1,3});
        new ASN1ObjectIdentifier(new long[]{1,2,804,2,1,1,1,11});
        new ASN1ObjectIdentifier(new long[]{2,5,29,21});
        new ASN1ObjectIdentifier(new long[]{1,2,804,2,1,1,1,1,3,4});
        new ASN1ObjectIdentifier(new long[]{1,2,804,2,1,1,1,1,3,5});
        new ASN1ObjectIdentifier(new long[]{1,2,804,2,1,1,1,1,1,1,5});
        new ASN1ObjectIdentifier(new long[]{1,2,804,2,1,1,1,1,1,1,2});
        new ASN1ObjectIdentifier(new long[]{1,2,804,2,1,1,1,1,1,1,3});
    }
}
