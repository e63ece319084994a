/*
 * Holds Diffie-Hellman domain parameters as an ASN.1 SEQUENCE of prime, base and an optional
 * private value length. It can be built from numbers or parsed from a sequence, and
 * toASN1Primitive() writes the same elements back in DER.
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

/**
 * @描述: ASN.1格式是用于描述数据格式的国际标准
 */
public class DhParameters extends ASN1Object {
    /**
     * privateValueLength is null whenever the length is absent, and the encoder checks this.
     */
    ASN1Integer prime,        // p
            base,
            privateValueLength;

    /**
     * An l of 0 means no length element, so it is left out of the encoding.
     */
    public DhParameters(BigInteger prime, BigInteger base, int l) {
        this.prime = new ASN1Integer(prime);
        this.base = new ASN1Integer(base);
        if (l != 0) {
            this.privateValueLength = new ASN1Integer(l);
        } else {
            this.privateValueLength = null;
        }
    }

    /**
     * An existing instance is returned as is and null gives null. Anything else is parsed as an
     * ASN1Sequence.
     */
    public static DhParameters getInstance(Object obj) {
        if (obj instanceof DhParameters) {
            return (DhParameters) obj;
        }
        if (obj != null) {
            return new DhParameters(ASN1Sequence.getInstance(obj));
        }

        return null;
    }

    /**
     * The elements must come in the order prime, base, then an optional length. The third element
     * is cast directly to ASN1Integer.
     */
    private DhParameters(ASN1Sequence seq) {
        Enumeration e = seq.getObjects();

        prime = ASN1Integer.getInstance(e.nextElement());
        base = ASN1Integer.getInstance(e.nextElement());
        if (e.hasMoreElements()) {
            privateValueLength = (ASN1Integer) e.nextElement();
        } else {
            privateValueLength = null;
        }
    }

    @Override
    public ASN1Primitive toASN1Primitive() {
        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(prime);
        v.add(base);

        // The length is written only when present, so a two-element sequence round-trips as two
        // elements.
        if (this.getPrivateValueLength() != null) {
            v.add(privateValueLength);
        }
        return new DERSequence(v);
    }

    public BigInteger getBase() {
        // getPositiveValue reads the integer's bytes as unsigned, so the result is never negative.
        return base.getPositiveValue();
    }

    public BigInteger getPrivateValueLength() {
        if (privateValueLength == null) {
            return null;
        }
        return privateValueLength.getPositiveValue();
    }

    public BigInteger getPrime() {
        return prime.getPositiveValue();
    }


}
