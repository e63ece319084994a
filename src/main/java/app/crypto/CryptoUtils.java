/*
 * Encrypts, decrypts and computes MACs over byte arrays in 4096-byte chunks, and looks up cached
 * key entries. Every cipher and MAC call goes through the shared KeyCache.engine. The cache
 * lookups build their map key from RequestHeader.toRequestString(), so a lookup only finds an
 * entry that was stored under a header with the same field values. The byte helpers (XOR, padding,
 * IV slicing, big-endian int decoding) are standalone functions that the parsers and callers
 * combine.
 */
package app.crypto;

import cryptocore.CipherContext;
import cryptocore.MacContext;
import cn.symetor.secapiclient.RequestHeader;
import cn.symetor.secapiclient.SecException;
import keys.E2eKeyInfo;
import keys.KeyCache;

public class CryptoUtils {


	/**
	 * 分块加解密方法
	 */
	public static byte[] transformBlocks( byte[] bKey, int nMode, byte[] bBlocks, int algID, byte[] vector) throws Exception 
	{
		//定义变量结果
		byte[] bResult = null;
		//定义分块长度， 利用加密时的每块长度。(即用此块长度提高计算速度)
		int nBlockSize = 4096;
		//分块个数
		int nBlockCount = bBlocks.length / nBlockSize;
		//分块剩余长度
		int nBlockLeftSize = bBlocks.length % nBlockSize;
		// Creates one cipher context and feeds it every full 4096-byte chunk through update, then
		// the remainder through doFinal. Each output is copied into bResult at nIndexResult.
		// bResult is sized to the input length, so the engine's outputs must together fit in
		// bBlocks.length bytes, or System.arraycopy throws.
		int nIndexResult = 0;
		try {

			//创建对称密钥算法上下文
			CipherContext xSM4Context = KeyCache.engine.createCipher(algID, 0, 
					bKey, vector, nMode);
			//准备结果数组
			bResult = new byte[bBlocks.length];
			byte[] one = null;
			//全部分块加密	
			byte[] btemp1 = new byte[nBlockSize];
			// Worked example: 10000 input bytes give nBlockCount 2, covering 8192 bytes, and
			// nBlockLeftSize 1808 for the final doFinal call.
			for( int i=0;i<nBlockCount;i++)
			{
				//读取长度处理	
				System.arraycopy(bBlocks, i * nBlockSize, btemp1, 0, nBlockSize);
				// btemp1 is reused for every chunk, so each update must consume its contents
				// before the next copy overwrites them.
				one = KeyCache.engine.update(xSM4Context,btemp1);
				int onelen = one.length;
				System.arraycopy(one, 0, bResult, nIndexResult, onelen);
				nIndexResult = nIndexResult + onelen;
			}
			//处理剩余部分
			if( nBlockLeftSize>0)
			{
				byte[] btemp2 = new byte[nBlockLeftSize];
				System.arraycopy(bBlocks,nBlockCount * nBlockSize, btemp2, 0 ,nBlockLeftSize);
				// doFinal runs only when there is a remainder. An input that is an exact multiple
				// of 4096 bytes, or an empty one, never reaches doFinal and goes only through
				// update (or no call at all).
				one = KeyCache.engine.doFinal(xSM4Context,btemp2);
				int onelen = one.length;
				System.arraycopy(one, 0, bResult, nIndexResult, onelen);
			}
			
		}catch (Exception e) {
			throw e;
		}
		return bResult;
	}
	
	
	/**
	 * 分块加解密方法
	 */
	public static byte[] transformBlocksFixedIv(byte[] bKey, int nMode, byte[] bBlocks, int algID) throws Exception 
	{
		//定义变量结果
		byte[] bResult = null;
		//定义分块长度， 利用加密时的每块长度。(即用此块长度提高计算速度)
		int nBlockSize = 4096;
		//分块个数
		int nBlockCount = bBlocks.length / nBlockSize;
		//分块剩余长度
		int nBlockLeftSize = bBlocks.length % nBlockSize;
		int nIndexResult = 0;
		try {

			//创建对称密钥算法上下文
			byte[] vector = "1234567890123456".getBytes();
			// Same chunking as transformBlocks, but the IV is always the fixed 16-byte ASCII
			// constant above rather than a caller-supplied vector.
			CipherContext xSM4Context = KeyCache.engine.createCipher(algID, 0, 
					bKey, vector, nMode);
			//准备结果数组
			bResult = new byte[bBlocks.length];
			byte[] one = null;
			//全部分块加密
			byte[] btemp1 = new byte[nBlockSize];
			for( int i=0; i<nBlockCount; i++)
			{
				//读取长度处理
				System.arraycopy(bBlocks,  i * nBlockSize, btemp1, 0,  nBlockSize);
				one = KeyCache.engine.update(xSM4Context, btemp1);

				int onelen = one.length;
				System.arraycopy(one, 0, bResult, nIndexResult, onelen);
				nIndexResult = nIndexResult + onelen;

			}
			//处理剩余部分
			if(nBlockLeftSize>0 )
			{
				//读取长度处理
				byte[] btemp2 = new byte[nBlockLeftSize];
				System.arraycopy(bBlocks, nBlockCount * nBlockSize, btemp2, 0, btemp2.length);
				one = KeyCache.engine.doFinal(xSM4Context, btemp2);
				int onelen = one.length;
				System.arraycopy(one, 0, bResult, nIndexResult, onelen);
			}
	
		}catch (Exception e) {
			throw e;
		}
		return bResult;
	}


