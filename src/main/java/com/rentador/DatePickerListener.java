/*
 * Callback interface that receives a selected date as a string.
 */
package com.rentador;

/**
 * 时间选择监听器
 */
public interface DatePickerListener {
	void onSelectDate(String date);
}
