/*
 * Shared default level; not final, so reassignment affects later readers.
 */
package config;

public class Defaults
{
    public static int DEFAULT_LEVEL = 1;
}
