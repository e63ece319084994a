/*
 * Tracks whether a pooled object is released, so checkReleased can throw on use after release;
 * only same-package code such as FactoryPools can set the flag.
 */
package pool;

public abstract class ReleaseGuard {
    public static ReleaseGuard create() {
        return new ReleaseGuardImpl();
    }

    private ReleaseGuard() {
    }

    abstract void setReleased(boolean released);

    public abstract void checkReleased();

    private static class ReleaseGuardImpl extends ReleaseGuard {
        /**
         * Volatile, so a flag set on one thread is seen by checks on another.
         */
        private volatile boolean isReleased;

        ReleaseGuardImpl() {
        }

        @Override
        public void setReleased(boolean isReleased) {
            this.isReleased = isReleased;
        }

        @Override
        public void checkReleased() {
            if (isReleased) {
                throw new IllegalStateException("Already released");
            }
        }
    }
}
