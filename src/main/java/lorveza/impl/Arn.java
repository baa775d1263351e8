/*
 * Holds the six colon-separated parts of an ARN, with value equality over all six and toString
 * joining them back with colons. fromStringWithoutVariables splits the text directly, while
 * fromString scans it character by character through a private State that tracks the current Part
 * and whether the scan is inside a ${...} variable. A colon inside a variable stays literal text,
 * and once the account part ends, the rest of the input becomes the resource without further
 * scanning. Both parsers throw StatementLevelException when the account part never ends with a
 * colon.
 */
package lorveza.impl;

class Arn {
    private final String prefix;
    String prefix() { return this.prefix; }

    private final String partition;
    String partition () { return this.partition; }

    private final String service;
    String service () { return this.service; }

    private final String region;
    String region () { return this.region; }

    private final String account;
    String account () { return this.account; }

    private final String resource;
    String resource () { return this.resource; }

    Arn (
            String prefix,
            String partition,
            String service,
            String region,
            String account,
            String resource
    ) {
        this.prefix = prefix;
        this.partition = partition;
        this.service = service;
        this.region = region;
        this.account = account;
        this.resource = resource;
    }

    @Override
    public String toString () {
        return prefix + ":" + partition + ":" + service + ":" + region + ":" + account + ":" + resource;
    }

    @Override
    public int hashCode () {
        int hash = 17;
        hash = hash * 23 + prefix.hashCode();
        hash = hash * 23 + partition.hashCode();
        hash = hash * 23 + service.hashCode();
        hash = hash * 23 + region.hashCode();
        hash = hash * 23 + account.hashCode();
        hash = hash * 23 + resource.hashCode();
        return hash;
    }

    @Override
    public boolean equals (Object obj) {
        if (this == obj) { return true; }
        else if (!(obj instanceof Arn)) { return false; }
        else {
            Arn other = (Arn) obj;
            return this.prefix.equals(other.prefix) &&
                this.partition.equals(other.partition) &&
                this.service.equals(other.service) &&
                this.region.equals(other.region) &&
                this.account.equals(other.account) &&
                this.resource.equals(other.resource);
        }
    }

    /**
     * Parse an ARN, throwing a {@link StatementLevelException} if it doesn't have 6 parts. Note that this method does not
     * handle variables ({@code ${}}). It will treat them as part of whichever component they occur in.
     * @param arn an ARN to parse
     */
    static Arn fromStringWithoutVariables (String arn) {
        // The limit of 6 keeps any colons after the fifth in the resource, so "a:b:c:d:e:f:g"
        // gives resource "f:g"; input with fewer than five colons gives fewer than six parts.
        String[] parts = arn.split(":", 6);
        if (parts.length != 6) { throw new StatementLevelException ("Not 6 pieces in ARN"); }
        else { return new Arn (parts[0], parts[1], parts[2], parts[3], parts[4], parts[5]); }
    }

    /**
     * Parse an ARN, throwing a {@link StatementLevelException} if it doesn't have 6 parts. This handles
     * variables ({@code ${}}) by treating everything between the {@code ${} and the next {@code }} as
     * literal data. The parts are still delimited by colons outside variables, so one could write
     * {@code "arn:aws:iam::0123456789:role/${aws:userid:session/username}"}
     * @param arn an ARN to parse
     */
    @SuppressWarnings("fallthrough")
    static Arn fromString (String arn) {
        // Each of these is set when its closing colon is found, so all four are non-null by the
        // time the account's colon builds the Arn.
        String prefix    = null;
        String partition = null;
        String service   = null;
        String region    = null;

        State state = new State(arn);

        while (state.hasNextChar()) {
            final char nextChar = state.nextChar();

            switch (nextChar) {
                case ':':
                    // Inside a variable the colon is kept as text rather than ending the part.
                    if (state.inVariable) { state.advance(':'); }
                    else {
                        switch (state.part) {
                            case PREFIX: prefix = state.finishPart(); break;
                            case PARTITION: partition = state.finishPart(); break;
                            case SERVICE: service = state.finishPart(); break;
                            case REGION: region = state.finishPart(); break;
                            // The account's colon ends the scan; finishPart has already stepped
                            // past it, so rest() returns everything after it unparsed, colons and
                            // variables included, e.g. "arn:aws:iam::0123456789:role/x" gives
                            // region "" and resource "role/x".
                            case ACCOUNT:
                                final @SuppressWarnings("null")
                                String account = state.finishPart();
                                return new Arn(prefix, partition, service, region, account, state.rest());
                            default: throw Util.IMPOSSIBLE;
                        }
                    }
                    break;
                case '}':
                    // A '}' outside a variable is plain text; in both cases the brace is kept in
                    // the part.
                    if (state.inVariable) { state.inVariable = false; }
                    state.advance('}');
                    break;
                case '$':
                    // Only "${" outside a variable opens one, so a second "${" inside a variable,
                    // or a '$' not followed by '{', is plain text.
                    if (!state.inVariable && state.lookingAt('{')) {
                        state.inVariable = true;
                        state.advance('$');
                        state.advance('{');
                    }
                    else { state.advance('$'); }
                    break;
                default: state.advance(nextChar);
            }
        }
        // Reached when the input ends before the account's colon, e.g. "arn:aws:s3", or when an
        // unclosed "${" hides the remaining colons.
        throw new StatementLevelException("ARN does not have 6 parts");
    }



    /**
     * Declared in input order; next() moves the scan from one part to the following one, and
     * fromString returns at ACCOUNT, so RESOURCE never calls next().
     */
    private enum Part {
        PREFIX,
        PARTITION,
        SERVICE,
        REGION,
        ACCOUNT,
        RESOURCE;

        Part next () {
            switch (this) {
                case PREFIX: return PARTITION;
                case PARTITION: return SERVICE;
                case SERVICE: return REGION;
                case REGION: return ACCOUNT;
                case ACCOUNT: return RESOURCE;
                case RESOURCE: throw Util.IMPOSSIBLE;
                default: throw Util.IMPOSSIBLE;
            }
        }
    }

    /**
     * A class encapsulating various mutable variables that we have to keep track of while parsing ARNs
     */
    private static final class State {
        /**
         * Collects the characters of the part being scanned, including any "${" and "}" text.
         */
        final StringBuilder acc = new StringBuilder();
        private int pointer = 0;
        private final String input;
        private final int length;

        State (String input) {
            this.input = input;
            this.length = input.length();
        }

        /**
         * The part we're currently parsing
         */
        private Part part = Part.PREFIX;

        /**
         * Whether we're currently inside an {@code ${}} variable
         */
        private boolean inVariable = false;

        boolean hasNextChar () { return this.pointer < length; }

        char nextChar() { return this.input.charAt(pointer); }

        /**
         * Peeks at the character after the current one and is false when there is none.
         */
        boolean lookingAt (char c) {
            return pointer + 1 < length &&
                input.charAt(pointer + 1) == c;
        }

        void advance (char c) {
            this.acc.append(c);
            this.pointer += 1;
        }

        /**
         * The pointer is moved past the colon without appending it, so the delimiter belongs to
         * neither part and acc starts empty for the next one.
         */
        String finishPart () {
            final String result = acc.toString();
            acc.setLength(0);
            this.pointer += 1;
            this.part = part.next();
            return result;
        }

        String rest () {
            // Is empty when the account's colon was the last character.
            return this.input.substring(pointer);
        }
    }
}
