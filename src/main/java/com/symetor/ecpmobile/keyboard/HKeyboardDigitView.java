/*
 * Shows a ten-key digit pad inflated from a resource and reports each press to a
 * KeyboardClickListener. The constructor binds the labels at once, and resetDigits or
 * shuffleDigits later rebind them in order or in random order.
 */
package com.symetor.ecpmobile.keyboard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import res.KeyboardClickListener;
import res.LayoutIds;
import res.ViewIds;

public class HKeyboardDigitView extends LinearLayout implements View.OnClickListener {
	//	数字键盘按钮IDs
	private int[] digitButtonIds = new int[] { ViewIds.digitKey1, ViewIds.digitKey2, ViewIds.digitKey3, ViewIds.digitKey4, ViewIds.digitKey5, ViewIds.digitKey6, ViewIds.digitKey7, ViewIds.digitKey8, ViewIds.digitKey9, ViewIds.digitKey0 };
	//	数字键盘按钮标签
	private String[] digitLabels = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "0"};
	//	密度
	private float density = 0;

	//	监听器
	private KeyboardClickListener keyboardListener;

	public HKeyboardDigitView(Context context, float density) {
		super(context);
		//	初始化密度
		this.density = density;
		//	加载键盘布局
		LayoutInflater.from(context).inflate(LayoutIds.digitKeyboard, this);
		// Binding in the constructor makes the pad usable without a reset or shuffle call first.
		bindLabels(digitLabels);
	}

	/**
	 * Label i goes to digitButtonIds[i], so the array may hold at most ten labels.
	 */
	private void bindLabels(String[] numberLabels) {
		for (int i = 0; i < numberLabels.length; i++) {
			//	绑定数字按钮标签，并添加点击监听器
			Button numberButton = (Button) findViewById(digitButtonIds[i]);
			numberButton.setText(numberLabels[i]);
			numberButton.setOnClickListener(this);
		}
		findViewById(ViewIds.digitExtraKey).setOnClickListener(this);
		findViewById(ViewIds.digitDeleteKey).setOnClickListener(this);
	}
	
	public void resetDigits() {
		//	还原键盘
		digitLabels = new String[]{"1", "2", "3", "4", "5", "6", "7", "8", "9", "0"};
		bindLabels(digitLabels);
	}
	
	public void shuffleDigits() {
		//	打乱数字标签
		List<String> numberLabelList = Arrays.asList(digitLabels);
		Collections.shuffle(numberLabelList, ThreadLocalRandom.current());
		digitLabels = numberLabelList.toArray(new String[]{});
		bindLabels(digitLabels);
	}
	
	@Override
	public void onClick(View v) {
		if(keyboardListener==null){
			return;
		}
		//	返回按钮文本给输入面板
		int buttonId=v.getId();
		//	如果是删除键
		if(buttonId==ViewIds.digitDeleteKey){
			keyboardListener.onDelete();
		}else{
			String text=((Button) v).getText().toString();
			keyboardListener.onInput(text);
		}
	}

	public void setKeyboardClickListener(KeyboardClickListener listener){
		this.keyboardListener=listener;
	}
}
