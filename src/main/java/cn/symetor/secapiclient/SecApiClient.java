/*
 * Client-side PIN and data protection calls. initClient empties the legacy key cache and builds a
 * new crypto engine, and the two key-info setters pass key material to KeyInfoParser. The other
 * public calls check their arguments first, then encrypt, decrypt or compute a MAC through the
 * local helpers. For an end-to-end PIN, pinEncryptE2E looks up key info through a RequestHeader
 * and checks its algorithm fields. It then hands off to encryptPinBlock, which forms and encrypts
 * the PIN block, puts a serialized PinBlockPacket header in front and Base64-encodes the result.
 * Argument checks report [2004] for a null value and [2008] for a bad length or format, and every
 * failure leaves as a SecException.
 */
package cn.symetor.secapiclient;

import cn.symetor.basecrypto.CryptoEngine;
import app.crypto.Base64Helper;
import app.crypto.CryptoUtils;
import app.crypto.KeyInfoParser;
import app.crypto.WorkKeys;
import pinblock.PinBlockPacket;
import pinblock.PinCrypto;
import keys.ClientKeyInfo;
import keys.E2eKeyContext;
import keys.E2eKeyInfo;
import keys.KeyCache;
import local.MacUtil;
import local.SymDecryptor;
import local.SymEncryptor;
import node.NodeInitializer;

/**
 * 坐席密码接口。
 */
public class SecApiClient {
	/**
	 * Shared by every caller in the process; initClient calls init(null) on it each time it runs.
	 */
	public static NodeInitializer engine = new NodeInitializer();


	/**
	 * Returns Base64 of the header followed by the ciphertext. The plain block from
	 * PinCrypto.toPinBlock is encrypted by symEncryptPinBlock, then the serialized header is
	 * written first and the ciphertext right after it. The key info's pin block info must hold at
	 * least two bytes, the format and then the type, and its pin offset at least eight.
	 */
	private static byte[] encryptPinBlock(byte pinType, String panFlag,
			String panID, byte[] pin, ClientKeyInfo clientKeyInfo) throws Exception {
		byte pinAlg = (byte) (clientKeyInfo.getPinAlg());
		byte[] pinBlockInfo = clientKeyInfo.getPinBlockInfo();
		byte pinBlockformat = pinBlockInfo[0];
		byte pinBlockType = pinBlockInfo[1];

		byte[] sourcePinBlock = PinCrypto.toPinBlock(pinAlg, pinBlockType, panID, pin);
		if (sourcePinBlock == null) {
			throw new SecException("[2004] :  E2E_pinEncrypt Call E2E_pin2block Error");
		}
		byte[] encryptedPin = symEncryptPinBlock(clientKeyInfo, sourcePinBlock);
		if (encryptedPin == null) {
			throw new SecException("[2004] :  E2E_pinEncrypt Call Local_PinEncrypt Error");
		}

		PinBlockPacket packet = new PinBlockPacket();

		packet.setVersion((byte) 0);
		packet.setPinType(pinType);

		// The packet id field is a fixed 32 bytes, zero-padded at the end; if panFlag encodes to
		// more than 32 bytes, the arraycopy throws IndexOutOfBoundsException.
		byte[] panFlag1 = new byte[32];
		org.bouncycastle.util.Arrays.fill(panFlag1, (byte) 0);
		System.arraycopy(panFlag.getBytes(), 0, panFlag1, 0, panFlag.getBytes().length);
		packet.setPacketId(panFlag1);

		packet.setKeyId(clientKeyInfo.getKeyId().getBytes());
		packet.setPinAlg(pinAlg);
		packet.setKeyVersion(clientKeyInfo.getKeyVersion());
		packet.setKeyIndex(clientKeyInfo.getKeyIndex());

		byte[] pinOffset = new byte[8];

		// Only the first eight bytes of the key's pin offset are carried, and a shorter array
		// makes this copy throw.
		System.arraycopy(clientKeyInfo.getPinOffset(), 0, pinOffset, 0, 8);

		packet.setPinOffset(pinOffset);
		packet.setPinBlockFormat(pinBlockformat);
		packet.setPinBlockType(pinBlockType);

		// With a 16-byte key id and empty data, packetLength gives 32 + 16 + 8 + 7 = 63, so the
		// ciphertext is placed from byte 63 on.
		int packetLength = packetLength(packet);
		byte[] packetData = serializePacket(packet);

		byte[] result = new byte[encryptedPin.length + packetLength];
		System.arraycopy(packetData, 0, result, 0, packetLength);
		System.arraycopy(encryptedPin, 0, result, packetLength,
				encryptedPin.length);

		return Base64Helper.encodeBase64(result);
	}

