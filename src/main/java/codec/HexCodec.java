package codec;

import org.bouncycastle.util.encoders.HexEncoder;

/**
 * Bouncy Castle's hex encoder as a ByteCodec.
 */
public class HexCodec extends HexEncoder implements ByteCodec {
}
