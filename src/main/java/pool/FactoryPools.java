/*
 * Wraps Android support pools so that acquire never comes back empty-handed: when the delegate has
 * nothing stored, a factory makes a new object. On release, a resetter clears the object before it
 * goes back to the delegate. For Poolable objects, the guard is marked unreleased on acquire and
 * released on release, which lets checkReleased catch use after release. simplePool and
 * synchronizedPool serve Poolable types without a reset step; the list pools serve lists that are
 * cleared on release.
 */
package pool;

import android.support.v4.util.Pools;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class FactoryPools {

    private static final String TAG = "FactoryPools";

    /**
     * Lets FactoryPool flip the object's guard flag on acquire and release.
     */
    public interface Poolable {
        /** Returns the {@link ReleaseGuard} associated with this object. */
        ReleaseGuard getGuard();
    }

    public interface Factory<T> {
        T create();
    }

    public interface Resetter<T> {
        void reset(T object);
    }

    private static final class FactoryPool<T> implements Pools.Pool<T> {
        private final Factory<T> factory;
        private final Resetter<T> resetter;
        private final Pools.Pool<T> delegate;

        FactoryPool(Pools.Pool<T> pool, Factory<T> factory, Resetter<T> resetter) {
            this.delegate = pool;
            this.factory = factory;
            this.resetter = resetter;
        }

        /**
         * The guard is cleared for reused and newly created objects alike, so a recycled object is
         * usable again.
         */
        @Override public T acquire() {
            T result = delegate.acquire();
            if (result == null) {
                result = factory.create();
                if (Log.isLoggable(TAG, Log.VERBOSE)) {
                    Log.v(TAG, "Created new " + result.getClass());
                }
            }
            if (result instanceof Poolable) {
                ((Poolable) result).getGuard().setReleased(false);
            }
            return result;
        }

        /**
         * The guard is set and the object reset before the delegate is asked, so both happen even
         * when the delegate refuses the instance, for example because it is full. The delegate's
         * result is returned.
         */
        @Override public boolean release(T instance) {
            if (instance instanceof Poolable) {
                ((Poolable) instance).getGuard().setReleased(true);
            }
            resetter.reset(instance);
            return delegate.release(instance);
        }
    }

    /**
     * Pairs the pool with the shared no-op resetter, so Poolable objects keep their state on
     * release.
     */
    private static <T extends Poolable> Pools.Pool<T> createPool(
            Pools.Pool<T> pool, Factory<T> factory) {
        return newPool(pool, factory, FactoryPools.<T>noOpResetter());
    }


    private static <T> Pools.Pool<T> newPool(Pools.Pool<T> pool, Factory<T> factory,
                                             Resetter<T> resetter) {
        return new FactoryPool<>(pool, factory, resetter);
    }

    /**
     * The unchecked cast is harmless because this reset ignores its argument; one instance serves
     * every type.
     */
    @SuppressWarnings("unchecked")
    private static <T> Resetter<T> noOpResetter() {
        return (Resetter<T>) NO_OP_RESETTER;
    }

    private static final Resetter<Object> NO_OP_RESETTER =
            new Resetter<Object>() {
                @Override public void reset(Object object) {
                    // do nothing
                }
            };

    /**
     * Backed by an unsynchronized pool; size limits how many released objects are kept, not how
     * many may be acquired.
     */
    public static  <T extends Poolable> Pools.Pool<T> simplePool(int size,
                                                                       Factory<T> factory) {
        return createPool(new Pools.SimplePool<T>(size), factory);
    }

    /**
     * Same as simplePool, but the delegate synchronizes its acquire and release.
     */
    public static <T extends Poolable> Pools.Pool<T> synchronizedPool(int size,
                                                                            Factory<T> factory) {
        return createPool(new Pools.SynchronizedPool<T>(size), factory);
    }

    public static <T> Pools.Pool<List<T>> listPool() {
        // Uses a default capacity of 20 stored lists.
        return listPoolOfSize(20);
    }

    /**
     * Lists are cleared on release, so a reused list starts empty. Plain lists are not Poolable,
     * so no guard is involved.
     */
    public static <T> Pools.Pool<List<T>> listPoolOfSize(int size) {
        return newPool(
                new Pools.SynchronizedPool<List<T>>(size),
                new Factory<List<T>>() {
                    @Override public List<T> create() {
                        return new ArrayList<T>();
                    }
                },
                new Resetter<List<T>>() {
                    @Override public void reset(List<T> object) {
                        object.clear();
                    }
                }
        );
    }

}