	/**
	 * Picks the cipher branch from the PIN block format byte. Formats 1, 4, 5 and 8 to 12 choose
	 * 0x01, format 6 chooses 0x02, and format 7 takes the choice from the block type byte. Any
	 * other format throws before a key context is built.
	 */
	private static byte[] symEncryptPinBlock(ClientKeyInfo clientKeyInfo,
			byte[] pinBlock) throws Exception {
		byte[] pinBlockInfo = clientKeyInfo.getPinBlockInfo();
		byte alg;

		switch (pinBlockInfo[0]) {
		case 0x01:
		case 0x04:
		case 0x05:
		case 0x08:
		case 0x09:
		case 0x0a:
		case 0x0b:
		case 0x0c:
			alg = 0x01;
			break;
		case 0x06:
			alg = 0x02;
			break;
		case 0x07:
			alg = pinBlockInfo[1];
			break;
		default:
			throw new SecException("func Local_PinEncrypt() dataType err.");

		}

		// The key, key id and iv used below all come from this one context built from the client
		// key info.
		E2eKeyContext symKeyCon = WorkKeys.buildSymKeyStruct(clientKeyInfo);
		if (symKeyCon == null) {
			throw new SecException("func Local_PinEncrypt()  Call Get_E2eKeyContext err.");
		}

		// Only choice 0x02 passes the context iv. Every other value, including a format-7 block
		// type other than 1 or 2, goes to the call without an iv. pinEncryptE2E allows only format
		// 1, so its PINs always take the second branch.
		if (alg == 0x02) {
			byte[] cipherPinBlock2 = CryptoUtils
			.transformBlocks(symKeyCon.symKey.key, 0x01, pinBlock,
					symKeyCon.keyId, symKeyCon.iv);
			if (cipherPinBlock2 == null) {
				throw new SecException("func Local_SymEncrypt() call GlobalFuc.GII_BLOCK_CBC err.return cipherPinBlock is null");
			}
			return cipherPinBlock2;
		} else {
			byte[] cipherPinBlock1 = CryptoUtils
					.transformBlocksFixedIv(symKeyCon.symKey.key,
							0x01, pinBlock, symKeyCon.keyId);
			if (cipherPinBlock1== null) {
				throw new SecException("func Local_SymEncrypt() call GlobalFuc.GII_BLOCK_ECB err.return cipherPinBlock is null");
			}
			return cipherPinBlock1;
		}

	}





    /**
     * Rejects a null node id with [2004] and an empty one or one over 32 characters with [2008],
     * before any state is touched; unlike the other calls, it does not demand exactly 6
     * characters.
     */
    public static void initClient(String secNodeID) throws SecException {
		String myFunName = "func clientInit";
		if(secNodeID == null || secNodeID.length() == 0 || secNodeID.length() > 32){
			if(secNodeID == null){

				throw new SecException("[2004] : " + myFunName + "() check userID = NULL err");
			}
			if(secNodeID.length() == 0 || secNodeID.length() > 32){
				throw new SecException("[2008] : " + myFunName + "() check userID=0 or userID>32 err");
			}
		}
		//清除老格式缓存
		KeyCache.legacyCache.clear();
		try {
			engine.init(null);
			// A fresh CryptoEngine replaces KeyCache.engine on every call, initialized with the
			// node id and the shared KeyCache.keyStore; any failure in these steps is rethrown as
			// a SecException.
			KeyCache.engine = new CryptoEngine();
			KeyCache.engine.initialize("aaa", secNodeID, KeyCache.keyStore);
		} catch (Exception e) {
			throw new SecException(e);
		}
	}


