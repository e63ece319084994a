/*
 * Holds the parts of a key request and joins them into one string; pinEncryptE2E fills every field
 * before passing the header to CryptoUtils.getE2EKey.
 */
package cn.symetor.secapiclient;

public class RequestHeader {
	private String nodeId = "";

	private String serviceCode = "";

	private String clientId = "";

	private byte keyIndex;

	private byte mode;

	public void setKeyIndex(byte keyIndex) {
		this.keyIndex = keyIndex;
	}

	public void setMode(byte mode) {
		this.mode = mode;
	}

	public void setNodeId(String nodeId) {
		this.nodeId = nodeId;
	}

	public void setServiceCode(String serviceCode) {
		this.serviceCode = serviceCode;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}
	
    /**
     * Joins the fields with no separators, and the two bytes are appended as decimal numbers: node
     * 123456, service E00010, client c1, index 1 and mode 1 give 123456E00010c111.
     */
    public  String toRequestString(){
		StringBuilder sb = new StringBuilder();
		sb.append(nodeId);
		sb.append(serviceCode);
		sb.append(clientId);
		sb.append(keyIndex);
		sb.append(mode);
		return sb.toString();
	}
	
}
