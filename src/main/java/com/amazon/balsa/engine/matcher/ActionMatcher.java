/*
 * Decides whether a policy action block covers a requested action. A literal "*" entry matches
 * outright; otherwise the entries are wildcard-matched in turn until one succeeds.
 */
package com.amazon.balsa.engine.matcher;

import com.amazon.balsa.proto.Balsa;
import com.amazon.balsa.util.StringUtils;

import java.util.Map;

public class ActionMatcher {

  public static final String WILDCARD_STRING = "*";

  private ActionMatcher() {}

  public static boolean matchAction(
      Balsa.ActionBlock block, String actionString, Map<String, Object> context) {
    boolean matched;
    if (block.getActionList().contains(WILDCARD_STRING)) {
      matched = true;
    } else {
      matched = false;
      for (String actionValue : block.getActionList()) {
        if (StringUtils.wildcardMatch(actionValue, actionString, true)) {
          matched = true;
          break;
        }
      }
    }

    // The not-type flag inverts the outcome, so an empty action list gives false, and a not-type
    // block with no actions matches every action.
    return block.getIsNotType() ^ matched;
  }
}
