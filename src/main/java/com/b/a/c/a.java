package com.b.a.c;

import android.widget.ImageView;

import com.nostra13.universalimageloader.utils.L;

import java.lang.reflect.Field;

/**
 * 此类用于显示图片时，获得对应的 ImageView 的私有属性
 */
public final class a {
	/**
	 * 通过反射获取 ImageView 的某个属性值
	 * 
	 * @param object
	 *            ImageView
	 * @param fieldName
	 *            属性名
	 * @return int 返回的属性值
	 */
	public static int a(Object object, String fieldName) {
		// Stays 0 when the field is missing, not an Integer, or holds zero, a negative value or
		// Integer.MAX_VALUE.
		int value = 0;
		try {
			Field field = ImageView.class.getDeclaredField(fieldName);
			field.setAccessible(true);
			int fieldValue = (Integer) field.get(object);
			if (fieldValue > 0 && fieldValue < Integer.MAX_VALUE) {
				value = fieldValue;
			}

		} catch (Exception e) {
			L.e(e);
		}
		return value;
	}
}
