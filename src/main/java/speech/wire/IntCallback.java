/*
 * Encodes an object identifier paired with an optional value that is explicitly tagged [0], as an
 * ASN.1 sequence. Implementing Encodable gives it that interface's OID constants.
 */
package speech.wire;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.BERSequence;
import org.bouncycastle.asn1.BERTaggedObject;
import org.bouncycastle.asn1.DLSequence;

public class IntCallback extends ASN1Object implements Encodable {


    private ASN1ObjectIdentifier identifier;

    /**
     * May be null, in which case the encoded sequence holds only the identifier.
     */
    private ASN1Encodable taggedValue;

    /**
     * true produces a BERSequence and false a DLSequence; nothing in this class changes it.
     */
    private boolean useBer = true;

    public IntCallback(ASN1ObjectIdentifier identifier, ASN1Encodable taggedValue) {
        this.identifier = identifier;
        this.taggedValue = taggedValue;
    }

    @Override
    public ASN1Primitive toASN1Primitive() {
        ASN1EncodableVector kvd = new ASN1EncodableVector();
        kvd.add(identifier);
        if (taggedValue != null) {
            // The first argument true selects explicit tagging, so the value keeps its own tag
            // inside context tag 0.
            kvd.add(new BERTaggedObject(true, 0, taggedValue));
        }
        if (useBer) {
            return new BERSequence(kvd);
        } else {
            return new DLSequence(kvd);
        }
    }
}
