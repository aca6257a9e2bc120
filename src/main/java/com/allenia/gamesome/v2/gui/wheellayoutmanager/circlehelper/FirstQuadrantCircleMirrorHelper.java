/*
 * Holds a tag constant and a package-visible enum of three mirroring actions, with no further
 * behaviour.
 */
package com.allenia.gamesome.v2.gui.wheellayoutmanager.circlehelper;

public class FirstQuadrantCircleMirrorHelper {

	private static final String TAG = FirstQuadrantCircleMirrorHelper.class.getSimpleName();

	enum Action {
		MIRROR_2ND_OCTANT,
		MIRROR_2ND_QUADRANT,
		MIRROR_2ND_SEMICIRCLE
	}
}
