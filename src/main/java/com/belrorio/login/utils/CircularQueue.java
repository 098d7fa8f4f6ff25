/*
 * A rotating list: dequeue returns the head and moves it to the tail, so items are never removed
 * and repeated calls cycle through them in order.
 */
package com.belrorio.login.utils;

import java.util.LinkedList;

public class CircularQueue {
    private LinkedList m_list = new LinkedList();

    public boolean isEmpty() {
        return ( (m_list != null) && (m_list.size() == 0));
    }

    public void enqueue(Object item) {
        m_list.add(item);
    }

    public Object dequeue() {
        Object objReturn = null;

        // Returns null on an empty queue.
        if (m_list.size() != 0) {
            objReturn = m_list.removeFirst();
            enqueue(objReturn);
        }

        return objReturn;
    }

    public void clear() {
        m_list.clear();
    }
}
