/*
 * An empty subclass of ChannelHolder that adds no state or behaviour.
 */
package crypto.model;

public class ChannelHolderExtended extends ChannelHolder {

}
