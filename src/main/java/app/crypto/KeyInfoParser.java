/*
 * Turns Base64 key-info blobs into ClientKeyInfo records and stores them in KeyCache maps. A blob
 * is first checked for a Base64-sized length, then decoded and checked for its record count, and
 * each 291-byte record is cut into fields by parseKeyInfo. The region code inside the record must
 * match the caller's. The cache key is then built with RequestHeader the same way the CryptoUtils
 * lookups and WorkKeys rebuild it, and any existing entry under that key is replaced.
 */
package app.crypto;

import cn.symetor.secapiclient.RequestHeader;
import cn.symetor.secapiclient.SecException;
import keys.ClientKeyInfo;
import keys.E2eKeyInfo;
import keys.KeyCache;

/**
 * 
 * @description  密钥信息解析
 */
public class KeyInfoParser {

	public  static ClientKeyInfo parseKeyInfo(byte[] bKeyInfo)throws SecException, Exception{
		
		// Reads fixed offsets: type at 0, date 1 to 6, user flag 8 to 13, master index 15, encrypt
		// type 16, key value 17 to 144, then four big-endian ints at 145, 149, 153 and 157,
		// reserved 161 to 179, and service id 286 to 290. The input therefore needs at least 291
		// bytes, or arraycopy throws.
		ClientKeyInfo keyInfo = new ClientKeyInfo();
		////(1)1byte数据类型
		keyInfo.setDataType(bKeyInfo[0]);
		//    (2)6byte日期/时间：yyyyMM
		byte[] bDate = new byte[6];
		System.arraycopy(bKeyInfo, 1, bDate, 0, bDate.length);
		keyInfo.setDateTime(new String(bDate));
		//    (3)6byte用户标识
		byte[] bFlag = new byte[6];
		// The flag starts at offset 8, so byte 7, right after the 6-byte date, is not read.
		System.arraycopy(bKeyInfo, 8, bFlag, 0, bFlag.length);
		keyInfo.setUserFlag(new String(bFlag));
		//    (4)1byte CE主密钥索引
		keyInfo.setMasterKeyIndex(bKeyInfo[15]);
		//    (5)1byte密钥加密类型
		keyInfo.setEncryptType(bKeyInfo[16]);
		//    (6)128byte当前密钥明文密文
		byte[] keyValue = new byte[128];
		System.arraycopy(bKeyInfo, 17, keyValue, 0, keyValue.length);
		keyInfo.setKeyValue(keyValue);
		//    (7)4byte密钥加密算法标识
		byte[] byteAlgID = new byte[4];
		System.arraycopy(bKeyInfo, 145, byteAlgID, 0, byteAlgID.length);
		keyInfo.setAlgId(CryptoUtils.bytesToInt(byteAlgID));
		//    (8)4byte密钥标识
		byte[] byteKeyID = new byte[4];
		System.arraycopy(bKeyInfo, 149, byteKeyID, 0, byteKeyID.length);
		keyInfo.setKeyId(CryptoUtils.bytesToInt(byteKeyID));
		//    (9)4byte密钥属性
		byte[] bProperty = new byte[4];
		System.arraycopy(bKeyInfo, 153, bProperty, 0, bProperty.length);
		keyInfo.setKeyProperty(CryptoUtils.bytesToInt(bProperty));
		//    (10)4byte密钥长度
		byte[] byteLen = new byte[4];
		System.arraycopy(bKeyInfo, 157, byteLen, 0, byteLen.length);
		keyInfo.setKeyLength(CryptoUtils.bytesToInt(byteLen));
		//    (11)19byte保留
		byte[] byteReserve = new byte[19];
		System.arraycopy(bKeyInfo, 161, byteReserve, 0, byteReserve.length);
		keyInfo.setReserved(byteReserve);
		//    (12)5byte服务编号
		byte[] byteServiceID = new byte[5];
		// Bytes 180 to 285 fall between the reserved field and the service id and are not read.
		System.arraycopy(bKeyInfo, 286, byteServiceID, 0, byteServiceID.length);
		keyInfo.setServiceId(byteServiceID);
		
		return keyInfo;
	}
	
	 
	
