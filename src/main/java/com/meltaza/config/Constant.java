/*
 * Holds one application-wide string constant, key, as a public static final field.
 */
package com.meltaza.config;

/*
 * 常量类
 */
public class Constant {
    public static final String key="YOUR_KEY_HERE";

}
