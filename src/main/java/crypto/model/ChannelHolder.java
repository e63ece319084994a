/*
 * Adds nothing to KeyHolder; its body is empty, giving only a distinct type.
 */
package crypto.model;

public class ChannelHolder extends KeyHolder {

}
