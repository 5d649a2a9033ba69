/*
 * Formats float values as strings with one or two fractional digits, and one method converts
 * Celsius to Fahrenheit first.
 */
package com.talririo.smartcall.utils;

import java.text.DecimalFormat;

/**
 * 保留一位小数、两位小数
 */
public class DecimalUtil {
    //保留一位小数
    public static String decimalformat(float num) {
        // The pattern requires no integer digit, so 0.5 formats as ".5".
        DecimalFormat df = new DecimalFormat(".0");
        return df.format(num);
    }

    //摄氏度转华氏度（保留一位小数）
    public static String decimalformatFahrenheit(float num) {
        DecimalFormat df = new DecimalFormat(".0");
        // For 25 this gives 25 × 1.8 + 32 = 77, formatted as "77.0".
        float fahrenheitnum = num * 1.8F + 32;
        return df.format(fahrenheitnum);
    }

    //保留两位小数
    public static String decimalformat2pointer(float num) {
        DecimalFormat df = new DecimalFormat(".00");
        return df.format(num);
    }
}
