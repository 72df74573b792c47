/*
 * Callbacks for surface creation, resizing to a width and height, and new textures.
 */
package com.welbelia.common;

interface RenderHelper 
{
	void onSurfaceChanged(int width, int height);
	void onSurfaceCreated();
	void onNewTexture();
}
