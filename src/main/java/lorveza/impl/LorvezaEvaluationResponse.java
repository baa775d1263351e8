/*
 * Wraps an evaluation Answer and its measured Duration as the engine's response. Only the allow
 * and explicit-deny checks, the timing and toString draw on these fields; the remaining methods
 * return constant null or false.
 */
package lorveza.impl;

import com.amazon.balsa.engine.EvaluationResponse;
import com.amazon.balsa.engine.MatchContext;
import com.amazon.balsa.proto.Balsa;

import java.time.Duration;
import java.util.List;

/**
 * Response object returned by Lorveza in response to an evaluation query.
 */
final class LorvezaEvaluationResponse implements EvaluationResponse {
    private final Answer answer;
    private final Duration evaluationTime;

    LorvezaEvaluationResponse(Answer answer, Duration evaluationTime) {
        this.answer = answer;
        this.evaluationTime = evaluationTime;
    }

    @Override
    public boolean isAllowed() {
        // This compares by identity against a single constant, so for any answer other than ALLOW
        // or EXPLICIT_DENY both this and isExplicitDeny return false.
        return answer == Answer.ALLOW;
    }

    @Override
    public boolean isExplicitDeny() {
        return answer == Answer.EXPLICIT_DENY;
    }

    @Override
    public List<Balsa.StatementBlock> matchedStatements() {
        return null;
    }

    @Override
    /**
     * Elapsed time, in microseconds.
     */
    public long getEvaluationTime() {
        // Integer division truncates toward zero: 2,500,000 ns gives 2500 µs, and 999 ns gives 0.
        return evaluationTime.toNanos() / 1000;
    }

    @Override
    public MatchContext getMatchContext() {
        return null;
    }

    @Override
    public boolean hasDebugInfo() {
        return false;
    }

    @Override
    public Throwable getRootEvaluationError() {
        return null;
    }

    @Override
    public boolean isLegacyModeResultMismatch() {
        return false;
    }

    @Override
    public String toString() {
        return answer.toString();
    }
}
