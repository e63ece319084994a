/*
 * An empty DataHolder subtype whose only difference is its type.
 */
package crypto.model;

public class DataHolderA extends DataHolder {

}
