/*
 * Parses a token stream for a JSON-shaped policy document into a Balsa.PolicyBlock.Builder by
 * recursive descent on the ANTLR 3 runtime. policy() is the entry point. It reads one object whose
 * ID_FIELD, VERSION_FIELD and STATEMENT_FIELD entries become PolicyComponent values, and those
 * values add themselves to the policy. Statement objects are built the same way from
 * statement_component. Principal, action, resource and request values are either a bare STAR or a
 * selector tree built by the mutually recursive selector_map, selector_list and selector rules,
 * and selector enforces a depth limit. Every subrule call is bracketed by pushFollow and
 * state._fsp--, the two setters must run before policy() to affect its output, and syntax errors
 * leave through displayRecognitionError as BalsaRuntimeException.
 */
package com.amazon.balsa.parser;

import balsa.internal.antlr.runtime.BitSet;
import balsa.internal.antlr.runtime.EarlyExitException;
import balsa.internal.antlr.runtime.MismatchedSetException;
import balsa.internal.antlr.runtime.NoViableAltException;
import balsa.internal.antlr.runtime.Parser;
import balsa.internal.antlr.runtime.ParserRuleReturnScope;
import balsa.internal.antlr.runtime.RecognitionException;
import balsa.internal.antlr.runtime.RecognizerSharedState;
import balsa.internal.antlr.runtime.Token;
import balsa.internal.antlr.runtime.TokenStream;

import com.amazon.balsa.error.PolicyParseException;
import com.amazon.balsa.parser.exception.BalsaRuntimeException;
import com.amazon.balsa.parser.exception.BalsaWrongVersionException;
import com.amazon.balsa.proto.Balsa;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * ANTLR parser for Balsa 2015 policy documents.
 */
@SuppressWarnings("all")
public class Balsa2015Parser extends Parser {
  /**
   * Token type codes shared with the lexer that feeds this parser; EOF is the runtime's
   * end-of-input marker. Each other code is the index of its name in tokenNames, so ACTION_FIELD =
   * 4 and tokenNames[4] is "ACTION_FIELD".
   */
  public static final int EOF = -1;
  public static final int ACTION_FIELD = 4;
  public static final int AND_CAP_FIELD = 5;
  public static final int ANY_CAP_FIELD = 6;
  public static final int EFFECT_FIELD = 7;
  public static final int END_ARRAY = 8;
  public static final int END_OBJECT = 9;
  public static final int EVERY_CAP_FIELD = 10;
  /**
   * FIELD_STRING (11) lies between EVERY_CAP_FIELD (10) and FIRST_CAP_FIELD (12), so the range
   * test 10..12 in selector_map's loop also admits a plain key token; renumbering these constants
   * would change which tokens that loop accepts.
   */
  public static final int FIELD_STRING = 11;
  public static final int FIRST_CAP_FIELD = 12;
  public static final int ID_FIELD = 13;
  public static final int IFEXISTS_CAP_FIELD = 14;
  public static final int LAST_CAP_FIELD = 15;
  public static final int NOT_CAP_FIELD = 16;
  public static final int OR_CAP_FIELD = 17;
  /**
   * PRINCIPAL_FIELD through SID_FIELD (18..21) are contiguous and include REQUEST_FIELD and
   * RESOURCE_FIELD; statement() tests this whole block with one range comparison.
   */
  public static final int PRINCIPAL_FIELD = 18;
  public static final int REQUEST_FIELD = 19;
  public static final int RESOURCE_FIELD = 20;
  public static final int SID_FIELD = 21;
  public static final int STAR = 22;
  public static final int START_ARRAY = 23;
  public static final int START_OBJECT = 24;
  public static final int STATEMENT_FIELD = 25;
  public static final int VALUE_FALSE = 26;
  /**
   * The two numeric token types are adjacent (27, 28), and number() and number_list() depend on
   * this by testing them as one range.
   */
  public static final int VALUE_NUMBER_FLOAT = 27;
  public static final int VALUE_NUMBER_INT = 28;
  public static final int VALUE_STRING = 29;
  public static final int VALUE_TRUE = 30;
  public static final int VERSION_FIELD = 31;
  /**
   * Indexed by token type. Entries 0 to 3 are the runtime's reserved slots, which is why the first
   * grammar token, ACTION_FIELD, has code 4. The order must match the constants above.
   */
  public static final String[] tokenNames = new String[] {
    "<invalid>", "<EOR>", "<DOWN>", "<UP>", "ACTION_FIELD", "AND_CAP_FIELD", 
    "ANY_CAP_FIELD", "EFFECT_FIELD", "END_ARRAY", "END_OBJECT", "EVERY_CAP_FIELD", 
    "FIELD_STRING", "FIRST_CAP_FIELD", "ID_FIELD", "IFEXISTS_CAP_FIELD", 
    "LAST_CAP_FIELD", "NOT_CAP_FIELD", "OR_CAP_FIELD", "PRINCIPAL_FIELD", 
    "REQUEST_FIELD", "RESOURCE_FIELD", "SID_FIELD", "STAR", "START_ARRAY", 
    "START_OBJECT", "STATEMENT_FIELD", "VALUE_FALSE", "VALUE_NUMBER_FLOAT", 
    "VALUE_NUMBER_INT", "VALUE_STRING", "VALUE_TRUE", "VERSION_FIELD"
  };
  /**
   * Follow sets, one per token match or subrule call, named after the rule and element they belong
   * to. match() receives them directly and subrule calls push them with pushFollow, so the
   * runtime's error recovery knows which tokens may legally come next. They are consulted only
   * when recovering from an error.
   */
  public static final BitSet FOLLOW_START_OBJECT_in_policy51 = new BitSet(new long[]{0x0000000082002000L});
  public static final BitSet FOLLOW_policy_component_in_policy56 = new BitSet(new long[]{0x0000000082002200L});
  public static final BitSet FOLLOW_END_OBJECT_in_policy62 = new BitSet(new long[]{0x0000000000000002L});
  public static final BitSet FOLLOW_id_block_in_policy_component79 = new BitSet(new long[]{0x0000000000000002L});
  public static final BitSet FOLLOW_version_block_in_policy_component92 = new BitSet(new long[]{0x0000000000000002L});
  public static final BitSet FOLLOW_statement_block_in_policy_component105 = new BitSet(new long[]{0x0000000000000002L});
  public static final BitSet FOLLOW_VERSION_FIELD_in_version_block124 = new BitSet(new long[]{0x0000000020000000L});
  public static final BitSet FOLLOW_VALUE_STRING_in_version_block128 = new BitSet(new long[]{0x0000000000000002L});
  public static final BitSet FOLLOW_ID_FIELD_in_id_block147 = new BitSet(new long[]{0x0000000020400000L});
  public static final BitSet FOLLOW_string_in_id_block151 = new BitSet(new long[]{0x0000000000000002L});
  public static final BitSet FOLLOW_STATEMENT_FIELD_in_statement_block171 = new BitSet(new long[]{0x0000000001800000L});
  public static final BitSet FOLLOW_statement_list_in_statement_block173 = new BitSet(new long[]{0x0000000000000002L});
  public static final BitSet FOLLOW_statement_in_statement_list195 = new BitSet(new long[]{0x0000000000000002L});
  public static final BitSet FOLLOW_START_ARRAY_in_statement_list202 = new BitSet(new long[]{0x0000000001000000L});
  public static final BitSet FOLLOW_statement_in_statement_list207 = new BitSet(new long[]{0x0000000001000100L});
  public static final BitSet FOLLOW_END_ARRAY_in_statement_list214 = new BitSet(new long[]{0x0000000000000002L});
  public static final BitSet FOLLOW_START_OBJECT_in_statement240 = new BitSet(new long[]{0x00000000003C0090L});
  public static final BitSet FOLLOW_statement_component_in_statement245 = new BitSet(new long[]{0x00000000003C0290L});
  public static final BitSet FOLLOW_END_OBJECT_in_statement251 = new BitSet(new long[]{0x0000000000000002L});
  public static final BitSet FOLLOW_sid_block_in_statement_component268 = new BitSet(new long[]{0x0000000000000002L});
  public static final BitSet FOLLOW_effect_block_in_statement_component281 = new BitSet(new long[]{0x0000000000000002L});
  public static final BitSet FOLLOW_principal_block_in_statement_component294 = new BitSet(new long[]{0x0000000000000002L});
  public static final BitSet FOLLOW_principal_selector_block_in_statement_component307 = new BitSet(new long[]{0x0000000000000002L});
  public static final BitSet FOLLOW_action_block_in_statement_component320 = new BitSet(new long[]{0x0000000000000002L});
  public static final BitSet FOLLOW_action_selector_block_in_statement_component333 = new BitSet(new long[]{0x0000000000000002L});
  public static final BitSet FOLLOW_resource_selector_block_in_statement_component346 = new BitSet(new long[]{0x0000000000000002L});
  public static final BitSet FOLLOW_resource_block_in_statement_component359 = new BitSet(new long[]{0x0000000000000002L});
  public static final BitSet FOLLOW_request_selector_block_in_statement_component372 = new BitSet(new long[]{0x0000000000000002L});
  public static final BitSet FOLLOW_SID_FIELD_in_sid_block392 = new BitSet(new long[]{0x0000000020400000L});
  public static final BitSet FOLLOW_string_in_sid_block396 = new BitSet(new long[]{0x0000000000000002L});
  public static final BitSet FOLLOW_EFFECT_FIELD_in_effect_block415 = new BitSet(new long[]{0x0000000020000000L});
  public static final BitSet FOLLOW_VALUE_STRING_in_effect_block419 = new BitSet(new long[]{0x0000000000000002L});
  public static final BitSet FOLLOW_START_OBJECT_in_selector_map439 = new BitSet(new long[]{0x000000000003DC60L});
  public static final BitSet FOLLOW_selector_in_selector_map451 = new BitSet(new long[]{0x000000000003DE60L});
  public static final BitSet FOLLOW_END_OBJECT_in_selector_map466 = new BitSet(new long[]{0x0000000000000002L});
  public static final BitSet FOLLOW_START_ARRAY_in_selector_list502 = new BitSet(new long[]{0x0000000001000000L});
  public static final BitSet FOLLOW_selector_map_in_selector_list513 = new BitSet(new long[]{0x0000000001000100L});
  public static final BitSet FOLLOW_END_ARRAY_in_selector_list527 = new BitSet(new long[]{0x0000000000000002L});
  public static final BitSet FOLLOW_START_OBJECT_in_selector_clause_map554 = new BitSet(new long[]{0x0000000000000800L});
  public static final BitSet FOLLOW_selector_clause_in_selector_clause_map558 = new BitSet(new long[]{0x0000000000000A00L});
  public static final BitSet FOLLOW_END_OBJECT_in_selector_clause_map564 = new BitSet(new long[]{0x0000000000000002L});
  public static final BitSet FOLLOW_selector_operator_in_selector_clause582 = new BitSet(new long[]{0x0000000020C00000L});
  public static final BitSet FOLLOW_selector_value_list_in_selector_clause584 = new BitSet(new long[]{0x0000000000000002L});
  public static final BitSet FOLLOW_FIELD_STRING_in_selector_key602 = new BitSet(new long[]{0x0000000000000002L});
  public static final BitSet FOLLOW_FIELD_STRING_in_selector_operator610 = new BitSet(new long[]{0x0000000000000002L});
  public static final BitSet FOLLOW_string_in_selector_value_list629 = new BitSet(new long[]{0x0000000000000002L});
  public static final BitSet FOLLOW_START_ARRAY_in_selector_value_list642 = new BitSet(new long[]{0x0000000020400000L});
  public static final BitSet FOLLOW_string_in_selector_value_list647 = new BitSet(new long[]{0x0000000020400100L});
  public static final BitSet FOLLOW_END_ARRAY_in_selector_value_list653 = new BitSet(new long[]{0x0000000000000002L});
  public static final BitSet FOLLOW_AND_CAP_FIELD_in_selector677 = new BitSet(new long[]{0x0000000000800000L});
  public static final BitSet FOLLOW_selector_list_in_selector679 = new BitSet(new long[]{0x0000000000000002L});
  public static final BitSet FOLLOW_OR_CAP_FIELD_in_selector696 = new BitSet(new long[]{0x0000000000800000L});
  public static final BitSet FOLLOW_selector_list_in_selector698 = new BitSet(new long[]{0x0000000000000002L});
  public static final BitSet FOLLOW_NOT_CAP_FIELD_in_selector715 = new BitSet(new long[]{0x0000000000800000L});
  public static final BitSet FOLLOW_selector_list_in_selector717 = new BitSet(new long[]{0x0000000000000002L});
  public static final BitSet FOLLOW_EVERY_CAP_FIELD_in_selector734 = new BitSet(new long[]{0x0000000000800000L});
  public static final BitSet FOLLOW_selector_list_in_selector736 = new BitSet(new long[]{0x0000000000000002L});
  public static final BitSet FOLLOW_ANY_CAP_FIELD_in_selector753 = new BitSet(new long[]{0x0000000000800000L});
  public static final BitSet FOLLOW_selector_list_in_selector755 = new BitSet(new long[]{0x0000000000000002L});
  public static final BitSet FOLLOW_FIRST_CAP_FIELD_in_selector772 = new BitSet(new long[]{0x0000000000800000L});
  public static final BitSet FOLLOW_selector_list_in_selector774 = new BitSet(new long[]{0x0000000000000002L});
  public static final BitSet FOLLOW_LAST_CAP_FIELD_in_selector791 = new BitSet(new long[]{0x0000000000800000L});
  public static final BitSet FOLLOW_selector_list_in_selector793 = new BitSet(new long[]{0x0000000000000002L});
  public static final BitSet FOLLOW_IFEXISTS_CAP_FIELD_in_selector810 = new BitSet(new long[]{0x0000000000800000L});
  public static final BitSet FOLLOW_selector_list_in_selector812 = new BitSet(new long[]{0x0000000000000002L});
  public static final BitSet FOLLOW_selector_key_in_selector829 = new BitSet(new long[]{0x0000000001000000L});
  public static final BitSet FOLLOW_selector_clause_map_in_selector831 = new BitSet(new long[]{0x0000000000000002L});
  public static final BitSet FOLLOW_selector_key_in_selector848 = new BitSet(new long[]{0x0000000020C00000L});
  public static final BitSet FOLLOW_selector_value_list_in_selector850 = new BitSet(new long[]{0x0000000000000002L});
  public static final BitSet FOLLOW_ACTION_FIELD_in_action_block870 = new BitSet(new long[]{0x0000000000400000L});
  public static final BitSet FOLLOW_STAR_in_action_block872 = new BitSet(new long[]{0x0000000000000002L});
  public static final BitSet FOLLOW_RESOURCE_FIELD_in_resource_block890 = new BitSet(new long[]{0x0000000000400000L});
  public static final BitSet FOLLOW_STAR_in_resource_block892 = new BitSet(new long[]{0x0000000000000002L});
  public static final BitSet FOLLOW_PRINCIPAL_FIELD_in_principal_block913 = new BitSet(new long[]{0x0000000000400000L});
  public static final BitSet FOLLOW_STAR_in_principal_block915 = new BitSet(new long[]{0x0000000000000002L});
  public static final BitSet FOLLOW_PRINCIPAL_FIELD_in_principal_selector_block968 = new BitSet(new long[]{0x0000000000800000L});
  public static final BitSet FOLLOW_selector_list_in_principal_selector_block970 = new BitSet(new long[]{0x0000000000000002L});
  public static final BitSet FOLLOW_PRINCIPAL_FIELD_in_principal_selector_block1011 = new BitSet(new long[]{0x0000000001000000L});
  public static final BitSet FOLLOW_selector_map_in_principal_selector_block1013 = new BitSet(new long[]{0x0000000000000002L});
  public static final BitSet FOLLOW_ACTION_FIELD_in_action_selector_block1069 = new BitSet(new long[]{0x0000000000800000L});
  public static final BitSet FOLLOW_selector_list_in_action_selector_block1071 = new BitSet(new long[]{0x0000000000000002L});
  public static final BitSet FOLLOW_ACTION_FIELD_in_action_selector_block1111 = new BitSet(new long[]{0x0000000001000000L});
  public static final BitSet FOLLOW_selector_map_in_action_selector_block1113 = new BitSet(new long[]{0x0000000000000002L});
  public static final BitSet FOLLOW_RESOURCE_FIELD_in_resource_selector_block1169 = new BitSet(new long[]{0x0000000000800000L});
  public static final BitSet FOLLOW_selector_list_in_resource_selector_block1171 = new BitSet(new long[]{0x0000000000000002L});
  public static final BitSet FOLLOW_RESOURCE_FIELD_in_resource_selector_block1211 = new BitSet(new long[]{0x0000000001000000L});
  public static final BitSet FOLLOW_selector_map_in_resource_selector_block1213 = new BitSet(new long[]{0x0000000000000002L});
  public static final BitSet FOLLOW_REQUEST_FIELD_in_request_selector_block1269 = new BitSet(new long[]{0x0000000000800000L});
  public static final BitSet FOLLOW_selector_list_in_request_selector_block1271 = new BitSet(new long[]{0x0000000000000002L});
  public static final BitSet FOLLOW_REQUEST_FIELD_in_request_selector_block1311 = new BitSet(new long[]{0x0000000001000000L});
  public static final BitSet FOLLOW_selector_map_in_request_selector_block1313 = new BitSet(new long[]{0x0000000000000002L});
  public static final BitSet FOLLOW_string_in_string_list1392 = new BitSet(new long[]{0x0000000000000002L});
  public static final BitSet FOLLOW_START_ARRAY_in_string_list1405 = new BitSet(new long[]{0x0000000020400000L});
  public static final BitSet FOLLOW_string_in_string_list1410 = new BitSet(new long[]{0x0000000020400100L});
  public static final BitSet FOLLOW_END_ARRAY_in_string_list1416 = new BitSet(new long[]{0x0000000000000002L});
  public static final BitSet FOLLOW_number_in_number_list1435 = new BitSet(new long[]{0x0000000000000002L});
  public static final BitSet FOLLOW_START_ARRAY_in_number_list1448 = new BitSet(new long[]{0x0000000018000000L});
  public static final BitSet FOLLOW_number_in_number_list1453 = new BitSet(new long[]{0x0000000018000100L});
  public static final BitSet FOLLOW_END_ARRAY_in_number_list1459 = new BitSet(new long[]{0x0000000000000002L});
  public static final BitSet FOLLOW_bool_in_bool_list1478 = new BitSet(new long[]{0x0000000000000002L});
  public static final BitSet FOLLOW_START_ARRAY_in_bool_list1491 = new BitSet(new long[]{0x0000000044000000L});
  public static final BitSet FOLLOW_bool_in_bool_list1496 = new BitSet(new long[]{0x0000000044000100L});
  public static final BitSet FOLLOW_END_ARRAY_in_bool_list1502 = new BitSet(new long[]{0x0000000000000002L});

