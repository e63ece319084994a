package o0;

/**
 * MVP 视图层
 */
public interface MvpView {
}
