/*
 * One-method callback with no arguments, so it only signals that entry has ended.
 */
package input;

/**
 * 密码键盘点击“完成”后的回调
 */
public interface InputCallback {
    void onInputResult();
}
