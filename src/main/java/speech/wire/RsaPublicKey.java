package speech.wire;

import com.dean.asn1.Asn1EncodableVector;
import com.dean.asn1.Asn1Integer;
import com.dean.asn1.Asn1Object;
import com.dean.asn1.Asn1Primitive;
import com.dean.asn1.Asn1Sequence;
import com.dean.asn1.DerInteger;
import com.dean.asn1.DerSequence;

import java.math.BigInteger;
import java.util.Enumeration;

/**RSA 公钥 bean对象
 */
public class RsaPublicKey extends Asn1Object {
    private BigInteger modulus;
    private BigInteger publicExponent;

    public RsaPublicKey(BigInteger modulus, BigInteger publicExponent) {
        this.modulus = modulus;
        this.publicExponent = publicExponent;
    }

    /**
     * An already built object is returned as is and null gives null. Anything else is parsed as a
     * sequence.
     */
    public static RsaPublicKey getInstance(
            Object obj) {
        if (obj instanceof RsaPublicKey) {
            return (RsaPublicKey) obj;
        }

        if (obj != null) {
            return new RsaPublicKey(Asn1Sequence.getInstance(obj));
        }

        return null;
    }

    private RsaPublicKey(Asn1Sequence seq) {
        // Exactly two elements are required, modulus then public exponent. Any other count throws
        // IllegalArgumentException naming the size.
        if (seq.size() != 2) {
            throw new IllegalArgumentException("Bad sequence size: " + seq.size());
        }
        Enumeration en = seq.getObjects();
        // Values are read with getPositiveValue. toAsn1Primitive() writes them back as integers in
        // the same order.
        modulus = DerInteger.getInstance(en.nextElement()).getPositiveValue();
        publicExponent = DerInteger.getInstance(en.nextElement()).getPositiveValue();
    }

    @Override
    public Asn1Primitive toAsn1Primitive() {
        Asn1EncodableVector v = new Asn1EncodableVector();
        v.add(new Asn1Integer(getModulus()));
        v.add(new Asn1Integer(getPublicExponent()));
        return new DerSequence(v);
    }

    public BigInteger getModulus() {
        return modulus;
    }

    public BigInteger getPublicExponent() {
        return publicExponent;
    }
}
