/*
 * Reports only the first pointer of a MotionEvent to the engine, always as pointer id 1, with a
 * touch count of 1 on down and 0 on up or cancel. Coordinates go through GameState before each
 * call is queued on the view.
 */
package com.welbelia.common;

import android.view.MotionEvent;

final class SingleTouchHandler 
{
	static void HandleEvent(final GSPlayerView view, MotionEvent event)
	{
		final float gameX = GameState.getGameX(event.getX());
		final float gameY = GameState.getGameY(event.getY());
		// Action values are compared unmasked, so secondary-pointer actions match no case and are
		// ignored.
		switch (event.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			view.queueEvent(new Runnable()
			{
				public void run()
				{
					try
					{
						GameState.TouchDown(view._S, gameX, gameY, 1,1);
					}
					catch (Exception e)
					{
					}
				}
			});

			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			view.queueEvent(new Runnable()
			{
				public void run()
				{
					try
					{
						GameState.TouchUp(view._S, gameX, gameY, 1,0);
					}
					catch (Exception e)
					{
					}
				}
			});

			break;

		case MotionEvent.ACTION_MOVE:
			view.queueEvent(new Runnable()
			{
				public void run()
				{
					try
					{
						GameState.TouchMoved(view._S, gameX, gameY,1);
					}
					catch (Exception e)
					{
					}
				}
			});

			break;
		}
	}
}
