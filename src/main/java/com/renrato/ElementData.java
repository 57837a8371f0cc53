/*
 * Holds one parsed layout element: kind, source, background, bounds and text styling.
 */
package com.renrato;

class ElementData {
	String type;
	String src;
	String bgColor;
	int x;
	int y;
	int width;
	int height;

	String textColor;
	int textSize;
	int bold;
	int wrap;
	int italic;
	int underline;
}
