/*
 * Represents an RSA public key as a two-integer ASN.1 sequence: modulus, then public exponent. It
 * can be built from numbers or parsed from a sequence of exactly two elements, and
 * toASN1Primitive() writes the pair back in the same order as DER.
 */
package speech.wire;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DERSequence;

import java.math.BigInteger;
import java.util.Enumeration;

/**RSA 公钥 bean对象
 */
public class RsaPublicKey extends ASN1Object {
    private BigInteger modulus;
    private BigInteger publicExponent;

    public RsaPublicKey(BigInteger modulus, BigInteger publicExponent) {
        this.modulus = modulus;
        this.publicExponent = publicExponent;
    }

    /**
     * An existing instance is returned unchanged and null gives null. Anything else is parsed as a
     * sequence.
     */
    public static RsaPublicKey getInstance(
            Object obj) {
        if (obj instanceof RsaPublicKey) {
            return (RsaPublicKey) obj;
        }

        if (obj != null) {
            return new RsaPublicKey(ASN1Sequence.getInstance(obj));
        }

        return null;
    }

    private RsaPublicKey(ASN1Sequence seq) {
        // Any other size is rejected; three elements, for example, give "Bad sequence size: 3".
        if (seq.size() != 2) {
            throw new IllegalArgumentException("Bad sequence size: " + seq.size());
        }
        Enumeration en = seq.getObjects();
        // Values are read with getPositiveValue. toASN1Primitive() writes them back as integers in
        // the same order.
        modulus = ASN1Integer.getInstance(en.nextElement()).getPositiveValue();
        publicExponent = ASN1Integer.getInstance(en.nextElement()).getPositiveValue();
    }

    @Override
    public ASN1Primitive toASN1Primitive() {
        ASN1EncodableVector v = new ASN1EncodableVector();
        // The modulus comes first and the exponent second, the same order the parsing constructor
        // reads them in.
        v.add(new ASN1Integer(getModulus()));
        v.add(new ASN1Integer(getPublicExponent()));
        return new DERSequence(v);
    }

    public BigInteger getModulus() {
        return modulus;
    }

    public BigInteger getPublicExponent() {
        return publicExponent;
    }
}
