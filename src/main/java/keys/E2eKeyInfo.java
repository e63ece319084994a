/*
 * Public-field holder that ties a parsed key record to its mode, key index, node, service and
 * client identifiers.
 */
package keys;

public class E2eKeyInfo {
	public byte mode;
	public byte keyIndex;
	public String nodeId;
	public String serviceCode;
	public String clientId;
	public ClientKeyInfo keyInfo;
}
