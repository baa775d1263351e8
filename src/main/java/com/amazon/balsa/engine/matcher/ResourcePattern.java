/*
 * Parses a policy resource pattern once and matches resource strings against it. The constructor
 * records whether the pattern's prefix looks like an ARN. It then splits the pattern into up to
 * six segments, or a single one otherwise, validating any ${...} variables as it goes. It also
 * notes whether the pattern is all '*' and whether variables should be evaluated. matchesResource
 * then tries, in order, the all-'*' shortcut, per-segment ARN matching and whole-string matching
 * through ConditionUtil.
 */
package com.amazon.balsa.engine.matcher;

import com.amazon.balsa.engine.matcher.conditions.ConditionUtil;
import com.amazon.balsa.error.InvalidPolicyException;
import com.amazon.balsa.error.MissingValueException;
import com.amazon.balsa.proto.Balsa;
import com.amazon.balsa.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/*
 * A resource pattern from a policy.
 *
 * Patterns whose prefix up to the first ':' wildcard-matches "arn:" are split into at most six
 * ':'-delimited segments (arn, partition, service, region, account, resource); the last segment
 * keeps the rest of the string, including any further ':'.
 *
 * When such a pattern is matched against a resource that starts with "arn:" and also splits into
 * six segments, each segment is matched separately. Otherwise the whole pattern is matched against
 * the whole resource.
 */
final class ResourcePattern {

  /**
   * Immutable wrapper around one non-null segment string. Equality and hash follow the string, so
   * a parsed segment equals EMPTY or WILDCARD when its text is "" or "*".
   */
  static final class Segment {
    /**
     * Shared instance used for a trailing empty segment, and for absent pattern segments when the
     * last pattern segment does not end in '*'.
     */
    private static final Segment EMPTY = new Segment("");
    private static final Segment WILDCARD = new Segment("*");
    private final String segmentString;

    @Override
    public boolean equals(final Object o) {

      if (this == o) {
        return true;
      }
      if (o == null || getClass() != o.getClass()) return false;
      final Segment segment = (Segment) o;
      return segmentString.equals(segment.segmentString);
    }

    @Override
    public int hashCode() {

      return Objects.hash(segmentString);
    }

    Segment(final String segmentString) {
      if (null == segmentString) {
        throw new IllegalArgumentException("segmentString cannot be null");
      }
      this.segmentString = segmentString;
    }

    @Override
    public String toString() {
      return segmentString;
    }

    String getSegmentString() {
      return segmentString;
    }
  }

  /**
   * Variables in patterns are honoured for this version and for any version whose enum number is
   * higher.
   */
  private static final Balsa.Version MIN_VARIABLE_VERSION = Balsa.Version.V_2012_10_17;

  private final String originalPattern;
  private final Balsa.Version version;

  private final boolean looksLikeArn;

  /**
   * Never empty, because parsing always appends a final segment: at most six segments for ARN-like
   * patterns and exactly one otherwise.
   */
  private final List<Segment> segments;

  private final boolean patternMatchesResourceStar;
  private final boolean evaluateVariables;

  List<Segment> getSegments() {
    return segments;
  }

  boolean patternMatchesResourceStar() {
    return patternMatchesResourceStar;
  }

  boolean shouldEvaluateVariablesInPattern() {
    return evaluateVariables;
  }

  boolean looksLikeArn() {
    return looksLikeArn;
  }

  /**
   * Looks only at the prefix through the first ':', so a pattern with no ':' is never ARN-like.
   * For "arn:aws:s3:::b" the prefix is "arn:", and the literal comparison succeeds before any
   * wildcard matching.
   */
  static boolean prefixOfPatternMatchesLiteralArn(String patternString) {
    int colonPos = patternString.indexOf(':');

    if (colonPos == -1) {
      return false;
    }

    final String prefixArnPattern = patternString.substring(0, colonPos + 1);

    return prefixArnPattern.equals("arn:") || StringUtils.wildcardMatch(prefixArnPattern, "arn:");
  }

