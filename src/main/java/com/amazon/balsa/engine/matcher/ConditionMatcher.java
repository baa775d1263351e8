/*
 * Contract for evaluating one condition operator against a request value, given the policy's
 * condition value, the context map, the request and the policy version; failures surface as
 * AuthorizationException.
 */
package com.amazon.balsa.engine.matcher;

import com.amazon.balsa.engine.EvaluationRequest;
import com.amazon.balsa.error.AuthorizationException;
import com.amazon.balsa.proto.Balsa;

import java.util.Map;

public interface ConditionMatcher {
  boolean matches(
      Balsa.ConditionType operator,
      Object stringValue,
      Balsa.ConditionValue conditionValue,
      Map<String, Object> context,
      EvaluationRequest evaluationRequest,
      Balsa.Version version)
      throws AuthorizationException;
}
