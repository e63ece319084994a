/*
 * Three key events: text entered, delete pressed and done pressed.
 */
package res;

/**
 * 密码键盘按键监听
 */
public interface KeyboardClickListener {
    void onInput(String text);

    void onDelete();

    void onDone();
}