  // True if the pattern consists only of one or more '*'.
  private static boolean patternMatchesResourceStar(final String patternString) {
    // The empty pattern does not count as all-'*': the loop never runs, allWildcards stays false,
    // and the result is false.
    final int len = patternString.length();
    boolean allWildcards = false;
    for (int i = 0; i < len; ++i) {
      if (patternString.charAt(i) != '*') {
        return false;
      } else {
        allWildcards = true;
      }
    }
    return allWildcards;
  }

  private static boolean areVariableSupportedInBalsaVersion(final Balsa.Version bVersion) {
    // Compares protobuf enum numbers, so this check relies on later versions having larger
    // numbers.
    return bVersion.getNumber() >= MIN_VARIABLE_VERSION.getNumber();
  }

  ResourcePattern(final String patternString, final Balsa.Version bVersion)
      throws InvalidPolicyException {

    if (null == patternString) {
      throw new IllegalArgumentException("patternString should not be null");
    }

    if (null == bVersion) {
      throw new IllegalArgumentException("version cannot be null");
    }

    this.originalPattern = patternString;

    this.version = bVersion;

    this.looksLikeArn = prefixOfPatternMatchesLiteralArn(patternString);

    this.segments =
        parsePatternStringAndPopulateSegments(
            patternString, this.version, looksLikeArn ? Segments.MAX_ARN_PARTS : 1);

    this.patternMatchesResourceStar = patternMatchesResourceStar(patternString);

    // Variables are evaluated only when the version allows them and the raw text contains "${";
    // otherwise ConditionUtil is called with evaluation turned off.
    this.evaluateVariables = areVariableSupportedInBalsaVersion(bVersion) && patternString.contains("${");
  }

  public boolean matchesResource(final String resource, final Map<String, Object> context)
      throws InvalidPolicyException, MissingValueException {

    if (resource == null) {
      return false;
    }

    // A pattern of only '*' matches any resource.
    if (patternMatchesResourceStar) {
      return true;
    }

    // Both sides must look like ARNs, and the resource must split into all six parts. For example,
    // "arn:aws:s3" yields three segments and falls through to whole-string matching.
    if (this.looksLikeArn() && resource.startsWith("arn:")) {
      final List<Segment> resourceArnSegments = parseArnLikeIdentifierIntoSegments(resource);
      if (resourceArnSegments.size() == Segments.MAX_ARN_PARTS) {
        return matchesArn(resourceArnSegments, context);
      }
    }

    // Fall back to matching the whole pattern against the whole resource.
    return ConditionUtil.getConditionValue(this.originalPattern, this.evaluateVariables)
        .matches(resource, context, null, true, this.evaluateVariables, false);
  }

  private boolean matchesArn(
      final List<Segment> arnSegmentsForMatching, final Map<String, Object> context)
      throws InvalidPolicyException, MissingValueException {

    final List<Segment> patternArnSegments = this.segments;

    final int nPatternSegments = patternArnSegments.size();

    boolean justMatchedWholeSuffix;

    // The parser always returns at least one segment, so this reads the last pattern segment. For
    // "arn:aws:s3:*" that segment is "*", so the absent account and resource segments become
    // wildcards. For "arn:aws:s3:" it is empty, so the absent segments are compared against an
    // empty pattern.
    justMatchedWholeSuffix = nPatternSegments > 0 && patternArnSegments.get(nPatternSegments - 1).segmentString.endsWith("*");

    // Pattern segments missing at the end are treated as '*' if the last one ends with '*', else as empty.
    final Segment missingSegment = justMatchedWholeSuffix ? Segment.WILDCARD : Segment.EMPTY;

    boolean matched = true;

    // Stops at the first segment that fails. Each of the six resource segments is compared with
    // the pattern segment at the same index.
    for (int segmentIndex = 0;
         segmentIndex < Segments.MAX_ARN_PARTS && matched;
         ++segmentIndex) {
      final Segment resourceSegment = arnSegmentsForMatching.get(segmentIndex);
      final Segment arnPatternSegment =
          segmentIndex < nPatternSegments ? patternArnSegments.get(segmentIndex) : missingSegment;

      // Each pattern segment gets its own condition value and sees only the matching resource
      // segment, so a '*' cannot reach across a ':' separator.
      matched &=
          ConditionUtil.getConditionValue(arnPatternSegment.getSegmentString(), this.evaluateVariables)
              .matches(resourceSegment.getSegmentString(), context, null, true, this.evaluateVariables, false);
    }
    return matched;
  }

