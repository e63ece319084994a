/*
 * Declares no members of its own; all behaviour comes from KeyHolder.
 */
package crypto.model;

public class DataHolder extends KeyHolder {

}
