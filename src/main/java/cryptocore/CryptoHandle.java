package cryptocore;

/**
 * Session handle of a CryptoAlgorithm, from openSession to closeSession.
 */
public abstract class CryptoHandle {
}
