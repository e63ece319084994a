/*
 * Maps a protocol version number and an algorithm constant to a CipherSpec holding type, IV
 * length, block size, key length and id. createSpec first normalises the algorithm constant
 * through mapConstant and then hands it to buildSpec, which picks one of three tables. The static
 * compatMode flag is shared by every caller and is written only by checkVersion. It starts true,
 * so until checkVersion runs, version 3 always takes the uniform compatibility branch.
 */
package app.crypto;

import cn.symetor.secapiclient.SecException;

import common.CipherSpec;

public class CipherSpecFactory {

	// Set by checkVersion; selects the uniform spec in buildSpec for version 3
	static boolean		compatMode	= true;

	/**
	 * Example: createSpec(3, 0x00041106) maps the id to 0x00011106. With compatMode true this
	 * gives type 3 and key 32, and with it false it gives type 2, IV 16, block 16 and key 32.
	 */
	public static CipherSpec createSpec(int versionNo, int cipherNo) throws SecException {
		new CipherSpec();
		int algoID = mapConstant(cipherNo);
		return buildSpec(versionNo, algoID);
	}

	/**
	 * Version 3 splits on compatMode, and every other version falls through to the type 0/1 table.
	 * An id that no table accepts raises SecException, except in the compatibility branch.
	 */
	public static CipherSpec buildSpec(int versionNo, int algoID) throws SecException {
		CipherSpec spec = new CipherSpec();

		if (versionNo == 3) {

			// This branch never rejects an id: any algoID yields type 3, no IV and 16-byte blocks.
			if (compatMode) {
				spec.type = 3;
				spec.ivLength = 0;
				spec.blockSize = 16;
				spec.id = algoID;
				spec.keyLength = 32;
				// Key length defaults to 32, and only these two ids lower it to 16.
				switch (algoID) {
					case 0x00040001:
						spec.keyLength = 16;
						break;
					case 0x00040002:
						spec.keyLength = 16;
						break;
				}
				return spec;
			}

			// The non-compatibility version-3 table covers fewer ids than the general table, so an
			// id such as 0x01 is accepted for version 1 but rejected here.
			switch (algoID) {
			case 0x02:
			case 0x00011101:
				spec.type = 2;
				spec.ivLength = 8;
				spec.blockSize = 8;
				spec.id = algoID;
				spec.keyLength = 8;
				break;
			case 0x04:
			case 0x00011103:
				spec.type = 2;
				spec.ivLength = 8;
				spec.blockSize = 8;
				spec.id = algoID;
				spec.keyLength = 24;
				break;
			case 0x06:
			case 0x0A:
			case 0x00011104:
			case 0x00011109:
				spec.type = 2;
				spec.ivLength = 16;
				spec.blockSize = 16;
				spec.id = algoID;
				spec.keyLength = 16;
				break;
			case 0x00011102:
				spec.type = 2;
				spec.ivLength = 8;
				spec.blockSize = 8;
				spec.id = algoID;
				spec.keyLength = 16;
				break;
			case 0x00011105:
				spec.type = 2;
				spec.ivLength = 16;
				spec.blockSize = 16;
				spec.id = algoID;
				spec.keyLength = 24;
				break;
			case 0x00011106:
				spec.type = 2;
				spec.ivLength = 16;
				spec.blockSize = 16;
				spec.id = algoID;
				spec.keyLength = 32;
				break;
			default: {
				throw new SecException("算法不支持错误:" + algoID);
			}
			}
			return spec;
		}

		// Paired cases share one entry, so 0x07 and 0x00011002 both give type 0, IV 8, block 8 and
		// key 16. The id stored in the spec is the caller's own value, not a canonical one.
		switch (algoID) {
		case 0x01:
		case 0x00011001:
			spec.type = 0;
			spec.ivLength = 8;
			spec.blockSize = 8;
			spec.id = algoID;
			spec.keyLength = 8;
			break;
		case 0x02:
		case 0x00011101:
			spec.type = 1;
			spec.ivLength = 8;
			spec.blockSize = 8;
			spec.keyLength = 8;
			spec.id = algoID;
			break;
		case 0x03:
		case 0x00011003:
			spec.type = 0;
			spec.ivLength = 8;
			spec.blockSize = 8;
			spec.id = algoID;
			spec.keyLength = 24;
			break;
		case 0x04:
		case 0x00011103:
			spec.type = 1;
			spec.ivLength = 8;
			spec.blockSize = 8;
			spec.id = algoID;
			spec.keyLength = 24;
			break;
		case 0x05:
		case 0x09:
		case 0x00011004:
		case 0x00011009:
			spec.type = 0;
			spec.ivLength = 16;
			spec.blockSize = 16;
			spec.id = algoID;
			spec.keyLength = 16;
			break;
		case 0x06:
		case 0x0A:
		case 0x00011104:
		case 0x00011109:
			spec.type = 1;
			spec.ivLength = 16;
			spec.blockSize = 16;
			spec.id = algoID;
			spec.keyLength = 16;
			break;
		case 0x07:
		case 0x00011002:
		case 0x00011007:
			spec.type = 0;
			spec.ivLength = 8;
			spec.blockSize = 8;
			spec.id = algoID;
			spec.keyLength = 16;
			break;
		case 0x08:
		case 0x00011102:
		case 0x00011107:
			spec.type = 1;
			spec.ivLength = 8;
			spec.blockSize = 8;
			spec.keyLength = 16;
			spec.id = algoID;
			break;
		case 0x00011005:
			spec.type = 0;
			spec.ivLength = 16;
			spec.blockSize = 16;
			spec.id = algoID;
			spec.keyLength = 24;
			break;
		case 0x00011006:
		case 0x00011106:
			spec.type = 1;
			spec.ivLength = 16;
			spec.blockSize = 16;
			spec.id = algoID;
			spec.keyLength = 32;
			break;
		case 0x00011105:
			spec.type = 1;
			spec.ivLength = 16;
			spec.blockSize = 16;
			spec.id = algoID;
			spec.keyLength = 24;
			break;
		// The id is joined to the message as a decimal number.
		default:
			throw new SecException("算法不支持错误:" + algoID);
		}
		return spec;
	}

