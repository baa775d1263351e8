/*
 * Wraps an evaluation outcome, either an Answer or a failure, and turns it into a
 * LorvezaEvaluationResponse with a duration.
 */
package lorveza.impl;

import com.amazon.balsa.engine.EvaluationResponse;

import java.time.Duration;

class EvalResult {
    private final Answer answer;

    EvalResult(Answer answer) {
        this.answer = answer;
    }

    EvalResult(Throwable error) {
        this.answer = null;
    }

    /**
     * A missing answer, as after a failure, reads as IMPLICIT_DENY.
     */
    Answer getAnswer() {
        return answer != null ? answer : Answer.IMPLICIT_DENY;
    }

    EvaluationResponse toEvaluationResponse(Duration duration) {
        return new LorvezaEvaluationResponse(getAnswer(), duration);
    }
}
