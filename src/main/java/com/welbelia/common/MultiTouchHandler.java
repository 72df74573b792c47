/*
 * Turns a multi-pointer MotionEvent into engine touch calls. HandleEvent maps each affected
 * pointer to game coordinates through GameState, then doTouchDown, doTouchUp or doTouchMove wraps
 * the matching GameState call in a Runnable handed to view.queueEvent. Exceptions from the engine
 * call are swallowed inside that Runnable.
 */
package com.welbelia.common;

import android.view.MotionEvent;

final class MultiTouchHandler
{
		static void HandleEvent(final GSPlayerView view, MotionEvent event)
		{
			int action = event.getAction();

			// Index of the pointer that went down or up, taken from the action bits; for a plain
			// DOWN or UP these bits are 0.
			int pointerIndex = (action & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;

			switch(action & MotionEvent.ACTION_MASK)
			{
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN:
				try
				{
					// Pointer ids are shifted by one so the engine sees ids starting at 1, as the
					// single-touch handler uses.
					doTouchDown(view,GameState.getGameX(event.getX(pointerIndex)), GameState.getGameY(event.getY(pointerIndex)), event.getPointerId(pointerIndex) + 1,event.getPointerCount());
				}
				catch(IllegalArgumentException e)
				{
				}

				break;

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
				try
				{
					// The count is the number of pointers left once this one lifts, e.g. two
					// fingers down with one lifting gives 2 - 1 = 1.
					doTouchUp(view, GameState.getGameX(event.getX(pointerIndex)) , GameState.getGameY(event.getY(pointerIndex)), event.getPointerId(pointerIndex) + 1,event.getPointerCount()-1);
				}
				catch(IllegalArgumentException e)
				{	
				}

				break;

			case MotionEvent.ACTION_CANCEL:
				// A cancel is reported as a touch up of every pointer still down, the last with a
				// remaining count of 0.
				for(int i = 0; i < event.getPointerCount(); i++)
				{
					try
					{
						doTouchUp(view, GameState.getGameX(event.getX(i)) , GameState.getGameY(event.getY(i)), event.getPointerId(i) + 1,event.getPointerCount()-1-i);
					}
					catch(IllegalArgumentException e)
					{
					}
				}

				break;

			case MotionEvent.ACTION_MOVE:
				for(int i = 0; i < event.getPointerCount(); i++)
				{
					try
					{
						doTouchMove(view,GameState.getGameX(event.getX(i)),GameState.getGameY(event.getY(i)), event.getPointerId(i) + 1);
	
					}
					catch(IllegalArgumentException e)
					{
						// This break leaves the pointer loop, so the remaining pointers of this
						// move are not reported.
						break;
					}
				}

				break;
			}
		}
		
		
		static void doTouchDown(final GSPlayerView view, final float x, final float y, final int pointerId,final int count)
		{
			view.queueEvent(new Runnable()
			{
				public void run()
				{
					try
					{
						// view._S is read when the Runnable runs, not when the event arrived.
						GameState.TouchDown(view._S, x, y, pointerId,count);
					}
					catch (Exception e)
					{
					}
				}
			});
		}
		
		static void doTouchUp(final GSPlayerView view, final float x, final float y, final int pointerId,final int count)
		{
			view.queueEvent(new Runnable()
			{
				public void run()
				{
					try
					{
						GameState.TouchUp(view._S, x, y, pointerId,count);
					}
					catch (Exception e)
					{
					}
				}
			});
		}
		
		static void doTouchMove(final GSPlayerView view, final float x, final float y,final int pointerId)
		{
			view.queueEvent(new Runnable()
			{
				public void run()
				{
					try
					{
						GameState.TouchMoved(view._S, x, y,pointerId);
					}
					catch (Exception e)
					{
					}
				}
			});
		}
	}
