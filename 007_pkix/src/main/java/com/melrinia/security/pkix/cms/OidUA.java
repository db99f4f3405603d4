/*
 * Holds a fixed catalogue of ASN.1 object identifiers as public static constants that other code
 * can compare against or write into encoded structures. Nearly every constant lies under the root
 * PKI (1.2.804.2.1.1.1) and the constants form a tree: algorithm identifiers sit under PKI_ALG,
 * policies under PKI_CP, and PKI_EKU and PKI_DEV sit beside them. CE_CRL_REASON is the one
 * constant outside that root. Each constant is built from its own full literal arc array, not from
 * its parent constant, so editing a parent's arcs does not move its children.
 */
package com.melrinia.security.pkix.cms;

import com.melrinia.security.asn1.ASN1ObjectIdentifier;

public final class OidUA {
  /**
   * Root arc; every other constant except CE_CRL_REASON starts with these seven arcs.
   */
  public static final ASN1ObjectIdentifier PKI = new ASN1ObjectIdentifier(new long[]{1, 2, 804, 2, 1, 1, 1});
  public static final ASN1ObjectIdentifier PKI_ALG = new ASN1ObjectIdentifier(new long[]{1, 2, 804, 2, 1, 1, 1, 1});
  public static final ASN1ObjectIdentifier PKI_HASH = new ASN1ObjectIdentifier(new long[]{1, 2, 804, 2, 1, 1, 1, 1, 2});
  public static final ASN1ObjectIdentifier PKI_GOST3411 = new ASN1ObjectIdentifier(new long[]{1, 2, 804, 2, 1, 1, 1, 1, 2, 1});
  public static final ASN1ObjectIdentifier PKI_ASYM = new ASN1ObjectIdentifier(new long[]{1, 2, 804, 2, 1, 1, 1, 1, 3});
  public static final ASN1ObjectIdentifier PKI_DSTU4145_WITH_GOST3411 = new ASN1ObjectIdentifier(new long[]{1, 2, 804, 2, 1, 1, 1, 1, 3, 1});
  /**
   * PKI_DSTU4145_WITH_GOST3411 plus arc 1. PKI_DSTU4145_PB_BE below is not a sibling of this
   * constant but a child of PKI_SPECIAL_CURVES_PB, one arc deeper (..., 3, 1, 1, 1, 1).
   */
  public static final ASN1ObjectIdentifier PKI_DSTU4145_PB_LE = new ASN1ObjectIdentifier(new long[]{1, 2, 804, 2, 1, 1, 1, 1, 3, 1, 1});
  public static final ASN1ObjectIdentifier PKI_SPECIAL_CURVES_PB = new ASN1ObjectIdentifier(new long[]{1, 2, 804, 2, 1, 1, 1, 1, 3, 1, 1, 1});
  public static final ASN1ObjectIdentifier PKI_DSTU4145_PB_BE = new ASN1ObjectIdentifier(new long[]{1, 2, 804, 2, 1, 1, 1, 1, 3, 1, 1, 1, 1});
  public static final ASN1ObjectIdentifier PKI_NAMED_CURVES_PB = new ASN1ObjectIdentifier(new long[]{1, 2, 804, 2, 1, 1, 1, 1, 3, 1, 1, 2});
  /**
   * Named curves are numbered from 0 in the last arc, so PKI_M163_PB ends in 0 and PKI_M431_PB
   * ends in 9.
   */
  public static final ASN1ObjectIdentifier PKI_M163_PB = new ASN1ObjectIdentifier(new long[]{1, 2, 804, 2, 1, 1, 1, 1, 3, 1, 1, 2, 0});
  public static final ASN1ObjectIdentifier PKI_M167_PB = new ASN1ObjectIdentifier(new long[]{1, 2, 804, 2, 1, 1, 1, 1, 3, 1, 1, 2, 1});
  public static final ASN1ObjectIdentifier PKI_M173_PB = new ASN1ObjectIdentifier(new long[]{1, 2, 804, 2, 1, 1, 1, 1, 3, 1, 1, 2, 2});
  public static final ASN1ObjectIdentifier PKI_M179_PB = new ASN1ObjectIdentifier(new long[]{1, 2, 804, 2, 1, 1, 1, 1, 3, 1, 1, 2, 3});
  public static final ASN1ObjectIdentifier PKI_M191_PB = new ASN1ObjectIdentifier(new long[]{1, 2, 804, 2, 1, 1, 1, 1, 3, 1, 1, 2, 4});
  public static final ASN1ObjectIdentifier PKI_M233_PB = new ASN1ObjectIdentifier(new long[]{1, 2, 804, 2, 1, 1, 1, 1, 3, 1, 1, 2, 5});
  public static final ASN1ObjectIdentifier PKI_M257_PB = new ASN1ObjectIdentifier(new long[]{1, 2, 804, 2, 1, 1, 1, 1, 3, 1, 1, 2, 6});
  public static final ASN1ObjectIdentifier PKI_M307_PB = new ASN1ObjectIdentifier(new long[]{1, 2, 804, 2, 1, 1, 1, 1, 3, 1, 1, 2, 7});
  public static final ASN1ObjectIdentifier PKI_M367_PB = new ASN1ObjectIdentifier(new long[]{1, 2, 804, 2, 1, 1, 1, 1, 3, 1, 1, 2, 8});
  public static final ASN1ObjectIdentifier PKI_M431_PB = new ASN1ObjectIdentifier(new long[]{1, 2, 804, 2, 1, 1, 1, 1, 3, 1, 1, 2, 9});
  /**
   * The ONB branch mirrors the PB branch, with 2 in place of 1 at the eleventh arc, and its
   * special-curves and named-curves children follow the same shape.
   */
  public static final ASN1ObjectIdentifier PKI_DSTU4145_ONB_LE = new ASN1ObjectIdentifier(new long[]{1, 2, 804, 2, 1, 1, 1, 1, 3, 1, 2});
  public static final ASN1ObjectIdentifier PKI_SPECIAL_CURVES_ONB = new ASN1ObjectIdentifier(new long[]{1, 2, 804, 2, 1, 1, 1, 1, 3, 1, 2, 1});
  public static final ASN1ObjectIdentifier PKI_DSTU4145_ONB_BE = new ASN1ObjectIdentifier(new long[]{1, 2, 804, 2, 1, 1, 1, 1, 3, 1, 2, 1, 1});
  public static final ASN1ObjectIdentifier PKI_NAMED_CURVES_ONB = new ASN1ObjectIdentifier(new long[]{1, 2, 804, 2, 1, 1, 1, 1, 3, 1, 2, 2});
  /**
   * ONB named curves start their numbering again at 0, so the same last arc names different
   * constants here and in the PB list: 0 is M173 here but M163 there.
   */
  public static final ASN1ObjectIdentifier PKI_M173_ONB = new ASN1ObjectIdentifier(new long[]{1, 2, 804, 2, 1, 1, 1, 1, 3, 1, 2, 2, 0});
  public static final ASN1ObjectIdentifier PKI_M179_ONB = new ASN1ObjectIdentifier(new long[]{1, 2, 804, 2, 1, 1, 1, 1, 3, 1, 2, 2, 1});
  public static final ASN1ObjectIdentifier PKI_M191_ONB = new ASN1ObjectIdentifier(new long[]{1, 2, 804, 2, 1, 1, 1, 1, 3, 1, 2, 2, 2});
  public static final ASN1ObjectIdentifier PKI_M233_ONB = new ASN1ObjectIdentifier(new long[]{1, 2, 804, 2, 1, 1, 1, 1, 3, 1, 2, 2, 3});
  public static final ASN1ObjectIdentifier PKI_M431_ONB = new ASN1ObjectIdentifier(new long[]{1, 2, 804, 2, 1, 1, 1, 1, 3, 1, 2, 2, 4});
  /**
   * Arc 2 under PKI_ASYM. Arcs 4 and 5 of the same parent are the two scheme constants declared
   * further down.
   */
  public static final ASN1ObjectIdentifier PKI_GOST34310_WITH_GOST34311 = new ASN1ObjectIdentifier(new long[]{1, 2, 804, 2, 1, 1, 1, 1, 3, 2});
  /**
   * Policy branch, arc 2 under PKI. The three time-stamp policy constants below extend
   * PKI_TSP_POLICY with arcs 1, 2 and 3.
   */
  public static final ASN1ObjectIdentifier PKI_CP = new ASN1ObjectIdentifier(new long[]{1, 2, 804, 2, 1, 1, 1, 2});
  public static final ASN1ObjectIdentifier PKI_UKR_EDS_CP = new ASN1ObjectIdentifier(new long[]{1, 2, 804, 2, 1, 1, 1, 2, 1});
  public static final ASN1ObjectIdentifier PKI_TSP_POLICY = new ASN1ObjectIdentifier(new long[]{1, 2, 804, 2, 1, 1, 1, 2, 3});
  public static final ASN1ObjectIdentifier PKI_TSP_POLICY_DSTU_PB = new ASN1ObjectIdentifier(new long[]{1, 2, 804, 2, 1, 1, 1, 2, 3, 1});
  public static final ASN1ObjectIdentifier PKI_TSP_POLICY_GOST = new ASN1ObjectIdentifier(new long[]{1, 2, 804, 2, 1, 1, 1, 2, 3, 2});
  public static final ASN1ObjectIdentifier PKI_TSP_POLICY_DSTU_ONB = new ASN1ObjectIdentifier(new long[]{1, 2, 804, 2, 1, 1, 1, 2, 3, 3});
  public static final ASN1ObjectIdentifier PKI_EKU = new ASN1ObjectIdentifier(new long[]{1, 2, 804, 2, 1, 1, 1, 3});
  public static final ASN1ObjectIdentifier PKI_DEV = new ASN1ObjectIdentifier(new long[]{1, 2, 804, 2, 1, 1, 1, 11});

