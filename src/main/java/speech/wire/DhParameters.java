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

/**
 * @描述: ASN.1格式是用于描述数据格式的国际标准
 */
public class DhParameters extends Asn1Object {
    Asn1Integer prime,        // p
            base,
            privateValueLength;

    /**
     * l == 0 means the private value length is left out of the encoding.
     */
    public DhParameters(BigInteger prime, BigInteger base, int l) {
        this.prime = new Asn1Integer(prime);
        this.base = new Asn1Integer(base);
        if (l != 0) {
            this.privateValueLength = new Asn1Integer(l);
        } else {
            this.privateValueLength = null;
        }
    }

    /**
     * An already built object is returned as is and null gives null. Anything else is parsed as a
     * sequence.
     */
    public static DhParameters getInstance(Object obj) {
        if (obj instanceof DhParameters) {
            return (DhParameters) obj;
        }
        if (obj != null) {
            return new DhParameters(Asn1Sequence.getInstance(obj));
        }

        return null;
    }

    /**
     * Expects prime and base first. A third element, if present, is the private value length, and
     * further elements are not read.
     */
    private DhParameters(Asn1Sequence seq) {
        Enumeration e = seq.getObjects();

        prime = DerInteger.getInstance(e.nextElement());
        base = DerInteger.getInstance(e.nextElement());
        if (e.hasMoreElements()) {
            privateValueLength = (Asn1Integer) e.nextElement();
        } else {
            privateValueLength = null;
        }
    }

    @Override
    public Asn1Primitive toAsn1Primitive() {
        Asn1EncodableVector v = new Asn1EncodableVector();
        v.add(prime);
        v.add(base);

        if (this.getPrivateValueLength() != null) {
            v.add(privateValueLength);
        }
        // Encodes two integers, or three when a private value length is set. The order must match
        // the parsing constructor.
        return new DerSequence(v);
    }

    public BigInteger getBase() {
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
