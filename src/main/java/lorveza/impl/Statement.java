/*
 * Decides whether one policy statement applies to a request. The principal is checked first, then
 * action, resource and condition together. The principal test accepts four optional block shapes
 * whose results are ORed, each handing off to matchesPrincipalId or matchesPrincipalGroup. Action,
 * resource and condition results are stored in the runtime cache per statement and policy-variable
 * flag, so a cached value skips that work for later principals. A StatementLevelException thrown
 * anywhere below, including from conversions and variable substitution, makes the statement not
 * match.
 */
package lorveza.impl;

import com.amazon.balsa.engine.EvaluationRequest;
import com.amazon.balsa.proto.Balsa;

import java.util.List;
import java.util.Map;
import java.util.Set;

final class Statement {

  static boolean matches(Runtime runtime, Balsa.StatementBlock request, Map<String, Object> principal,
      EvaluationRequest legacyRequest, boolean supportsPolicyVariables) {
    try {
      // The principal is checked before the cache because the cached value does not depend on it;
      // a non-matching principal returns here without touching the cache.
      if (!matchesPrincipal(request, principal)) {
        return false;
      }
      // We can compute these once and reuse for other principals
      {
        Boolean cachedValue = runtime.getCache().actionResourceConditionValue(request,
            supportsPolicyVariables);
        if (cachedValue != null) {
          return cachedValue;
        }
      }
      // && short-circuits, so resource and condition are evaluated only after the action matches,
      // and whatever the chain yields is what gets cached.
      boolean result = matchesAction(request.getActionBlock(), RequestUtil.action(legacyRequest))
          && matchesResource(request.getResourceBlock(), legacyRequest, supportsPolicyVariables)
          && Condition.matches(runtime, request.getConditionBlock(),
              RequestUtil.legacyContext(legacyRequest), supportsPolicyVariables);
      runtime.getCache().putActionResourceConditionValue(request, result, supportsPolicyVariables);
      return result;
    } catch (StatementLevelException e) {
      // TODO: Is this the right thing to do?
      return false;
    }
  }

  /**
   * Applies one provider's list to the request principal. A provider mismatch gives false even
   * when negated; otherwise a hit returns !isNotType and a miss returns isNotType, so a negated
   * list ["111"] with request "222" gives true.
   */
  private static boolean matchesPrincipalId(String requestPrincipal, Balsa.Provider requestProvider,
      boolean isNotType, List<String> allowedPrincipals, Balsa.Provider thisProvider) {
    switch (thisProvider) {
      case AWS:
        if (requestProvider != Balsa.Provider.AWS) {
          return false;
        }
        if (allowedPrincipals.contains("*")) {
          return !isNotType;
        }
        for (String allowedPrincipal : allowedPrincipals) {
          // Dashes are ignored only in this branch, so an allowed "1234-5678" matches a request
          // "12345678".
          if (StringUtil.compareIgnoringDashes(allowedPrincipal, requestPrincipal)) {
            return !isNotType;
          }
        }
        return isNotType;
      case CANONICAL_USER:
        if (requestProvider != Balsa.Provider.CANONICAL_USER) {
          return false;
        }
        if (allowedPrincipals.contains("*")) {
          return !isNotType;
        }
        for (String allowedPrincipal : allowedPrincipals) {
          if (allowedPrincipal.equals(requestPrincipal)) {
            return !isNotType;
          }
        }
        return isNotType;
      // STAR ignores both the request provider and the list.
      case STAR:
        return !isNotType;
      case FEDERATED:
        if (requestProvider != Balsa.Provider.FEDERATED) {
          return false;
        }
        // A non-negated "*" throws, which matches turns into a non-match; a negated "*" excludes
        // every federated principal.
        if (allowedPrincipals.contains("*")) {
          if (!isNotType) {
            throw new StatementLevelException("Federated provider doesn't support non-negated *");
          }
          return false;
        }
        for (String allowedPrincipal : allowedPrincipals) {
          if (allowedPrincipal.equals(requestPrincipal)) {
            return !isNotType;
          }
        }
        return isNotType;
      default:
        // IMPOSSIBLE is not a StatementLevelException, so it is not caught in matches.
        throw Util.IMPOSSIBLE;
    }
  }

  private static boolean matchesPrincipalBlock(Balsa.PrincipalBlock request,
      Map<String, Object> principal) {
    RequestUtil.principalGroups(principal); // TODO: What is the semantics for this?
    return matchesPrincipalId(RequestUtil.principalId(principal),
        RequestUtil.principalProvider(principal), request.getIsNotType(), request.getPrincipalList(),
        request.getProvider());
  }

  /**
   * One negation flag covers all entries; the map matches if any entry's provider list matches,
   * and an empty entry list gives false.
   */
  private static boolean matchesPrincipalMapBlock(Balsa.PrincipalMapBlock map,
      Map<String, Object> principal) {
    boolean isNotType = map.getIsNotType();
    String requestPrincipal = RequestUtil.principalId(principal);
    Balsa.Provider requestProvider = RequestUtil.principalProvider(principal);
    RequestUtil.principalGroups(principal); // TODO: What is the semantics for this?
    for (Balsa.PrincipalMapEntry entryAllowedPrincipals : map.getEntryList()) {
      if (matchesPrincipalId(requestPrincipal, requestProvider, isNotType,
          entryAllowedPrincipals.getPrincipalList(), entryAllowedPrincipals.getProvider())) {
        return true;
      }
    }
    return false;
  }

