/*
 * Represents a private key information structure: version 0, an algorithm identifier, the key as
 * an octet string, and an optional implicitly tagged [0] attribute set. It can be built from a key
 * object, which is DER-encoded into the octet string, or parsed from a sequence that must carry
 * version 0. getPrivateKey() parses the octets back, and toASN1Primitive() writes the structure
 * out as DER.
 */
package speech.wire;

import org.bouncycastle.asn1.x509.AlgorithmIdentifier;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERTaggedObject;

import java.io.IOException;
import java.util.Enumeration;

/**
 * @类名: 私钥信息的 ASN.1 结构
 */
public class PrivateKeyInfoWrapper extends ASN1Object {
	
	/**
	 * algorithm and privateKey are always set by the constructors; attributes may stay null.
	 */
	private AlgorithmIdentifier         algorithm;
    /**
     * Holds the key's DER bytes, not the key object, so getPrivateKey() has to parse each time.
     */
    private ASN1OctetString    privateKey;
    private ASN1Set  attributes;
    /**
     * The first element must be an ASN1Integer equal to 0. Any other version throws
     * IllegalArgumentException before the rest is read.
     */
    public PrivateKeyInfoWrapper(ASN1Sequence seq) {
        Enumeration en = seq.getObjects();
        ASN1Integer                           version = (ASN1Integer)en.nextElement();
        if (version.getValue().intValue() != 0) {
            throw new IllegalArgumentException("wrong version for private key info");
        }
        algorithm = AlgorithmIdentifier.getInstance(en.nextElement());
        privateKey = ASN1OctetString.getInstance(en.nextElement());
        if (en.hasMoreElements()) {
            ASN1TaggedObject obj = (ASN1TaggedObject)en.nextElement();
            // false selects implicit tagging, which matches DERTaggedObject(false, 0, ...) in
            // toASN1Primitive().
            attributes = ASN1Set.getInstance(obj, false);
        }
    }
    /**
     * Passes null attributes, so no [0] element is encoded.
     */
    public PrivateKeyInfoWrapper(AlgorithmIdentifier algId, ASN1Encodable privateKey)
            throws IOException {
        this(algId, privateKey, null);
    }
    /**
     * An existing instance is returned unchanged and null gives null. Anything else is parsed as a
     * sequence.
     */
    public static PrivateKeyInfoWrapper getInstance(
            Object  obj)
    {
        if (obj instanceof PrivateKeyInfoWrapper)
        {
            return (PrivateKeyInfoWrapper)obj;
        }
        if (obj != null)
        {
            return new PrivateKeyInfoWrapper(ASN1Sequence.getInstance(obj));
        }

        return null;
    }
    public PrivateKeyInfoWrapper(AlgorithmIdentifier algId, ASN1Encodable privateKey,
                       ASN1Set attributes) throws IOException {
        // The key is DER-encoded and wrapped as octets. getPrivateKey() reverses this step.
        this.privateKey = new DEROctetString(privateKey.toASN1Primitive().getEncoded("DER"));
        this.algorithm = algId;
        this.attributes = attributes;
    }
    public AlgorithmIdentifier getAlgorithm() {
        return algorithm;
    }
    /**
     * Returns the same object as getAlgorithm().
     */
    public AlgorithmIdentifier getAlgorithmId() {
        return algorithm;
    }
    /**
     * Parses the stored octets into a new primitive on every call, and throws IOException if the
     * bytes are not valid ASN.1.
     */
    public ASN1Encodable getPrivateKey() throws IOException {
        return ASN1Primitive.fromByteArray(privateKey.getOctets());
    }
    
    @Override
    public ASN1Primitive toASN1Primitive() {
        ASN1EncodableVector             v = new ASN1EncodableVector();
        // The version is always written as 0, the only value the parsing constructor accepts.
        v.add(new ASN1Integer(0));
        v.add(algorithm);
        v.add(privateKey);
        if (attributes != null)
        {
            v.add(new DERTaggedObject(false, 0, attributes));
        }
        return new DERSequence(v);
    }
}