    /**
     * Starts with a fresh RecognizerSharedState, which holds the follow-set stack that pushFollow
     * and state._fsp-- manipulate and the errorRecovery flag that the terminal rules reset.
     */
    public Balsa2015Parser(TokenStream input) {
        this(input, new RecognizerSharedState());
    }

    /**
     * Passing an existing state lets the caller share or inspect recognizer state such as the
     * follow stack and error flags.
     */
    public Balsa2015Parser(TokenStream input, RecognizerSharedState state) {
        super(input, state);
    }

    @Override
    public String[] getTokenNames() {
        return tokenNames;
    }

    /**
     * The runtime uses the returned value only for reporting; parsing does not depend on it.
     */
    @Override
    public String getGrammarFileName() {
        return "/local/p4clients/pkgbuild-3GEUr/workspace/src/BalsaDeterministic/grammar/Balsa2015Parser.g";
    }

    /**
     * The runtime's reportError calls this for each error it reports, while state.errorRecovery is
     * not already set. Here it throws instead of printing, so the first reported syntax error ends
     * the parse. The result is a BalsaRuntimeException wrapping a PolicyParseException whose
     * message carries the line and column from the exception, for example "Syntax error at
     * position (3,14)". Because it throws, the recover() call that follows reportError in each
     * rule's catch block is not reached for that error.
     */
    @Override
    public void displayRecognitionError(String[] tokenNames,
        RecognitionException e) {
        PolicyParseException evt = new PolicyParseException("Syntax error at position (" + e.line + "," + e.charPositionInLine + ")", e);
        throw new BalsaRuntimeException(evt);
    }

    /**
     * Passed to ParserHelper.updateStatement at the end of every successfully parsed statement.
     */
    private boolean debugMode = false;
    /**
     * Copied into the isTypeInjected and isOperatorInjected flags of the selectors and clauses
     * that this parser creates itself rather than reading them from the input. The default is
     * true.
     */
    private boolean preserveSerialization = true;
    
    /**
     * Maximum rule invocation depth allowed while parsing nested selectors.
     */
    private static final int MAXIMUM_ALLOWED_RULE_STACK_DEPTH = 70;
    
