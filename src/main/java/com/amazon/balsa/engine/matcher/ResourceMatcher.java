/*
 * Decides whether a policy resource block covers a requested resource string. The public overload
 * reads a flag on the evaluation request. When the flag is off, it delegates to the deprecated
 * overload, which builds a condition value from each whole resource string. When it is on, each
 * entry becomes a ResourcePattern that can match ARNs segment by segment. Both overloads stop at
 * the first matching entry and invert the result for not-type blocks.
 */
package com.amazon.balsa.engine.matcher;

import com.amazon.balsa.engine.EvaluationRequest;
import com.amazon.balsa.engine.matcher.conditions.ARNHelper;
import com.amazon.balsa.engine.matcher.conditions.ConditionUtil;
import com.amazon.balsa.error.AuthorizationException;
import com.amazon.balsa.proto.Balsa;

import java.util.Map;

public class ResourceMatcher {

  private ResourceMatcher() {}

  @Deprecated
  public static boolean matchResource(
      Balsa.ResourceBlock block, String resource, Map<String, Object> context, Balsa.Version version)
      throws AuthorizationException {
    boolean matched = false;
    // Variables are evaluated only for exactly V_2012_10_17, whereas ResourcePattern enables them
    // for that version or any version with a higher enum number.
    boolean shouldUseArn = version == Balsa.Version.V_2012_10_17;
    for (Balsa.ResourceValue resourceValue : block.getResourceList()) {
      String resourceString = ARNHelper.convertResourceValueToString(resourceValue);

      matched =
          ConditionUtil.getConditionValue(resourceString, shouldUseArn)
              .matches(resource, context, null, true, shouldUseArn, false);

      if (matched) {
        break;
      }
    }
    return block.getIsNotType() ^ matched;
  }

  public static boolean matchResource(
      final EvaluationRequest evaluationRequest,
      final Balsa.ResourceBlock block,
      final String resource,
      final Balsa.Version version)
      throws AuthorizationException {

    if (false == evaluationRequest.matchArnsUsingDocumentedWildcardSemanticsWithinResources()) {
      return matchResource(block, resource, evaluationRequest.getLegacyContext(), version);
    }

    boolean matched = false;
    Map<String, Object> context = evaluationRequest.getLegacyContext();

    for (final Balsa.ResourceValue resourceValue : block.getResourceList()) {
      String resourcePattern = ARNHelper.convertResourceValueToString(resourceValue);
      matched =
          new ResourcePattern(resourcePattern, version).matchesResource(resource, context);
      if (matched) {
        break;
      }
    }
    return block.getIsNotType() ^ matched;
  }
}
