/*
 * An empty DataHolder subtype with no fields or methods of its own.
 */
package crypto.model;

public class DataHolderB extends DataHolder {

}
