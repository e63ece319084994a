/*
 * Encodes six stored values as one DER SEQUENCE in a fixed order: header, body, listener, the two
 * optional sets, then trailer. The constructor only stores references, and toASN1Primitive builds
 * a fresh sequence on each call. Null optional sets are left out entirely, so a decoder can tell
 * which one is present only by its tag.
 */
package speech.wire;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERTaggedObject;

public class TaggedSequence extends ASN1Object implements Encodable {

    private ASN1Set trailer;
    private IntCallback listener;
    private ASN1Integer header;
    private ASN1Set optionalA;
    private ASN1Set optionalB;
    private ASN1Set body;

    public TaggedSequence(ASN1Integer header, ASN1Set body, IntCallback listener,
                          ASN1Set optionalA, ASN1Set optionalB, ASN1Set trailer) {
        this.header = header;
        this.body = body;
        this.listener = listener;
        this.optionalA = optionalA;
        this.optionalB = optionalB;
        this.trailer = trailer;
    }

    @Override
    public ASN1Primitive toASN1Primitive() {
        ASN1EncodableVector seq = new ASN1EncodableVector();
        seq.add(header);
        seq.add(body);
        seq.add(listener);
        // optional members are written with implicit context tags [0] and [1]
        if (optionalA != null) seq.add(new DERTaggedObject(false, 0, optionalA));
        if (optionalB != null) seq.add(new DERTaggedObject(false, 1, optionalB));
        seq.add(trailer);
        // The vector's insertion order is the encoding order, so reordering the add calls changes
        // the encoded bytes.
        return new DERSequence(seq);
    }
}
