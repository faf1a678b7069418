package eu.tellatro.main.model;

import eu.tellatro.shared.model.DTO;

/**
 * Client-side model of a practice specialization card. It holds no data yet.
 */
public class PracticeSpecializationCardDTO extends DTO {
}