  /**
   * The only constant here that does not start with the PKI arcs.
   */
  public static final ASN1ObjectIdentifier CE_CRL_REASON = new ASN1ObjectIdentifier(new long[]{2, 5, 29, 21});

  /**
   * Both scheme identifiers sit directly under PKI_ASYM (arcs 4 and 5), even though they are
   * declared apart from its other children.
   */
  public static final ASN1ObjectIdentifier DH_SINGLE_PASS_COFACTOR_DH_GOST34311KDF_SCHEME =
    new ASN1ObjectIdentifier(new long[]{1, 2, 804, 2, 1, 1, 1, 1, 3, 4});
  public static final ASN1ObjectIdentifier DH_SINGLE_PASS_STD_DH_GOST34311KDF_SCHEME =
    new ASN1ObjectIdentifier(new long[]{1, 2, 804, 2, 1, 1, 1, 1, 3, 5});


  /**
   * These three share the prefix PKI_ALG plus arcs 1, 1 and differ only in the last arc (5, 2 and
   * 3), so they are not listed in arc order.
   */
  public static final ASN1ObjectIdentifier GOST28147_WRAP = new ASN1ObjectIdentifier(new long[]{1, 2, 804, 2, 1, 1, 1, 1, 1, 1, 5});
  public static final ASN1ObjectIdentifier GOST28147_OFB = new ASN1ObjectIdentifier(new long[]{1, 2, 804, 2, 1, 1, 1, 1, 1, 1, 2});
  public static final ASN1ObjectIdentifier GOST28147_CFB = new ASN1ObjectIdentifier(new long[]{1, 2, 804, 2, 1, 1, 1, 1, 1, 1, 3});

  /**
   * Private, so the class only holds constants and cannot be instantiated.
   */
  private OidUA() {
  }

}
