package tls;

/**
 * 一次已开始的下载
 */
public interface HttpCall {
}