    /**
     * 从客户端获取密码，返回E2E密文
     * @param clientID 数据包编号
	 * @param panID    卡号，可为null
     * @param inPin    密码明文
     * @return 返回PINBlockE2E加密后数据(包括数据包信息)
     */
    public static byte[] pinEncryptE2E(String secNodeID,String clientID, String panID, byte[] inPin)
			throws SecException {
		String myFunName = "func pinEncryptE2E_Client";
		String panFlag = null;

		// The combined test only decides whether some check failed; the nested tests then report
		// the first failure in a fixed order: node id null, node id length, client id null, client
		// id length, PIN null, PIN length.
		if(secNodeID == null || clientID == null || inPin == null ||
				clientID.length() <= 0 || clientID.length() > 32 || secNodeID.length() != 6
		 || inPin.length < 4 || inPin.length > 12){

			if(secNodeID == null){

				throw new SecException("[2004] : " + myFunName +" check secNodeID = NULL err");
			}
			if(secNodeID.length() != 6){

				throw new SecException("[2008] : " + myFunName + " secNodeID 长度[" + secNodeID.length() + "]不等于6");
			}
			if(clientID == null){

				throw new SecException("[2004] : " + myFunName + " check clientID = NULL");
			}
			if(clientID.length() <= 0 || clientID.length() > 32){

				throw new SecException("[2008] : " + myFunName + " check clientID<=0 or clientID>32 clientID.length() = [" + clientID.length() + "]err");
			}

			if(inPin == null){
				throw new SecException("[2004] : " + myFunName + " check pin = NULL");
			}
			if(inPin.length < 4 || inPin.length > 12){
				throw new SecException("[2008] : pinEncryptE2E_Client check pin.length < 4 or pin.length > 12 panID.length = [" + inPin.length + "]err");
			}
		}

		// Besides its length, the PIN must pass PinCrypto.checkNumFormat; a given card number is
		// checked the same way below.
		if(!PinCrypto.checkNumFormat(inPin)){
                    throw new SecException("[2008] : " + myFunName + " Call checkNumFormat pin Error");
		}
		// 获取panFlag
		if(panID == null){
			// A null card number selects this service code. A present one must be non-empty and
			// pass the number check, and it selects E00010 instead. The chosen code becomes the
			// header's service code.
			panFlag = "E00020";
		}else{
			if(panID.length() <= 0){

				throw new SecException("[2008] : " + myFunName + " check panID.length() <= 0  panID.length() = [" + panID.length() + "]err");
			}
			if(!PinCrypto.checkNumFormat(panID.getBytes())){
                            throw new SecException("[2008] : " + myFunName + " Call checkNumFormat panID Error");
			}
			panFlag = "E00010";
		}

		// The header fixes key index 1 and mode 1, so only the node id, client id and service code
		// vary between lookups.
		RequestHeader header= new RequestHeader();
		header.setNodeId(secNodeID);
		header.setClientId(clientID);
		header.setServiceCode(panFlag);
		header.setMode((byte)1); //默认P2C模式
		header.setKeyIndex((byte) 0x01);  //默认E2E
		E2eKeyInfo e2eKeyInfo = null;
		// The null-key SecException is thrown inside this try and caught again below, so every
		// lookup failure surfaces as one SecException whose message ends with the call-error text.
		try {
			// 通过header获取密钥
			e2eKeyInfo = CryptoUtils.getE2EKey(header);
			if (e2eKeyInfo == null){
                       throw new SecException("[2008] : " + myFunName + " Call GII_GetP2CE2EKey Error");
			}
		} catch (Exception e) {

            throw new SecException(e.getMessage() + ("[2008] : " + myFunName + " Call GII_GetP2CE2EKey Error"));
		}

		// The key info must pass four checks in order: algorithm 1 to 4, data type 1, block type 1
		// to 5, and block type 1 whenever the algorithm is 4. For example, algorithm 4 with block
		// type 3 fails only at the last check.
		int pinAlg = e2eKeyInfo.keyInfo.getPinAlg();
		if ((pinAlg != 0x01) && (pinAlg != 0x02) && (pinAlg != 0x03) && (pinAlg != 0x04)){
                throw new SecException("[2008] : " + myFunName + " PIN Alg[" + pinAlg + "] Is Error");
		}

		byte[] pinBlockInfo = e2eKeyInfo.keyInfo.getPinBlockInfo();
		byte dataType = pinBlockInfo[0];
		if(dataType != 0x01){
                throw new SecException("[2008] : " + myFunName + " PIN dataType[" + dataType + "] Is Error");
		}

		int pinBlockType = pinBlockInfo[1];
		if((pinBlockType != 0x01) && (pinBlockType != 0x02) && (pinBlockType != 0x03) && (pinBlockType != 0x04) && (pinBlockType != 0x05)){
                            throw new SecException("[2008] : " + myFunName + " PIN blockType[" + pinBlockType + "] Is Error");
		}

		//判断加密算法和密码块是否匹配
		if((pinAlg == 0x04) && (pinBlockType != 0x01)){
                            throw new SecException("[2008] : " + myFunName + "  PIN Encrypt Alg[" + pinAlg + "] Dismatch PINBLOCK Type[" + pinBlockType + "] ");
		}
		byte[] encryptPin;
		try {
			// pinType 3 goes into the packet header. clientID is passed in the panFlag position,
			// so it becomes the 32-byte packet id, while panID feeds the PIN block. Any exception
			// is printed, then wrapped.
			encryptPin = encryptPinBlock((byte)0x03, clientID, panID, inPin, e2eKeyInfo.keyInfo);
		} catch (Exception ex) {
				ex.printStackTrace();
				throw new SecException(ex);
		}
		if (encryptPin == null)
		{
            throw new SecException("[2008] : " + myFunName + " Call E2E_pinEncrypt Error");
		}
		return encryptPin;
	}

