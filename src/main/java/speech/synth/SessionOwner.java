/*
 * Declares the single call, resumeNext, a session makes on its owner.
 */
package speech.synth;

/**
 * Owner of speak sessions, told when the prefetched session may start.
 */
interface SessionOwner {
    void resumeNext();
}
