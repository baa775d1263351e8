/*
 * Expands policy variables of the form ${name} or ${name, 'default'} in one left-to-right pass
 * driven by the State machine. Text outside variables is copied unchanged, and each variable is
 * resolved from the context map when its closing brace is reached. The result is null when a
 * variable cannot be resolved, and malformed syntax throws StatementLevelException.
 */
package lorveza.impl;

import java.util.Map;

final class Variable {

  /**
   * START_ and AFTER_ states skip whitespace around the name and default; IN_ states collect
   * characters.
   */
  private enum State {
    INIT,

    START_VARIABLE,
    IN_VARIABLE,
    AFTER_VARIABLE,

    START_DEFAULT,
    IN_DEFAULT,
    AFTER_DEFAULT,

    END_VARIABLE,
  }

  static String subst(Map<String, Object> context, String pre, boolean escapeForGlob) {
    StringBuilder resultBuilder = new StringBuilder();

    State state = State.INIT;
    StringBuilder nameBuilder = null;
    StringBuilder defaultBuilder = null;
    for (int i = 0; i < pre.length();) {

      char ch = pre.charAt(i);
      switch (state) {
        case INIT:
          if (ch == '$') {
            // A '$' not followed by '{' is copied literally, so "a$b" is unchanged.
            if (i < pre.length() - 1 && pre.charAt(i + 1) == '{') {
              state = State.START_VARIABLE;
              i += 2;
              continue;
            } else {
              // Ignore
              resultBuilder.append(ch);
            }
          } else {
            resultBuilder.append(ch);
          }
          break;

        case START_VARIABLE:
          if (Character.isWhitespace(ch)) {
            // Wait until we get a real character
          } else if (ch == ',' || ch == '}') {
            // An empty name, as in "${}" or "${ ,", is a syntax error.
            throw new StatementLevelException("No variable name found");
          } else {
            state = State.IN_VARIABLE;
            nameBuilder = new StringBuilder();
            // continue skips the i++ at the bottom of the loop, so the same character is handled
            // again in the new state.
            continue; // Process this character again
          }
          break;

        case IN_VARIABLE:
          if (Character.isWhitespace(ch)) {
            // No more name
            state = State.AFTER_VARIABLE;
          } else if (ch == ',' || ch == '}') {
            state = State.AFTER_VARIABLE;
            continue; // Process this character again
          } else {
            // A name is any run of characters other than whitespace, ',' and '}', so "*", "?" and
            // "$" are valid names.
            nameBuilder.append(ch);
          }
          break;

        case AFTER_VARIABLE:
          if (Character.isWhitespace(ch)) {
            // Wait
          } else if (ch == ',') {
            state = State.START_DEFAULT;
          } else if (ch == '}') {
            state = State.END_VARIABLE;
            continue;
          } else {
            // I don't think these are currently legal
            throw new StatementLevelException("Unexpected characters after variable name");
          }
          break;

        case START_DEFAULT:
          if (Character.isWhitespace(ch)) {
            // Wait
          } else if (ch != '\'') {
            throw new StatementLevelException("Expected quote to start default value");
          } else {
            state = State.IN_DEFAULT;
            defaultBuilder = new StringBuilder();
          }
          break;

        case IN_DEFAULT:
          // Inside quotes every character, including ',' and '}', belongs to the default; a
          // doubled quote adds one quote, so 'it''s' yields it's.
          if (ch != '\'') {
            defaultBuilder.append(ch);
          } else if (i < pre.length() - 1 && pre.charAt(i + 1) == '\'') {
            // Single quote escape
            defaultBuilder.append(ch);
            i += 2;
            continue;
          } else {
            state = State.AFTER_DEFAULT;
          }
          break;

        case AFTER_DEFAULT:
          if (Character.isWhitespace(ch)) {
            // Wait
          } else if (ch == '}') {
            state = State.END_VARIABLE;
            continue;
          } else {
            // TODO: I don't think this is legal
            throw new StatementLevelException("Unexpected character after default value");
          }
          break;

        // Reached by reprocessing the closing '}', which the i++ after the switch then consumes.
        case END_VARIABLE:
          // Reset
          state = State.INIT;
          String name = nameBuilder.toString();
          String defaultValue = defaultBuilder == null ? null : defaultBuilder.toString();
          switch (name) {
            // ${$}, ${?} and ${*} are escapes. With escapeForGlob they emit characters 2, 1 and 0,
            // which caseSensitiveGlobMatch matches only against a literal '$', '?' or '*', so
            // "a${*}" matches just "a*".
            case "$":
              if (defaultValue != null) {
                throw new StatementLevelException("Escaped chars can't have defaults");
              }
              if (escapeForGlob) {
                resultBuilder.append((char) 2);
              } else {
                resultBuilder.append('$');
              }
              break;
            case "?":
              if (defaultValue != null) {
                throw new StatementLevelException("Escaped chars can't have defaults");
              }
              if (escapeForGlob) {
                resultBuilder.append((char) 1);
              } else {
                resultBuilder.append('?');
              }
              break;
            case "*":
              if (defaultValue != null) {
                throw new StatementLevelException("Escaped chars can't have defaults");
              }
              if (escapeForGlob) {
                resultBuilder.append((char) 0);
              } else {
                resultBuilder.append('*');
              }
              break;
            default:
              if (context.containsKey(name)) {
                Object contextValue = context.get(name);
                // A key present with a null value makes the whole result null, which the matchers
                // treat as no match.
                if (contextValue == null) {
                  return null;
                }
                // TODO: Do we want to call stringFromContextValue instead?
                resultBuilder.append(contextValue.toString());
              } else {
                // A missing key with no default also yields null.
                if (defaultValue == null) {
                  if (name.length() != 1) {
                    return null;
                  }
                  char nameChar = name.charAt(0);
                  switch (nameChar) {
                    case '*':
                    case '?':
                    case '$':
                      resultBuilder.append(nameChar);
                      break;
                    default:
                      return null;
                  }
                } else {
                  resultBuilder.append(defaultValue);
                }
              }
              break;
          }
          // Cleared so a later variable without a default does not inherit this one's.
          defaultBuilder = null;
          nameBuilder = null;
          break;
      }
      i++;
    }
    // Ending mid-variable, as in "${user" or an unclosed quote, throws.
    switch (state) {
      case INIT:
        return resultBuilder.toString();
      default:
        // Bad syntax
        throw new StatementLevelException("Bad variable syntax");
    }
  }

}
