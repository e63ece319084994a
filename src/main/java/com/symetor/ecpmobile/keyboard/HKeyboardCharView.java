/*
 * Shows a QWERTY letter keyboard with a number row inside a layout inflated from a resource, and
 * reports key presses to a KeyboardClickListener. The label arrays are the shared state:
 * resetLayout, shuffleLayout and applyCase replace or rewrite them, and bindLabels copies them
 * onto the buttons by index. Shift toggles the case of the letter labels only. onAttachedToWindow
 * forces lowercase and an unshifted shift icon each time the view is attached, so a case change
 * does not survive the view being removed and added again.
 */
package com.symetor.ecpmobile.keyboard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import res.ImageResIds;
import res.KeyboardClickListener;
import res.LayoutIds;
import res.ViewIds;

public class HKeyboardCharView extends LinearLayout implements View.OnClickListener {
    //  数字行的10个键
    private int[] numberButtonIds = new int[]{ViewIds.charNumKey1, ViewIds.charNumKey2, ViewIds.charNumKey3, ViewIds.charNumKey4, ViewIds.charNumKey5,
            ViewIds.charNumKey6, ViewIds.charNumKey7, ViewIds.charNumKey8, ViewIds.charNumKey9, ViewIds.charNumKey0};
    //  字母键盘的26个键
    private int[] letterButtonIds = new int[]{ViewIds.letterRow1Key1, ViewIds.letterRow1Key2, ViewIds.letterRow1Key3, ViewIds.letterRow1Key4, ViewIds.letterRow1Key5,
            ViewIds.letterRow1Key6, ViewIds.letterRow1Key7, ViewIds.letterRow1Key8, ViewIds.letterRow1Key9, ViewIds.letterRow1Key10,
            ViewIds.letterRow2Key1, ViewIds.letterRow2Key2, ViewIds.letterRow2Key3, ViewIds.letterRow2Key4, ViewIds.letterRow2Key5, ViewIds.letterRow2Key6,
            ViewIds.letterRow2Key7, ViewIds.letterRow2Key8, ViewIds.letterRow2Key9,
            ViewIds.letterRow3Key1, ViewIds.letterRow3Key2, ViewIds.letterRow3Key3, ViewIds.letterRow3Key4, ViewIds.letterRow3Key5, ViewIds.letterRow3Key6, ViewIds.letterRow3Key7};
    //  数字按钮标签
    private String[] numberLabels = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "0"};
    //  字母按钮标签
    private String[] letterLabels = {"q", "w", "e", "r", "t", "y", "u", "i", "o", "p",
            "a", "s", "d", "f", "g", "h", "j", "k", "l",
            "z", "x", "c", "v", "b", "n", "m"};
    //  大小写字母切换标识
    private boolean shifted = false;
    //  密度
    private float density = 0;
    //  监听器
    private KeyboardClickListener keyboardListener;

    /**
     * The layout is inflated here but labels and click listeners are only bound later, by
     * resetLayout, shuffleLayout or onAttachedToWindow, so the keys stay unbound until one of
     * these runs.
     */
    public HKeyboardCharView(Context context, float density) {
        super(context);
        this.density = density;
        //  加载键盘布局
        LayoutInflater.from(context).inflate(LayoutIds.charKeyboard, this);
    }

    /**
     * Rewrites letterLabels in place, so the case change persists until the array is replaced or
     * lowercased again. Only the 26 letter buttons are relabelled; the number row is left as it
     * is.
     */
    private void applyCase(boolean upper) {
        for (int i = 0; i < letterLabels.length; i++) {
            // toUpperCase/toLowerCase use the default locale.
            letterLabels[i] = upper ? letterLabels[i].toUpperCase() : letterLabels[i].toLowerCase();
        }
        for (int i = 0; i < letterButtonIds.length; i++) {
            //  绑定字母标签，并添加点击监听器
            Button letterButton = (Button) findViewById(letterButtonIds[i]);
            letterButton.setText(letterLabels[i]);
            letterButton.setOnClickListener(this);
        }
    }


    /**
     * Label index i goes to button id index i, so each label array must be no longer than its id
     * array (10 numbers, 26 letters). Listeners are set again on every call; setOnClickListener
     * replaces the previous one, so repeated binding does not stack them.
     */
    private void bindLabels(String[] numberLabelSet, String[] letterLabelSet) {
        for (int i = 0; i < numberLabelSet.length; i++) {
            Button numberButton = (Button) findViewById(numberButtonIds[i]);
            numberButton.setText(numberLabelSet[i]);
            numberButton.setOnClickListener(this);
        }
        for (int i = 0; i < letterLabelSet.length; i++) {
            Button letterButton = (Button) findViewById(letterButtonIds[i]);
            letterButton.setText(letterLabelSet[i]);
            letterButton.setOnClickListener(this);
        }
        findViewById(ViewIds.shiftKey).setOnClickListener(this);
        findViewById(ViewIds.spaceKey).setOnClickListener(this);
        findViewById(ViewIds.charDeleteKey).setOnClickListener(this);
    }

    /**
     * Fresh arrays are built rather than the old ones being reordered, because shuffleLayout and
     * applyCase have changed the old contents.
     */
    public void resetLayout() {
        //  还原键盘
        numberLabels = new String[]{"1", "2", "3", "4", "5", "6", "7", "8", "9", "0"};
        letterLabels = new String[]{"q", "w", "e", "r", "t", "y", "u", "i", "o", "p",
                "a", "s", "d", "f", "g", "h", "j", "k", "l",
                "z", "x", "c", "v", "b", "n", "m"};
        bindLabels(numberLabels, letterLabels);
    }

    /**
     * Each letter row is shuffled on its own, so letters move only within their row: the top 10,
     * middle 9 and bottom 7 still fill positions 0–9, 10–18 and 19–25.
     */
    public void shuffleLayout() {
        //  随机打乱字符
        ThreadLocalRandom tlr = ThreadLocalRandom.current();

        List<String> letterLabelList = new ArrayList<>();
        List<String> labels = Arrays.asList("q", "w", "e", "r", "t", "y", "u", "i", "o", "p");
        Collections.shuffle(labels, tlr);
        letterLabelList.addAll(labels);

        labels = Arrays.asList("a", "s", "d", "f", "g", "h", "j", "k", "l");
        Collections.shuffle(labels, tlr);
        letterLabelList.addAll(labels);

        labels = Arrays.asList("z", "x", "c", "v", "b", "n", "m");
        Collections.shuffle(labels, tlr);
        letterLabelList.addAll(labels);
        //  打乱字母标签
        letterLabels = letterLabelList.toArray(new String[]{});

        // Arrays.asList is backed by numberLabels, so the shuffle reorders that array itself;
        // toArray then stores a copy of it.
        labels = Arrays.asList(numberLabels);
        Collections.shuffle(labels, tlr);
        numberLabels = labels.toArray(new String[]{});
        //  绑定打乱后的标签
        bindLabels(numberLabels, letterLabels);
    }

    /**
     * Called every time the view is attached, for example when the popup switches back to this
     * keyboard, so the keyboard always reappears in lowercase with shift off.
     */
    @Override
    protected void onAttachedToWindow() {
        for (int i = 0; i < letterLabels.length; i++) {
            letterLabels[i] = letterLabels[i].toLowerCase();
        }
        bindLabels(numberLabels, letterLabels);
        //  大小写键重置
        shifted = false;
        ImageView shiftImage = (ImageView) findViewById(ViewIds.shiftKey);
        shiftImage.setImageResource(shifted ? ImageResIds.shiftUpper : ImageResIds.shiftLower);
        super.onAttachedToWindow();
    }

    @Override
    public void onClick(View v) {
        // With no listener every click is ignored, including shift, so the case cannot change
        // until a listener is set.
        if (keyboardListener == null) {
            return;
        }
        int buttonId = v.getId();
        if (buttonId == ViewIds.charDeleteKey) {
            //  删除键
            keyboardListener.onDelete();
        } else if (buttonId == ViewIds.spaceKey) {
            //  用空格输入
            keyboardListener.onInput(" ");
        } else if (buttonId == ViewIds.shiftKey) {
            //  字符大小写切换
            shifted = !shifted;
            ((ImageView) v).setImageResource(shifted ? ImageResIds.shiftUpper : ImageResIds.shiftLower);
            // Any other id is taken to be a letter or number key; its current text, after
            // shuffling or case change, is what gets sent.
            if (shifted) {
                applyCase(true);
            } else {
                applyCase(false);
            }
        } else {
            //  输入按钮文本
            String text = ((Button) v).getText().toString();
            keyboardListener.onInput(text);
        }
    }

    public void setKeyboardClickListener(KeyboardClickListener listener) {
        this.keyboardListener = listener;
    }

    /**
     * Changes only the flag and the shift icon; the letter labels keep their current case.
     */
    public void setUp(boolean isShifted) {
        shifted = isShifted;
        ImageView shiftImage = (ImageView) findViewById(ViewIds.shiftKey);
        shiftImage.setImageResource(shifted ? ImageResIds.shiftUpper : ImageResIds.shiftLower);
    }
}
