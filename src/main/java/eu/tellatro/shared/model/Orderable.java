/*
 * Gives types an integer order and makes any two Orderable values comparable.
 */
package eu.tellatro.shared.model;

public interface Orderable extends Comparable<Orderable> {
    int getOrder();
}