  // Splits the pattern into at most maxResourceSegments ':'-delimited segments, skipping ':'
  // inside ${...} variables when the version supports them.
  static List<Segment> parsePatternStringAndPopulateSegments(
      final String patternString, final Balsa.Version version, final int maxResourceSegments)
      throws InvalidPolicyException {
    // A maxResourceSegments of 1 turns off splitting, because the size check below can then never
    // pass.
    if (maxResourceSegments < 1) {
      throw new IllegalArgumentException("This indicates a bug. Should not occur");
    }

    if (null == version) {
      throw new IllegalArgumentException("version cannot be null");
    }

    if (null == patternString) {
      throw new IllegalArgumentException("patternString cannot be null");
    }

    int stringLen = patternString.length();
    int segmentStart = 0;
    final List<Segment> patternSegments = new ArrayList<>(Segments.MAX_ARN_PARTS);
    for (int i = 0; i < stringLen; ++i) {
      char chr = patternString.charAt(i);
      // Once maxResourceSegments - 1 segments exist, any further ':' stays in the final segment.
      // For example, "arn:aws:s3:::b:c" ends with the segment "b:c".
      if (chr == ':' && patternSegments.size() < maxResourceSegments - 1) {
        patternSegments.add(new Segment(patternString.substring(segmentStart, i)));
        segmentStart = i + 1;
      } else if (chr == '$') {
        if (i + 1 < stringLen
            && patternString.charAt(i + 1) == '{'
            && areVariableSupportedInBalsaVersion(version)) {
          // matchVariable returns the index of the closing '}', and the loop's ++i moves past it.
          // A malformed variable throws InvalidPolicyException.
          i = matchVariable(patternString, i);
        }
      }
    }
    // A pattern that is empty or ends with ':' gets a trailing EMPTY segment.
    if (segmentStart < stringLen) {
      patternSegments.add(new Segment(patternString.substring(segmentStart)));
    } else {
      patternSegments.add(Segment.EMPTY);
    }

    return patternSegments;
  }

  // Returns the index of the closing '}' of the variable starting with "${" at idx.
  static int matchVariable(final String pathPattern, int idx) throws InvalidPolicyException {

    // Accepts "${", a name, and then either "}" or a comma, a single-quoted default and "}", with
    // whitespace allowed between the parts. For "${aws:username}" at index 0, the name runs up to
    // index 14, which holds '}', so 14 is returned.
    final int stringLen = pathPattern.length();

    // Callers must pass an index that sits at "${"; anything else is a programming error rather
    // than a policy error, hence IllegalArgumentException.
    if (idx + 2 > stringLen
        || pathPattern.charAt(idx) != '$'
        || pathPattern.charAt(idx + 1) != '{') {
      throw new IllegalArgumentException("Variable does not start with ${");
    }
    idx += 2;
    idx = matchWhiteSpace(pathPattern, idx);
    idx = matchVariableName(pathPattern, idx);
    idx = matchWhiteSpace(pathPattern, idx);
    // Only ',' or '}' may follow the name, so "${a b}" is rejected here. Reaching the end, as in
    // "${a", passes this check and then fails at the comma check below.
    if (idx < stringLen && pathPattern.charAt(idx) != ',' && pathPattern.charAt(idx) != '}') {
      throw new InvalidPolicyException("Illegal variable declaration");
    }
    if (idx < stringLen && pathPattern.charAt(idx) == '}') {
      return idx;
    }
    if (idx == stringLen || pathPattern.charAt(idx) != ',') {
      throw new InvalidPolicyException("Expected a ,");
    }
    idx++;
    idx = matchWhiteSpace(pathPattern, idx);
    if (idx == stringLen || pathPattern.charAt(idx) != '\'') {
      throw new InvalidPolicyException(
          "Illegal variable declaration. Expected default value beginning with '");
    }
    // For "${x, 'a''b'}" this skips the quoted default, treats the doubled quote as an escaped
    // quote, and lands on the closing '}'. An unterminated default returns the string length,
    // which the next check rejects.
    idx = matchVariableDefaultValue(pathPattern, idx);
    idx = matchWhiteSpace(pathPattern, idx);
    if (idx == stringLen || pathPattern.charAt(idx) != '}') {
      throw new InvalidPolicyException(
          "Illegal variable declaration. Variable doesn't end with }");
    }
    return idx;
  }

