/*
 * Declares an enum of disc image formats, with an error value among them, and two fixed byte
 * sequences kept as private constants.
 */
package com.allenia.jdctools;

public class jDCTool{

	public enum DCImgFormat{
		FORMAT_GDI,
		FORMAT_CDI,
		FORMAT_CHD,
		FORMAT_ERR
	};

	private static final byte[] syncPatternA = new byte[]{
			0x00, 0x00, 0x01, 0x00, 0x00, 0x00, -1, -1,
			-1, -1, 0x00, 0x00, 0x01, 0x00, 0x00, 0x00,
			-1, -1, -1, -1
	};

	private static final byte[] syncPatternB = new byte[]{
			0x00, -1, -1, -1, -1, -1, -1, -1, -1
	};
}
