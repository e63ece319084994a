/*
 * Maps integer algorithm identifiers to sizes or converted values through two static switch
 * lookups, and each lookup throws BaseCryptoException with code "1" for an identifier it does not
 * recognise. Both methods start from a default of 32, and that value is returned unchanged for the
 * cases that only break, so callers get 32 for those identifiers rather than an error.
 */
package cn.symetor.basecrypto;

/**
  * 该类提供根据算法值获取对应码值的功能
  */
public class AlgorithmCodes   
{ 
      // 获取对称算法的码值,输入算法值,返回算法码值
      public static int getSymmetricAlgorithmSize(int symAlg) throws BaseCryptoException
     { 
    	 // 32 is the result kept by identifiers 69890 and 69891, whose shared case only breaks;
    	 // for example 69890 returns 32 while 69892 returns 512.
    	 int size=32;
    	  switch (symAlg)
          { 
              case 69633:
            	  size=1;
            	  break;
              case 69634:
              case 69635:
            	  size=16;
            	  break;
              case 69636:
              case 69637:
              case 69638:
              case 69640:
            	  size=256;
            	  break;
              case 69639:
            	  size=65536;
            	  break;
              case 69641:
            	  size=1048576;
            	  break;
              case 69889:
            	  size=2;
            	  break;
              case 69890:
              case 69891:
            	  break;
              case 69892:
              case 69893:
              case 69894:
              case 69896:
            	  size=512;
            	  break;
              case 69895:
            	  size=131072;
            	  break;
              case 69897:
            	  size=2097152;
            	  break;
              default:
                  // 输入的算法不是对称算法
            	  String code=String.valueOf(1);
            	  throw new BaseCryptoException(code, "对称运算时：输入的算法不是对称算法类型  " + "算法值为：" + symAlg);
          } 
          return size;
    } 

      // 转换消息鉴别算法值
      public static int getDigestAlgorithmValue(int mac) throws BaseCryptoException
      {
    	  // Unlike the symmetric lookup, three identifiers return early with 1 or 2 instead of a
    	  // size; 266498 and 266499 keep the default 32, and 266504 gives 512 through its own
    	  // case.
    	  int size=32;
          switch (mac)
          { 
              case 262145:
                  return 1;
              case 262146:
                  return 2;
              case 266497:
                  return 2;
              case 266498:
              case 266499:
                  break;
              case 266500:
              case 266501:
              case 266502:
            	  size=512;
            	  break;
              case 266504:
            	  size=512;
            	  break;
              case 266505:
            	  size=2097152;
            	  break;
              default:
                  // 输入的算法不是消息鉴别算法类型
                  String code=String.valueOf(1);
                  throw new BaseCryptoException(code,
            			  "转换消息鉴别算法时：输入的算法不是消息鉴别算法类型   " + "算法值为：" + mac);
          } 
          return size;
      }

}
