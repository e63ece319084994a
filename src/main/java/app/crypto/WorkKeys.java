/*
 * Turns cached key records into symmetric key contexts for cipher use. The lookups rebuild the
 * RequestHeader key, either key index 0 with the node id as service code, matching
 * KeyInfoParser.setKeyInfo, or a separate service id against macKeyCache. They then take one
 * 32-byte slice of the record's work key bytes chosen by DataType, along with the matching key id.
 * getSymKeyStruct maps that key id to a key length and throws for ids outside its tables.
 * buildSymKeyStruct instead derives length, id and a zero IV straight from a record.
 */
package app.crypto;

import cn.symetor.secapiclient.RequestHeader;
import cn.symetor.secapiclient.SecException;
import keys.ClientKeyInfo;
import keys.E2eKeyContext;
import keys.E2eKeyInfo;
import keys.SymKeyStruct;

import java.util.Arrays;

public class WorkKeys {
	public static int cmdGetP2CKey;
	public static int cmdGetP2CMacKey;
	public static int cmdSetKey;
	public static int cmdGetKeyInfo;
	public static int cmdPutKey;
	public static int cmdDelKey;
	public static int cmdGetKeyStatus;
	public static int cmdGetRandom;
	public static int cmdVerify;
	public static int cmdClose;

static {
	// Command codes share the 0xd000 base plus an offset, for example 53248 + 10 = 53258 for
	// cmdGetP2CKey. Offsets 17 and 19 to 35 are not assigned here.
	cmdGetP2CKey = 0xd000+10;
	cmdGetP2CMacKey = 0xd000+11;
	cmdSetKey = 0xd000+12;
	cmdGetKeyInfo = 0xd000+13;
	cmdPutKey = 0xd000+14;
	cmdDelKey = 0xd000+15;
	cmdGetKeyStatus = 0xd000+16;
	cmdGetRandom = 0xd000+18;
	cmdVerify = 0xd000+36;
	cmdClose = 0xd000+37;
}
	/**
	 * <p>
	 * Title:获取当前用户工作密钥
	 * </p>
	 * <p>
	 * Description: func GetCurUserWk() get Wk done
	 * string nodeID:系统编码，National or regional 外理中心号 regionCode
	 * string cilentID:终端号，连接用户
	 * byte mode: 加密模式
	 * int DataType:工作密钥的类型
	 * </p>
	 */
	public static E2eKeyContext getCurUserWk(String nodeID,String clientID,int DataType,byte mode) throws Exception{
		  
		//定义变量结果
		E2eKeyContext result = new E2eKeyContext();
		byte[] byWorkKey = new byte[32];
		int lKeyID = result.keyId;
		ClientKeyInfo localWorkKeyInfo = null;
		SymKeyStruct  symStruct = null;
		
		try {
			// Key index 0 and nodeID as both node and service code reproduce the header setKeyInfo
			// used when it stored the entry.
			RequestHeader rh = new RequestHeader();
			rh.setKeyIndex((byte)0x00);
			rh.setMode(mode);
			rh.setNodeId(nodeID);
			rh.setServiceCode(nodeID);
			rh.setClientId(clientID);
			
			//取工作密钥明文
			E2eKeyInfo tmpWkInfo = CryptoUtils.getKeyInfo(rh);
			if(tmpWkInfo == null){
				throw  new SecException("func GetCurUserWk call GlobalFuc.GII_GetP2CKey() err");
			}
			localWorkKeyInfo = tmpWkInfo.keyInfo;
			//取KeyID   
			localWorkKeyInfo.getWorkKeyIndex();
			// DataType n from 1 to 4 picks bytes (n - 1) * 32 up to n * 32 of the work key bytes,
			// plus the n-th key id. Example: DataType 3 copies bytes 64 to 95.
			switch (DataType) {
			case 1:
				lKeyID = localWorkKeyInfo.getFirstKeyId();
				System.arraycopy(localWorkKeyInfo.getWorkKeyBytes(), 0, byWorkKey, 0, 32);
				break;
			case 2:
				lKeyID = localWorkKeyInfo.getSecondKeyId();
				System.arraycopy(localWorkKeyInfo.getWorkKeyBytes(), 32, byWorkKey, 0, 32);
				break;
			case 3:
				lKeyID = localWorkKeyInfo.getThirdKeyId();
				System.arraycopy(localWorkKeyInfo.getWorkKeyBytes(), 64, byWorkKey, 0, 32);
				break;
			case 4:
				lKeyID = localWorkKeyInfo.getFourthKeyId();
				System.arraycopy(localWorkKeyInfo.getWorkKeyBytes(), 96, byWorkKey, 0, 32);
				break;

			// Any other DataType leaves byWorkKey unfilled and lKeyID at E2eKeyContext's initial
			// keyId, and getSymKeyStruct then decides whether that id is accepted.
			default:
				break;
			}
			
			
		
			//根据keyIdLen获取keyStruct对象
			symStruct = getSymKeyStruct(byWorkKey, DataType, lKeyID);
			if(symStruct == null){
				throw  new SecException("func GetCurUserWk() call " + "Get_SymKeyStruct() err. symStruct is null");
			}
			//拼装返回
			result.symKey=  symStruct;
			// The returned context carries the 32-byte slice and the key id. The key length comes
			// from the id via getSymKeyStruct.
			result.keyId=  lKeyID;
		} catch (Exception e) {
		  throw e;
		}
		return result;
	}