	/**
	 * <p>
	 * Title: 获取密钥中各信息的值
	 * </p>
	 * <p>
	 * Description: func SetE2EKyeInfo(regionCode string, cilentID string, KeyInfo String) (bool,error)
	 * </p>
	 *  
	 */
	public static boolean setE2EKeyInfo(String regionCode , String cilentID , byte[] BKeyInfo) throws Exception{
		try {
			// Valid Base64 text comes in groups of 4 characters, so other lengths are rejected
			// before decoding.
			if(BKeyInfo.length%4!=0){
				throw new SecException("[2030] : func SetE2EKeyInfo() check err. 输入密钥信息长度不合法，必须是4的整数倍");
			}
			
			//进行密钥信息Base64解码
			BKeyInfo = Base64Helper.decodeBase64(BKeyInfo);
			
			// The decoded data is one count byte followed by 291-byte records. Example: 583 = 2 *
			// 291 + 1 passes, while 582 fails with code 2001.
			if(BKeyInfo.length%291!=1){
				throw new SecException("[2001] : func SetE2EKeyInfo() check err. Base64解码解密出的数据长度：" + BKeyInfo.length + "错误");
			}
			
			// The count comes from the first byte, not from the length. Java bytes are signed, so
			// a value above 127 is negative and the loop is skipped. A count larger than the
			// records present makes arraycopy throw.
			int keyNum = BKeyInfo[0];
			
			for(int i=0;i<keyNum;i++){
				byte[] bKey = new byte[291];
				org.bouncycastle.util.Arrays.fill(bKey,(byte) 0);
				// Record i starts at i * 291 + 1, just past the count byte.
				System.arraycopy(BKeyInfo, i*291+1, bKey, 0, 291);
				
				// The first failing record aborts the call. Records stored in earlier iterations
				// stay in the cache.
				if(! putE2EKeyInfo2(regionCode, cilentID, bKey)){
					throw new SecException("[2001] : func SetE2EKeyInfo() putE2EKeyInfo Error i = "+i);
				}
			}
			
			return true;
			
		} catch (Exception e) {

			throw e;
		}
	}


