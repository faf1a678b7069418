/*
 * Kinds of achievement list item, passed to AchievementView.bind to choose its presentation.
 */
package eu.tellatro.profile.enums;

public enum AchievementItemType {
    PARENT,
    ACHIEVEMENTS,
    CHALLENGES,
    CHILD
}
