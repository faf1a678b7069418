package eu.tellatro.practice.enums;

/**
 * Which scored tests a result list shows: the performed ones, the missed ones, or the alternative
 * tests of one missed group.
 */
public enum ResultListType {
    PERFORMED,
    MISSED,
    COLLECTION,
}
