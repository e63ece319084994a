package o0;

/**
 * MVP 数据层
 */
public interface MvpModel {
    void release();
}