	/**
	 * 序列化PIN Block Packet。
	 *
	 * @param packet
	 *            要序列化的PIN Block Packet。
	 * @return 包含PIN Block Packet信息的二进制流
	 */
	public static byte[] serializePacket(PinBlockPacket packet) {
		// Layout: version at byte 0, pin type at 1, the packet id zero-padded into bytes 2 to 33,
		// then the key id, then algorithm, key version, key index, eight offset bytes, format,
		// block type and the data. The buffer from packetLength matches these writes only when the
		// packet id is exactly 32 bytes, as encryptPinBlock supplies; any other length makes a
		// copy throw.
		byte[] result = new byte[packetLength(packet)];
		result[0] = (byte) packet.getVersion();
		result[1] = (byte) packet.getPinType();

		byte[] panFlag = new byte[32];
		org.bouncycastle.util.Arrays.fill(panFlag, (byte) 0);
		System.arraycopy(packet.getPacketId(), 0, panFlag, 0, packet.getPacketId().length);
		System.arraycopy(panFlag, 0, result, 2, panFlag.length);

		System.arraycopy(packet.getKeyId(), 0, result, 34, packet.getKeyId().length);
		// From here the offsets depend on the key id length: with a 16-byte key id, the algorithm
		// sits at 50, the offset at 53 to 60, the format at 61 and the block type at 62.
		int index = 34 + packet.getKeyId().length;
		result[index] = (byte) packet.getPinAlg();
		result[index + 1] = (byte) packet.getKeyVersion();
		result[index + 2] = (byte) packet.getKeyIndex();
		index = index + 3;
		System.arraycopy(packet.getPinOffset(), 0, result, index, 8);
		index += 8;
		result[index] = (byte) packet.getPinBlockFormat();
		index += 1;
		result[index] = (byte) packet.getPinBlockType();
		index += 1;

		// 保存DATA
		System.arraycopy(packet.getData(), 0, result, index, packet.getData().length);

		return result;
	}

	/**
	 * PIN Block Packet 长度计算
	 *
	 * @return 包含PIN Block Packet信息的长度，单位为字节
	 */
	public static int packetLength(PinBlockPacket packet) {
		// The 7 covers version, pin type, algorithm, key version, key index, format and block
		// type, and the 8 is the pin offset. The id counts at its raw length, not the 32 bytes
		// serializePacket writes.
		return packet.getData().length + 7 + 8
				+ packet.getKeyId().length + packet.getPacketId().length;
	}




