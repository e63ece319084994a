/*
 * Declares PKCS and related object identifier constants as interface fields, which makes them
 * implicitly public static final, for any class that implements the interface. Several constants
 * come from static helper methods. These helpers also create intermediate branch identifiers and
 * discard them, returning only the last one. Interface field initializers run in declaration
 * order, and many helpers branch from fields declared above them, so the declarations must stay in
 * this order.
 */
package speech.wire;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

/**
 * PKCS 相关的 ASN.1 对象标识符常量
 * 初始化方法中附带创建的分支标识符不单独保存
 */
public interface Encodable {

    /**
     * Root of the PKCS#1 arc. branch() appends arcs, so PKCS1_1 is 1.2.840.113549.1.1.1.
     */
    ASN1ObjectIdentifier PKCS1 = new ASN1ObjectIdentifier("1.2.840.113549.1.1");
    ASN1ObjectIdentifier PKCS1_1 = Encodable.PKCS1.branch("1");
    /**
     * When this helper runs, PKCS1 is already set because its field is declared above.
     */
    ASN1ObjectIdentifier PKCS1_8 = createPkcs1_8();

    /**
     * Branches 2 through 7 are created and dropped. Only 1.2.840.113549.1.1.8 is stored.
     */
    static ASN1ObjectIdentifier createPkcs1_8() {
        PKCS1.branch("2");
        PKCS1.branch("3");
        PKCS1.branch("4");
        PKCS1.branch("5");
        PKCS1.branch("6");
        PKCS1.branch("7");
        return PKCS1.branch("8");
    }

    ASN1ObjectIdentifier PKCS1_10 = createPkcs1_10();

    /**
     * Branch 9 is dropped, and PKCS1_10 is 1.2.840.113549.1.1.10.
     */
    static ASN1ObjectIdentifier createPkcs1_10() {
        PKCS1.branch("9");
        return PKCS1.branch("10");
    }

    ASN1ObjectIdentifier PKCS3 = createPkcs3();

    /**
     * The stored value is 1.2.840.113549.1.3, a sibling of PKCS1 rather than a branch of it. Every
     * other identifier built here is discarded.
     */
    static ASN1ObjectIdentifier createPkcs3() {
        PKCS1.branch("11");
        PKCS1.branch("12");
        PKCS1.branch("13");
        PKCS1.branch("14");
        new ASN1ObjectIdentifier("1.2.840.10045.2.1");
        new ASN1ObjectIdentifier("1.2.156.10197.1.301");
        new ASN1ObjectIdentifier("1.2.840.10045.2.1");
        return new ASN1ObjectIdentifier("1.2.840.113549.1.3");
    }

    /**
     * Gives 1.2.840.113549.1.3.1. This relies on PKCS3 being declared above.
     */
    ASN1ObjectIdentifier PKCS3_1 = Encodable.PKCS3.branch("1");
    /**
     * The PKCS5 constants branch from 1.2.840.113549.1.5. Each is independent, so the order 4
     * before 3 does not matter.
     */
    ASN1ObjectIdentifier PKCS5 = new ASN1ObjectIdentifier("1.2.840.113549.1.5");
    ASN1ObjectIdentifier PKCS5_1 = Encodable.PKCS5.branch("1");
    ASN1ObjectIdentifier PKCS5_4 = Encodable.PKCS5.branch("4");
    ASN1ObjectIdentifier PKCS5_3 = Encodable.PKCS5.branch("3");
    ASN1ObjectIdentifier PKCS5_6 = Encodable.PKCS5.branch("6");
    ASN1ObjectIdentifier PKCS5_10 = Encodable.PKCS5.branch("10");
    ASN1ObjectIdentifier PKCS5_11 = Encodable.PKCS5.branch("11");
    ASN1ObjectIdentifier PKCS5_12 = createPkcs5_12();

    /**
     * Branch 13 is dropped. PKCS5_12 is 1.2.840.113549.1.5.12, not .13.
     */
    static ASN1ObjectIdentifier createPkcs5_12() {
        PKCS5.branch("13");
        return PKCS5.branch("12");
    }

    /**
     * These roots sit under 1.2.840.113549 itself, outside the .1 arc used by the PKCS constants.
     * RSADSI_3_7 is 1.2.840.113549.3.7.
     */
    ASN1ObjectIdentifier RSADSI_3 = new ASN1ObjectIdentifier("1.2.840.113549.3");
    ASN1ObjectIdentifier RSADSI_3_7 = Encodable.RSADSI_3.branch("7");
    ASN1ObjectIdentifier RSADSI_3_2 = Encodable.RSADSI_3.branch("2");
    ASN1ObjectIdentifier RSADSI_2 = new ASN1ObjectIdentifier("1.2.840.113549.2");
    ASN1ObjectIdentifier RSADSI_2_5 = createRsadsi2_5();