    /**
     * The flag is read each time a statement closes, so it has to be set before policy() for the
     * whole document to use it.
     */
    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }
    
    /**
     * The value is stored as-is and read whenever an AND wrapper, an OR wrapper or a
     * likeIgnoreCase clause is created. Calling this mid-parse would give earlier and later
     * selectors different flags.
     */
    public void setPreserveSerialization(boolean isPolicySerialized) {
        this.preserveSerialization = isPolicySerialized;
    }

    /**
     * Literal inserted for wildcard actions, resources and principals. The STAR token's own text
     * is never used for these three blocks.
     */
    private static final String STAR_STRING = "*";

    // $ANTLR start "policy"
    // policy returns [Balsa.PolicyBlock.Builder policy] : START_OBJECT ( policy_component )+ END_OBJECT ;
    public final Balsa.PolicyBlock.Builder policy() throws RecognitionException {
        // The builder is created before any token is read, so the same builder is returned even
        // when the catch block runs. Callers can therefore get a partial policy back rather than
        // null.
        Balsa.PolicyBlock.Builder policy = Balsa.PolicyBlock.newBuilder();

        try {
            // ( START_OBJECT ( policy_component )+ END_OBJECT )
            // START_OBJECT ( policy_component )+ END_OBJECT
            {
                // The document must open with START_OBJECT, and match() consumes it.
                match(input, START_OBJECT, FOLLOW_START_OBJECT_in_policy51);

                // ( policy_component )+
                int cnt1 = 0;
                // Reads one or more components. cnt1 counts how many were read so that the default
                // branch can tell "end of list" from "empty list".
                loop1: do {
                    int alt1 = 2;
                    int LA1_0 = input.LA(1);

                    // The loop continues only while the next token is one of the three top-level
                    // field keys. Any other token, including END_OBJECT, ends the loop.
                    if ((LA1_0 == ID_FIELD || LA1_0 == STATEMENT_FIELD || LA1_0 == VERSION_FIELD)) {
                        alt1 = 1;
                    }

                    switch (alt1) {
                    case 1:
                        // policy_component
                    {
                        // The pushed follow set is popped by state._fsp-- right after the call.
                        // The two lines must stay paired or the follow stack drifts for every
                        // later error.
                        pushFollow(FOLLOW_policy_component_in_policy56);
                        PolicyComponent component = policy_component();
                        state._fsp--;

                        // Each component applies itself to the shared builder in document order.
                        // How repeated keys (for example two VERSION_FIELD entries) combine is
                        // decided by PolicyComponent.addToPolicy.
                        component.addToPolicy(policy);
                    }
                        break;

                    default:
                        // With at least one component read, a non-field token ends the loop
                        // normally. On the first pass it raises EarlyExitException instead, so
                        // "{}" (START_OBJECT followed straight by END_OBJECT) is rejected.
                        if (cnt1 >= 1)
                            break loop1;
                        EarlyExitException eee = new EarlyExitException(1, input);
                        throw eee;
                    }
                    cnt1++;
                } while (true);

                // The rule stops after the closing END_OBJECT and does not read any further
                // tokens.
                match(input, END_OBJECT, FOLLOW_END_OBJECT_in_policy62);
            }

        }

        catch (RecognitionException re) {
            // reportError hands the exception to displayRecognitionError, which throws. recover()
            // would skip tokens up to the follow set if reporting returned normally.
            reportError(re);
            recover(input, re);
        }

        return policy;
    }

    // $ANTLR end "policy"

    // $ANTLR start "policy_component"
    // policy_component returns [PolicyComponent component] : ( id_block | version_block | statement_block );
    public final PolicyComponent policy_component() throws RecognitionException {
        PolicyComponent component = null;

        String id_block1 = null;

        String version_block2 = null;

        List<Balsa.StatementBlock.Builder> statement_block3 = null;

        try {
            // ( id_block | version_block | statement_block )
            int alt2 = 3;
            // One token of lookahead is enough because the three alternatives start with distinct
            // field tokens; anything else is a NoViableAltException (decision 2).
            switch (input.LA(1)) {
            case ID_FIELD: {
                alt2 = 1;
            }
                break;
            case VERSION_FIELD: {
                alt2 = 2;
            }
                break;
            case STATEMENT_FIELD: {
                alt2 = 3;
            }
                break;
            default:
                NoViableAltException nvae = new NoViableAltException("", 2, 0, input);

                throw nvae;
            }

            switch (alt2) {
            case 1:
                // id_block
            {
                pushFollow(FOLLOW_id_block_in_policy_component79);
                id_block1 = id_block();
                state._fsp--;

                // The id text, which may be null only if id_block's string subrule returned null,
                // is wrapped with its type tag for addToPolicy.
                component = new PolicyComponent(PolicyComponent.Type.Id, id_block1);
            }
                break;
            case 2:
                // version_block
            {
                pushFollow(FOLLOW_version_block_in_policy_component92);
                version_block2 = version_block();
                state._fsp--;

                // By the time this runs the version text has already passed
                // ParserHelper.isSelectorVersion inside version_block.
                component = new PolicyComponent(PolicyComponent.Type.Version, version_block2);
            }
                break;
            case 3:
                // statement_block
            {
                pushFollow(FOLLOW_statement_block_in_policy_component105);
                statement_block3 = statement_block();
                state._fsp--;

                // The list passed here comes from statement_list and holds at least one statement
                // when parsing succeeded.
                component = new PolicyComponent(PolicyComponent.Type.Statement, statement_block3);
            }
                break;

            }
        }

        catch (RecognitionException re) {
            reportError(re);
            recover(input, re);
        }
        finally {
        }
        // Returns null only when a RecognitionException was caught above; policy() would then call
        // addToPolicy on null.
        return component;
    }

    // $ANTLR end "policy_component"

    // $ANTLR start "version_block"
    // version_block returns [String version] : VERSION_FIELD v= VALUE_STRING ;
    public final String version_block() throws RecognitionException {
        String version = null;

        Token v = null;

        try {
            // ( VERSION_FIELD v= VALUE_STRING )
            // VERSION_FIELD v= VALUE_STRING
            {
                // The version value must be a VALUE_STRING token; a STAR is not accepted here,
                // unlike id and sid values.
                match(input, VERSION_FIELD, FOLLOW_VERSION_FIELD_in_version_block124);
                v = (Token) match(input, VALUE_STRING, FOLLOW_VALUE_STRING_in_version_block128);

                // The token's text is checked by ParserHelper.isSelectorVersion before anything is
                // stored. A rejected version raises BalsaWrongVersionException, so the rest of the
                // document is not parsed.
                String versionText = (v != null ? v.getText() : null);

                if (!ParserHelper.isSelectorVersion(versionText))
                    throw new BalsaWrongVersionException();

                // Reached only after the check above passes; it returns the same text that was
                // checked.
                version = (v != null ? v.getText() : null);

            }

        }

        catch (RecognitionException re) {
            reportError(re);
            recover(input, re);
        }
        finally {
        }
        return version;
    }

    // $ANTLR end "version_block"

    // $ANTLR start "id_block"
    // id_block returns [String id] : ID_FIELD s= string ;
    public final String id_block() throws RecognitionException {
        String id = null;

        string_return s = null;

        try {
            // ( ID_FIELD s= string )
            // ID_FIELD s= string
            {
                // ID_FIELD is consumed, then string accepts either a STAR or a VALUE_STRING, so an
                // id can be a bare star.
                match(input, ID_FIELD, FOLLOW_ID_FIELD_in_id_block147);
                pushFollow(FOLLOW_string_in_id_block151);
                s = string();
                state._fsp--;

                // input.toString(start, stop) rebuilds the text of the tokens between the string
                // rule's start and stop tokens, which is the single matched token.
                id = (s != null ? input.toString(s.start, s.stop) : null);
            }

        }

        catch (RecognitionException re) {
            reportError(re);
            recover(input, re);
            // On a caught recognition error the id becomes an empty string rather than null.
            // sid_block, which has the same shape, returns null in that case.
            id = "";
        } finally {
        }
        return id;

    }

    // $ANTLR end "id_block"

    // $ANTLR start "statement_block"
    // statement_block returns [List<Balsa.StatementBlock.Builder> statement] : STATEMENT_FIELD statement_list ;
    public final List<Balsa.StatementBlock.Builder> statement_block() throws RecognitionException {
        // Starts as an immutable empty list. Callers receive it only if the catch block runs
        // before statement_list's result is assigned, so they must not add to the returned list in
        // that case.
        List<Balsa.StatementBlock.Builder> statement = Collections.emptyList();

        List<Balsa.StatementBlock.Builder> statement_list4 = null;

        try {
            // ( STATEMENT_FIELD statement_list )
            // STATEMENT_FIELD statement_list
            {
                // The STATEMENT_FIELD key is consumed first; statement_list then accepts either a
                // single object or an array of objects as the value.
                match(input, STATEMENT_FIELD, FOLLOW_STATEMENT_FIELD_in_statement_block171);
                pushFollow(FOLLOW_statement_list_in_statement_block173);
                statement_list4 = statement_list();
                state._fsp--;

                statement = statement_list4;

            }

        }

        catch (RecognitionException re) {
            reportError(re);
            recover(input, re);
        } finally {
        }
        return statement;
    }

    // $ANTLR end "statement_block"

    // $ANTLR start "statement_list"
    // statement_list returns [List<Balsa.StatementBlock.Builder> statement] : ( statement | START_ARRAY ( statement )+ END_ARRAY );
    public final List<Balsa.StatementBlock.Builder> statement_list() throws RecognitionException {
        // A mutable list is filled in both alternatives, so a single statement and an array of one
        // statement produce the same shape.
        List<Balsa.StatementBlock.Builder> statement = new ArrayList<Balsa.StatementBlock.Builder>();

        Balsa.StatementBlock.Builder statement5 = null;

        Balsa.StatementBlock.Builder statement6 = null;

        try {
            // ( statement | START_ARRAY ( statement )+ END_ARRAY )
            int alt4 = 2;
            // START_OBJECT selects one bare statement and START_ARRAY selects an array. Any other
            // token is a NoViableAltException (decision 4).
            switch (input.LA(1)) {
            case START_OBJECT: {
                alt4 = 1;
            }
                break;
            case START_ARRAY: {
                alt4 = 2;
            }
                break;
            default:
                NoViableAltException nvae = new NoViableAltException("", 4, 0, input);

                throw nvae;
            }

            switch (alt4) {
            case 1:
                // statement
            {
                pushFollow(FOLLOW_statement_in_statement_list195);
                statement5 = statement();
                state._fsp--;

                // A lone statement object is wrapped in a one-element list.
                statement.add(statement5);
            }
                break;
            case 2:
                // START_ARRAY ( statement )+ END_ARRAY
            {
                match(input, START_ARRAY, FOLLOW_START_ARRAY_in_statement_list202);
                // ( statement )+
                int cnt3 = 0;
                // Reads one or more statement objects until a token other than START_OBJECT
                // appears. An empty array "[]" throws EarlyExitException (decision 3) on the first
                // pass.
                loop3: do {
                    int alt3 = 2;
                    int LA3_0 = input.LA(1);

                    if ((LA3_0 == START_OBJECT)) {
                        alt3 = 1;
                    }

                    switch (alt3) {
                    case 1:
                        // statement
                    {
                        pushFollow(FOLLOW_statement_in_statement_list207);
                        statement6 = statement();
                        state._fsp--;

                        // Statements are appended in document order, so a two-object array yields
                        // a two-element list in the same order.
                        statement.add(statement6);
                    }
                        break;

                    default:
                        if (cnt3 >= 1)
                            break loop3;
                        EarlyExitException eee = new EarlyExitException(3, input);
                        throw eee;
                    }
                    cnt3++;
                } while (true);

                // The array must be closed by END_ARRAY right after the last statement object.
                match(input, END_ARRAY, FOLLOW_END_ARRAY_in_statement_list214);
            }
                break;

            }
        }

        catch (RecognitionException re) {
            reportError(re);
            recover(input, re);
        } finally {
        }
        return statement;
    }

    // $ANTLR end "statement_list"

    // $ANTLR start "statement"
    // statement returns [Balsa.StatementBlock.Builder statement] : START_OBJECT ( statement_component )+ END_OBJECT ;
    public final Balsa.StatementBlock.Builder statement() throws RecognitionException {
        Balsa.StatementBlock.Builder statement = Balsa.StatementBlock.newBuilder();

        // The last token before the statement is captured before START_OBJECT is consumed, so
        // start and stop bracket the statement's tokens for ParserHelper.updateStatement.
        Token start = ParserHelper.getLastToken(input);
        Token stop = null;

        try {
            // ( START_OBJECT ( statement_component )+ END_OBJECT )
            // START_OBJECT ( statement_component )+ END_OBJECT
            {
                // Each statement is its own object; the loop below needs at least one field inside
                // it.
                match(input, START_OBJECT, FOLLOW_START_OBJECT_in_statement240);
                // ( statement_component )+
                int cnt5 = 0;
                loop5: do {
                    int alt5 = 2;
                    int LA5_0 = input.LA(1);

                    // The range PRINCIPAL_FIELD..SID_FIELD covers codes 18 to 21, so
                    // PRINCIPAL_FIELD, REQUEST_FIELD, RESOURCE_FIELD and SID_FIELD continue the
                    // loop together with ACTION_FIELD and EFFECT_FIELD. END_OBJECT or any other
                    // token ends it.
                    if ((LA5_0 == ACTION_FIELD || LA5_0 == EFFECT_FIELD || (LA5_0 >= PRINCIPAL_FIELD && LA5_0 <= SID_FIELD))) {
                        alt5 = 1;
                    }

                    switch (alt5) {
                    case 1:
                        // statement_component
                    {
                        pushFollow(FOLLOW_statement_component_in_statement245);
                        PolicyComponent component = statement_component();
                        state._fsp--;

                        // Each field is applied to this statement's builder as it is read, so
                        // later fields are applied after earlier ones.
                        component.addToStatement(statement);
                    }
                        break;

                    default:
                        // An object with no fields, "{}", throws EarlyExitException (decision 5)
                        // instead of producing an empty statement.
                        if (cnt5 >= 1)
                            break loop5;
                        EarlyExitException eee = new EarlyExitException(5, input);
                        throw eee;
                    }
                    cnt5++;
                } while (true);

                match(input, END_OBJECT, FOLLOW_END_OBJECT_in_statement251);
                // Stop is taken after END_OBJECT has been consumed, so it refers to the closing
                // token of this statement.
                stop = ParserHelper.getLastToken(input);
                // Runs only on the success path. A statement that failed parsing is never passed
                // to updateStatement, and the debugMode value in effect at this point is the one
                // used.
                ParserHelper.updateStatement(this.debugMode, statement, start, stop);
            }

        }

        catch (RecognitionException re) {
            reportError(re);
            recover(input, re);
        } finally {
        }
        return statement;
    }

    // $ANTLR end "statement"

    // $ANTLR start "statement_component"
    // statement_component returns [PolicyComponent component] : ( sid_block | effect_block | principal_block | principal_selector_block | action_block | action_selector_block | resource_selector_block | resource_block | request_selector_block );
    public final PolicyComponent statement_component() throws RecognitionException {
        // Each alternative wraps its block, after build(), into a PolicyComponent tagged with its
        // Type. addToStatement later dispatches on that tag.
        PolicyComponent component = null;

        String sid_block7 = null;

        String effect_block8 = null;

        Balsa.PrincipalMapBlock.Builder principal_block9 = null;

        Balsa.PrincipalSelectorBlock.Builder principal_selector_block10 = null;

        Balsa.ActionBlock.Builder action_block11 = null;

        Balsa.ActionSelectorBlock.Builder action_selector_block12 = null;

        Balsa.ResourceSelectorBlock.Builder resource_selector_block13 = null;

        Balsa.ResourceBlock.Builder resource_block14 = null;

        Balsa.RequestSelectorBlock.Builder request_selector_block15 = null;

        try {
            // ( sid_block | effect_block | principal_block | principal_selector_block | action_block | action_selector_block | resource_selector_block | resource_block | request_selector_block )
            int alt6 = 9;
            // SID_FIELD, EFFECT_FIELD and REQUEST_FIELD are decided by the first token alone. The
            // principal, action and resource keys need a second token to choose between the
            // wildcard form and the selector form.
            switch (input.LA(1)) {
            case SID_FIELD: {
                alt6 = 1;
            }
                break;
            case EFFECT_FIELD: {
                alt6 = 2;
            }
                break;
            case PRINCIPAL_FIELD: {
                // PRINCIPAL_FIELD followed by STAR picks principal_block. Followed by START_ARRAY
                // or START_OBJECT it picks principal_selector_block. Any other second token fails
                // as decision 6, state 3.
                switch (input.LA(2)) {
                case STAR: {
                    alt6 = 3;
                }
                    break;
                case START_ARRAY:
                case START_OBJECT: {
                    alt6 = 4;
                }
                    break;
                default:
                    NoViableAltException nvae = new NoViableAltException("", 6, 3, input);

                    throw nvae;
                }

            }
                break;
            case ACTION_FIELD: {
                // The action key uses the same two-token split: STAR leads to action_block
                // (alternative 5), and an array or object leads to action_selector_block
                // (alternative 6).
                switch (input.LA(2)) {
                case STAR: {
                    alt6 = 5;
                }
                    break;
                case START_ARRAY:
                case START_OBJECT: {
                    alt6 = 6;
                }
                    break;
                default:
                    NoViableAltException nvae = new NoViableAltException("", 6, 4, input);

                    throw nvae;
                }

            }
                break;
            case RESOURCE_FIELD: {
                // For the resource key, STAR maps to alternative 8 (resource_block) and an array
                // or object maps to alternative 7 (resource_selector_block). This is the reverse
                // of the principal and action numbering, so both switches must be changed
                // together.
                switch (input.LA(2)) {
                case STAR: {
                    alt6 = 8;
                }
                    break;
                case START_ARRAY:
                case START_OBJECT: {
                    alt6 = 7;
                }
                    break;
                default:
                    NoViableAltException nvae = new NoViableAltException("", 6, 5, input);

                    throw nvae;
                }

            }
                break;
            // REQUEST_FIELD has no wildcard form here. Its value is checked only inside
            // request_selector_block, where a STAR fails as decision 16.
            case REQUEST_FIELD: {
                alt6 = 9;
            }
                break;
            default:
                NoViableAltException nvae = new NoViableAltException("", 6, 0, input);

                throw nvae;
            }

            switch (alt6) {
            case 1:
                // sid_block
            {
                pushFollow(FOLLOW_sid_block_in_statement_component268);
                sid_block7 = sid_block();
                state._fsp--;

                component = new PolicyComponent(PolicyComponent.Type.Sid, sid_block7);
            }
                break;
            case 2:
                // effect_block
            {
                pushFollow(FOLLOW_effect_block_in_statement_component281);
                effect_block8 = effect_block();
                state._fsp--;

                component = new PolicyComponent(PolicyComponent.Type.Effect, effect_block8);
            }
                break;
            case 3:
                // principal_block
            {
                pushFollow(FOLLOW_principal_block_in_statement_component294);
                principal_block9 = principal_block();
                state._fsp--;

                // build() freezes each block into an immutable message before it is wrapped, so
                // later changes to the builder would not reach the component.
                component = new PolicyComponent(PolicyComponent.Type.Principal, principal_block9.build());
            }
                break;
            case 4:
                // principal_selector_block
            {
                pushFollow(FOLLOW_principal_selector_block_in_statement_component307);
                principal_selector_block10 = principal_selector_block();
                state._fsp--;

                // The selector block holds a selector already built by selector_list or
                // selector_map.
                component = new PolicyComponent(PolicyComponent.Type.PrincipalSelector, principal_selector_block10.build());
            }
                break;
            case 5:
                // action_block
            {
                pushFollow(FOLLOW_action_block_in_statement_component320);
                action_block11 = action_block();
                state._fsp--;

                component = new PolicyComponent(PolicyComponent.Type.Action, action_block11.build());
            }
                break;
            case 6:
                // action_selector_block
            {
                pushFollow(FOLLOW_action_selector_block_in_statement_component333);
                action_selector_block12 = action_selector_block();
                state._fsp--;

                component = new PolicyComponent(PolicyComponent.Type.ActionSelector, action_selector_block12.build());
            }
                break;
            case 7:
                // resource_selector_block
            {
                pushFollow(FOLLOW_resource_selector_block_in_statement_component346);
                resource_selector_block13 = resource_selector_block();
                state._fsp--;

                // Alternative 7, the selector form, despite being checked after the wildcard in
                // the lookahead switch above.
                component = new PolicyComponent(PolicyComponent.Type.ResourceSelector, resource_selector_block13.build());
            }
                break;
            case 8:
                // resource_block
            {
                pushFollow(FOLLOW_resource_block_in_statement_component359);
                resource_block14 = resource_block();
                state._fsp--;

                component = new PolicyComponent(PolicyComponent.Type.Resource, resource_block14.build());
            }
                break;
            case 9:
                // request_selector_block
            {
                pushFollow(FOLLOW_request_selector_block_in_statement_component372);
                request_selector_block15 = request_selector_block();
                state._fsp--;

                component = new PolicyComponent(PolicyComponent.Type.RequestSelector, request_selector_block15.build());
            }
                break;

            }
        }

        catch (RecognitionException re) {
            reportError(re);
            recover(input, re);
        } finally {
        }
        // Null only when a RecognitionException was caught; statement() would then call
        // addToStatement on null.
        return component;
    }

    // $ANTLR end "statement_component"

    // $ANTLR start "sid_block"
    // sid_block returns [String sid] : SID_FIELD s= string ;
    public final String sid_block() throws RecognitionException {
        String sid = null;

        string_return s = null;

        try {
            // ( SID_FIELD s= string )
            // SID_FIELD s= string
            {
                // Same shape as id_block: the value may be a STAR or a VALUE_STRING, and its text
                // is rebuilt from the token range.
                match(input, SID_FIELD, FOLLOW_SID_FIELD_in_sid_block392);
                pushFollow(FOLLOW_string_in_sid_block396);
                s = string();
                state._fsp--;

                sid = (s != null ? input.toString(s.start, s.stop) : null);
            }

        }

        catch (RecognitionException re) {
            reportError(re);
            recover(input, re);
        } finally {
        }
        // Unlike id_block, this stays null when a recognition error is caught.
        return sid;

    }

    // $ANTLR end "sid_block"

    // $ANTLR start "effect_block"
    // effect_block returns [String effect] : EFFECT_FIELD v= VALUE_STRING ;
    public final String effect_block() throws RecognitionException {
        String effect = null;

        Token v = null;

        try {
            // ( EFFECT_FIELD v= VALUE_STRING )
            // EFFECT_FIELD v= VALUE_STRING
            {
                match(input, EFFECT_FIELD, FOLLOW_EFFECT_FIELD_in_effect_block415);
                // Only a VALUE_STRING is accepted as the effect value. Its text is returned
                // without any check here; validating the value is left to whatever consumes the
                // component.
                v = (Token) match(input, VALUE_STRING, FOLLOW_VALUE_STRING_in_effect_block419);

                effect = (v != null ? v.getText() : null);
            }

        }

        catch (RecognitionException re) {
            reportError(re);
            recover(input, re);
        } finally {
        }
        return effect;
    }

    // $ANTLR end "effect_block"

    // $ANTLR start "selector_map"
    // selector_map returns [Balsa.Selector.Builder map] : START_OBJECT ( selector )+ END_OBJECT ;
    public final Balsa.Selector.Builder selector_map() throws RecognitionException {
        // A selector_map always produces a single selector. It is either the one entry inside the
        // braces or an AND of all of them, as decided after END_OBJECT.
        Balsa.Selector.Builder map = Balsa.Selector.newBuilder();

        Balsa.Selector.Builder selector16 = null;

        try {
            // ( START_OBJECT ( selector )+ END_OBJECT )
            // START_OBJECT ( selector )+ END_OBJECT
            {
                match(input, START_OBJECT, FOLLOW_START_OBJECT_in_selector_map439);
                // ( selector )+
                int cnt7 = 0;
                // Reads one or more selector entries. Each entry is either an operator field or a
                // plain FIELD_STRING key.
                loop7: do {
                    int alt7 = 2;
                    int LA7_0 = input.LA(1);

                    // The three ranges cover codes 5-6, 10-12 and 14-17: the eight operator fields
                    // plus FIELD_STRING (11), which falls inside 10..12. Any other token, normally
                    // END_OBJECT, ends the loop.
                    if (((LA7_0 >= AND_CAP_FIELD && LA7_0 <= ANY_CAP_FIELD) || (LA7_0 >= EVERY_CAP_FIELD && LA7_0 <= FIRST_CAP_FIELD) || (LA7_0 >= IFEXISTS_CAP_FIELD && LA7_0 <= OR_CAP_FIELD))) {
                        alt7 = 1;
                    }

                    switch (alt7) {
                    case 1:
                        // selector
                    {
                        pushFollow(FOLLOW_selector_in_selector_map451);
                        selector16 = selector();
                        state._fsp--;

                        // Each entry is built right away and stored as a finished Balsa.Selector,
                        // which the single-entry case below relies on.
                        map.addSubselectors(selector16.build());
                    }
                        break;

                    default:
                        if (cnt7 >= 1)
                            break loop7;
                        // An empty object "{}" throws EarlyExitException (decision 7) because a
                        // selector map needs at least one entry.
                        EarlyExitException eee = new EarlyExitException(7, input);
                        throw eee;
                    }
                    cnt7++;
                } while (true);

                match(input, END_OBJECT, FOLLOW_END_OBJECT_in_selector_map466);
                // Several entries in one object are combined as an implicit AND. For example, keys
                // a and b give an AND with two TERMINAL subselectors.
                map.setType(Balsa.SelectorType.AND);
                // Only the implicit AND with more than one child is marked as injected, using
                // preserveSerialization, so later stages can tell it was not written in the
                // document.
                if (map.getSubselectorsCount() > 1) {
                    map.setIsTypeInjected(preserveSerialization);
                } else
                    map = ((Balsa.Selector) map.getSubselectorsOrBuilder(0)).toBuilder();
            }

        }

        catch (RecognitionException re) {
            reportError(re);
            recover(input, re);
        } finally {
        }
        return map;
    }

    // $ANTLR end "selector_map"

    // $ANTLR start "selector_list"
    // selector_list returns [List<Balsa.Selector> list] : START_ARRAY ( selector_map )+ END_ARRAY ;
    public final List<Balsa.Selector> selector_list() throws RecognitionException {
        // Collects built selectors, one per object in the array, for the operator fields and the
        // array form of the selector blocks.
        List<Balsa.Selector> list = new ArrayList<Balsa.Selector>();

        Balsa.Selector.Builder selector_map17 = null;

        try {
            // ( START_ARRAY ( selector_map )+ END_ARRAY )
            // START_ARRAY ( selector_map )+ END_ARRAY
            {
                // The list must be a JSON-style array, and each element must be an object parsed
                // by selector_map.
                match(input, START_ARRAY, FOLLOW_START_ARRAY_in_selector_list502);
                // ( selector_map )+
                int cnt8 = 0;
                loop8: do {
                    int alt8 = 2;
                    int LA8_0 = input.LA(1);

                    // Only START_OBJECT continues the loop. A bare string element inside the array
                    // is not a selector_map and ends the loop, and the following END_ARRAY match
                    // then fails.
                    if ((LA8_0 == START_OBJECT)) {
                        alt8 = 1;
                    }

                    switch (alt8) {
                    case 1:
                        // selector_map
                    {
                        pushFollow(FOLLOW_selector_map_in_selector_list513);
                        selector_map17 = selector_map();
                        state._fsp--;

                        // Each element has already been collapsed or AND-wrapped by selector_map,
                        // so [{a}, {b, c}] becomes two entries: a TERMINAL and an AND of two.
                        list.add(selector_map17.build());
                    }
                        break;

                    default:
                        if (cnt8 >= 1)
                            break loop8;
                        // An empty array "[]" throws EarlyExitException (decision 8).
                        EarlyExitException eee = new EarlyExitException(8, input);
                        throw eee;
                    }
                    cnt8++;
                } while (true);

                match(input, END_ARRAY, FOLLOW_END_ARRAY_in_selector_list527);
            }

        }

        catch (RecognitionException re) {
            reportError(re);
            recover(input, re);
        } finally {
        }
        return list;
    }

    // $ANTLR end "selector_list"

    // $ANTLR start "selector_clause_map"
    // selector_clause_map returns [List<Balsa.SelectorClause> list] : START_OBJECT ( selector_clause )+ END_OBJECT ;
    public final List<Balsa.SelectorClause> selector_clause_map() throws RecognitionException {
        // Collects the explicit operator clauses that follow a selector key written in object
        // form.
        List<Balsa.SelectorClause> list = new ArrayList<Balsa.SelectorClause>();

        Balsa.SelectorClause.Builder selector_clause18 = null;

        try {
            // ( START_OBJECT ( selector_clause )+ END_OBJECT )
            // START_OBJECT ( selector_clause )+ END_OBJECT
            {
                match(input, START_OBJECT, FOLLOW_START_OBJECT_in_selector_clause_map554);
                // ( selector_clause )+
                int cnt9 = 0;
                loop9: do {
                    int alt9 = 2;
                    int LA9_0 = input.LA(1);

                    // Every key inside this object is an operator, given as a FIELD_STRING. The
                    // loop ends at the first token that is not one, which should be END_OBJECT.
                    if ((LA9_0 == FIELD_STRING)) {
                        alt9 = 1;
                    }

                    switch (alt9) {
                    case 1:
                        // selector_clause
                    {
                        pushFollow(FOLLOW_selector_clause_in_selector_clause_map558);
                        selector_clause18 = selector_clause();
                        state._fsp--;

                        // Clauses are built and kept in document order, so an object with two
                        // operators gives two clauses in that order.
                        list.add(selector_clause18.build());
                    }
                        break;

                    default:
                        if (cnt9 >= 1)
                            break loop9;
                        // An empty clause object after a key throws EarlyExitException (decision
                        // 9).
                        EarlyExitException eee = new EarlyExitException(9, input);
                        throw eee;
                    }
                    cnt9++;
                } while (true);

                match(input, END_OBJECT, FOLLOW_END_OBJECT_in_selector_clause_map564);
            }

        }

        catch (RecognitionException re) {
            reportError(re);
            recover(input, re);
        } finally {
        }
        return list;
    }

    // $ANTLR end "selector_clause_map"

    // $ANTLR start "selector_clause"
    // selector_clause returns [Balsa.SelectorClause.Builder clause] : selector_operator selector_value_list ;
    public final Balsa.SelectorClause.Builder selector_clause() throws RecognitionException {
        // A clause pairs one operator with its list of values. The operator is read first and then
        // the values.
        Balsa.SelectorClause.Builder clause = Balsa.SelectorClause.newBuilder();

        selector_operator_return selector_operator19 = null;

        List<String> selector_value_list20 = null;

        try {
            // ( selector_operator selector_value_list )
            // selector_operator selector_value_list
            {
                pushFollow(FOLLOW_selector_operator_in_selector_clause582);
                selector_operator19 = selector_operator();
                state._fsp--;

                pushFollow(FOLLOW_selector_value_list_in_selector_clause584);
                selector_value_list20 = selector_value_list();
                state._fsp--;

                // The operator string is the text of the FIELD_STRING token matched by
                // selector_operator. The start and stop tokens are those recorded by that rule.
                clause.setOperator((selector_operator19 != null ? input.toString(selector_operator19.start, selector_operator19.stop) : null));
                // All values from selector_value_list are added, one for a bare string and several
                // for an array. For example, an operator op with ["x","y"] gives a clause with
                // operator op and two values.
                clause.addAllValues(selector_value_list20);
            }

        }

        catch (RecognitionException re) {
            reportError(re);
            recover(input, re);
        } finally {
        }
        return clause;
    }

    // $ANTLR end "selector_clause"

    public static class selector_key_return extends ParserRuleReturnScope {
    };

    // $ANTLR start "selector_key"
    // selector_key : FIELD_STRING ;
    public final selector_key_return selector_key() throws RecognitionException {
        // The rule returns only token positions. start is the lookahead token before matching, and
        // stop (set after matching) is the last consumed token, so callers rebuild the key text
        // with input.toString(start, stop).
        selector_key_return retval = new selector_key_return();
        retval.start = input.LT(1);

        try {
            // ( FIELD_STRING )
            // FIELD_STRING
            {
                match(input, FIELD_STRING, FOLLOW_FIELD_STRING_in_selector_key602);

            }

            // LT(-1) is the token just consumed, which is the FIELD_STRING itself. If the match
            // throws, stop is never set.
            retval.stop = input.LT(-1);

        }

        catch (RecognitionException re) {
            reportError(re);
            recover(input, re);
        } finally {
        }
        return retval;
    }

    // $ANTLR end "selector_key"

    public static class selector_operator_return extends ParserRuleReturnScope {
    };

    // $ANTLR start "selector_operator"
    // selector_operator : FIELD_STRING ;
    public final selector_operator_return selector_operator() throws RecognitionException {
        // Same token shape as selector_key. The two rules are kept apart because
        // selector_clause_map treats this FIELD_STRING as an operator name rather than a key.
        selector_operator_return retval = new selector_operator_return();
        retval.start = input.LT(1);

        try {
            // ( FIELD_STRING )
            // FIELD_STRING
            {
                match(input, FIELD_STRING, FOLLOW_FIELD_STRING_in_selector_operator610);

            }

            retval.stop = input.LT(-1);

        }

        catch (RecognitionException re) {
            reportError(re);
            recover(input, re);
        } finally {
        }
        return retval;
    }

    // $ANTLR end "selector_operator"

    // $ANTLR start "selector_value_list"
    // selector_value_list returns [List<String> list] : ( string | START_ARRAY ( string )+ END_ARRAY );
    public final List<String> selector_value_list() throws RecognitionException {
        // Values may be a single string or a non-empty array of strings. Both give a flat list of
        // texts.
        List<String> list = new ArrayList<String>();

        string_return string21 = null;

        string_return string22 = null;

        try {
            // ( string | START_ARRAY ( string )+ END_ARRAY )
            int alt11 = 2;
            // STAR counts as a string value here, so a bare star becomes a one-element list
            // containing the star token's text.
            switch (input.LA(1)) {
            case STAR:
            case VALUE_STRING: {
                alt11 = 1;
            }
                break;
            case START_ARRAY: {
                alt11 = 2;
            }
                break;
            default:
                NoViableAltException nvae = new NoViableAltException("", 11, 0, input);

                throw nvae;
            }

            switch (alt11) {
            case 1:
                // string
            {
                pushFollow(FOLLOW_string_in_selector_value_list629);
                string21 = string();
                state._fsp--;

                // The text is taken from the matched token range rather than from a fixed literal,
                // unlike the wildcard blocks that use STAR_STRING.
                list.add((string21 != null ? input.toString(string21.start, string21.stop) : null));
            }
                break;
            case 2:
                // START_ARRAY ( string )+ END_ARRAY
            {
                match(input, START_ARRAY, FOLLOW_START_ARRAY_in_selector_value_list642);
                // ( string )+
                int cnt10 = 0;
                loop10: do {
                    int alt10 = 2;
                    int LA10_0 = input.LA(1);

                    // Inside the array only STAR and VALUE_STRING continue the loop. An empty
                    // array throws EarlyExitException (decision 10).
                    if ((LA10_0 == STAR || LA10_0 == VALUE_STRING)) {
                        alt10 = 1;
                    }

                    switch (alt10) {
                    case 1:
                        // string
                    {
                        pushFollow(FOLLOW_string_in_selector_value_list647);
                        string22 = string();
                        state._fsp--;

                        list.add((string22 != null ? input.toString(string22.start, string22.stop) : null));
                    }
                        break;

                    default:
                        if (cnt10 >= 1)
                            break loop10;
                        EarlyExitException eee = new EarlyExitException(10, input);
                        throw eee;
                    }
                    cnt10++;
                } while (true);

                match(input, END_ARRAY, FOLLOW_END_ARRAY_in_selector_value_list653);
            }
                break;

            }
        }

        catch (RecognitionException re) {
            reportError(re);
            recover(input, re);
        } finally {
        }
        return list;
    }

    // $ANTLR end "selector_value_list"

    // $ANTLR start "selector"
    // selector returns [Balsa.Selector.Builder selector] : ( AND_CAP_FIELD selector_list | OR_CAP_FIELD selector_list | NOT_CAP_FIELD selector_list | EVERY_CAP_FIELD selector_list | ANY_CAP_FIELD selector_list | FIRST_CAP_FIELD selector_list | LAST_CAP_FIELD selector_list | IFEXISTS_CAP_FIELD selector_list | selector_key selector_clause_map | selector_key selector_value_list );
    public final Balsa.Selector.Builder selector() throws RecognitionException {
        // Builds one selector node: an operator node with child selectors, or a TERMINAL node with
        // a key and clauses.
        Balsa.Selector.Builder selector = Balsa.Selector.newBuilder();

        // getRuleInvocationStack lists the parser rule methods currently on the Java call stack.
        // Each nested operator level adds selector_list, selector_map and selector, so three
        // frames per level, and the limit of 70 allows a little over twenty levels. The check runs
        // before any token is consumed. The error is a BalsaRuntimeException, so the
        // RecognitionException catch below does not handle it.
        if (getRuleInvocationStack().size() > MAXIMUM_ALLOWED_RULE_STACK_DEPTH) {
            throw new BalsaRuntimeException("Nesting level too deep");
        }

        selector_key_return selector_key23 = null;

        List<Balsa.SelectorClause> selector_clause_map24 = null;

        selector_key_return selector_key25 = null;

        List<String> selector_value_list26 = null;

        try {
            // ( AND_CAP_FIELD selector_list | OR_CAP_FIELD selector_list | NOT_CAP_FIELD selector_list | EVERY_CAP_FIELD selector_list | ANY_CAP_FIELD selector_list | FIRST_CAP_FIELD selector_list | LAST_CAP_FIELD selector_list | IFEXISTS_CAP_FIELD selector_list | selector_key selector_clause_map | selector_key selector_value_list )
            int alt12 = 10;
            // The eight operator fields each map directly to an alternative. Only FIELD_STRING
            // needs a second token to tell the clause-map form from the value-list form.
            switch (input.LA(1)) {
            case AND_CAP_FIELD: {
                alt12 = 1;
            }
                break;
            case OR_CAP_FIELD: {
                alt12 = 2;
            }
                break;
            case NOT_CAP_FIELD: {
                alt12 = 3;
            }
                break;
            case EVERY_CAP_FIELD: {
                alt12 = 4;
            }
                break;
            case ANY_CAP_FIELD: {
                alt12 = 5;
            }
                break;
            case FIRST_CAP_FIELD: {
                alt12 = 6;
            }
                break;
            case LAST_CAP_FIELD: {
                alt12 = 7;
            }
                break;
            case IFEXISTS_CAP_FIELD: {
                alt12 = 8;
            }
                break;
            case FIELD_STRING: {
                // A key followed by START_OBJECT takes explicit operator clauses (alternative 9).
                // A key followed by an array, a STAR or a VALUE_STRING takes plain values
                // (alternative 10). Anything else fails as decision 12, state 9.
                switch (input.LA(2)) {
                case START_OBJECT: {
                    alt12 = 9;
                }
                    break;
                case START_ARRAY:
                case STAR:
                case VALUE_STRING: {
                    alt12 = 10;
                }
                    break;
                default:
                    NoViableAltException nvae = new NoViableAltException("", 12, 9, input);

                    throw nvae;
                }

            }
                break;
            default:
                NoViableAltException nvae = new NoViableAltException("", 12, 0, input);

                throw nvae;
            }

            switch (alt12) {
            case 1:
                // AND_CAP_FIELD selector_list
            {
                match(input, AND_CAP_FIELD, FOLLOW_AND_CAP_FIELD_in_selector677);
                pushFollow(FOLLOW_selector_list_in_selector679);
                List<Balsa.Selector> selector_list27 = selector_list();
                state._fsp--;

                // An AND written out in the document is not marked as injected, unlike the
                // implicit AND built by selector_map for multi-key objects.
                selector.setType(Balsa.SelectorType.AND);
                selector.addAllSubselectors(selector_list27);
            }
                break;
            case 2:
                // OR_CAP_FIELD selector_list
            {
                match(input, OR_CAP_FIELD, FOLLOW_OR_CAP_FIELD_in_selector696);
                pushFollow(FOLLOW_selector_list_in_selector698);
                List<Balsa.Selector> selector_list28 = selector_list();
                state._fsp--;

                selector.setType(Balsa.SelectorType.OR);
                selector.addAllSubselectors(selector_list28);
            }
                break;
            case 3:
                // NOT_CAP_FIELD selector_list
            {
                match(input, NOT_CAP_FIELD, FOLLOW_NOT_CAP_FIELD_in_selector715);
                pushFollow(FOLLOW_selector_list_in_selector717);
                List<Balsa.Selector> selector_list29 = selector_list();
                state._fsp--;

                // NOT takes the same selector_list as the other operators. The number of children
                // is not limited here; the list holds however many objects the array had.
                selector.setType(Balsa.SelectorType.NOT);
                selector.addAllSubselectors(selector_list29);
            }
                break;
            case 4:
                // EVERY_CAP_FIELD selector_list
            {
                match(input, EVERY_CAP_FIELD, FOLLOW_EVERY_CAP_FIELD_in_selector734);
                pushFollow(FOLLOW_selector_list_in_selector736);
                List<Balsa.Selector> selector_list30 = selector_list();
                state._fsp--;

                selector.setType(Balsa.SelectorType.EVERY);
                selector.addAllSubselectors(selector_list30);
            }
                break;
            case 5:
                // ANY_CAP_FIELD selector_list
            {
                match(input, ANY_CAP_FIELD, FOLLOW_ANY_CAP_FIELD_in_selector753);
                pushFollow(FOLLOW_selector_list_in_selector755);
                List<Balsa.Selector> selector_list31 = selector_list();
                state._fsp--;

                selector.setType(Balsa.SelectorType.ANY);
                selector.addAllSubselectors(selector_list31);
            }
                break;
            case 6:
                // FIRST_CAP_FIELD selector_list
            {
                match(input, FIRST_CAP_FIELD, FOLLOW_FIRST_CAP_FIELD_in_selector772);
                pushFollow(FOLLOW_selector_list_in_selector774);
                List<Balsa.Selector> selector_list32 = selector_list();
                state._fsp--;

                selector.setType(Balsa.SelectorType.FIRST);
                selector.addAllSubselectors(selector_list32);
            }
                break;
            case 7:
                // LAST_CAP_FIELD selector_list
            {
                match(input, LAST_CAP_FIELD, FOLLOW_LAST_CAP_FIELD_in_selector791);
                pushFollow(FOLLOW_selector_list_in_selector793);
                List<Balsa.Selector> selector_list33 = selector_list();
                state._fsp--;

                selector.setType(Balsa.SelectorType.LAST);
                selector.addAllSubselectors(selector_list33);
            }
                break;
            case 8:
                // IFEXISTS_CAP_FIELD selector_list
            {
                match(input, IFEXISTS_CAP_FIELD, FOLLOW_IFEXISTS_CAP_FIELD_in_selector810);
                pushFollow(FOLLOW_selector_list_in_selector812);
                List<Balsa.Selector> selector_list34 = selector_list();
                state._fsp--;

                // The eight operator alternatives differ only in the field matched and the
                // SelectorType set. Adding an operator means adding its token to this switch, to
                // selector_map's lookahead ranges and to the tokenNames order.
                selector.setType(Balsa.SelectorType.IFEXISTS);
                selector.addAllSubselectors(selector_list34);
            }
                break;
            case 9:
                // selector_key selector_clause_map
            {
                pushFollow(FOLLOW_selector_key_in_selector829);
                selector_key23 = selector_key();
                state._fsp--;

                pushFollow(FOLLOW_selector_clause_map_in_selector831);
                selector_clause_map24 = selector_clause_map();
                state._fsp--;

                // The explicit form: the key's text becomes the selector key and each
                // operator/value pair from the clause map becomes a clause.
                selector.setType(Balsa.SelectorType.TERMINAL);
                selector.setKey(selector_key23 != null ? input.toString(selector_key23.start, selector_key23.stop) : null);
                selector.addAllClauses(selector_clause_map24);
            }
                break;
            case 10:
                // selector_key selector_value_list
            {
                pushFollow(FOLLOW_selector_key_in_selector848);
                selector_key25 = selector_key();
                state._fsp--;

                pushFollow(FOLLOW_selector_value_list_in_selector850);
                selector_value_list26 = selector_value_list();
                state._fsp--;

                selector.setType(Balsa.SelectorType.TERMINAL);
                selector.setKey(selector_key25 != null ? input.toString(selector_key25.start, selector_key25.stop) : null);
                // The short form has no operator in the document, so a single likeIgnoreCase
                // clause is created for it. For example, key k with ["a","b"] becomes TERMINAL k
                // with clause likeIgnoreCase [a, b].
                Balsa.SelectorClause.Builder clause = Balsa.SelectorClause.newBuilder();
                clause.setOperator("likeIgnoreCase");
                // The injected flag follows preserveSerialization, which lets later stages tell
                // this operator apart from one written explicitly.
                clause.setIsOperatorInjected(preserveSerialization);
                clause.addAllValues(selector_value_list26);
                selector.addClauses(clause.build());
            }
                break;

            }
        }

        catch (RecognitionException re) {
            reportError(re);
            recover(input, re);
        } finally {
        }
        return selector;
    }

    // $ANTLR end "selector"

    // $ANTLR start "action_block"
    // action_block returns [Balsa.ActionBlock.Builder action] : ACTION_FIELD STAR ;
    public final Balsa.ActionBlock.Builder action_block() throws RecognitionException {
        // Only the wildcard form reaches this rule; statement_component sends arrays and objects
        // to action_selector_block instead.
        Balsa.ActionBlock.Builder action = Balsa.ActionBlock.newBuilder();

        try {
            // ( ACTION_FIELD STAR )
            // ACTION_FIELD STAR
            {
                match(input, ACTION_FIELD, FOLLOW_ACTION_FIELD_in_action_block870);
                match(input, STAR, FOLLOW_STAR_in_action_block872);
                // Adds the STAR_STRING literal, so the action list has exactly one entry.
                action.addAction(STAR_STRING);
            }

        }

        catch (RecognitionException re) {
            reportError(re);
            recover(input, re);
        } finally {
        }
        return action;
    }

    // $ANTLR end "action_block"

    // $ANTLR start "resource_block"
    // resource_block returns [Balsa.ResourceBlock.Builder resource] : RESOURCE_FIELD STAR ;
    public final Balsa.ResourceBlock.Builder resource_block() throws RecognitionException {
        Balsa.ResourceBlock.Builder resource = Balsa.ResourceBlock.newBuilder();

        try {
            // ( RESOURCE_FIELD STAR )
            // RESOURCE_FIELD STAR
            {
                match(input, RESOURCE_FIELD, FOLLOW_RESOURCE_FIELD_in_resource_block890);
                match(input, STAR, FOLLOW_STAR_in_resource_block892);
                // The wildcard goes through PolicyComponent.getResourceValue rather than being
                // added as a raw string, unlike the action and principal wildcards.
                resource.addResource(PolicyComponent.getResourceValue(STAR_STRING));
            }

        }

        catch (RecognitionException re) {
            reportError(re);
            recover(input, re);
        } finally {
        }
        return resource;
    }

    // $ANTLR end "resource_block"

    // $ANTLR start "principal_block"
    // principal_block returns [Balsa.PrincipalMapBlock.Builder principal] : PRINCIPAL_FIELD STAR ;
    public final Balsa.PrincipalMapBlock.Builder principal_block() throws RecognitionException {
        Balsa.PrincipalMapBlock.Builder principal = Balsa.PrincipalMapBlock.newBuilder();

        try {
            // ( PRINCIPAL_FIELD STAR )
            // PRINCIPAL_FIELD STAR
            {
                match(input, PRINCIPAL_FIELD, FOLLOW_PRINCIPAL_FIELD_in_principal_block913);
                match(input, STAR, FOLLOW_STAR_in_principal_block915);
                // A wildcard principal becomes one map entry whose provider is Balsa.Provider.STAR
                // and whose single principal is STAR_STRING.
                Balsa.PrincipalMapEntry.Builder entryBuilder = Balsa.PrincipalMapEntry.newBuilder();
                entryBuilder.setProvider(Balsa.Provider.STAR);
                entryBuilder.addPrincipal(STAR_STRING);
                principal.addEntry(entryBuilder.build());
            }

        }

        catch (RecognitionException re) {
            reportError(re);
            recover(input, re);
        } finally {
        }
        return principal;
    }

    // $ANTLR end "principal_block"

    // $ANTLR start "principal_selector_block"
    // principal_selector_block returns [Balsa.PrincipalSelectorBlock.Builder principalSelector] : ( PRINCIPAL_FIELD selector_list | PRINCIPAL_FIELD selector_map );
    public final Balsa.PrincipalSelectorBlock.Builder principal_selector_block() throws RecognitionException {
        Balsa.PrincipalSelectorBlock.Builder principalSelector = Balsa.PrincipalSelectorBlock.newBuilder();

        try {
            // ( PRINCIPAL_FIELD selector_list | PRINCIPAL_FIELD selector_map )
            int alt13 = 2;
            // Decides between the array and object forms by the token after PRINCIPAL_FIELD. When
            // called from statement_component this token was already checked, but the rule repeats
            // the check in case it is called directly.
            int LA13_0 = input.LA(1);

            if ((LA13_0 == PRINCIPAL_FIELD)) {
                int LA13_1 = input.LA(2);

                if ((LA13_1 == START_ARRAY)) {
                    alt13 = 1;
                } else if ((LA13_1 == START_OBJECT)) {
                    alt13 = 2;
                } else {
                    NoViableAltException nvae = new NoViableAltException("", 13, 1, input);

                    throw nvae;
                }
            } else {
                NoViableAltException nvae = new NoViableAltException("", 13, 0, input);

                throw nvae;
            }
            switch (alt13) {
            case 1:
                // PRINCIPAL_FIELD selector_list
            {
                // The array form: each object in the array becomes one child selector.
                match(input, PRINCIPAL_FIELD, FOLLOW_PRINCIPAL_FIELD_in_principal_selector_block968);
                pushFollow(FOLLOW_selector_list_in_principal_selector_block970);
                List<Balsa.Selector> selector_list35 = selector_list();
                state._fsp--;

                // Array elements are combined as an implicit OR, marked injected according to
                // preserveSerialization. For example, [{a}, {b}] gives OR(a, b), while the object
                // form {a, b} gives AND(a, b) through selector_map.
                Balsa.Selector.Builder selector = Balsa.Selector.newBuilder();
                selector.setType(Balsa.SelectorType.OR);
                selector.setIsTypeInjected(preserveSerialization);
                selector.addAllSubselectors(selector_list35);
                // The OR wrapper is kept even for a one-element array, so [{a}] gives OR(a),
                // whereas the object {a} gives just a.
                principalSelector.setSelector(selector.build());
            }
                break;
            case 2:
                // PRINCIPAL_FIELD selector_map
            {
                match(input, PRINCIPAL_FIELD, FOLLOW_PRINCIPAL_FIELD_in_principal_selector_block1011);
                pushFollow(FOLLOW_selector_map_in_principal_selector_block1013);
                Balsa.Selector.Builder selector_map36 = selector_map();
                state._fsp--;

                // The object form uses selector_map's result unchanged: a single selector for one
                // key, or an injected AND for several keys.
                principalSelector.setSelector(selector_map36.build());
            }
                break;

            }
        }

        catch (RecognitionException re) {
            reportError(re);
            recover(input, re);
        } finally {
        }
        // An empty builder with no selector set is returned only if a RecognitionException was
        // caught before setSelector ran.
        return principalSelector;
    }

    // $ANTLR end "principal_selector_block"

    // $ANTLR start "action_selector_block"
    // action_selector_block returns [Balsa.ActionSelectorBlock.Builder actionSelector] : ( ACTION_FIELD selector_list | ACTION_FIELD selector_map );
    public final Balsa.ActionSelectorBlock.Builder action_selector_block() throws RecognitionException {
        Balsa.ActionSelectorBlock.Builder actionSelector = Balsa.ActionSelectorBlock.newBuilder();

        try {
            // ( ACTION_FIELD selector_list | ACTION_FIELD selector_map )
            int alt14 = 2;
            // Same two-token decision as the principal block, with ACTION_FIELD as the key. Its
            // failures are reported as decision 14.
            int LA14_0 = input.LA(1);

            if ((LA14_0 == ACTION_FIELD)) {
                int LA14_1 = input.LA(2);

                if ((LA14_1 == START_ARRAY)) {
                    alt14 = 1;
                } else if ((LA14_1 == START_OBJECT)) {
                    alt14 = 2;
                } else {
                    NoViableAltException nvae = new NoViableAltException("", 14, 1, input);

                    throw nvae;
                }
            } else {
                NoViableAltException nvae = new NoViableAltException("", 14, 0, input);

                throw nvae;
            }
            switch (alt14) {
            case 1:
                // ACTION_FIELD selector_list
            {
                match(input, ACTION_FIELD, FOLLOW_ACTION_FIELD_in_action_selector_block1069);
                pushFollow(FOLLOW_selector_list_in_action_selector_block1071);
                List<Balsa.Selector> selector_list37 = selector_list();
                state._fsp--;

                // As with principals, an action array becomes an injected OR over its elements,
                // and a single-element array still gets the wrapper.
                Balsa.Selector.Builder selector = Balsa.Selector.newBuilder();
                selector.setType(Balsa.SelectorType.OR);
                selector.setIsTypeInjected(preserveSerialization);
                selector.addAllSubselectors(selector_list37);
                actionSelector.setSelector(selector.build());
            }
                break;
            case 2:
                // ACTION_FIELD selector_map
            {
                match(input, ACTION_FIELD, FOLLOW_ACTION_FIELD_in_action_selector_block1111);
                pushFollow(FOLLOW_selector_map_in_action_selector_block1113);
                Balsa.Selector.Builder selector_map38 = selector_map();
                state._fsp--;

                // An action object is used as selector_map returns it, collapsed to one selector
                // or AND-wrapped.
                actionSelector.setSelector(selector_map38.build());
            }
                break;

            }
        }

        catch (RecognitionException re) {
            reportError(re);
            recover(input, re);
        } finally {
        }
        return actionSelector;
    }

    // $ANTLR end "action_selector_block"

    // $ANTLR start "resource_selector_block"
    // resource_selector_block returns [Balsa.ResourceSelectorBlock.Builder resourceSelector] : ( RESOURCE_FIELD selector_list | RESOURCE_FIELD selector_map );
    public final Balsa.ResourceSelectorBlock.Builder resource_selector_block() throws RecognitionException {
        Balsa.ResourceSelectorBlock.Builder resourceSelector = Balsa.ResourceSelectorBlock.newBuilder();

        try {
            // ( RESOURCE_FIELD selector_list | RESOURCE_FIELD selector_map )
            int alt15 = 2;
            // Resource keys follow the same pattern and report failures as decision 15. The STAR
            // case never reaches here because statement_component routes it to resource_block.
            int LA15_0 = input.LA(1);

            if ((LA15_0 == RESOURCE_FIELD)) {
                int LA15_1 = input.LA(2);

                if ((LA15_1 == START_ARRAY)) {
                    alt15 = 1;
                } else if ((LA15_1 == START_OBJECT)) {
                    alt15 = 2;
                } else {
                    NoViableAltException nvae = new NoViableAltException("", 15, 1, input);

                    throw nvae;
                }
            } else {
                NoViableAltException nvae = new NoViableAltException("", 15, 0, input);

                throw nvae;
            }
            switch (alt15) {
            case 1:
                // RESOURCE_FIELD selector_list
            {
                match(input, RESOURCE_FIELD, FOLLOW_RESOURCE_FIELD_in_resource_selector_block1169);
                pushFollow(FOLLOW_selector_list_in_resource_selector_block1171);
                List<Balsa.Selector> selector_list39 = selector_list();
                state._fsp--;

                // Resource arrays get the same injected OR wrapper as principal and action arrays.
                Balsa.Selector.Builder selector = Balsa.Selector.newBuilder();
                selector.setType(Balsa.SelectorType.OR);
                selector.setIsTypeInjected(preserveSerialization);
                selector.addAllSubselectors(selector_list39);
                resourceSelector.setSelector(selector.build());
            }
                break;
            case 2:
                // RESOURCE_FIELD selector_map
            {
                match(input, RESOURCE_FIELD, FOLLOW_RESOURCE_FIELD_in_resource_selector_block1211);
                pushFollow(FOLLOW_selector_map_in_resource_selector_block1213);
                Balsa.Selector.Builder selector_map40 = selector_map();
                state._fsp--;

                // A resource object is used as selector_map returns it.
                resourceSelector.setSelector(selector_map40.build());
            }
                break;

            }
        }

        catch (RecognitionException re) {
            reportError(re);
            recover(input, re);
        } finally {
        }
        return resourceSelector;
    }

    // $ANTLR end "resource_selector_block"

    // $ANTLR start "request_selector_block"
    // request_selector_block returns [Balsa.RequestSelectorBlock.Builder requestSelector] : ( REQUEST_FIELD selector_list | REQUEST_FIELD selector_map );
    public final Balsa.RequestSelectorBlock.Builder request_selector_block() throws RecognitionException {
        Balsa.RequestSelectorBlock.Builder requestSelector = Balsa.RequestSelectorBlock.newBuilder();

        try {
            // ( REQUEST_FIELD selector_list | REQUEST_FIELD selector_map )
            int alt16 = 2;
            // Request keys have only the two selector forms. A STAR after REQUEST_FIELD fails here
            // as decision 16, state 1, because there is no request wildcard rule.
            int LA16_0 = input.LA(1);

            if ((LA16_0 == REQUEST_FIELD)) {
                int LA16_1 = input.LA(2);

                if ((LA16_1 == START_ARRAY)) {
                    alt16 = 1;
                } else if ((LA16_1 == START_OBJECT)) {
                    alt16 = 2;
                } else {
                    NoViableAltException nvae = new NoViableAltException("", 16, 1, input);

                    throw nvae;
                }
            } else {
                NoViableAltException nvae = new NoViableAltException("", 16, 0, input);

                throw nvae;
            }
            switch (alt16) {
            case 1:
                // REQUEST_FIELD selector_list
            {
                match(input, REQUEST_FIELD, FOLLOW_REQUEST_FIELD_in_request_selector_block1269);
                pushFollow(FOLLOW_selector_list_in_request_selector_block1271);
                List<Balsa.Selector> selector_list41 = selector_list();
                state._fsp--;

                // Request arrays become an injected OR, the same as the other three selector
                // blocks.
                Balsa.Selector.Builder selector = Balsa.Selector.newBuilder();
                selector.setType(Balsa.SelectorType.OR);
                selector.setIsTypeInjected(preserveSerialization);
                selector.addAllSubselectors(selector_list41);
                requestSelector.setSelector(selector.build());
            }
                break;
            case 2:
                // REQUEST_FIELD selector_map
            {
                match(input, REQUEST_FIELD, FOLLOW_REQUEST_FIELD_in_request_selector_block1311);
                pushFollow(FOLLOW_selector_map_in_request_selector_block1313);
                Balsa.Selector.Builder selector_map42 = selector_map();
                state._fsp--;

                // A request object is used as selector_map returns it.
                requestSelector.setSelector(selector_map42.build());
            }
                break;

            }
        }

        catch (RecognitionException re) {
            reportError(re);
            recover(input, re);
        } finally {
        }
        return requestSelector;
    }

    // $ANTLR end "request_selector_block"

    public static class string_return extends ParserRuleReturnScope {
    };

    // $ANTLR start "string"
    // string : ( STAR | VALUE_STRING );
    public final string_return string() throws RecognitionException {
        // The rule records the token range that was consumed. Callers turn it into text with
        // input.toString(start, stop).
        string_return retval = new string_return();
        retval.start = input.LT(1);

        try {
            // ( STAR | VALUE_STRING )
            {
                // Either token is accepted and consumed without further checks. Clearing
                // errorRecovery lets the next syntax error be reported instead of being suppressed
                // as a follow-on error.
                if (input.LA(1) == STAR || input.LA(1) == VALUE_STRING) {
                    input.consume();
                    state.errorRecovery = false;
                } else {
                    // The exception carries no expected set; the message built in
                    // displayRecognitionError uses only its line and column.
                    MismatchedSetException mse = new MismatchedSetException(null, input);
                    throw mse;
                }

            }

            // stop is the token just consumed, so start and stop are the same single token on
            // success.
            retval.stop = input.LT(-1);

        }

        catch (RecognitionException re) {
            reportError(re);
            recover(input, re);
        } finally {
        }
        return retval;
    }

    // $ANTLR end "string"

    public static class number_return extends ParserRuleReturnScope {
    };

    // $ANTLR start "number"
    // number : ( VALUE_NUMBER_FLOAT | VALUE_NUMBER_INT );
    public final number_return number() throws RecognitionException {
        number_return retval = new number_return();
        retval.start = input.LT(1);

        try {
            // ( VALUE_NUMBER_FLOAT | VALUE_NUMBER_INT )
            {
                // The range test relies on VALUE_NUMBER_FLOAT (27) and VALUE_NUMBER_INT (28) being
                // adjacent codes.
                if ((input.LA(1) >= VALUE_NUMBER_FLOAT && input.LA(1) <= VALUE_NUMBER_INT)) {
                    input.consume();
                    state.errorRecovery = false;
                } else {
                    MismatchedSetException mse = new MismatchedSetException(null, input);
                    throw mse;
                }

            }

            // Only the token range is returned. The number is not converted; number_list keeps the
            // token text.
            retval.stop = input.LT(-1);

        }

        catch (RecognitionException re) {
            reportError(re);
            recover(input, re);
        } finally {
        }
        return retval;
    }

    // $ANTLR end "number"

    public static class bool_return extends ParserRuleReturnScope {
    };

    // $ANTLR start "bool"
    // bool : ( VALUE_FALSE | VALUE_TRUE );
    public final bool_return bool() throws RecognitionException {
        bool_return retval = new bool_return();
        retval.start = input.LT(1);

        try {
            // ( VALUE_FALSE | VALUE_TRUE )
            {
                // Accepts either boolean token. As in string(), a successful match clears
                // errorRecovery.
                if (input.LA(1) == VALUE_FALSE || input.LA(1) == VALUE_TRUE) {
                    input.consume();
                    state.errorRecovery = false;
                } else {
                    MismatchedSetException mse = new MismatchedSetException(null, input);
                    throw mse;
                }

            }

            // Like the other terminal rules, this returns positions only and leaves the value as
            // token text.
            retval.stop = input.LT(-1);

        }

        catch (RecognitionException re) {
            reportError(re);
            recover(input, re);
        } finally {
        }
        return retval;
    }

    // $ANTLR end "bool"

    // $ANTLR start "string_list"
    // string_list returns [List<String> list] : ( string | START_ARRAY ( string )+ END_ARRAY );
    public final List<String> string_list() throws RecognitionException {
        // Same structure and error codes as selector_value_list (decisions 18 and 17): a single
        // STAR or VALUE_STRING, or a non-empty array of them, flattened to texts.
        List<String> list = new ArrayList<String>();

        string_return string43 = null;

        string_return string44 = null;

        try {
            // ( string | START_ARRAY ( string )+ END_ARRAY )
            int alt18 = 2;
            switch (input.LA(1)) {
            case STAR:
            case VALUE_STRING: {
                alt18 = 1;
            }
                break;
            case START_ARRAY: {
                alt18 = 2;
            }
                break;
            default:
                NoViableAltException nvae = new NoViableAltException("", 18, 0, input);

                throw nvae;
            }

            switch (alt18) {
            case 1:
                // string
            {
                pushFollow(FOLLOW_string_in_string_list1392);
                string43 = string();
                state._fsp--;

                list.add((string43 != null ? input.toString(string43.start, string43.stop) : null));
            }
                break;
            case 2:
                // START_ARRAY ( string )+ END_ARRAY
            {
                match(input, START_ARRAY, FOLLOW_START_ARRAY_in_string_list1405);
                // ( string )+
                int cnt17 = 0;
                loop17: do {
                    int alt17 = 2;
                    int LA17_0 = input.LA(1);

                    // Only string tokens continue the array loop. An empty array throws
                    // EarlyExitException (decision 17).
                    if ((LA17_0 == STAR || LA17_0 == VALUE_STRING)) {
                        alt17 = 1;
                    }

                    switch (alt17) {
                    case 1:
                        // string
                    {
                        pushFollow(FOLLOW_string_in_string_list1410);
                        string44 = string();
                        state._fsp--;

                        list.add((string44 != null ? input.toString(string44.start, string44.stop) : null));
                    }
                        break;

                    default:
                        if (cnt17 >= 1)
                            break loop17;
                        EarlyExitException eee = new EarlyExitException(17, input);
                        throw eee;
                    }
                    cnt17++;
                } while (true);

                match(input, END_ARRAY, FOLLOW_END_ARRAY_in_string_list1416);
            }
                break;

            }
        }

        catch (RecognitionException re) {
            reportError(re);
            recover(input, re);
        } finally {
        }
        return list;
    }

    // $ANTLR end "string_list"

    // $ANTLR start "number_list"
    // number_list returns [List<String> list] : ( number | START_ARRAY ( number )+ END_ARRAY );
    public final List<String> number_list() throws RecognitionException {
        // Numbers are collected as their token text rather than parsed values, so a
        // VALUE_NUMBER_FLOAT token reading 1.50 stays the string "1.50".
        List<String> list = new ArrayList<String>();

        number_return number45 = null;

        number_return number46 = null;

        try {
            // ( number | START_ARRAY ( number )+ END_ARRAY )
            int alt20 = 2;
            switch (input.LA(1)) {
            case VALUE_NUMBER_FLOAT:
            case VALUE_NUMBER_INT: {
                alt20 = 1;
            }
                break;
            case START_ARRAY: {
                alt20 = 2;
            }
                break;
            default:
                NoViableAltException nvae = new NoViableAltException("", 20, 0, input);

                throw nvae;
            }

            switch (alt20) {
            case 1:
                // number
            {
                pushFollow(FOLLOW_number_in_number_list1435);
                number45 = number();
                state._fsp--;

                list.add((number45 != null ? input.toString(number45.start, number45.stop) : null));
            }
                break;
            case 2:
                // START_ARRAY ( number )+ END_ARRAY
            {
                match(input, START_ARRAY, FOLLOW_START_ARRAY_in_number_list1448);
                // ( number )+
                int cnt19 = 0;
                loop19: do {
                    int alt19 = 2;
                    int LA19_0 = input.LA(1);

                    // Inside the array, any mix of float and integer tokens is accepted. An empty
                    // array throws EarlyExitException (decision 19).
                    if (((LA19_0 >= VALUE_NUMBER_FLOAT && LA19_0 <= VALUE_NUMBER_INT))) {
                        alt19 = 1;
                    }

                    switch (alt19) {
                    case 1:
                        // number
                    {
                        pushFollow(FOLLOW_number_in_number_list1453);
                        number46 = number();
                        state._fsp--;

                        list.add((number46 != null ? input.toString(number46.start, number46.stop) : null));
                    }
                        break;

                    default:
                        if (cnt19 >= 1)
                            break loop19;
                        EarlyExitException eee = new EarlyExitException(19, input);
                        throw eee;
                    }
                    cnt19++;
                } while (true);

                match(input, END_ARRAY, FOLLOW_END_ARRAY_in_number_list1459);
            }
                break;

            }
        }

        catch (RecognitionException re) {
            reportError(re);
            recover(input, re);
        } finally {
        }
        return list;
    }

    // $ANTLR end "number_list"

    // $ANTLR start "bool_list"
    // bool_list returns [List<String> list] : ( bool | START_ARRAY ( bool )+ END_ARRAY );
    public final List<String> bool_list() throws RecognitionException {
        // Booleans are returned as token text, for example one entry per VALUE_TRUE or VALUE_FALSE
        // token, in document order.
        List<String> list = new ArrayList<String>();

        bool_return bool47 = null;

        bool_return bool48 = null;

        try {
            // ( bool | START_ARRAY ( bool )+ END_ARRAY )
            int alt22 = 2;
            switch (input.LA(1)) {
            case VALUE_FALSE:
            case VALUE_TRUE: {
                alt22 = 1;
            }
                break;
            case START_ARRAY: {
                alt22 = 2;
            }
                break;
            default:
                NoViableAltException nvae = new NoViableAltException("", 22, 0, input);

                throw nvae;
            }

            switch (alt22) {
            case 1:
                // bool
            {
                pushFollow(FOLLOW_bool_in_bool_list1478);
                bool47 = bool();
                state._fsp--;

                list.add((bool47 != null ? input.toString(bool47.start, bool47.stop) : null));
            }
                break;
            case 2:
                // START_ARRAY ( bool )+ END_ARRAY
            {
                match(input, START_ARRAY, FOLLOW_START_ARRAY_in_bool_list1491);
                // ( bool )+
                int cnt21 = 0;
                loop21: do {
                    int alt21 = 2;
                    int LA21_0 = input.LA(1);

                    // Only the two boolean tokens continue the loop. An empty array throws
                    // EarlyExitException (decision 21).
                    if ((LA21_0 == VALUE_FALSE || LA21_0 == VALUE_TRUE)) {
                        alt21 = 1;
                    }

                    switch (alt21) {
                    case 1:
                        // bool
                    {
                        pushFollow(FOLLOW_bool_in_bool_list1496);
                        bool48 = bool();
                        state._fsp--;

                        list.add((bool48 != null ? input.toString(bool48.start, bool48.stop) : null));
                    }
                        break;

                    default:
                        if (cnt21 >= 1)
                            break loop21;
                        EarlyExitException eee = new EarlyExitException(21, input);
                        throw eee;
                    }
                    cnt21++;
                } while (true);

                match(input, END_ARRAY, FOLLOW_END_ARRAY_in_bool_list1502);
            }
                break;

            }
        }

        catch (RecognitionException re) {
            reportError(re);
            recover(input, re);
        } finally {
        }
        return list;
    }

    // $ANTLR end "bool_list"

    public Parser[] getDelegates() {
        // Always returns an empty array, so there are no delegate parsers for the runtime to
        // forward rules to.
        return new Parser[] {};
    }

}