	/**
	 * <p>
	 * Title:获取当前用户工作密钥
	 * </p>
	 * <p>
	 * GetCurUserWkSeed
	 * string nodeID:系统编码，National or regional 外理中心号 regionCode
	 * string cilentID:终端号，连接用户
	 * byte mode: 加密模式
	 * int DataType:工作密钥的类型
	 * </p>
	 */
	public static E2eKeyContext getCurUserWkSeed(String nodeID, String ServiceID, String cilentID, int DataType, byte mode) throws Exception{

		//定义变量结果
		E2eKeyContext result = new E2eKeyContext();
		byte[] byWorkKey = new byte[32];
		int lKeyID = result.keyId;
		ClientKeyInfo localWorkKeyInfo = null;
		SymKeyStruct  symStruct = null;

		try {
			RequestHeader rh = new RequestHeader();
			rh.setKeyIndex((byte)0x00);
			rh.setMode(mode);
			rh.setNodeId(nodeID);
			// Unlike getCurUserWk, the service code comes from its own parameter, and the entry is
			// read from macKeyCache through getMacKey.
			rh.setServiceCode(ServiceID);
			rh.setClientId(cilentID);

			//取工作密钥明文
			E2eKeyInfo tmpWkInfo = CryptoUtils.getMacKey(rh);
			if(tmpWkInfo == null){
				throw  new SecException("func GetCurUserWkSeed call GlobalFuc.GII_GetP2CMacKey() err");
			}
			localWorkKeyInfo = tmpWkInfo.keyInfo;
			//取KeyID
			localWorkKeyInfo.getWorkKeyIndex();
			switch (DataType) {
				case 1:
					lKeyID = localWorkKeyInfo.getFirstKeyId();
					System.arraycopy(localWorkKeyInfo.getWorkKeyBytes(), 0, byWorkKey, 0, 32);
					break;
				case 2:
					lKeyID = localWorkKeyInfo.getSecondKeyId();
					System.arraycopy(localWorkKeyInfo.getWorkKeyBytes(), 32, byWorkKey, 0, 32);
					break;
				case 3:
					lKeyID = localWorkKeyInfo.getThirdKeyId();
					System.arraycopy(localWorkKeyInfo.getWorkKeyBytes(), 64, byWorkKey, 0, 32);
					break;
				case 4:
					lKeyID = localWorkKeyInfo.getFourthKeyId();
					System.arraycopy(localWorkKeyInfo.getWorkKeyBytes(), 96, byWorkKey, 0, 32);
					break;

				default:
					break;
			}

			//根据keyIdLen获取keyStruct对象
			symStruct = getSymKeyStruct(byWorkKey, DataType, lKeyID);
			if(symStruct == null){
				throw  new SecException("func GetCurUserWk() call Get_SymKeyStruct() err. symStruct is null");
			}
			//拼装返回
			result.symKey=  symStruct;
			result.keyId=  lKeyID;
		} catch (Exception e) {
			throw e;
		}
		return result;
	}
	/**
	 * <p>
	 * Title:获取指定用户工作密钥
	 * </p>
	 * <p>
	 * Description: func GetOneUserWk()
	 * nationID:系统编码，National or regional 外理中心号 regionCode
	 * cilentID:终端号，连接用户
	 * mode: 加密模式
	 * DataType:工作密钥的类型
	 * WkIndex:工作密钥索引
	 * </p>
	 */
	public static E2eKeyContext getOneUserWk(String National,String cilentID,int DataType,byte WkIndex,byte mode) throws SecException, Exception{
		
		//定义变量结果
		E2eKeyContext rest = new E2eKeyContext();
		byte[] byWorkKey= new byte[32];
		int lKeyID = rest.keyId;
		ClientKeyInfo localWorkKeyInfo = null;
		SymKeyStruct symStruct = null;
		try {
			//取指定用户的工作密钥
			RequestHeader rh = new RequestHeader();
			rh.setKeyIndex((byte)0x00);
			rh.setMode(mode);
			rh.setNodeId(National);
			rh.setServiceCode(National);
			rh.setClientId(cilentID);
			//取工作密钥明文，并验证工作密钥索引
			E2eKeyInfo tmpWkInfo = CryptoUtils.getKeyInfo(rh);
			// Short-circuit evaluation means getWorkKeyIndex is only called when an entry exists.
			// An entry whose work key index differs from WkIndex is rejected like a missing one.
			if (tmpWkInfo == null
					|| tmpWkInfo.keyInfo.getWorkKeyIndex() != WkIndex) {
				throw  new SecException("[2043] : func GetOneUserWk() call GlobalFuc.GII_GetP2CKey err. return workKeyInfo is null");
			}
			localWorkKeyInfo = tmpWkInfo.keyInfo;
			//取KeyID 	
			localWorkKeyInfo.getWorkKeyIndex();
			switch (DataType) {
			case 1:
				lKeyID = localWorkKeyInfo.getFirstKeyId();
				System.arraycopy(localWorkKeyInfo.getWorkKeyBytes(), 0, byWorkKey, 0, 32);
				break;
			case 2:
				lKeyID = localWorkKeyInfo.getSecondKeyId();
				System.arraycopy(localWorkKeyInfo.getWorkKeyBytes(), 32, byWorkKey, 0, 32);
				break;
			case 3:
				lKeyID = localWorkKeyInfo.getThirdKeyId();
				System.arraycopy(localWorkKeyInfo.getWorkKeyBytes(), 64, byWorkKey, 0, 32);
				break;
			case 4:
				lKeyID = localWorkKeyInfo.getFourthKeyId();
				System.arraycopy(localWorkKeyInfo.getWorkKeyBytes(), 96, byWorkKey, 0, 32);
				break;

			default:
				break;
			}
		

			//根据keyIdLen获取keyStruct对象
			symStruct = getSymKeyStruct(byWorkKey, DataType, lKeyID);
			if(symStruct == null){
				throw  new SecException("func GetOneUserWk() call Get_SymKeyStruct() err. return symStruct is null");
			}
			
			//拼装返回
			rest.symKey = symStruct;
			rest.keyId = lKeyID;
		} catch (Exception e) {
         throw e;
		}
		return rest;
	}
	
		 
	/**
	 * <p>
	 * Title:生成BS格式的秘钥key
	 * </p>
	 * <p>
	 * Description: func (keyInfo ClientKeyInfo) BuildSymKeyStruct
	 * </p>
	 */
	public static E2eKeyContext buildSymKeyStruct(ClientKeyInfo clientKeyInfo){
		
		//定义变量结果
	 E2eKeyContext result = new E2eKeyContext();
	 SymKeyStruct symStruct = new SymKeyStruct();
	 
	// Only the low 8 bits of the first key id choose the case. Example: an id of 257 casts to 1
	// and gives length 8. Values outside 1 to 4 fall to the 16-byte default.
	switch ((byte) clientKeyInfo.getFirstKeyId()) {
	case 1:
		symStruct.keyLength = 8;
		result.keyId = 69633;
		break;

	case 2:
		symStruct.keyLength = 16;
		result.keyId = 69634;
		break;
	case 3:
		symStruct.keyLength = 24;
		result.keyId = 69635;
		break;
	case 4:
		symStruct.keyLength = 16;
		result.keyId = 69641;
		break;

	default:
		symStruct.keyLength =16;
		result.keyId = 69641;
		break;
	}

	//计算对称密钥
	byte[] key = new byte[symStruct.keyLength];
	
	// A 24-byte key is built as work key bytes 0 to 15 followed by bytes 0 to 7 again, so its last
	// 8 bytes repeat its first 8.
	if(symStruct.keyLength == 24){
		System.arraycopy(clientKeyInfo.getWorkKeyBytes(), 0, key, 0, 16);
		System.arraycopy(clientKeyInfo.getWorkKeyBytes(), 0, key, 16, 8);
	}else{
		System.arraycopy(clientKeyInfo.getWorkKeyBytes(), 0, key, 0, symStruct.keyLength);
	}
	symStruct.key = key;
		
	//计算默认初始向量
	byte[] defaultIV = new byte[24];
	// The IV is always 24 zero bytes, whatever the key length.
	Arrays.fill(defaultIV, (byte) 0x00);
	result.iv = defaultIV;
	result.symKey = symStruct;
		return result;
	}