    /**
     * 从客户端获取对数据进行MAC运算的值
     * @param inData 需要进行MAC运算的数据
     * @return MAC值
     */
    public static byte[] macClient(String userID,String secNodeID, byte[] inData)
			throws SecException {
        // Failures are reported in order: user id null, user id length (1 to 32), node id null,
        // node id length (exactly 6), then null or empty data. The MAC comes from MacUtil.mac over
        // the node id and user id with fixed parameters 1 and 6, and a null result is an error.
        String myFunName ="func mac_Client";

		if(secNodeID == null || userID == null || userID.length() == 0 || userID.length() > 32
				|| secNodeID.length() != 6 ||
				inData == null || inData.length == 0 ){
			if(userID == null){
                    throw new SecException("[2004] : " + myFunName
						+ "() check userID = null err");
        }
			if(userID.length() == 0 || userID.length() > 32){
                throw new SecException("[2008] : " + myFunName
						+ "() check userID==0 or userID>32");
			}
		
		if(secNodeID == null){
			throw new SecException("[2004] : " + myFunName + " secNodeID = NULL");
		}
		if(secNodeID.length() != 6){

			throw new SecException("[2008] : " + myFunName + " secNodeID 长度不等于6");
		}
		if(inData == null || inData.length == 0){
			throw new SecException("[2004] : " + myFunName + " inData = NULL");
            }
        }
        byte[] macvalue;
        try {
        	macvalue = MacUtil.mac(secNodeID, userID, (byte)1, (byte)6, inData);
        }catch (Exception e){
			throw new SecException(e);
        }
        if(macvalue == null){
        	throw new SecException(myFunName +" Local_Base64_Mac 调用失败，返回数据为空");
        }
        return macvalue;
    }

    /**
     * 从客户端解密密码，返回明文
     * @param userID 用户标识
     * @param secNodeID 安全节点编号
     * @param cipherData 密文
     * @return 明文PIN
     */
    public static byte[] pinDecryptClient(String userID,String secNodeID, byte[] cipherData)
			throws SecException {
		// Decrypts through SymDecryptor with fixed parameters, then applies CryptoUtils.xorBytes
		// with the user id bytes. pinEncryptClient applies the same xor before it encrypts, so
		// both sides must use the same user id.
		final String myFunName = "func pinDecrypt_Client";
                if(secNodeID == null || userID == null || userID.length() == 0 || userID.length() > 32
				|| secNodeID.length() != 6 ||
				cipherData == null || cipherData.length == 0 ){
			if(userID == null){
                    throw new SecException("[2004] : " + myFunName
						+ "() check userID = NULL err");
        }
			if(userID.length() == 0 || userID.length() > 32){
                throw new SecException("[2008] : " + myFunName
						+ "() check userID=0 or userID>32");
			}
		
		if(secNodeID == null){
			throw new SecException("[2004] : " + myFunName + " secNodeID = NULL");
		}
		if(secNodeID.length() != 6){

			throw new SecException("[2008] : " + myFunName + " secNodeID 长度不等于6");
		}
		if(cipherData == null || cipherData.length == 0){
            throw new SecException("[2004] : " + myFunName + " cipherData = NULL");
        }
        }
    	try {
			byte[] decryptedData= SymDecryptor.decrypt(secNodeID,userID,(byte)0x02,(byte)0x06,1,cipherData);
			if(decryptedData == null){
				throw new SecException(myFunName+" Local_Base64_SymDecrypt 调用失败，返回数据为空");
			} else{
				byte[] unxordata = CryptoUtils.xorBytes(decryptedData,
						userID.getBytes());
				// The xor result overwrites the front of the decrypted buffer, and that buffer is
				// what is returned.
				System.arraycopy(unxordata,0,decryptedData,0,unxordata.length);
				return decryptedData;
			}
        }catch (Exception wce){
			// This also catches the null-result SecException thrown above and wraps it again.
			throw new SecException(wce);
        }
    }

    /**
     * 加密明文数据，返回密文
     * @param userID 用户标识
     * @param secNodeID 安全节点编号
     * @param plainData 明文数据
     * @return 密文
     */

