package speech.wire;

import com.dean.asn1.Asn1Encodable;
import com.dean.asn1.Asn1EncodableVector;
import com.dean.asn1.Asn1Object;
import com.dean.asn1.Asn1ObjectIdentifier;
import com.dean.asn1.Asn1Primitive;
import com.dean.asn1.BerSequence;
import com.dean.asn1.BerTaggedObject;
import com.dean.asn1.DlSequence;

/**
 * Encodes as a sequence of the identifier followed, when present, by the value under tag [0] with
 * the explicit flag set.
 */
public class IntCallback extends Asn1Object implements Encodable {


    private Asn1ObjectIdentifier identifier;

    private Asn1Encodable taggedValue;

    private boolean useBer = true;

    public IntCallback(Asn1ObjectIdentifier identifier, Asn1Encodable taggedValue) {
        this.identifier = identifier;
        this.taggedValue = taggedValue;
    }

    @Override
    public Asn1Primitive toAsn1Primitive() {
        Asn1EncodableVector kvd = new Asn1EncodableVector();
        kvd.add(identifier);
        if (taggedValue != null) {
            kvd.add(new BerTaggedObject(true, 0, taggedValue));
        }
        // Nothing in this class sets useBer to false, so the BER form is used.
        if (useBer) {
            return new BerSequence(kvd);
        } else {
            return new DlSequence(kvd);
        }
    }
}
