/*
 * An empty KeyHolder subtype that declares no state.
 */
package crypto.model;

public class SecretHolder extends KeyHolder {
	
}
