package eu.tellatro.practice.event;

import eu.tellatro.shared.model.TestResultForScoringDTO;

/**
 * Carries the scored missed-group result whose alternative tests are to be listed.
 */
public class ShowMissedCollectionEvent {

    private TestResultForScoringDTO model;

    public ShowMissedCollectionEvent(TestResultForScoringDTO model) {
        this.model = model;
    }

    public TestResultForScoringDTO getModel() {
        return model;
    }
}