  private static int matchVariableName(final String pathPattern, int idx)
      throws InvalidPolicyException {
    final int stringLen = pathPattern.length();
    final int startIdx = idx;
    // The name may contain ':' and other characters; only whitespace, ',' and '}' end it.
    while (idx < stringLen
        && !Character.isWhitespace(pathPattern.charAt(idx))
        && pathPattern.charAt(idx) != ','
        && pathPattern.charAt(idx) != '}') {
      idx++;
    }
    // An empty name, as in "${}" or "${ ,'x'}", is rejected.
    if (idx == startIdx) {
      throw new InvalidPolicyException("Invalid variable name in arn. Refers to empty");
    }
    return idx;
  }

  private static int matchWhiteSpace(final String pathPattern, int idx) {
    final int stringLen = pathPattern.length();
    while (idx < stringLen && Character.isWhitespace(pathPattern.charAt(idx))) {
      idx++;
    }
    return idx;
  }

  // idx is at the opening quote; returns the index after the closing quote ("''" is an escaped quote).
  private static int matchVariableDefaultValue(final String pathPattern, int idx) {
    final int stringLen = pathPattern.length();
    for (++idx; idx < stringLen; ++idx) {
      char charVal = pathPattern.charAt(idx);
      if (charVal == '\'') {
        if (idx + 1 < stringLen && pathPattern.charAt(idx + 1) == '\'') {
          idx++;
        } else {
          return idx + 1;
        }
      }
    }
    return idx;
  }

  /**
   * Splits resource strings like ARN-like patterns, but '$' has no meaning here. Fewer than five
   * ':' gives fewer than six segments, which matchesResource treats as not an ARN.
   */
  static List<Segment> parseArnLikeIdentifierIntoSegments(
      final String arnLikeIdentifer) {
    if (null == arnLikeIdentifer) {
      throw new IllegalArgumentException("arnString cannot be null");
    }

    int stringLen = arnLikeIdentifer.length();
    int segmentStart = 0;
    final List<Segment> patternSegments = new ArrayList<>(Segments.MAX_ARN_PARTS);

    for (int i = 0; i < stringLen; ++i) {
      char chr = arnLikeIdentifer.charAt(i);
      if (chr == ':' && patternSegments.size() < Segments.MAX_ARN_PARTS - 1) {
        patternSegments.add(new Segment(arnLikeIdentifer.substring(segmentStart, i)));
        segmentStart = i + 1;
      }
    }
    // A trailing ':' adds a final EMPTY segment, so "arn:aws:s3:::" still splits into six parts.
    if (segmentStart < stringLen) {
      patternSegments.add(new Segment(arnLikeIdentifer.substring(segmentStart)));
    } else {
      patternSegments.add(Segment.EMPTY);
    }

    return patternSegments;
  }

  // Number of ':'-delimited parts in an ARN.
  private static final class Segments {

    private static final int MAX_ARN_PARTS = 6;
  }
}