	 /**
	  * @desc 密钥实例入缓存
	  * @param regionCode
	  * @param cilentID
	  * @param KeyInfo
	  * @throws Exception
	  */
	 private static boolean putE2EKeyInfo2( String regionCode, String cilentID, byte[] KeyInfo) throws Exception
	  {
		
		//定义变量结果
	 ClientKeyInfo keyinfo = null;
	 
			 keyinfo = parseKeyInfo(KeyInfo);
			 if (keyinfo == null)
			 {
			 	throw  new SecException("func putE2EKeyInfo() call GetCilentKeyInfoClass() err. return KeyInfo is null");
			 }
		

			
			// A null regionCode throws NullPointerException here. A mismatch rejects the record
			// before anything is cached.
			if(!regionCode.equals(keyinfo.getRegionCode())){
				throw  new SecException("[2042] : func SetE2EKeyInfo() check err. 解密出的数据！" + keyinfo.getRegionCode() + ":" + regionCode  +"不一致错误！");
			}

			// The cache key combines the record's type byte, mode and service code with the
			// caller's region and client id. Lookups must rebuild exactly these values to find the
			// entry.
			RequestHeader rh = new RequestHeader();
			byte[] dataTypeByte = keyinfo.getDataTypeBytes();
			rh.setKeyIndex(dataTypeByte[0]);
			rh.setMode(keyinfo.getMode());
			rh.setNodeId(regionCode);
			rh.setServiceCode(keyinfo.getServiceCode());
			rh.setClientId(cilentID);
			//检验密钥类型
			if(dataTypeByte[0]!=1 && dataTypeByte[0]!=4 && dataTypeByte[0]!=10
					&& dataTypeByte[0]!=11 && dataTypeByte[0]!=12
					){
				throw new SecException("[2042] :func SetE2EKeyInfo() check DataType err. DataType :" + (int) dataTypeByte[0]);
			}

			//判断密钥是否已经在缓存中
				if (CryptoUtils.hasE2EKey(rh))
				{
					//清除所有符合的密钥
					KeyCache.e2eKeyCache.remove(rh.toRequestString());
				}
				E2eKeyInfo tmpE2EKeyInfo = new E2eKeyInfo();
				tmpE2EKeyInfo.mode = keyinfo.getMode();
				tmpE2EKeyInfo.keyIndex = dataTypeByte[0];
				tmpE2EKeyInfo.nodeId = regionCode;
				// The stored entry's serviceCode is the region code, while the cache key above
				// uses the record's service code.
				tmpE2EKeyInfo.serviceCode = regionCode;
				tmpE2EKeyInfo.clientId = cilentID;
				tmpE2EKeyInfo.keyInfo = keyinfo;
				//将E2E密钥实例入Cache					
				KeyCache.e2eKeyCache.put(rh.toRequestString(), tmpE2EKeyInfo);

			return true;
	  }
		
	
	/**
	 * <p>
	 * Title: 获取密钥中各信息的值
	 * </p>
	 * 
	 */
	public static boolean setKeyInfo(String cilentID,String regionCode,byte[] KeyInfo) throws Exception{
	
		//定义变量结果
		ClientKeyInfo cki = null; 
		
		try {
				// Same Base64 length rule as setE2EKeyInfo, but the decoded data must be exactly
				// one 291-byte record with no count byte.
				if(KeyInfo.length%4!=0){
					throw new SecException("[2030] : func SetKeyInfo() check err. 输入密钥信息长度不合法，必须是4的整数倍");
				}
				KeyInfo = Base64Helper.decodeBase64(KeyInfo);
				if (KeyInfo.length != 291) {
					throw  new SecException("[2001] : func SetKeyInfo() check err. Base64解码解密出的数据长度：" + KeyInfo.length+ "错误");
				}
	        
			   cki = parseKeyInfo(KeyInfo);
			  if (cki == null){
				  throw  new SecException("func SetKeyInfo() call GetCilentKeyInfoClass() err. return KeyInfo is null");
			  }
			
			if(!regionCode.equals(cki.getRegionCode())){
				throw    new SecException("[2042] : func SetKeyInfo() check err. 解密出的数据！" + cki.getRegionCode() + ":" + regionCode  +"不一致错误！");
			}
			RequestHeader rh = new RequestHeader();
			// Key index 0 and service code equal to the region code are the values
			// WorkKeys.getCurUserWk and getOneUserWk rebuild to find this entry.
			rh.setKeyIndex((byte) 0);
			rh.setMode(cki.getMode());
			rh.setNodeId(regionCode);
			rh.setServiceCode(regionCode);
			rh.setClientId(cilentID);
			if (CryptoUtils.hasKeyInfo(rh))
			{
				//删除缓存中的密钥实例
				KeyCache.keyInfoCache.remove(rh.toRequestString());
			}
			
			E2eKeyInfo tmpPubKeyInfo = new E2eKeyInfo();
			tmpPubKeyInfo.mode = cki.getMode();
			
			tmpPubKeyInfo.keyIndex = 0;
			tmpPubKeyInfo.nodeId = regionCode;
			tmpPubKeyInfo.serviceCode = regionCode;
			tmpPubKeyInfo.clientId = cilentID;
			tmpPubKeyInfo.keyInfo = cki;
			//将密钥实例入Cache					
			rh.setKeyIndex((byte) 0);
			rh.setMode(tmpPubKeyInfo.mode);
			rh.setNodeId(tmpPubKeyInfo.nodeId);
			rh.setServiceCode(tmpPubKeyInfo.serviceCode);
			rh.setClientId(tmpPubKeyInfo.clientId);
			KeyCache.keyInfoCache.put(rh.toRequestString(), tmpPubKeyInfo);
		
			return true;
		} catch (Exception e) {
			throw e;
		}
	}
}
