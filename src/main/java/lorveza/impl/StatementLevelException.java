/*
 * Marks a failure confined to one statement; Statement.matches catches it and reports no match.
 */
package lorveza.impl;

class StatementLevelException extends LorvezaException {

  StatementLevelException(String message) {
    super(message);
  }

  StatementLevelException(String message, Throwable cause) {
    super(message, cause);
  }

}
