package speech.wire;

import com.dean.asn1.Asn1EncodableVector;
import com.dean.asn1.Asn1Integer;
import com.dean.asn1.Asn1Object;
import com.dean.asn1.Asn1Primitive;
import com.dean.asn1.Asn1Sequence;
import com.dean.asn1.DerSequence;

import java.math.BigInteger;
import java.util.Enumeration;

/**
 * Holds the nine integers of an RSA private key and, optionally, a trailing sequence of other
 * prime infos.
 */
public class RsaPrivateKey extends Asn1Object {
    private BigInteger version;
    private BigInteger modulus,
            publicExponent,
            privateExponent,
            prime1,
            prime2,
            exponent1,
            exponent2,
            coefficient;
    private Asn1Sequence      otherPrimeInfos = null;

    public RsaPrivateKey(BigInteger modulus, BigInteger publicExponent,
                         BigInteger privateExponent, BigInteger prime1, BigInteger prime2,
                         BigInteger exponent1, BigInteger exponent2, BigInteger coefficient) {
        // Keys built with this constructor are version 0 and have no other prime infos.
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

    public static RsaPrivateKey getInstance(Object obj) {
        if (obj instanceof RsaPrivateKey) {
            return (RsaPrivateKey) obj;
        }

        if (obj != null) {
            return new RsaPrivateKey(Asn1Sequence.getInstance(obj));
        }

        return null;
    }

    /**
     * Elements are read in fixed order: version, modulus, public exponent, private exponent,
     * prime1, prime2, exponent1, exponent2, coefficient. Each must be an integer, and a version
     * other than 0 or 1 throws IllegalArgumentException.
     */
    private RsaPrivateKey(Asn1Sequence seq) {
        // 变量赋值操作.
        Enumeration en = seq.getObjects();
        BigInteger v = ((Asn1Integer) en.nextElement()).getValue(); // version:0
        //版本信息 RSA=0, 多个=1
        if (v.intValue() != 0 && v.intValue() != 1) {
            throw new IllegalArgumentException("wrong version for RSA private key");
        }
        version = v;
        modulus = ((Asn1Integer) en.nextElement()).getValue();
        publicExponent = ((Asn1Integer) en.nextElement()).getValue();
        privateExponent = ((Asn1Integer) en.nextElement()).getValue();
        prime1 = ((Asn1Integer) en.nextElement()).getValue();
        prime2 = ((Asn1Integer) en.nextElement()).getValue();
        exponent1 = ((Asn1Integer) en.nextElement()).getValue();
        exponent2 = ((Asn1Integer) en.nextElement()).getValue();
        coefficient = ((Asn1Integer) en.nextElement()).getValue();

        // A tenth element, if present, is kept as the other-prime sequence and written back
        // unchanged.
        if (en.hasMoreElements()) {
            otherPrimeInfos = (Asn1Sequence) en.nextElement();
        }
    }


    @Override
    public Asn1Primitive toAsn1Primitive() {
        // The order must match the parsing constructor, element for element.
        Asn1EncodableVector v = new Asn1EncodableVector();
        // The parsed version is written back, so a version 1 key stays version 1.
        v.add(new Asn1Integer(this.version));
        v.add(new Asn1Integer(getModulus()));
        v.add(new Asn1Integer(getPublicExponent()));
        v.add(new Asn1Integer(getPrivateExponent()));
        v.add(new Asn1Integer(getPrime1()));
        v.add(new Asn1Integer(getPrime2()));
        v.add(new Asn1Integer(getExponent1()));
        v.add(new Asn1Integer(getExponent2()));
        v.add(new Asn1Integer(getCoefficient()));

        if (otherPrimeInfos != null) {
            v.add(otherPrimeInfos);
        }

        return new DerSequence(v);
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
