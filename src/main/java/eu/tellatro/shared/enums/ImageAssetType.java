/*
 * Six constants naming kinds of image asset, with no extra data.
 */
package eu.tellatro.shared.enums;

public enum ImageAssetType {
    CHALLENGE,
    ACHIEVEMENT,
    FEEDBACK_ACHIEVEMENT_ICON,
    FEEDBACK_ICON_ON_PROGRESS_BAR,
    SPECIALIZATION_ITEM,
    CORRECTNESS_ICON,
}
