package eu.tellatro.onboarding.event;

/**
 * Posted when the user takes a challenge tip's action, to open the challenge the tip points at.
 * The challenge alert's own OpenChallengeEvent opens the challenge already chosen instead.
 */
public class OpenChallengeAtTooltipEvent {
}