	/**
	 * <p>
	 * Title:根据密钥字节码生成自定格式的秘钥key
	 * </p>
	 * descriptionfunc Get_SymKeyStruct(pKey pvbyte, nDataType int, lKeyID int) 
	 */
	public static SymKeyStruct getSymKeyStruct(byte[] pKey,int nDataType,int lKeyID) throws SecException{
	// The key array is stored by reference, not copied, so later changes to pKey show through the
	// struct. keyLength may be smaller than pKey.length, for example 8 for a 32-byte slice.
	SymKeyStruct sbsSymKeyStruct = new SymKeyStruct();
	//	(pkey这里建议检查，一般是32长度的)
	sbsSymKeyStruct.key = pKey;//直接赋对称密钥值
	
	// DataType 3 uses its own id table. Every other DataType, including values outside 1 to 4,
	// uses the second table. Example: DataType 3 with 266502 gives 32, and DataType 1 with 69633
	// gives 8.
	if(nDataType == 3){
		//检查密钥标识
		switch (lKeyID) {
		case 266505:
			sbsSymKeyStruct.keyLength = 16;
			break;
		case 262145:
			sbsSymKeyStruct.keyLength = 16;
			break;
		case 262146:
			sbsSymKeyStruct.keyLength = 16;
			break;
		case 266497:
			sbsSymKeyStruct.keyLength = 8;
			break;
		case 266498:
			sbsSymKeyStruct.keyLength = 16;
			break;
		case 266499:
			sbsSymKeyStruct.keyLength = 24;
			break;
		case 266500:
			sbsSymKeyStruct.keyLength = 16;
			break;
		case 266501:
			sbsSymKeyStruct.keyLength = 24;
			break;
		case 266502:
			sbsSymKeyStruct.keyLength = 32;
			break;
		
		// An id missing from the table throws rather than returning null, so this method never
		// returns null.
		default:
			throw new SecException("func Get_SymKeyStruct() check err. 算法不支持错误:" + lKeyID);
		}

	}else{
		//检查密钥标识
		switch (lKeyID) {
		case 69641:
			sbsSymKeyStruct.keyLength = 16;
			break;
		case 69897:
			sbsSymKeyStruct.keyLength = 16;
			break;
		case 69633:
			sbsSymKeyStruct.keyLength = 8;
			break;
		case 69634:
			sbsSymKeyStruct.keyLength = 16;
			break;
		case 69635:
			sbsSymKeyStruct.keyLength = 24;
			break;
		case 69636:
			sbsSymKeyStruct.keyLength = 16;
			break;
		case 69637:
			sbsSymKeyStruct.keyLength = 24;
			break;
		case 69638:
			sbsSymKeyStruct.keyLength = 32;
			break;
		case 69639:
			sbsSymKeyStruct.keyLength = 16;
			break;
		case 69889:
			sbsSymKeyStruct.keyLength = 8;
			break;
		case 69890:
			sbsSymKeyStruct.keyLength = 16;
			break;
		case 69891:
			sbsSymKeyStruct.keyLength = 24;
			break;
		case 69892:
			sbsSymKeyStruct.keyLength = 16;
			break;
		case 69893:
			sbsSymKeyStruct.keyLength = 24;
			break;
		case 69894:
			sbsSymKeyStruct.keyLength = 32;
			break;
		case 69895:
			sbsSymKeyStruct.keyLength = 16;
			break;
		
		// As in the DataType 3 branch, unlisted ids throw SecException, here with only the id in
		// the message.
		default:
			throw new SecException("算法不支持错误:" + lKeyID);
		}
		
	}
		
		return sbsSymKeyStruct;
	}
	

}
