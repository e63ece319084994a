package speech.wire;

import com.dean.asn1.Asn1EncodableVector;
import com.dean.asn1.Asn1Integer;
import com.dean.asn1.Asn1Object;
import com.dean.asn1.Asn1Primitive;
import com.dean.asn1.Asn1Set;
import com.dean.asn1.DerSequence;
import com.dean.asn1.DerTaggedObject;

/**
 * Encodes as a DER SEQUENCE in the fixed order header, body, listener, optional [0], optional [1],
 * trailer.
 */
public class TaggedSequence extends Asn1Object implements Encodable {

    private Asn1Set trailer;
    private IntCallback listener;
    private Asn1Integer header;
    private Asn1Set optionalA;
    private Asn1Set optionalB;
    private Asn1Set body;

    public TaggedSequence(Asn1Integer header, Asn1Set body, IntCallback listener,
                          Asn1Set optionalA, Asn1Set optionalB, Asn1Set trailer) {
        this.header = header;
        this.body = body;
        this.listener = listener;
        this.optionalA = optionalA;
        this.optionalB = optionalB;
        this.trailer = trailer;
    }

    @Override
    public Asn1Primitive toAsn1Primitive() {
        Asn1EncodableVector seq = new Asn1EncodableVector();
        seq.add(header);
        seq.add(body);
        seq.add(listener);
        // optional members are written with implicit context tags [0] and [1]
        if (optionalA != null) seq.add(new DerTaggedObject(false, 0, optionalA));
        if (optionalB != null) seq.add(new DerTaggedObject(false, 1, optionalB));
        seq.add(trailer);
        return new DerSequence(seq);
    }
}
