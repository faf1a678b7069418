package eu.tellatro.question.model;

import eu.tellatro.shared.model.DTO;

import java.util.Map;

/**
 * A timed bonus question. answers maps each answer id, sent back when chosen, to its button text.
 */
public class QuestionDTO extends DTO {

    protected String id;
    protected String title;
    protected String question;
    /**
     * Seconds allowed for answering.
     */
    protected int time;
    protected Map<String, String> answers;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getQuestion() {
        return question;
    }

    public int getTime() {
        return time;
    }

    public Map<String, String> getAnswers() {
        return answers;
    }
}
