/*
 * Builds a grid of Buttons, the 32 symbols plus a delete key at ten per row, and sends each press
 * to a KeyboardClickListener. Shuffling only rewrites the labels. Because onClick sends a button's
 * current text, the input always matches what is shown.
 */
package com.symetor.ecpmobile.keyboard;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import res.KeyboardClickListener;

/**
 * 符号键盘：每行10个键，按键输入自己的按钮文本，乱序只改写按钮文本
 */
public class HKeyboardSymbolView extends LinearLayout implements View.OnClickListener {
    //  符号按钮标签
    private static final String[] SYMBOLS = {"!", "@", "#", "$", "%", "^", "&", "*", "(", ")",
            "-", "_", "=", "+", "[", "]", "{", "}", "\\", "|",
            ";", ":", "'", "\"", ",", ".", "<", ">", "/", "?", "`", "~"};
    private List<Button> symbolButtons = new ArrayList<>();
    private Button deleteButton;
    //  监听器
    private KeyboardClickListener keyboardListener;

    public HKeyboardSymbolView(Context context, float density) {
        super(context);
        setOrientation(VERTICAL);
        LinearLayout row = null;
        // Runs one step past the last symbol to add the delete key. The 33 keys give rows of 10,
        // 10, 10 and 3, and the last row holds two symbols and delete.
        for (int i = 0; i <= SYMBOLS.length; i++) {
            if (i % 10 == 0) {
                row = new LinearLayout(context);
                addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
            Button key = new Button(context);
            key.setAllCaps(false);
            key.setMinWidth(0);
            key.setMinimumWidth(0);
            key.setOnClickListener(this);
            // Equal weights share the row width, and the height is 14 times density.
            row.addView(key, new LayoutParams(0, (int) (density * 14), 1));
            if (i < SYMBOLS.length) {
                symbolButtons.add(key);
            } else {
                //  删除键
                key.setText("删除");
                deleteButton = key;
            }
        }
        // Labels are set once in the standard order; the buttons themselves never move.
        resetSymbols();
    }

    private void bindLabels(List<String> labels) {
        for (int i = 0; i < symbolButtons.size(); i++) {
            symbolButtons.get(i).setText(labels.get(i));
        }
    }

    public void resetSymbols() {
        bindLabels(Arrays.asList(SYMBOLS));
    }

    public void shuffleSymbols() {
        List<String> labels = new ArrayList<>(Arrays.asList(SYMBOLS));
        // Shuffles a copy, so SYMBOLS keeps its order for resetSymbols.
        Collections.shuffle(labels, ThreadLocalRandom.current());
        bindLabels(labels);
    }

    @Override
    public void onClick(View v) {
        if (keyboardListener == null) {
            return;
        }
        // The delete key is told apart by identity, not by its text. Without a listener, presses
        // are ignored.
        if (v == deleteButton) {
            keyboardListener.onDelete();
        } else {
            keyboardListener.onInput(((Button) v).getText().toString());
        }
    }

    public void setKeyboardClickListener(KeyboardClickListener listener) {
        this.keyboardListener = listener;
    }
}