  /**
   * Only AWS and STAR group providers are accepted. Non-negated, true once any group glob-matches
   * any allowed pattern. Negated, true once some group matches none of the patterns: negated
   * ["dev*"] with {"devs","ops"} is true via "ops", while {"devs"} alone, or no groups, gives
   * false.
   */
  private static boolean matchesPrincipalGroup(Balsa.Provider requestProvider, Set<String> groups,
      boolean isNotType, Balsa.Provider groupProvider, List<String> allowedGroups) {
    switch (groupProvider) {
      case AWS:
        if (requestProvider != Balsa.Provider.AWS) {
          return false;
        }
        if (allowedGroups.contains("*")) {
          return !isNotType;
        }
        groupLoop:
        for (String groupOfPrincipal : groups) {
          // Reaching a null group returns false at once, whatever the negation.
          if (groupOfPrincipal == null) {
            return false;
          }
          for (String allowedGroup : allowedGroups) {
            if (StringUtil.caseSensitiveGlobMatch(allowedGroup, groupOfPrincipal)) {
              if (isNotType) {
                continue groupLoop;
              } else {
                return true;
              }
            }
          }
          if (isNotType) {
            return true;
          }
        }
        return false;
      case STAR:
        return !isNotType;
      case CANONICAL_USER:
      case FEDERATED:
      default:
        throw Util.IMPOSSIBLE;
    }
  }

  private static boolean matchesPrincipalGroupBlock(Balsa.PrincipalGroupBlock request,
      Map<String, Object> principal) {
    return matchesPrincipalGroup(RequestUtil.principalProvider(principal),
        RequestUtil.principalGroups(principal), request.getIsNotType(), request.getProvider(),
        request.getGroupList());
  }

  private static boolean matchesPrincipalGroupMapBlock(Balsa.PrincipalGroupMapBlock map,
      Map<String, Object> principal) {
    boolean isNotType = map.getIsNotType();
    Balsa.Provider requestProvider = RequestUtil.principalProvider(principal);
    Set<String> groupSet = RequestUtil.principalGroups(principal);
    for (Balsa.PrincipalGroupMapEntry entryAllowedPrincipals : map.getEntryList()) {
      if (matchesPrincipalGroup(requestProvider, groupSet, isNotType,
          entryAllowedPrincipals.getProvider(), entryAllowedPrincipals.getGroupList())) {
        return true;
      }
    }
    return false;
  }

  /**
   * With none of the four blocks present, no principal matches.
   */
  private static boolean matchesPrincipal(Balsa.StatementBlock request, Map<String, Object> principal) {
    return (request.hasPrincipalBlock() && matchesPrincipalBlock(request.getPrincipalBlock(), principal))
        || (request.hasPrincipalMapBlock()
            && matchesPrincipalMapBlock(request.getPrincipalMapBlock(), principal))
        || (request.hasPrincipalGroupBlock()
            && matchesPrincipalGroupBlock(request.getPrincipalGroupBlock(), principal))
        || (request.hasPrincipalGroupMapBlock()
            && matchesPrincipalGroupMapBlock(request.getPrincipalGroupMapBlock(), principal));
  }

  /**
   * A missing action never matches, even when negated. Matching is a case-insensitive glob, so
   * "svc:Get*" accepts "SVC:GETITEM".
   */
  private static boolean matchesAction(Balsa.ActionBlock request, String requestAction) {
    if (requestAction == null) {
      return false;
    }
    boolean isNotType = request.getIsNotType();
    for (String action : request.getActionList()) {
      if (StringUtil.caseInsensitiveGlobMatch(action, requestAction)) {
        return !isNotType;
      }
    }
    return isNotType;
  }
  
  /**
   * An ARN is rebuilt from its five fields, so partition p, vendor v, region r, namespace n and
   * relative id x give "arn:p:v:r:n:x".
   */
  private static String resourceValueToString(Balsa.ResourceValue requestValue) {
    switch (requestValue.getType()) {
      case ARN:
        Balsa.Arn arn = requestValue.getArn();
        return String.format("arn:%s:%s:%s:%s:%s", arn.getPartition(), arn.getVendor(),
            arn.getRegion(), arn.getNamespace(), arn.getRelativeId());
      case STRING:
        return requestValue.getString();
      default:
        throw Util.IMPOSSIBLE;
    }
  }
  
  /**
   * Each pattern is matched case-sensitively after optional variable substitution, and the first
   * hit returns !isNotType. A null request resource fails every pattern and an empty list has
   * none, so both yield isNotType.
   */
  static boolean matchesResource(Balsa.ResourceBlock request,
      EvaluationRequest legacyRequest, boolean supportsPolicyVariables) {
    // TODO: Precompile if not using policy variables?
    boolean isNotType = request.getIsNotType();
    for (Balsa.ResourceValue requestValue : request.getResourceList()) {
      if (StringUtil.resourceMatch(resourceValueToString(requestValue),
          RequestUtil.resource(legacyRequest), RequestUtil.legacyContext(legacyRequest),
          supportsPolicyVariables)) {
        return !isNotType;
      }
    }
    return isNotType;
  }
}