	/**
	 * 计算数据的MAC值
	 */
	public static byte[] macBlocks(int algID, byte[] bKey , byte[] bBlocks) throws SecException, Exception 
	{
		//定义变量结果
		byte[] bResult = null;
		//定义对称密钥算法上下文
		MacContext xSM4Context;
		//定义分块长度， 利用加密时的每块长度。(即用此块长度提高计算速度)
		int nBlockSize = 4096;
		//分块个数
		int nBlockCount = bBlocks.length / nBlockSize;
		int nIndexBlocks = 0;
		try {
			//创建对称密钥算法上下文
			byte[] vector = "1234567812345678".getBytes();
			// The MAC context is created with a fixed 16-byte ASCII vector, so equal keys and data
			// always give the same MAC.
			xSM4Context = KeyCache.engine.createMac(algID, bKey, vector);

			//全部分块计算
			byte[] bTemporary = new byte[nBlockSize];
			// Unlike the cipher methods, every chunk, including the remainder, goes through
			// macUpdate, and macFinal alone produces the result. An empty input skips both update
			// calls and goes straight to macFinal.
			for (int i = 0; i < nBlockCount; i++) 
			{
				//读取长度处理
				System.arraycopy(bBlocks, i * nBlockSize, bTemporary, 0, nBlockSize);
				
				KeyCache.engine.macUpdate(xSM4Context, bTemporary);
			
				// nIndexBlocks tracks the bytes consumed so far. After the loop it equals
				// nBlockCount * 4096, which is where the remainder starts.
				nIndexBlocks = nIndexBlocks + nBlockSize;
				
			}
			//处理剩余部分
			if (bBlocks.length - nIndexBlocks > 0) {
				//读取长度处理
				byte[] bNaN = new byte[bBlocks.length - nIndexBlocks];
				System.arraycopy(bBlocks, nIndexBlocks, bNaN, 0, bNaN.length );
				
				KeyCache.engine.macUpdate(xSM4Context, bNaN);
				
			}
			
			bResult = KeyCache.engine.macFinal(xSM4Context);
			
		}catch (Exception e) {
			throw  e;
		}
		
		return bResult;
	}

