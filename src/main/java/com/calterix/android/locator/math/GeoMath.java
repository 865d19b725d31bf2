package com.calterix.android.locator.math;

import java.util.ArrayList;

public class GeoMath {
	
	/**
	 * @return distance in meters between node1 and node2
	 */
	public static float distance(final Pos2D node1, final Pos2D node2) {
		final float xDiff = node1.getX() - node2.getX();
		final float yDiff = node1.getY() - node2.getY();
		return (float) Math.sqrt(xDiff * xDiff + yDiff * yDiff);
	}

	/**
	 * @return Length of Polyline in meters
	 */
	public static float getLength(final Pos2D[] p) {
		float len = 0f;
		int count = p.length;
		// An empty array gives 0, and so does a single point.
		if (count < 1) {
			return len;
		}	
		Pos2D last = p[0];
		for (int a = 1; a < count; a++) {
			Pos2D current = p[a];
			len += distance(last, current);
			last = current;
		}
		return len;
	}
	
	/**
	 * Inserts points along the polyline, one every step
	 * @param p polyline
	 * @param step - in meters
	 * @return start point and the inserted points
	 */
	public static ArrayList<Pos2D> detail(Pos2D[] p, final float step) {
		// step must be positive. Points are spaced by path length, and distance left over at a
		// vertex carries into the next segment. For example, a 10 m segment with step 4 yields
		// points at 4 and 8, and the next point lies 2 m into the following segment. The final
		// vertex is not added.
		ArrayList<Pos2D> result = new ArrayList<Pos2D>();
		int count = p.length;
		if (count < 1) {
			return result;
		}	
		
		Pos2D last = p[0];
		result.add(last);
		float position = step;
		int a=0;
		while (a<p.length) {
			Pos2D current = p[a];
			float dist = distance(last, current);
			// position is the distance still to cover before the next inserted point.
			if (position < dist) {
				// add new point
				final float xDiff = current.getX() - last.getX();
				final float yDiff = current.getY() - last.getY();
				float newX = last.getX() + xDiff * position / dist;
				float newY = last.getY() + yDiff * position / dist;
				Pos2D newPos = new Pos2D(newX, newY);
				result.add(newPos);
				position = step;
				last = newPos;
			}
			else {
				position -= dist;
				// The segment is used up, so the remainder shrinks by its length.
				last = new Pos2D(current);
				a++;
			}
		}

		return result;
	}	
	
}
