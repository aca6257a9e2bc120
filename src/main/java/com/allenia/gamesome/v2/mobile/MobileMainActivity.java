/*
 * Subclasses MainActivity without adding or overriding anything.
 */
package com.allenia.gamesome.v2.mobile;

public class MobileMainActivity extends MainActivity {

}
