/*
 * Represents an RSA private key as an ASN.1 sequence: a version, eight integers from modulus to
 * coefficient, and an optional trailing other-prime-infos sequence. Keys built from numbers get
 * version 0. Parsed keys accept version 0 or 1 and keep it, so toASN1Primitive() writes the same
 * version back, followed by the fields in the same fixed order, as DER.
 */
package speech.wire;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERSequence;

import java.math.BigInteger;
import java.util.Enumeration;

public class RsaPrivateKey extends ASN1Object {
    /**
     * Holds the version, kept as parsed so that a version of 1 round-trips.
     */
    private BigInteger version;
    private BigInteger modulus,
            publicExponent,
            privateExponent,
            prime1,
            prime2,
            exponent1,
            exponent2,
            coefficient;
    /**
     * Set only by the parsing constructor, when a tenth element exists. Keys built from numbers
     * never have it.
     */
    private ASN1Sequence      otherPrimeInfos = null;

    /**
     * The version is fixed at 0 and otherPrimeInfos stays null.
     */
    public RsaPrivateKey(BigInteger modulus, BigInteger publicExponent,
                         BigInteger privateExponent, BigInteger prime1, BigInteger prime2,
                         BigInteger exponent1, BigInteger exponent2, BigInteger coefficient) {
        this.version = BigInteger.valueOf(0);
        this.modulus = modulus;
        this.publicExponent = publicExponent;
        this.privateExponent = privateExponent;
        this.prime1 = prime1;
        this.prime2 = prime2;
        this.exponent1 = exponent1;
        this.exponent2 = exponent2;
        this.coefficient = coefficient;
    }

    /**
     * An existing instance is returned unchanged and null gives null. Anything else is parsed as
     * an ASN1Sequence.
     */
    public static RsaPrivateKey getInstance(Object obj) {
        if (obj instanceof RsaPrivateKey) {
            return (RsaPrivateKey) obj;
        }

        if (obj != null) {
            return new RsaPrivateKey(ASN1Sequence.getInstance(obj));
        }

        return null;
    }

    /**
     * The elements are read strictly in order, so the sequence must list version, modulus,
     * publicExponent, privateExponent, prime1, prime2, exponent1, exponent2, coefficient.
     */
    private RsaPrivateKey(ASN1Sequence seq) {
        // 变量赋值操作.
        Enumeration en = seq.getObjects();
        BigInteger v = ((ASN1Integer) en.nextElement()).getValue(); // version:0
        //版本信息 RSA=0, 多个=1
        if (v.intValue() != 0 && v.intValue() != 1) {
            throw new IllegalArgumentException("wrong version for RSA private key");
        }
        // Only a version of 0 or 1 gets this far.
        version = v;
        modulus = ((ASN1Integer) en.nextElement()).getValue();
        publicExponent = ((ASN1Integer) en.nextElement()).getValue();
        privateExponent = ((ASN1Integer) en.nextElement()).getValue();
        prime1 = ((ASN1Integer) en.nextElement()).getValue();
        prime2 = ((ASN1Integer) en.nextElement()).getValue();
        exponent1 = ((ASN1Integer) en.nextElement()).getValue();
        exponent2 = ((ASN1Integer) en.nextElement()).getValue();
        coefficient = ((ASN1Integer) en.nextElement()).getValue();

        // The tenth element is cast to ASN1Sequence and stored without being looked into.
        if (en.hasMoreElements()) {
            otherPrimeInfos = (ASN1Sequence) en.nextElement();
        }
    }


    @Override
    public ASN1Primitive toASN1Primitive() {
        ASN1EncodableVector v = new ASN1EncodableVector();
        // The version comes from the field, so the version that was parsed is the one written.
        v.add(new ASN1Integer(this.version));
        v.add(new ASN1Integer(getModulus()));
        v.add(new ASN1Integer(getPublicExponent()));
        v.add(new ASN1Integer(getPrivateExponent()));
        v.add(new ASN1Integer(getPrime1()));
        v.add(new ASN1Integer(getPrime2()));
        v.add(new ASN1Integer(getExponent1()));
        v.add(new ASN1Integer(getExponent2()));
        v.add(new ASN1Integer(getCoefficient()));

        // Writing otherPrimeInfos only when present keeps a nine-element key at nine elements.
        if (otherPrimeInfos != null) {
            v.add(otherPrimeInfos);
        }

        return new DERSequence(v);
    }

    public BigInteger getCoefficient() {
        return coefficient;
    }

    public BigInteger getExponent1() {
        return exponent1;
    }

    public BigInteger getExponent2() {
        return exponent2;
    }

    public BigInteger getModulus() {
        return modulus;
    }

    public BigInteger getPrime1() {
        return prime1;
    }

    public BigInteger getPrime2() {
        return prime2;
    }

    public BigInteger getPrivateExponent() {
        return privateExponent;
    }

    public BigInteger getPublicExponent() {
        return publicExponent;
    }
}