    /**
     * Branches 2 and 4 are dropped, and RSADSI_2_5 is 1.2.840.113549.2.5.
     */
    static ASN1ObjectIdentifier createRsadsi2_5() {
        RSADSI_2.branch("2");
        RSADSI_2.branch("4");
        return RSADSI_2.branch("5");
    }

    ASN1ObjectIdentifier PKCS7_1 = createPkcs7_1();

    /**
     * The stored value is the full literal 1.2.840.113549.1.7.1. The RSADSI_2 branches made here
     * are discarded.
     */
    static ASN1ObjectIdentifier createPkcs7_1() {
        RSADSI_2.branch("7");
        RSADSI_2.branch("8");
        RSADSI_2.branch("9");
        RSADSI_2.branch("10");
        RSADSI_2.branch("11");
        return new ASN1ObjectIdentifier("1.2.840.113549.1.7.1");
    }

    ASN1ObjectIdentifier PKCS7_2 = new ASN1ObjectIdentifier("1.2.840.113549.1.7.2");
    ASN1ObjectIdentifier PKCS9 = createPkcs9();

    /**
     * The 1.7.3 to 1.7.6 identifiers are discarded, and PKCS9 is 1.2.840.113549.1.9.
     */
    static ASN1ObjectIdentifier createPkcs9() {
        new ASN1ObjectIdentifier("1.2.840.113549.1.7.3");
        new ASN1ObjectIdentifier("1.2.840.113549.1.7.4");
        new ASN1ObjectIdentifier("1.2.840.113549.1.7.5");
        new ASN1ObjectIdentifier("1.2.840.113549.1.7.6");
        return new ASN1ObjectIdentifier("1.2.840.113549.1.9");
    }

    ASN1ObjectIdentifier PKCS9_1 = Encodable.PKCS9.branch("1");
    ASN1ObjectIdentifier PKCS9_2 = Encodable.PKCS9.branch("2");
    ASN1ObjectIdentifier PKCS9_8 = createPkcs9_8();

    /**
     * Branches 3 through 7 are dropped, and PKCS9_8 is 1.2.840.113549.1.9.8.
     */
    static ASN1ObjectIdentifier createPkcs9_8() {
        PKCS9.branch("3");
        PKCS9.branch("4");
        PKCS9.branch("5");
        PKCS9.branch("6");
        PKCS9.branch("7");
        return PKCS9.branch("8");
    }

    ASN1ObjectIdentifier PKCS9_22 = createPkcs9_22();

    /**
     * branch() accepts a multi-arc suffix such as "22.1". The stored value is
     * 1.2.840.113549.1.9.22.
     */
    static ASN1ObjectIdentifier createPkcs9_22() {
        PKCS9.branch("9");
        PKCS9.branch("13");
        PKCS9.branch("14");
        PKCS9.branch("15");
        PKCS9.branch("20");
        PKCS9.branch("21");
        PKCS9.branch("22.1");
        return PKCS9.branch("22");
    }

    ASN1ObjectIdentifier PKCS9_23 = createPkcs9_23();

    /**
     * This helper reads PKCS9_22. If that field were moved below this one, it would still be null
     * here, and the branch call would fail during interface initialization.
     */
    static ASN1ObjectIdentifier createPkcs9_23() {
        PKCS9_22.branch("1");
        PKCS9_22.branch("2");
        return PKCS9.branch("23");
    }

    ASN1ObjectIdentifier PKCS9_16_1 = createPkcs9_16_1();

    /**
     * Returns the literal 1.2.840.113549.1.9.16.1. The branches made from PKCS9_23 and PKCS9 here
     * are discarded.
     */
    static ASN1ObjectIdentifier createPkcs9_16_1() {
        PKCS9_23.branch("1");
        PKCS9.branch("16.3.9");
        PKCS9.branch("15.1");
        PKCS9.branch("15.2");
        PKCS9.branch("15.3");
        return new ASN1ObjectIdentifier("1.2.840.113549.1.9.16.1");
    }

    ASN1ObjectIdentifier PKCS9_16_6 = createPkcs9_16_6();

    /**
     * Branches of PKCS9_16_1 are dropped. The result is 1.2.840.113549.1.9.16.6.
     */
    static ASN1ObjectIdentifier createPkcs9_16_6() {
        PKCS9_16_1.branch("2");
        PKCS9_16_1.branch("4");
        PKCS9_16_1.branch("9");
        PKCS9_16_1.branch("23");
        PKCS9_16_1.branch("31");
        return new ASN1ObjectIdentifier("1.2.840.113549.1.9.16.6");
    }