    public static byte[] pinEncryptClient(String userID,String secNodeID, byte[] plainData)
			throws SecException {
		// The xor with the user id bytes runs before SymEncryptor.encrypt; pinDecryptClient undoes
		// the two steps in reverse order.
		final String myFunName = "func pinEncrypt_Client";

        if(secNodeID == null || userID == null || userID.length() == 0 || userID.length() > 32
				|| secNodeID.length() != 6 ||
				plainData == null || plainData.length == 0 ){
			if(userID == null){
                    throw new SecException("[2004] : " + myFunName
						+ "() check userID = null err");
        }
			if(userID.length() == 0 || userID.length() > 32){
                throw new SecException("[2008] : " + myFunName
						+ "() check userID==0 or userID>32");
			}
			if(secNodeID == null){
				throw new SecException("[2004] : " + myFunName + "() secNodeID = NULL");
			}
			if(secNodeID.length() != 6){

				throw new SecException("[2008] : secNodeID 长度不等于6");
        }
			if(plainData == null || plainData.length == 0){
				throw new SecException("[2004] : plainData = NULL");
			}
        }
        byte[] encryptedData;
        try{
			byte[] xordata = CryptoUtils.xorBytes(plainData, userID.getBytes());
			encryptedData = SymEncryptor.encrypt(secNodeID, userID, (byte)0x01,(byte)0x06,1, xordata);
        }catch (Exception e){
			throw new SecException(e);
		}
		if(encryptedData == null){
			throw new SecException(myFunName+" Local_Base64_SymEncrypt 调用失败，返回数据为空");
		}
		return encryptedData;
	}

    /**
     * Checks run in order: node id null, client id null, key info null, client id length 1 to 32,
     * node id length 6, then empty key info. The data then goes to KeyInfoParser.setE2EKeyInfo,
     * and both a false return and any exception it throws become a SecException.
     */
    public static void setE2eKeyInfo(String secNodeID,String clientID, byte[] e2eKeyInfo)
			throws SecException {
        final String myFunName = "setE2EKeyInfo_Client";
		if(secNodeID == null || clientID == null || e2eKeyInfo == null ||
				clientID.length() <= 0 || clientID.length() > 32 || secNodeID.length() != 6 ||
				 e2eKeyInfo.length <= 0){

			if(secNodeID == null){
				throw new SecException("[2004] : func " + myFunName +" check secNodeID = NULL err");
			}
			if(clientID == null){
				throw new SecException("[2004] : func " + myFunName + " check clientID = NULL");
			}
			if(e2eKeyInfo == null){
				throw new SecException("[2004] : func " + myFunName + " check e2eKeyInfo = NULL");
			}
			if(clientID.length() <= 0 || clientID.length() > 32){
				throw new SecException("[2008] : " + myFunName + " check clientID<=0 or clientID>32 clientID.length() = [" + clientID.length() + "]err");
			}
			if(secNodeID.length() != 6){
				throw new SecException("[2008] : " + "secNodeID 长度[" + secNodeID.length() + "]不等于6");
        }
			if(e2eKeyInfo.length <= 0){
				throw new SecException("[2004] : " + "客户端密钥密钥信息长度[" + e2eKeyInfo.length + "]不合法");
        }
        }
    	boolean ret = false;
        try {
             ret = KeyInfoParser.setE2EKeyInfo(secNodeID,clientID, e2eKeyInfo);
        } catch (Exception e) {
                    throw new SecException(e);
        }
		if(!ret){
			throw new SecException(myFunName + " error");
		}
    }
    
    /**
     * Same pattern for ordinary key info, but the parser receives the user id first and the node
     * id second, while setE2eKeyInfo passes the node id first.
     */
    public static void setKeyInfo(String userID,String secNodeID, byte[] keyInfo)
			throws SecException {
        final String myFunName = "func setKeyInfo_Client";
           //checke parm
		if(userID == null || secNodeID == null || keyInfo == null ||
				userID.length() == 0 || userID.length() > 32 || secNodeID.length() != 6 ||
				 keyInfo.length == 0){
			if(userID == null){
				throw new SecException("[2004] : " + myFunName + " check userID = NULL err");
			}
			if(userID.length() == 0 || userID.length() > 32){
				throw new SecException("[2008] : " + myFunName + " check userID=0 or userID>32 err");
        }
			if(secNodeID == null){
				throw new SecException("[2004] : " + myFunName + " secNodeID = NULL");
		}
			if(secNodeID.length() != 6){
				throw new SecException("[2008] : " + myFunName + " secNodeID 长度不等于6");
			}
			if(keyInfo == null || keyInfo.length == 0){
				throw new SecException("[2004] : " + myFunName + " KeyInfo = NULL");
            }
        }
		boolean ret = false;
		try {
			ret = KeyInfoParser.setKeyInfo(userID,secNodeID, keyInfo);
		} catch (Exception e) {
			throw new SecException(e);
		}
		if(!ret){
			throw new SecException("SetKeyInfo error");
		}
    }
}
