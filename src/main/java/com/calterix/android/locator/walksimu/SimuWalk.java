/*
 * Keeps walk items as a queue that is read from the front, with add and getNext synchronized on
 * the walk. merge combines two walks into one ordered by timestamp and empties both inputs while
 * doing so, and toXML wraps all items in a measure element.
 */
package com.calterix.android.locator.walksimu;

import java.util.ArrayList;

public class SimuWalk {

    public SimuWalk() {
        this.items = new ArrayList<SimuWalkItem>();
    }

    synchronized int size() {
        return items.size();
    }

    public synchronized void add(SimuWalkItem item) {
        items.add(item);
    }

    public synchronized SimuWalkItem getNext() {
        SimuWalkItem result = null;
        if (items.size() > 0) {
            result = items.get(0);
            // Removing index 0 shifts the rest, so the items come out in insertion order; getNext
            // returns null once the walk is empty.
            items.remove(0);
        }

        return result;
    }

    /**
     * Assumes each input is already in ascending timestamp order, and drains both through getNext.
     */
    public static SimuWalk merge(SimuWalk first, SimuWalk second) {
        SimuWalk result = new SimuWalk();
        SimuWalkItem frontFirst = first.getNext();
        SimuWalkItem frontSecond = second.getNext();

        while ((frontFirst != null) && (frontSecond != null)) {
            // On equal timestamps the second walk's item goes first; e.g. first [1,5] and second
            // [3,5] give 1, 3, 5 from second, then 5 from first.
            if (frontFirst.getTimestamp() < frontSecond.getTimestamp()) {
                result.add(frontFirst);
                frontFirst = first.getNext();
            } else {
                result.add(frontSecond);
                frontSecond = second.getNext();
            }
        }

        // clear not done first
        while (frontFirst != null) {
            result.add(frontFirst);
            frontFirst = first.getNext();
        }

        // clear not done second
        while (frontSecond != null) {
            result.add(frontSecond);
            frontSecond = second.getNext();
        }

        return result;
    }

    public String toXML() {
        StringBuilder resultBuilder = new StringBuilder();

        resultBuilder.append("<measure>");
        for (SimuWalkItem currentItem : items) {
            resultBuilder.append(currentItem.toXML());
        }
        resultBuilder.append("</measure>");

        return resultBuilder.toString();
    }

    // #############################################################################################
    // ##### member
    private ArrayList<SimuWalkItem> items;
}