    ASN1ObjectIdentifier PKCS9_16_2 = createPkcs9_16_2();

    /**
     * Branches of PKCS9_16_6 are dropped. The result is 1.2.840.113549.1.9.16.2.
     */
    static ASN1ObjectIdentifier createPkcs9_16_2() {
        PKCS9_16_6.branch("1");
        PKCS9_16_6.branch("2");
        PKCS9_16_6.branch("3");
        PKCS9_16_6.branch("4");
        PKCS9_16_6.branch("5");
        PKCS9_16_6.branch("6");
        return new ASN1ObjectIdentifier("1.2.840.113549.1.9.16.2");
    }

    ASN1ObjectIdentifier PKCS9_16_2_15 = createPkcs9_16_2_15();

    /**
     * Nine branches are dropped, and PKCS9_16_2_15 is 1.2.840.113549.1.9.16.2.15.
     */
    static ASN1ObjectIdentifier createPkcs9_16_2_15() {
        PKCS9_16_2.branch("1");
        PKCS9_16_2.branch("4");
        PKCS9_16_2.branch("5");
        PKCS9_16_2.branch("10");
        PKCS9_16_2.branch("11");
        PKCS9_16_2.branch("12");
        PKCS9_16_2.branch("47");
        PKCS9_16_2.branch("7");
        PKCS9_16_2.branch("14");
        return PKCS9_16_2.branch("15");
    }

    /**
     * These give 1.2.840.113549.1.9.16.2.16 and .17.
     */
    ASN1ObjectIdentifier PKCS9_16_2_16 = Encodable.PKCS9_16_2.branch("16");
    ASN1ObjectIdentifier PKCS9_16_2_17 = Encodable.PKCS9_16_2.branch("17");
    ASN1ObjectIdentifier PKCS9_16_2_19 = createPkcs9_16_2_19();

    static ASN1ObjectIdentifier createPkcs9_16_2_19() {
        PKCS9_16_2.branch("18");
        return PKCS9_16_2.branch("19");
    }

    ASN1ObjectIdentifier PKCS12 = createPkcs12();

    /**
     * Branches 20 to 27 and the 16.5.x identifiers are discarded. PKCS12 is 1.2.840.113549.1.12.
     */
    static ASN1ObjectIdentifier createPkcs12() {
        PKCS9_16_2.branch("20");
        PKCS9_16_2.branch("21");
        PKCS9_16_2.branch("22");
        PKCS9_16_2.branch("23");
        PKCS9_16_2.branch("24");
        PKCS9_16_2.branch("25");
        PKCS9_16_2.branch("26");
        PKCS9_16_2.branch("27");
        new ASN1ObjectIdentifier("1.2.840.113549.1.9.16.5.1");
        new ASN1ObjectIdentifier("1.2.840.113549.1.9.16.5.2");
        return new ASN1ObjectIdentifier("1.2.840.113549.1.12");
    }

    /**
     * Appends two arcs at once, giving 1.2.840.113549.1.12.10.1.
     */
    ASN1ObjectIdentifier PKCS12_10_1 = Encodable.PKCS12.branch("10.1");
    ASN1ObjectIdentifier PKCS12_1 = createPkcs12_1();

    /**
     * Branches of PKCS12_10_1 are dropped. PKCS12_1 is 1.2.840.113549.1.12.1.
     */
    static ASN1ObjectIdentifier createPkcs12_1() {
        PKCS12_10_1.branch("1");
        PKCS12_10_1.branch("2");
        PKCS12_10_1.branch("3");
        PKCS12_10_1.branch("4");
        PKCS12_10_1.branch("5");
        PKCS12_10_1.branch("6");
        return PKCS12.branch("1");
    }

    ASN1ObjectIdentifier PKCS9_16_3_6 = createPkcs9_16_3_6();

    /**
     * Stores the literal 1.2.840.113549.1.9.16.3.6. The PKCS12_1 branches built here, including
     * "6" twice, are discarded.
     */
    static ASN1ObjectIdentifier createPkcs9_16_3_6() {
        PKCS12_1.branch("1");
        PKCS12_1.branch("2");
        PKCS12_1.branch("3");
        PKCS12_1.branch("4");
        PKCS12_1.branch("5");
        PKCS12_1.branch("6");
        PKCS12_1.branch("6");
        return new ASN1ObjectIdentifier("1.2.840.113549.1.9.16.3.6");
    }

    /**
     * Its initializer only builds and discards 1.2.840.113549.1.9.16.3.7, and the flag is always
     * true.
     */
    boolean PKCS9_16_3_7_CREATED = createPkcs9_16_3_7();

    static boolean createPkcs9_16_3_7() {
        new ASN1ObjectIdentifier("1.2.840.113549.1.9.16.3.7");
        return true;
    }
}