	/**
	 * Returns true and sets compatMode for the fixed set of values tested below, and any other
	 * value clears it. Because compatMode is static, the last checkVersion call decides how every
	 * later version-3 buildSpec behaves.
	 */
	public static boolean checkVersion(int ver) {
		if (ver == 327681){
			compatMode = true;
			return true;
		}
		if (ver == 2) {
			compatMode = true;
			return true;
		}

		if (ver == 327682){
			compatMode = true;
			return true;
		}
		if (ver == 1) {
			compatMode = true;
			return true;
		}

		if (ver == 327683){
			compatMode = true;
			return true;
		}
		if (ver == 5) {
			compatMode = true;
			return true;
		}

		if (ver == 327684){
			compatMode = true;
			return true;
		}
		if (ver == 6) {
			compatMode = true;
			return true;
		}

		if (ver == 327685){
			compatMode = true;
			return true;
		}
		if (ver == 7) {
			compatMode = true;
			return true;
		}

		if (ver == 327686){
			compatMode = true;
			return true;
		}
		if (ver == 3) {
			compatMode = true;
			return true;
		}

		if(ver == 0x40001){
			compatMode = true;
			return true;
		}

		if(ver == 0x40002){
			compatMode = true;
			return true;
		}

		compatMode = false;
		return false;
	}

	/**
	 * Rewrites the 0x0004110x ids to their 0x0001110x counterparts, for example 0x00041103 to
	 * 0x00011103. Every other value, including 0x40001 and 0x40002, is returned unchanged and
	 * never rejected.
	 */
	public static int mapConstant(int algo) throws SecException {
		switch (algo) {
		case 0x00041109:
			algo = 0x00011109;
			break;
		case 0x40001:
			algo = 0x40001;
			break;
		case 0x40002:
			algo = 0x40002;
			break;
		case 0x00041101:
			algo = 0x00011101;
			break;
		case 0x00041102:
			algo = 0x00011102;
			break;
		case 0x00041103:
			algo = 0x00011103;
			break;
		case 0x00041104:
			algo = 0x00011104;
			break;
		case 0x00041105:
			algo = 0x00011105;
			break;
		case 0x00041106:
			algo = 0x00011106;
			break;

		default:
			break;
		}
		return algo;
	}
}
