package speech.wire;

import algorithm.AlgorithmIdentifier;

import com.dean.asn1.Asn1Encodable;
import com.dean.asn1.Asn1EncodableVector;
import com.dean.asn1.Asn1Integer;
import com.dean.asn1.Asn1Object;
import com.dean.asn1.Asn1OctetString;
import com.dean.asn1.Asn1Primitive;
import com.dean.asn1.Asn1Sequence;
import com.dean.asn1.Asn1Set;
import com.dean.asn1.Asn1TaggedObject;
import com.dean.asn1.DerOctetString;
import com.dean.asn1.DerSequence;
import com.dean.asn1.DerTaggedObject;

import java.io.IOException;
import java.util.Enumeration;

/**
 * @类名: 私钥信息的 ASN.1 结构
 */
public class PrivateKeyInfoWrapper extends Asn1Object {
	
	private AlgorithmIdentifier         algorithm;
    private Asn1OctetString    privateKey;
    private Asn1Set  attributes;
    /**
     * Reads version, algorithm and key in that order. The version must be 0, or
     * IllegalArgumentException is thrown. Optional attributes follow as tag [0].
     */
    public PrivateKeyInfoWrapper(Asn1Sequence seq) {
        Enumeration en = seq.getObjects();
        Asn1Integer                           version = (Asn1Integer)en.nextElement();
        if (version.getValue().intValue() != 0) {
            throw new IllegalArgumentException("wrong version for private key info");
        }
        algorithm = AlgorithmIdentifier.getInstance(en.nextElement());
        privateKey = Asn1OctetString.getInstance(en.nextElement());
        if (en.hasMoreElements()) {
            Asn1TaggedObject obj = (Asn1TaggedObject)en.nextElement();
            // false selects implicit tagging, which matches DerTaggedObject(false, 0, ...) in
            // toAsn1Primitive().
            attributes = Asn1Set.getInstance(obj, false);
        }
    }
    public PrivateKeyInfoWrapper(AlgorithmIdentifier algId, Asn1Encodable privateKey)
            throws IOException {
        this(algId, privateKey, null);
    }
    public static PrivateKeyInfoWrapper getInstance(
            Object  obj)
    {
        if (obj instanceof PrivateKeyInfoWrapper)
        {
            return (PrivateKeyInfoWrapper)obj;
        }
        if (obj != null)
        {
            return new PrivateKeyInfoWrapper(Asn1Sequence.getInstance(obj));
        }

        return null;
    }
    public PrivateKeyInfoWrapper(AlgorithmIdentifier algId, Asn1Encodable privateKey,
                       Asn1Set attributes) throws IOException {
        // The key is stored as its DER encoding inside an octet string. getPrivateKey() parses
        // those bytes back.
        this.privateKey = new DerOctetString(privateKey.toAsn1Primitive().getEncoded("DER"));
        this.algorithm = algId;
        this.attributes = attributes;
    }
    public AlgorithmIdentifier getAlgorithm() {
        return algorithm;
    }
    /**
     * Returns the same value as getAlgorithm().
     */
    public AlgorithmIdentifier getAlgorithmId() {
        return algorithm;
    }
    public Asn1Encodable getPrivateKey() throws IOException {
        return Asn1Primitive.fromByteArray(privateKey.getOctets());
    }
    
    @Override
    public Asn1Primitive toAsn1Primitive() {
        Asn1EncodableVector             v = new Asn1EncodableVector();
        // Always writes version 0, the only value the parsing constructor accepts.
        v.add(new Asn1Integer(0));
        v.add(algorithm);
        v.add(privateKey);
        if (attributes != null)
        {
            // Attributes are written only when set, so a key without them encodes as three
            // elements.
            v.add(new DerTaggedObject(false, 0, attributes));
        }
        return new DerSequence(v);
    }
}