	/**
	 * <p>
	 * Title:E2E密钥实例是否存在
	 * </p>
	 *  
	 * <p>
	 * Description: func HasE2EKey()
	 * </p>
	 */
	public static synchronized boolean hasE2EKey(RequestHeader requestHeader)
			throws Exception {
		// The lookup methods are static synchronized, so they serialize on the CryptoUtils class
		// lock. The map key is the header's request string.
		String keyName = requestHeader.toRequestString();
		if (KeyCache.e2eKeyCache.get(keyName) != null) {
			return true;
		} else {
			return false;
		}
	}

	
	/**
	 * <p>
	 * Title:密钥实例是否存在
	 * </p>
	 *  
	 * <p>
	 * Description: func HasKeyInfo()
	 * </p>
	 */
	public static synchronized boolean hasKeyInfo(RequestHeader requestHeader) throws Exception {
		
		String keyName = requestHeader.toRequestString();		
		if (KeyCache.keyInfoCache.get(keyName) != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * <p>
	 * Title:E2E密钥实例(用于加密或解密)
	 * </p>
	 *  
	 * <p>
	 * Description: func GetE2EKey()
	 * </p>
	 */
	public static synchronized E2eKeyInfo getE2EKey(RequestHeader requestHeader) throws Exception {
		// Returns null when no entry exists for the header's request string. The WorkKeys lookups
		// treat null as an error.
		String keyName = requestHeader.toRequestString();
		return KeyCache.e2eKeyCache.get(keyName);
	}

	/**
	 * <p>
	 * Title:密钥实例
	 * </p>
	 *  
	 * <p>
	 * Description: func GetKeyInfo()
	 * </p>
	 */
	public static synchronized E2eKeyInfo getKeyInfo(RequestHeader requestHeader) throws Exception{
		String keyName = requestHeader.toRequestString();
		return KeyCache.keyInfoCache.get(keyName);
	}
	/**
	 * <p>
	 * Title:获取用户每次服务的生成报裸MAC校验码的密钥
	 * </p>
	 *  
	 * <p>
	 * Description: func GetMacKey()
	 * </p>
	 */
	public static synchronized E2eKeyInfo getMacKey(RequestHeader requestHeader) throws Exception {
		// Reads macKeyCache, a different map from keyInfoCache, even though the entry type is the
		// same E2eKeyInfo.
		String keyName = requestHeader.toRequestString();
		return KeyCache.macKeyCache.get(keyName);
	}
	
	/**
	 * <p>
	 * Title: xor两个字节补码相同长度不同的 字节到第一个参数的字节长度
	 * </p>
	 * <p>
	 * Description: func XorBytes(byteOne []byte, byteTwo []byte) []byte 
	 * </p>
	 * <p>
	 * return byteThree 
	 */
	public static byte[] xorBytes(byte[] byteOne,byte[] byteTwo ) throws Exception{
		//获取字节长度最短的长度
		int num = (byteOne.length < byteTwo.length) ? byteOne.length : byteTwo.length;

		try {
			//用于保存xor运算结果
			byte[] byteResult = new byte[num];
			// The result always has byteOne's length. Example: a 4-byte byteOne with a 2-byte
			// byteTwo gives two XORed bytes followed by byteOne[2] and byteOne[3] copied
			// unchanged.
			byte[] byteThree = new byte[byteOne.length];
				
			for(int i = 0; i < num ; i++) {
				byteResult[i] = (byte) (byteOne[i] ^ byteTwo[i]);			
			}
			//拷贝数组
			System.arraycopy(byteResult, 0, byteThree, 0, num);
			System.arraycopy(byteOne, num, byteThree, num,byteThree.length - num);
			
			return byteThree;
		}catch(Exception e){
			throw e;
		}	
	}
	
	/**
	 * <p>
	 * Title: 补位，补位长度为1到keyLength，每个补位字节的值为补位长度
	 * </p>
	 * <p>
	 * Description: func AddPadding(bShareKey []byte,nKeyLength int) ([]byte,error)
	 * </p>
	 *  
	 */ 
	public static byte[] addPadding(byte[] data, int keyLength) throws SecException, Exception {
      // The padding is always 1 to keyLength bytes, each holding the pad length. Example: 20 bytes
      // with keyLength 16 gives lenPadding 16 - 4 = 12, so the result is 32 bytes ending in twelve
      // bytes of value 12. 16 bytes gain a full block of 16, and a keyLength of 0 throws
      // ArithmeticException.
      try {
        //定义有用长度
        int lenNeedFill = data.length;
        //补位长度
        int lenPadding = keyLength - lenNeedFill % keyLength;
        //定义结果
        byte[] bKeyValue = new byte[lenNeedFill + lenPadding];
          //填入有用数据
          System.arraycopy(data, 0, bKeyValue, 0, lenNeedFill);
          //填入补位的数字
          for (int i = 0; i < lenPadding; i++) {
             bKeyValue[lenNeedFill + i] = (byte) lenPadding;            
          }
          return bKeyValue;
      } catch (Exception e) {
          throw e;
      }
  }

	/**
	 * <p>
	 * Title: 获得IV，取密钥末尾ivLen个字节
	 * </p>
	 */
	public static byte[] getIv(byte[] pbKey,int ivLen) throws SecException, Exception {
        try {
            // Takes the last ivLen bytes of the key. Example: a 32-byte key with ivLen 16 yields
            // bytes 16 to 31.
            if(pbKey.length < ivLen){
            	throw new SecException("func GetIv() pKey.length < IvLen. pKey.length:" + pbKey.length + " IvLen-->" + ivLen);
            }
            byte[] lbResult = new byte[ivLen];
            System.arraycopy(pbKey, pbKey.length - ivLen, lbResult, 0, ivLen);
            return lbResult;
        } catch (Exception e) {
           throw e;
        }
   }
	
	/**
	 * 去padding
	 */
   public static byte[] removePadding(byte[] src, int blockSize) throws Exception {
       try {
           int lenNeedPadding = src.length;
           /** 取出补位的长度 */
           int lenPadding = src[lenNeedPadding - 1] & 0xFF;
           if (lenPadding > blockSize) {
               throw new SecException("[2012] : 对称解密出来的Pad错误");
           }

           int moveNum = lenNeedPadding - lenPadding;
           byte[] bKeyValue = new byte[moveNum];
           System.arraycopy(src, 0, bKeyValue, 0, moveNum);
           return bKeyValue;
       } catch (SecException e) {
           throw e;
       }
   }
    
   public static int bytesToInt(byte[] bArr) {
       int s = 0;

       // Decodes the first four bytes as a big-endian int, with the masks stopping sign extension.
       // Example: {0, 0, 1, 2} gives 258. Arrays shorter than four bytes throw.
       s = bArr[3] & 0xFF | (bArr[2] & 0xFF) << 8 | (bArr[1] & 0xFF) << 16
                | (bArr[0] & 0xFF) << 24;
       return s;
   }
   

}
